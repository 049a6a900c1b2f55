// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
// the data a LineChart draws: one line data set.
package com.github.mikephil.charting.data;

public class LineData {
    private final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSet() {
        return dataSet;
    }
}
