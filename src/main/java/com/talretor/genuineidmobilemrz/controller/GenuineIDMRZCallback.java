package com.talretor.genuineidmobilemrz.controller;

/**
 * be informed when the processing of one frame is done
 */
public interface GenuineIDMRZCallback {
	/**
	 * Called once per submitted frame. true means MRZReader now holds the detected lines and
	 * image.
	 */
	public void MRZProcessingDone(boolean result);
}
