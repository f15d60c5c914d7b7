/*
 * Unpacks bundled assets for the app. Each top-level asset folder whose name starts with talretor
 * is mirrored into the app files directory with talretor_ removed from its name, and each file in
 * it is copied unless a file of that name is already there. Copying happens only while external
 * storage reports mounted. An IO error stops the rest of the copy and is only logged.
 */
package com.talretor.genuineidmobilecore.utils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GenuineIDHelper {
    final static String TAG = "GenuineIDHelper";

    /**
     * Copies asset folders whose names start with talretor into the app files directory. Files that
     * already exist are left as they are. A null activity does nothing.
     */
    public static void configureResources(Activity activity) {
        if(activity==null) {
            return;
        }

        AssetManager assetManager = activity.getAssets();
        File appStorageDir = activity.getFilesDir();
        Log.d(TAG, "app files directory: " + appStorageDir);

        final String pathApplicationImages = appStorageDir.getPath();
        File applicationResourceFolder = new File(pathApplicationImages);
        Log.d(TAG, "exists: " + applicationResourceFolder.exists());
        // Creates the files directory before the exists check further down, and the result of
        // mkdirs is not checked.
        applicationResourceFolder.mkdirs();

        String state = Environment.getExternalStorageState();
        Log.d(TAG, state);
        // Any state other than mounted skips the whole copy without logging an error.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {

                // Only the top level of the assets is listed here, and each matching folder is
                // read one level deep, so deeper subfolders are not walked.
                final String[] dirs = assetManager.list("");
                ArrayList<String> dirs_filtered = new ArrayList<String>();
                for( int i = 0; i < dirs.length; i++ )
                    if( dirs[i].startsWith( "talretor" ) )
                        dirs_filtered.add( dirs[i] );

                for ( String mydir : dirs_filtered ) {
                    // replace removes every talretor_ in the name, not just a prefix; talretor_ocr
                    // becomes ocr, and a folder named talretor keeps its name.
                    String dirName = mydir.replace("talretor_", "");
                    Log.d(TAG, "dirs: " + dirs_filtered);

                    if (applicationResourceFolder.exists()) {
                        final String[] assets = assetManager.list(mydir);
                        File subResourceFolder = new File(applicationResourceFolder + "/" + dirName);
                        Log.d(TAG, "folder exists: " + subResourceFolder.exists());
                        Log.d(TAG, applicationResourceFolder + "/" + dirName);
                        if (!subResourceFolder.exists()) {
                            subResourceFolder.mkdir();
                        }

                        for (String filename : assets) {
                            Log.d(TAG, dirName + " - " + filename);

                            Log.d(TAG, applicationResourceFolder+"/"+dirName+"/" + filename);
                            File destinationFile = new File(applicationResourceFolder+"/"+dirName+"/" + filename);
                            // Existence alone decides, so a changed asset never replaces a copy
                            // already on disk.
                            if (!destinationFile.exists()) {
                                final InputStream in = assetManager.open(mydir + "/" + filename);
                                Log.d(TAG, "inputstream: " + in);

                                Log.d(TAG, "copy file, as it does not exist");
                                try {
                                    final OutputStream out = new FileOutputStream(applicationResourceFolder+ "/"+dirName+"/" + filename);
                                    try {
                                        // Copies in 1024-byte chunks until read returns -1 at the
                                        // end of the stream.
                                        byte[] buffer = new byte[1024];
                                        int read;
                                        while ((read = in.read(buffer)) != -1) {
                                            out.write(buffer, 0, read);
                                        }

                                        // write the output file
                                        out.flush();
                                    } finally {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    // A partial copy is removed, so the next run copies the file again.
                                    destinationFile.delete();
                                    // The rethrow reaches the outer catch, so the remaining files
                                    // and folders are skipped for this call.
                                    throw e;
                                } finally {
                                    // Runs whether the copy succeeded or failed, so the asset
                                    // stream is closed in both cases.
                                    in.close();
                                }
                            } else {
                                Log.d(TAG, "do not copy file, as id already does exist");
                            }
                        }
                    }
                }
            }
            catch (IOException e)
            {
                Log.e("ERROR", "Failed to get asset file list.", e);
            }
        }
    }
}
