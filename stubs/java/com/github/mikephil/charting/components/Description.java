// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
// the description text of a chart. No text is ever set here, so there is nothing to draw; only its switch is kept.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
