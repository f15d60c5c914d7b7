/*
 * Draws SharpnessOverlayView onto a RecordingCanvas and checks its three text lines in order. The
 * sharpness and light values are drawn in translucent green. The focusing flag is drawn in opaque
 * red while focusing and in opaque green otherwise.
 */
package com.talretor.genuineidmobilecore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharpnessOverlayViewTest {

    @Test
    public void drawsTheValuesAndAFocusingLineThatIsRedWhileFocusing() {
        SharpnessOverlayView view = new SharpnessOverlayView(RuntimeEnvironment.getApplication());
        view.setSharpnessValue(12.5);
        view.setLightValue(0.75);
        view.setIsFocusing(true);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);

        // Color.GREEN is 0xFF00FF00. Masking it with 0x64FFFFFF sets the alpha to 0x64, which
        // gives "6400ff00".
        String green = Integer.toHexString(Color.GREEN & 0x64FFFFFF);
        // The exact list checks both the order of the lines and that no circle is drawn.
        assertEquals(Arrays.asList("sharpness: 12.5 #" + green, "light value: 0.75 #" + green,
                "isFocusing: true #" + Integer.toHexString(Color.RED)), canvas.drawn);

        view.setIsFocusing(false);
        canvas = new RecordingCanvas();
        view.draw(canvas);
        // Only the focusing line's colour is checked after the flag is cleared.
        assertTrue(canvas.drawn.contains("isFocusing: false #" + Integer.toHexString(Color.GREEN)));
    }
}
