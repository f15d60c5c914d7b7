/*
 * Start screen for the live MRZ capture. onCreate inflates the layout, sets the OCR-A font on the
 * start button and creates an empty tmp.jpg under the external storage directory if none exists.
 * It then wires the button so that a tap vibrates briefly, opens MRZCaptureActivity with the
 * "experimental" extra set to "false", and finishes this activity. The remaining methods handle a
 * camera-capture result code, keep fileUri across recreation through the saved-instance bundle,
 * and build time-stamped JPEG paths in a public pictures folder.
 */
package zalvofen.genuineidmrz.Controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvofen.genuineid.mrz.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import zalvofen.genuineidmrz.Config;

public class CameraMethodActivity extends Activity {

    // Activity request codes (used for onActivityResult)
    private static final int CAPTURE_IMAGE_ACTIVITY_REQ = 0;

    /**
     * Public and static so that the static getOutputMediaFile can log with it.
     */
    public static String TAG = "cameraMethod";
    // file url to store image/video
    private Uri fileUri = null;

    String password = "";
    /**
     * The only type value for which getOutputMediaFile builds a file; any other value yields null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    // buttons
    private Button callLiveCameraButton;
    private Button callCamera2Button;


    private TextView valTV;

    /**
     * Shows a short, fixed message saying that invalid input fell back to the previous value.
     */
    public void showToast() {
        Toast toast = Toast.makeText(this, "Wrong syntax, using old value. :/", Toast.LENGTH_SHORT);
        toast.show();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_camera_method);

        // linking buttons
        callLiveCameraButton = (Button) findViewById(R.id.startLiveCamera);

        valTV = (TextView) findViewById(R.id.validityTextView);

        //setup font of live camera button
        Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/OCRAStd.ttf");
        callLiveCameraButton.setTypeface(typeFace);

        getSharedPreferences("zalvofen.prefs", Activity.MODE_PRIVATE).getBoolean("enable_show_videos", true);


        // -- LICENSE FILE MANAGEMENT --
        String storageInfo = "external storage dir: " + Environment.getExternalStorageDirectory();
        // The path is built from the external storage root. Creating the file needs write access
        // to that storage, and an IOException from createNewFile is only logged.
        File tmpImageFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.talretor.genuineidmobileapi/tmp.jpg");
        if(!tmpImageFile.exists()){
            try {
                tmpImageFile.createNewFile();

                File licenseFile = new File(Environment.getExternalStorageDirectory() + "/license.dat");
                licenseFile.exists();

                callLiveCameraButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Vibrator v2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        //Vibrate for 20 milliseconds
                        v2.vibrate(20);
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CameraMethodActivity.this)
                                .setMessage("starting capture...")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // -- LAUNCH NEW ACTIVITY MRZCaptureActivity --
                                        Intent i = new Intent(CameraMethodActivity.this, MRZCaptureActivity.class);
                                        i.putExtra("experimental", "false");
                                        startActivity(i);
                                        finish();
                                    }
                                });
                        alertDialogBuilder.show();
                    }
                });
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());

                callLiveCameraButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Vibrator v2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        //Vibrate for 20 milliseconds
                        v2.vibrate(20);

                        // -- LAUNCH NEW ACTIVITY MRZCaptureActivity --
                        Intent i = new Intent(CameraMethodActivity.this, MRZCaptureActivity.class);
                        i.putExtra("experimental", "false");
                        startActivity(i);
                        finish();
                    }
                });
            }
        }


        File licenseFile = new File(Environment.getExternalStorageDirectory() + "/license.dat");
        licenseFile.exists();

        // setOnClickListener keeps only the most recent listener, so this one, registered last, is
        // what a tap runs whichever branch above was taken.
        callLiveCameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Vibrator v2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                //Vibrate for 20 milliseconds
                v2.vibrate(20);

                // -- LAUNCH NEW ACTIVITY MRZCaptureActivity --
                Intent i = new Intent(CameraMethodActivity.this, MRZCaptureActivity.class);
                // Passed as a string, not a boolean. MRZCaptureActivity reads it with getString
                // and Boolean.parseBoolean, so "false" keeps the capture hint views visible.
                i.putExtra("experimental", "false");
                startActivity(i);
                // Because this activity finishes here, MRZCaptureActivity's back handling has to
                // start it again rather than rely on the back stack.
                finish();
            }
        });
    }



    /**
     * Shows a toast if an image capture was cancelled or failed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on request code 0 with a non-OK result; a successful capture or any other
        // request code does nothing.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQ && resultCode != RESULT_OK) {

            // RESULT_CANCELED is the cancel case, and every other non-OK code is reported as a
            // failure.
            if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
    * Purpose: to check if device camera supports the camera feature or not
    */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // device's camera feature is available
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saving fileUri lets a pending capture target survive rotation or process recreation;
     * onRestoreInstanceState reads the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save file url in bundle
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * fileUri becomes null if nothing was saved under "file_uri", since getParcelable returns null
     * for a missing key.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }


    /**
     * ------------ Helper Methods ----------------------
     */

    /**
     * Creating file uri to store image/video
     */

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /*
    * returning image file
    * Uses a time stamp for the naming of the file.
    */
    private static File getOutputMediaFile(int type) {
        // Builds the path <Pictures>/Genuine ID Verified Documents/IMG_<timestamp>.jpg. Only the
        // path is built; the file itself is not created.
        File mediaFile = null;
        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Config.IMAGE_DIRECTORY_NAME);


        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs also creates any missing parent folders. A false return here means the folder
            // could not be made, so the method gives up with null.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create "
                        + Config.IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }


        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // The pattern "yyyyMMdd_HHmmss" yields 15 characters, so a name is IMG_ plus those 15
        // characters plus .jpg. Two calls within the same second produce the same path.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }
}
