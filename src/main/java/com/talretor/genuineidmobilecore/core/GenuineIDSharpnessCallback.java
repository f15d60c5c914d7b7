/*
 * Receives a sharpness run's outcome: an optional bitmap, the frame size and the verdict.
 */
package com.talretor.genuineidmobilecore.core;

import android.graphics.Bitmap;

public interface GenuineIDSharpnessCallback
{
	public abstract void SharpnessProcessingDone(Bitmap bitmap, int width, int height, boolean issharp);

}
