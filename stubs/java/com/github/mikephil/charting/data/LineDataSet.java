// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
// the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private int color = Color.BLACK;
    private float valueTextSize = 10f;
    private boolean drawValues = true;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private int highLightColor = Color.BLACK;
    private boolean drawHorizontalHighlightIndicator = true;
    private Integer gradientStart;
    private Integer gradientEnd;
    private boolean drawFilled;

    /** The label would name the set in a legend, which this chart does not draw. */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** Kept; this chart does not write the values beside the points. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return drawHorizontalHighlightIndicator;
    }

    public void setGradientColor(int startColor, int endColor) {
        gradientStart = startColor;
        gradientEnd = endColor;
    }

    /** The fill's top color: the gradient's start, else the line's color. */
    public int getGradientStartColor() {
        return gradientStart != null ? gradientStart : color;
    }

    /** The fill's bottom color: the gradient's end, else the line's color. */
    public int getGradientEndColor() {
        return gradientEnd != null ? gradientEnd : color;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }
}
