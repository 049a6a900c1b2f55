// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
// what a chart shows at its highlighted point.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {
    /** Called when a point is highlighted, before it is drawn. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker on the chart's canvas at the highlighted point. */
    void draw(Canvas canvas, float posX, float posY);
}
