/*
 * Checks Transformation2D2D and the Edge2D and Point2D helpers with hand-worked numbers.
 * initialize2DMapping(1080, 1920) returns a solution array that map uses to send the view's
 * corners to the corners of the −1000..1000 square, the range used for camera focus areas. The
 * simple mappings between a 640 × 480 frame and a 1080 × 1920 screen must come back to their input
 * through their Back forms.
 */
package com.talretor.genuineidmobilecore.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    private final Transformation2D2D transformation = new Transformation2D2D();

    @Test
    public void mappingSendsTheViewCornersToTheFocusAreaCorners() {
        double[] solution = transformation.initialize2DMapping(1080, 1920);
        assertArrayEquals(new double[] {-1000, -1000}, transformation.map(new double[] {0, 0}, solution), 1e-9);
        assertArrayEquals(new double[] {1000, 1000}, transformation.map(new double[] {1080, 1920}, solution), 1e-9);
        // A point with three coordinates or one maps to exactly {0, 0}, since the tolerance is 0.
        assertArrayEquals(new double[] {0, 0}, transformation.map(new double[] {1, 2, 3}, solution), 0);
        assertArrayEquals(new double[] {0, 0}, transformation.map(new double[] {1}, solution), 0);
    }

    @Test
    public void simpleMappingsAndTheirInversesRoundTrip() {
        Double[] point = {100.0, 60.0};
        Double[] screen = transformation.mapSimple(point, 640, 480, 1080, 1920);
        // The numbers fit a quarter turn: x = 1080 − 60 × 1080 / 480 = 945 and y = 100 × 1920 /
        // 640 = 300.
        assertArrayEquals(new Double[] {945.0, 300.0}, screen);
        // Doubles are compared exactly here, so the inverse must give back 100.0 and 60.0 with no
        // rounding.
        assertArrayEquals(point, transformation.mapSimpleBack(screen, 640, 480, 1080, 1920));

        Double y = transformation.mapSimpleXGetY(100.0, 640, 480, 1080, 1920);
        assertEquals(100.0, transformation.mapSimpleXGetYBack(y, 640, 480, 1080, 1920), 1e-9);
        Double x = transformation.mapSimpleYGetX(60.0, 640, 480, 1080, 1920);
        // The single-coordinate forms must also round trip, here within 1e-9.
        assertEquals(60.0, transformation.mapSimpleYGetXBack(x, 640, 480, 1080, 1920), 1e-9);
    }

    @Test
    public void edgeLengthAndPointDifference() {
        // A 3–4–5 triangle: from (1,1) to (4,5) the sides are 3 and 4, so the length is 5.
        assertEquals(5.0f, new Edge2D(new Point2D(1, 1), new Point2D(4, 5)).length(), 1e-6f);
        Point2D d = new Point2D(4, 5).subtract(new Point2D(1, 1));
        assertEquals(3.0f, d.x(), 0f);
        assertEquals(4.0f, d.y(), 0f);
    }
}
