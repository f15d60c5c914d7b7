package com.talretor.genuineidmobilemrz.mrzreader;

import android.app.Activity;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MRZReader {

    private static final String TAG = "MRZReader.";

    static{
        // The three native libraries load once, when the class is first initialized. The native
        // methods below cannot link without them, and a missing library throws
        // UnsatisfiedLinkError during class initialization.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("everything");
        System.loadLibrary("genuineidapimrzlib");
    }

    //================================================================================
    // public interface
    //================================================================================

    public static int[] image = null;
    public static String mrz = "...";
    public static String line1 = "";
    public static String line2 = "";
    public static String line3 = "";
    public static int widthImage = 0;
    public static int heightImage = 0;
    public static int chcksm = 0;

    /*
    * getExpirationDate()
    * It returns the libs expiration date (yyyy-MM-dd).
    */
    public native String getExpirationDate();

    /*
    * initMRZReader(filePath, key, path)
    * It initializes the library for usage.
    * It takes the path to the license file, a license key
    * and the path to the file directory of the app.
    * Returns 1 on success.
    */
    public native int initMRZReader(String filePath, String key, String path);

    /*
    * boolean process(byte[] rawBitmap, int imgWidth, int imgHeight)
    * This processes a raw YUV camera frame of the given size.
    * Returns true if an MRZ was found.
    */
    public native boolean process(byte[] rawBitmap, int imgWidth, int imgHeight);

    /**
     * Returns INITSUCCESS only when the expiration date is still ahead and initMRZReader returns
     * 1. Returns MRZLICEXPIRED when the date has passed. Returns INITFAIL otherwise, including
     * when the date cannot be parsed or any call throws.
     */
    public MRZReaderResult initReader(Activity mainActivity){

        MRZReaderResult result = MRZReaderResult.INITFAIL;

        try{
            //check if mrz activation key is still valid
            String date = getExpirationDate();
            Log.d(TAG, "date: " + date);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date currentTime = new Date();
            Date endTime = format.parse(date);
            // The parsed date is local midnight at the start of that day, and before() is strict.
            // The library therefore counts as expired from 00:00 on the expiration day itself.
            if (currentTime.before(endTime)) {

                /**
                 Initialize library
                 */
                //get system architecture
                String arch = System.getProperty("os.arch");
                Log.d(TAG, "architecture: " + arch);

                //select folder of corresponding architecture
                String selectedFolder = "";
                // An architecture matched by neither branch keeps the empty folder name, so the
                // license path ends in "License_/" with no suffix.
                if(arch.equals("armv7l") || arch.equals("armv81") || arch.contains("arm") || arch.contains("aarch64")){
                    selectedFolder = "armeabi-v7a";
                }
                else if(arch.equals("i686")){
                    selectedFolder = "x86";
                }

                Log.d(TAG, "selected folder: " + selectedFolder);

                //pass license information to library
                String filepath = mainActivity.getFilesDir().toString() + "/License_" + selectedFolder + "/halcon_asl.lic";
                Log.d(TAG, "path: " + filepath);
                //init lib
                Log.d(TAG, "init mzr reader...");
                int initResult = MRZReader.this.initMRZReader(filepath, "", mainActivity.getFilesDir().toString());
                Log.d(TAG, "...done.");
                // Only exactly 1 counts as success; any other return value leaves INITFAIL.
                if(initResult == 1){
                    result = MRZReaderResult.INITSUCCESS;
                }

            }
            else{
                result = MRZReaderResult.MRZLICEXPIRED;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The expiration date is checked again on every frame, so a running session starts returning
     * MRZLICEXPIRED once the date passes. MRZFAIL is returned only when something throws, for
     * example when the date is unparseable.
     */
    public MRZReaderResult processFrame(byte[] image, int width, int height){
        MRZReaderResult result = MRZReaderResult.MRZFAIL;

        try{
            //check if mrz activation key is still valid
            String date = getExpirationDate();
            Log.d(TAG, "date: " + date);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date currentTime = new Date();
            Date endTime = format.parse(date);
            if (currentTime.before(endTime)) {
                boolean mrzFound = this.process(image, width, height);
                if(mrzFound){
                    result = MRZReaderResult.MRZFOUND;
                }
                else{
                    result = MRZReaderResult.MRZNOTFOUND;
                }
            }
            else{
                result = MRZReaderResult.MRZLICEXPIRED;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
}
