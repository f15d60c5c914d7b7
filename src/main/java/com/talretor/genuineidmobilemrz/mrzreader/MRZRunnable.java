/*
 * Wraps a single camera frame so that MRZReader.processFrame can run on whatever thread executes
 * this Runnable, and then reports the outcome through the callback.
 */
package com.talretor.genuineidmobilemrz.mrzreader;

import com.talretor.genuineidmobilemrz.controller.GenuineIDMRZCallback;

public class MRZRunnable implements Runnable {

    GenuineIDMRZCallback callback;
    MRZReader _mrzReader = null;
    byte[] _image = null;
    int _width = 0;
    int _height = 0;

    public MRZRunnable(GenuineIDMRZCallback callback, byte[] image, int width, int height, MRZReader mrzReader) {
        this.callback = callback;
        _mrzReader = mrzReader;
        _image = image;
        _width = width;
        _height = height;
    }

    @Override
    public void run() {
        MRZReaderResult result = _mrzReader.processFrame(_image, _width, _height);
        // Only MRZFOUND reports true. MRZNOTFOUND, MRZLICEXPIRED and MRZFAIL all collapse to
        // false, so the callback cannot tell them apart.
        if(result == MRZReaderResult.MRZFOUND){
            callback.MRZProcessingDone(true);
        }
        else {
            callback.MRZProcessingDone(false);
        }
    }
}
