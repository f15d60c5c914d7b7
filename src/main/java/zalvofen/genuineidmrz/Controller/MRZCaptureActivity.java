/*
 * Live camera screen that hands MRZ detection to the GenuineIDMRZActivity base class and passes
 * the result on. onCreate sets up the detection overlay on the surface view and styles the hint
 * views. The base class later calls doAfterMRZDetection with the three text lines, the checksum
 * flag, the frame bitmap and a time value. That method saves the bitmap as tmp.jpg in internal
 * storage and opens MRZDisplayActivity with the file path and the values as extras. back returns
 * to CameraMethodActivity.
 */
package zalvofen.genuineidmrz.Controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretor.genuineidmobilemrz.controller.GenuineIDMRZActivity;
import com.zalvofen.genuineid.mrz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ----- CLASS - MRZ CAPTURE ACTIVITY ------------
 * PURPOSE: detects the MRZ in the live camera stream and passes the result to MRZDisplayActivity
 * EXTENDS: GenuineIDMRZActivity
 * ---
 */

public class MRZCaptureActivity extends GenuineIDMRZActivity {

    // tag for debug purposes
    private static final String TAG = "MRZCaptureActivity";
SurfaceView mrzSurfaceView;

    /**
     * Calls the base implementation first, then back. back starts CameraMethodActivity again,
     * since that activity finished itself before launching this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mrzcapture);
        mrzSurfaceView = (SurfaceView) findViewById(R.id.mrzSurfaceView);
        // Any exception during setup is swallowed, so the screen stays open with whatever steps
        // had completed before the failure.
        try {
            // setup overlay view
            super.setupMRZDetectionView(mrzSurfaceView);

            // -- WINDOW FLAGS --
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // ---
            boolean exp;

            Bundle extras = getIntent().getExtras();
            exp = false;
            if (extras != null) {
                // Boolean.parseBoolean returns true only for "true", ignoring case. A missing
                // extra gives null, which parses as false.
                exp = Boolean.parseBoolean(extras.getString("experimental"));
            }

            if (exp) {
                ImageView imgView = (ImageView) findViewById(R.id.imageView5);
                imgView.setVisibility(View.INVISIBLE);
                TextView text = (TextView) findViewById(R.id.editText_capture);
                text.setVisibility(View.INVISIBLE);
            }

            //-- SET FONT --
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/OCRAStd.ttf");
            ImageView autoFocusImageView = (ImageView) findViewById(R.id.imageViewAutoFocus);
            autoFocusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -- VIBRATE --
                    Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                }
            });
            TextView tv = (TextView) findViewById(R.id.editText_capture);
            tv.setTypeface(typeFace);
            // Alpha is 25 of 255, about 10% opacity, so the hint text shows as a faint black.
            tv.setTextColor(Color.argb(25, 0, 0, 0));
        }catch(Exception ex){
            //setup failed. Exception thrown.
        }
    }

    @Override
    public void doAfterMRZDetection(String line1, String line2, String line3, boolean chcksm, Bitmap bitmap, double time) {
        // The file name is fixed, so each detection overwrites the previous image.
        File tmpFile = new File(getFilesDir(), "tmp.jpg");
        try {
            OutputStream out = new FileOutputStream(tmpFile);
            try {
                // Quality 100 is the highest JPEG setting. The finally block closes the stream
                // even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Throwable t) {
            tmpFile.delete();

            try {
                // Rethrowing t lets the compiler treat it as only an IOException or an unchecked
                // throwable. An IOException is printed and the method goes on to start
                // MRZDisplayActivity, while runtime exceptions and errors leave the method.
                throw t;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent i = new Intent(this, MRZDisplayActivity.class);
        i.putExtra("filePath", tmpFile.getAbsolutePath());
        i.putExtra("caller", "stream");
        i.putExtra("line1", line1);
        i.putExtra("line2", line2);
        i.putExtra("line3", line3);
        i.putExtra("chcksm", chcksm);

        // Formats with two decimals and grouping separators; for example, 1234.567 becomes
        // "1,234.57" in an English locale.
        String processFrameCompleteTimeStr = String.format("%1$,.2f", time);
        i.putExtra("proctime", processFrameCompleteTimeStr);
        startActivity(i);

        finish();
    }

    @Override
    public void back() {
        Intent i = new Intent(this, CameraMethodActivity.class);
        startActivity(i);
        finish();
    }
}
