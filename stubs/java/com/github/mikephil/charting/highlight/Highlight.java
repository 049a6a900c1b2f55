// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
// the highlighted point of a chart, in data values.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
