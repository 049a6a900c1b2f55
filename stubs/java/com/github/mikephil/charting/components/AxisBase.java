// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
// what the x and y axes share: whether they are drawn, their colors, text size and label formatter.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private int gridColor = Color.GRAY;
    private boolean drawGridLines = true;
    private int axisLineColor = Color.GRAY;
    private ValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The label of an axis value: the formatter's text, or the value itself when none is set. */
    public String getLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }
}
