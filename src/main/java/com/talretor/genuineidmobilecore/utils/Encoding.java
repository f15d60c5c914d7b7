package com.talretor.genuineidmobilecore.utils;

public class Encoding {

    /**
     * Turns an NV21 frame by 180 degrees: the Y plane is reversed, and the interleaved V/U pairs
     * are reversed pair by pair, each pair kept in V,U order.
     */
    public static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int ySize = imageWidth * imageHeight;
        for (int i = 0; i < ySize; i++) {
            yuv[i] = data[ySize - 1 - i];
        }
        for (int i = ySize; i < yuv.length; i += 2) {
            int pair = yuv.length - 2 - (i - ySize);
            yuv[i] = data[pair];
            yuv[i + 1] = data[pair + 1];
        }
        return yuv;
    }
}
