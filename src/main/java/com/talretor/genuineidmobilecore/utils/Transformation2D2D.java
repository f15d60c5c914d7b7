/*
 * Maps points between coordinate systems. map applies four parameters (a, b, tx, ty) of the kind
 * initialize2DMapping solves for. The mapSimple family turns a grabbed frame's coordinates a
 * quarter turn and scales them to screen size, and each has an inverse. Inputs that are not two
 * elements long yield zeros or nulls.
 */
package com.talretor.genuineidmobilecore.utils;

import android.util.Log;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

public class Transformation2D2D {
    private static final String TAG = "Transformation2D2D";
    
    public double[] map(double[] input, double[] transformation) {
        double x = 0;
        double y = 0;
        double[] result = new double[2];
        // An input of any other length skips the mapping and returns [0.0, 0.0].
        if ( input.length==2 ) {
            Log.d(TAG, input[0] + " - " + input[1]);
            // a=transformation[0]
            // b=transformation[1]
            // tx=transformation[2];
            // ty=transformation[3];
            // S = [a, b;
            //      b, -a];
            // p' = S*p + t
            x = transformation[0] * input[0] + transformation[1] * input[1]
                    + transformation[2];
            y = transformation[1] * input[0]
                    + (-1.0 * transformation[0] * input[1])
                    + transformation[3];

            result[0] = x;
            result[1] = y;
        }
        Log.d(TAG, result[0]+" -- "+result[1]);
        return result;
    }
    
    /**
     * With a 640x480 grab and a 1080x1920 screen, (320, 240) maps to ((480-240)*1080/480,
     * 320*1920/640) = (540, 960), so the frame centre lands on the screen centre. Any other input
     * length leaves both results null.
     */
    public Double[] mapSimple(Double[] input, int grabWidth, int grabHeight, int screenWidth, int screenHeight) {
        Double[] result = new Double[2];
        if ( input.length==2 ) {
            result[0]=grabHeight-input[1];
            result[1]=input[0];
            result[0]=(result[0]*((double)screenWidth/(double)grabHeight));
            result[1]=(result[1]*((double)screenHeight/(double)grabWidth));
        }
        return result;
    }
    
    public Double mapSimpleXGetY(Double inputX, int grabWidth, int grabHeight, int screenWidth, int screenHeight) {
        Double result;
        result=inputX;
        // Same y scaling as mapSimple, so a grab x becomes a screen y, and mapSimpleXGetYBack
        // divides it back out.
        result=(result*((double)screenHeight/(double)grabWidth));
        return result;
    }
    
    public Double mapSimpleXGetYBack(Double inputY, int grabWidth, int grabHeight, int screenWidth, int screenHeight) {
        Double result;
        result=inputY;
        result=(result/((double)screenHeight/(double)grabWidth));
        return result;
    }
    
    public Double mapSimpleYGetX(Double inputY, int grabWidth, int grabHeight, int screenWidth, int screenHeight) {
        Double result;
        // Same x formula as mapSimple applied to a grab y, and mapSimpleYGetXBack undoes it.
        result=grabHeight-inputY;
        result=(result*((double)screenWidth/(double)grabHeight));
        return result;
    }
    
    public Double mapSimpleYGetXBack(Double inputX, int grabWidth, int grabHeight, int screenWidth, int screenHeight) {
        Double result;
        result=screenWidth-inputX;
        result=(result/((double)screenWidth/(double)grabHeight));
        return result;
    }
    
    /**
     * Inverse of mapSimple: x = y' * grabWidth/screenHeight and
     * y = grabHeight - x' * grabHeight/screenWidth.
     */
    public Double[] mapSimpleBack(Double[] input, int grabWidth, int grabHeight, int screenWidth, int screenHeight) {
        Double[] result = new Double[2];
        if ( input.length==2 ) {
            // (540, 960) from the mapSimple example comes back as (320, 240).
            result[0]=input[1];
            result[1]=screenWidth-input[0];
            result[0]=(result[0]/((double)screenHeight/(double)grabWidth));
            result[1]=(result[1]/((double)screenWidth/(double)grabHeight));
        }
        return result;
    }
    
    public double[] initialize2DMapping(int width, int height) {
        // z = M * w
        double[][] matrixData = { {0,   0, 1,  0},
                                  {0,   0, 0,  1},
                                  {width, height, 1,  0},
                                  {-height, width, 0,  1}
                                };
        // Each row fixes one output of map. Rows one and two send (0,0) to (-1000,-1000), and rows
        // three and four send (width,height) to (1000,1000).
        RealMatrix m = MatrixUtils.createRealMatrix(matrixData);
        // The determinant is plus or minus width²+height², so only width=height=0 makes the matrix
        // singular, and then inverse throws.
        RealMatrix m_inv = MatrixUtils.inverse(m);

        // compute transformation parameters (a,b,tx,ty)
        double[] z = {-1000, -1000, 1000, 1000};
        // For width=height=1000 this gives a=0, b=2, tx=ty=-1000, and map then sends (1000,1000)
        // to (0+2000-1000, 2000-0-1000) = (1000,1000).
        double[] result = m_inv.operate(z);
        for(int i=0;i<4;i++){
            Log.d(TAG ,""+result[i]);
        }

        Log.d(TAG,""+ m_inv);

        return result;
    }
}
