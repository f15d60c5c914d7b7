/*
 * Abstract camera activity that reads machine-readable zone text from preview frames and hands
 * each result to a subclass. onCreate goes fullscreen, reads the experimental flag and copies the
 * bundled reader asset folders into the app's files directory. setupMRZDetectionView then
 * initialises the reader and calls back() if that fails. Each preview frame is handed to an
 * MRZRunnable thread while no other frame is in flight. MRZProcessingDone receives the outcome,
 * and on a hit it builds a bitmap from MRZReader's static fields and calls doAfterMRZDetection.
 * Subclasses supply doAfterMRZDetection and back.
 */
package com.talretor.genuineidmobilemrz.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.talretor.genuineidmobilecore.controller.GenuineIDBaseActivity;
import com.talretor.genuineidmobilecore.utils.CameraUtils;
import com.talretor.genuineidmobilecore.utils.Encoding;
import com.talretor.genuineidmobilecore.utils.Transformation2D2D;
import com.talretor.genuineidmobilecore.utils.Utils;
import com.talretor.genuineidmobilecore.view.TouchView;
import com.talretor.genuineidmobilemrz.R;
import com.talretor.genuineidmobilemrz.mrzreader.MRZReader;
import com.talretor.genuineidmobilemrz.mrzreader.MRZReaderResult;
import com.talretor.genuineidmobilemrz.mrzreader.MRZRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;

public abstract class GenuineIDMRZActivity extends GenuineIDBaseActivity implements GenuineIDMRZCallback{

	private static final String TAG = "GenuineID";
		
	/**
	 * Passed to every MRZRunnable, so all worker threads share this one reader.
	 */
	public MRZReader mrzReader = new MRZReader();
	
	private Transformation2D2D transformation2D2D = new Transformation2D2D();
	
	private CameraUtils cameraUtils = new CameraUtils();
	
	boolean experimental = false;
	
	private int ratioX = 15;
	private int ratioY = 10;
	
	/**
	 * Counts every preview frame received, processed or not; it only appears in the timing log.
	 */
	private int overall = 0;
	/**
	 * Set only in MRZProcessingDone on a successful read; nothing here clears it, so later frames
	 * are ignored.
	 */
	private boolean found = false;
	private boolean ready = true;
	
	public boolean back = false;
	
	/**
	 * current holds the whole second of the last started frame and count the number of earlier
	 * frames started within that same second.
	 */
	private long current = 0;
	private int count = 0;
	
	private int frameCount = 0;
	
	private int focusAreaSize = 25;//pixels
	
	private Bitmap bitmap = null;
	
	private Activity followActivity = null;

	private SurfaceView _surfaceView = null;
	
	private TouchView touchView = null;

	private SurfaceHolder _surfaceHolder = null;
	
	private Camera _camera = null;
	
	private double solution[] = new double[4];
	
	ImageView searchRect = null;
	
	Timer timer = new Timer();
	
	private String _lmLicensePath = "";
	
	// MRZ
	boolean isProcessing = false;
	public boolean isFindingRect = false;
	double processFrameCompleteTime = 0;
	long processFrameStartTime = 0;
	
	public Thread findThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		Bundle extras = getIntent().getExtras();
		
	    if (extras != null) {
	        // parseBoolean yields true only for the text true in any letter case, so a missing or
	        // other value keeps the default false.
	        experimental = Boolean.parseBoolean(extras.getString("experimental"));
	    }
	    
	    configureResources();
	}
	
	private void configureResources() {		
		// Get the dimensions of the screen
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		Log.d("GenuineIDmain", width + " x " + height);
		
		int result = 0;
		// The status bar height is looked up only to be logged; a missing resource leaves it 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		Log.d("GenuineIDmain", "status bar: " + result);
		
		
	    
	    AssetManager assetManager = getAssets();
	    
	    File appStorageDir = this.getFilesDir();
	    Log.d(TAG, "" + appStorageDir);
	    
	    String path = appStorageDir.getPath();
	    File appPath = new File(path);
        
	    Log.d(TAG, "exists: " + appPath.exists());
        appPath.mkdirs();
	    
	    String state = Environment.getExternalStorageState();
	    Log.d(TAG, state);
	    
	    // The copy runs only when external storage reports mounted, although the files go to the
	    // app's own files directory.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	// copy the "talretor*" asset folders into the app's files directory
			 try {
				 // Any IOException below abandons the rest of the copy, and folders already copied
				 // stay in place.
				 String[] dirs = assetManager.list("");
			     
				 ArrayList<String> dirList = new ArrayList<String>();
				 for(int i=0; i<dirs.length; i++) {
					 String dir = dirs[i];
					 // Every top-level asset folder starting with "talretor" is copied.
					 if(dir.startsWith("talretor")) {
						 dirList.add(dir);
					 }
				 }
				 					 
				 for(String dir: dirList) {
					 
					 // replace removes every occurrence, so "talretor_ocr" lands in files/ocr. A
					 // folder named exactly "talretor" keeps its name.
					 String cleanedDirName = dir.replace("talretor_", "");
					 
					 Log.d(TAG, "dirs: " + dirList);
				     
					 if(appPath.exists()) {
						String[] files = assetManager.list(dir);
						File folder = new File(appPath + "/" + cleanedDirName);
						Log.d(TAG, "folder exists: " + folder.exists());
						Log.d(TAG, appPath + "/" + cleanedDirName);
						if(!folder.exists()) {
							// mkdir creates only one level, which works because appPath was
							// created above.
							folder.mkdir();
						}
						
						// Each file is copied in 1024-byte chunks and replaces any earlier copy of
						// the same name.
						for (String filename : files) {
							
							Log.d(TAG, cleanedDirName + " - " + filename);
							
							InputStream in = assetManager.open(dir +"/" + filename);
							Log.d(TAG, "inputstream: " + in);
							Log.d(TAG, appPath + "/" + cleanedDirName + "/" + filename);
							
							File outFile = new File(appPath + "/" + cleanedDirName + "/" + filename);
							try {
								OutputStream out = new FileOutputStream(appPath + "/" + cleanedDirName + "/" + filename);
								try {
									byte[] buffer = new byte[1024];
									int read;
									while((read = in.read(buffer)) != -1){
										out.write(buffer, 0, read);
									}
									out.flush();
								} finally {
									out.close();
								}
							} finally {
								in.close();
							}
						}
					 }
				 }
	     
			 } catch (IOException e) {
		         Log.e("ERROR", "Failed to get asset file list.", e);
		     }
	    }
	    

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		
		Camera camera = this.getCamera();
		
		// The base class handles the surface first; the preview is started only afterwards on the
		// camera it provides.
		camera.startPreview();
	}
	
	public void setupMRZDetectionView(SurfaceView surfaceView) {
		super.setupView(surfaceView);
		
		try {
			// Only INITSUCCESS keeps the activity running: a license-expired result or an init
			// failure shows a toast, any other result shows nothing, and every non-success result
			// or exception ends in back().
			MRZReaderResult result = mrzReader.initReader(this);
			
			if(result == MRZReaderResult.INITSUCCESS) {
				Log.d(TAG, "MRZ Reader successfully initialized!");
			}else {
				Log.d(TAG, "Something went wrong with initializing MRZ Reader!");
				
				if(result== MRZReaderResult.MRZLICEXPIRED) {
					Toast.makeText(this, R.string.mrzreader_expired, Toast.LENGTH_LONG).show();
				}else if(result == MRZReaderResult.INITFAIL) {
					Toast.makeText(this, R.string.mrzreader_notfound, Toast.LENGTH_LONG).show();
				}

				back();
			}
		}catch(Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			back();
		}
	}

	public abstract void doAfterMRZDetection(String firstline, String secondLine, String thirdLine, boolean checksumValid, Bitmap bitmap, double timetaken);
	
	@Override
	public void onPreviewFrame(byte[] dataRaw, Camera camera) {
		byte[] data;
		
		if(Utils.getDeviceName().equals("LGE Nexus 5X")) {
			// On that one device the frame is rotated 180 degrees before reading; height is passed
			// before width as the helper expects.
			data = Encoding.rotateYUV420Degree180(dataRaw, this.getPreviewHeight(), this.getPreviewWidth());
		}else {
			data = dataRaw;
		}
		
		overall++;
			
		// found stops reading after the first hit. isProcessing keeps one frame in flight until
		// MRZProcessingDone clears it, or until starting its thread fails.
		if(!found && ready && !isProcessing) {
			try {
				long time  = System.nanoTime();
				// Truncates to whole seconds, for example 5,300,000,000 ns gives 5, so frames
				// within the same second share one picNo.
				long picNo = (long) (time / Math.pow(10,9));
					
				if(picNo != current) {
					current = picNo;
					count = 0;
				}
				else {
					count++;
				}
	
				processFrameStartTime = System.nanoTime();
				
				// Set before the thread starts so that frames arriving meanwhile fail the guard
				// above and are skipped.
				isProcessing = true;
				if(!experimental) {
					new Thread(new MRZRunnable(this, data, super.getPreviewWidth(), super.getPreviewHeight(), mrzReader)).start();
				}
			}
			
	        catch(OutOfMemoryError e) {
	        	Log.e(TAG, "out of memory... :/");
	        	isProcessing = false;
	        	
	        	System.gc();
	        	
	        	// After running out of memory the reader is re-initialised with the stored license
	        	// path and the files directory.
	        	mrzReader.initMRZReader(_lmLicensePath, "", this.getFilesDir().toString());
	        	
	        }
	        catch(Exception e) {
	            e.printStackTrace();
	            isProcessing = false;
	        }
		}
		
		// Runs on every preview frame, including skipped ones.
		System.gc();
	}
		
	@Override 
	public void MRZProcessingDone(boolean result) {
		Log.d(TAG, "process frame result: "  + result);
		
		long processFrameEndTime = System.nanoTime();
		// Converts nanoseconds to seconds, for example a start of 1,000,000,000 and an end of
		// 1,250,000,000 give 0.25.
		processFrameCompleteTime = (processFrameEndTime - processFrameStartTime) / Math.pow(10, 9);
		
		Log.d(TAG, "processing frame ("+ overall +") took " + processFrameCompleteTime + "s");
		
		if(result) {
			
			found = true;
			
			Log.d(TAG, "mrz detected: " + MRZReader.mrz);
			Log.d(TAG, MRZReader.line1);
			Log.d(TAG, MRZReader.line2);
			Log.d(TAG, MRZReader.line3);
			
			Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

			// Vibrate for 500 milliseconds
			v.vibrate(500);
			
			// The reader leaves the matched image as a pixel array with its width and height in
			// static fields, and these are read here right after a successful pass.
			bitmap = Bitmap.createBitmap(MRZReader.image, MRZReader.widthImage, MRZReader.heightImage, Bitmap.Config.ARGB_8888);
		     
			String firstLine = MRZReader.line1;
			String secondLine = MRZReader.line2;
			String thirdLine = MRZReader.line3;
			// The reader reports a valid checksum as any nonzero chcksm value.
			boolean checksumValid = (MRZReader.chcksm != 0);
			
			this.doAfterMRZDetection(firstLine, secondLine, thirdLine, checksumValid, bitmap, processFrameCompleteTime);
		}
		
		// Cleared after both hits and misses; after a hit, found still blocks further frames.
		isProcessing = false; 
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer before super.onDestroy stops any scheduled tasks from running after
		// the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if(success) {
			Log.d(TAG, "Camera focused");
		}else {
			Log.d(TAG, "Camera unfocused");
		}
	}
	
	/**
	 * Called whenever reader initialisation fails, so subclasses decide how to leave the screen.
	 */
	public abstract void back();
}
