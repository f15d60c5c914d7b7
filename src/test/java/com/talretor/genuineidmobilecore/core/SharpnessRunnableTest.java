/*
 * Runs SharpnessRunnable on a made-up NV21 frame and reads back what it reports through a shared
 * callback. The left half of the frame is a black-and-white checkerboard and the right half is
 * flat grey. Each run builds a fresh frame and a fresh Sharpness, then calls run() on the test
 * thread, so the result is there as soon as run returns. The byte-array constructor must report no
 * bitmap. The direct-buffer constructor must report a bitmap the size of the region. Both must
 * call the checkerboard sharp and the grey half not sharp.
 */
package com.talretor.genuineidmobilecore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sharpness check on a frame's region, on the byte-array path and the direct-buffer path. */
@RunWith(RobolectricTestRunner.class)
public class SharpnessRunnableTest {

    private static final int WIDTH = 64;
    /**
     * Only the luma plane is filled from these sizes; the chroma bytes after it stay zero.
     */
    private static final int HEIGHT = 48;

    private Bitmap bitmap;
    private Boolean issharp;

    /**
     * Each run overwrites both fields, so the helpers read them straight after run() and before
     * the next run.
     */
    private final GenuineIDSharpnessCallback callback = new GenuineIDSharpnessCallback() {
        @Override
        public void SharpnessProcessingDone(Bitmap bm, int width, int height, boolean sharp) {
            bitmap = bm;
            issharp = sharp;
        }
    };

    /** An NV21 frame: a checkerboard in the left half, flat grey in the right half. */
    private static byte[] frame() {
        // 64 × 48 × 3 / 2 = 4608 bytes, of which the first 3072 are luma.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // For x below 32, the pixel is 255 when x + y is even and 0 when it is odd, so
                // (0,0) is 255 and (1,0) is 0. From x = 32 onwards every luma byte is 128.
                nv21[y * WIDTH + x] = (byte) (x >= WIDTH / 2 ? 128 : (x + y) % 2 == 0 ? 255 : 0);
            }
        }
        return nv21;
    }

    private boolean runOnBytes(int x1, int x2) {
        new SharpnessRunnable(callback, frame(), WIDTH, HEIGHT, new Sharpness(), x1, 0, x2, HEIGHT).run();
        assertNull(bitmap);
        // issharp is a Boolean, so returning it throws if the callback was never called.
        return issharp;
    }

    private boolean runOnBuffer(int x1, int x2) {
        // A direct buffer selects the runnable's buffer path.
        ByteBuffer buffer = ByteBuffer.allocateDirect(WIDTH * HEIGHT * 3 / 2).put(frame());
        new SharpnessRunnable(callback, buffer, WIDTH, HEIGHT, new Sharpness(), x1, 0, x2, HEIGHT).run();
        assertEquals(x2 - x1, bitmap.getWidth());
        assertEquals(HEIGHT, bitmap.getHeight());
        return issharp;
    }

    @Test
    public void byteArrayPathMeasuresTheRegion() {
        assertTrue(runOnBytes(0, WIDTH / 2));
        // Sharpness.sharpness is static and holds the value from the last computation.
        assertTrue(Sharpness.sharpness > 0);
        assertFalse(runOnBytes(WIDTH / 2, WIDTH));
        // A flat region has no contrast, so the measure is exactly 0.
        assertEquals(0.0, Sharpness.sharpness, 0.0);
    }

    @Test
    public void bufferPathReportsTheRegionBitmapAndTheComputedResult() {
        assertTrue(runOnBuffer(0, WIDTH / 2));
        // Region pixel (0,0) comes from luma 255 and must be opaque white. Pixel (1,0) comes from
        // luma 0 and must be opaque black.
        assertEquals(0xFFFFFFFF, bitmap.getPixel(0, 0));
        assertEquals(0xFF000000, bitmap.getPixel(1, 0));

        assertFalse(runOnBuffer(WIDTH / 2, WIDTH));
        // This region starts at x1 = 32, so its (0,0) is grey 128, which is 0x80 in each channel.
        assertEquals(0xFF808080, bitmap.getPixel(0, 0));
    }
}
