/*
 * Debug overlay that prints three text rows over the camera image: a sharpness number, a light
 * number and the focusing flag, the last in red while focusing and green otherwise. The setters
 * only store values, so new numbers appear only after something triggers the next onDraw.
 */
package com.talretor.genuineidmobilecore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SharpnessOverlayView extends View {

	@SuppressWarnings("unused")
	private static final String TAG = "SharpnessOverlayView";
	
	Paint paint = null;
	private double _sharpnessValue = 0.0;
	private boolean _isFocusing = false;
	private double _lightValue = 0.0;
	public boolean isProcessing = false;
	
	public SharpnessOverlayView(Context context) {
		super(context);
		
		setWillNotDraw(false);
	}
	
	public void setSharpnessValue(double sharpnessValue) {
		_sharpnessValue = sharpnessValue;
	}
	
	public void setIsFocusing(boolean isFocusing) {
		_isFocusing = isFocusing;
	}
	
	public void setLightValue(double lightValue) {
		_lightValue = lightValue;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(Color.GREEN);
        // Alpha 100 of 255 makes the first two rows translucent; setColor below replaces the alpha
        // as well, so the isFocusing row is drawn opaque.
        paint.setAlpha(100);
        paint.setTextSize(80);    
        
        canvas.drawText("sharpness: " + _sharpnessValue, 20, 80, paint);
        
        canvas.drawText("light value: " + _lightValue, 20, 160, paint);
        
        if(_isFocusing) {
        	paint.setColor(Color.RED);
        }else {
        	paint.setColor(Color.GREEN);
        }
        
        canvas.drawText("isFocusing: " + _isFocusing, 20, 240, paint);
    }
}
