// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
// the easing curves an animation can follow; only the linear one is used.
package com.github.mikephil.charting.animation;

public enum Easing {
    Linear
}
