package com.talretor.genuineidmobilecore.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** A canvas that notes what is drawn on it: each text or circle with its paint's colour. */
public class RecordingCanvas extends Canvas {

    public final List<String> drawn = new ArrayList<String>();

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        drawn.add(text + " #" + Integer.toHexString(paint.getColor()));
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        drawn.add("circle " + (int) cx + "," + (int) cy + " r" + (int) radius + " #" + Integer.toHexString(paint.getColor()));
    }
}
