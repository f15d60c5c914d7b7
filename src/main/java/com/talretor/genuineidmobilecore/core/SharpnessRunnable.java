/*
 * Runs one sharpness check as a Runnable, on either a ByteBuffer or a byte array, and reports the
 * verdict through GenuineIDSharpnessCallback. The two stored corners reach native code as an
 * origin plus a width and height.
 */
package com.talretor.genuineidmobilecore.core;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class SharpnessRunnable implements Runnable
{
	public static String TAG = "SharpnessRunnable";

	Sharpness _sharpness = null;

	ByteBuffer _buffer = null;
	byte[] _bytes = null;
	int _width = 0;
	int _height = 0;
	
	int _x1 = 0; 
	int _y1 = 0;
	int _x2 = 0; 
	int _y2 = 0;
	
	 // Receives the processing result
    GenuineIDSharpnessCallback callback;
	
	public SharpnessRunnable(GenuineIDSharpnessCallback callbackobj, ByteBuffer buffer, int width, int height, Sharpness sharpness, int x1, int y1, int x2, int y2)
	{
		callback = callbackobj;
		_sharpness = sharpness;
		_buffer = buffer;
		_width = width;
		_height = height;

		_x1 = x1; 
		_y1 = y1;
		_x2 = x2; 
		_y2 = y2;
	}
	
	public SharpnessRunnable(GenuineIDSharpnessCallback callbackobj, byte[] data, int width, int height, Sharpness sharpness, int x1, int y1, int x2, int y2)
	{
		callback = callbackobj;
		_sharpness = sharpness;
		_bytes = data;
		_width = width;
		_height = height;

		_x1 = x1; 
		_y1 = y1;
		_x2 = x2; 
		_y2 = y2;
	}
	
	@Override
	public void run()
	{
		// The buffer wins when both are set. If both are null, nothing runs and the callback is
		// never called.
		if (_buffer != null)
		{
			_sharpness.getBitmap(_buffer, _width, _height, _x1, _y1, _x2, _y2);
			// Depends on getBitmap having left pixels and their size in the static Sharpness image
			// fields.
			Bitmap bm = Bitmap.createBitmap(Sharpness.image, Sharpness.imageWidth, Sharpness.imageHeight, Bitmap.Config.ARGB_8888);

			// The corners become an origin and a size, so x1=10 and x2=110 give a crop width of
			// 100.
			boolean result = _sharpness.processFrameBitmap(bm, _width, _height, _x1, _y1, _x2 - _x1, _y2 - _y1);

			callback.SharpnessProcessingDone(bm, _width, _height, result);   
		}
		else if (_bytes != null)
		{
			boolean result = _sharpness.processFrameCropped(_bytes, _width, _height, _x1, _y1, _x2 - _x1, _y2 - _y1);
			// This path produces no bitmap, so the callback receives null.
			callback.SharpnessProcessingDone(null, _width, _height, result);   
		}

	}

}
