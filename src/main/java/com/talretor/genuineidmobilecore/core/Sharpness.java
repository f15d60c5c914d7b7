/*
 * Declares native sharpness and cropping routines backed by the jenidcore library, plus static
 * fields that hold the last sharpness result and an ARGB image that callers such as
 * SharpnessRunnable read.
 */
package com.talretor.genuineidmobilecore.core;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Sharpness
{
	private static final String TAG = "Sharpness";

	public native boolean processFrame(byte[] data, int width, int height);
	public native boolean processFrameBitmap(Bitmap bitmap, int width, int height, int x1, int y1, int x2, int y2);
	public native boolean processFrameCropped(byte[] data, int width, int height, int x1, int y1, int x2, int y2);
	public native boolean getBitmap(ByteBuffer byteBuffer, int width, int height, int x1, int y1, int x2, int y2);
	public native boolean cropRotate(Bitmap bitmap, int width, int height, int x1, int y1, int x2, int y2);
	public native boolean getBitmapFromBytes(byte[] data, int width, int height, int x1, int y1, int x2, int y2);
	
	static {
       // Runs once when the class initialises, and every native method here needs it loaded first.
       System.loadLibrary("jenidcore");
    }
	public static double sharpness = 0.0;
	public static boolean issharp = false;

	/**
	 * SharpnessRunnable builds a bitmap from these right after getBitmap, so they must be set by
	 * then. Being static, they are shared by every instance and thread.
	 */
	public static int[] image = null;
	public static int imageWidth = 0;
	public static int imageHeight = 0;
}
