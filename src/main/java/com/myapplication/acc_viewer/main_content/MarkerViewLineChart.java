package com.myapplication.acc_viewer.main_content;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.fragments.PriceFragment;

/**
 * Custom implementation of the MarkerView.
 */
public class MarkerViewLineChart extends MarkerView {

    public TextView tvContent;

    public MarkerViewLineChart(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent2);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e,Highlight highlight) {
        // The entry's x value is cast to an int and used as an index into
        // PriceFragment.HourAndMinute, so any fractional part is dropped.
        String Time = PriceFragment.HourAndMinute.get((int) e.getX());
        String[] HourAndMinut = Time.split(":");
        // Pads both parts to two digits. For example, "9:5" becomes "09:5" here and then "09:05"
        // below, because Time is rebuilt from the padded hour.
        if (HourAndMinut[0].length()<2){
            HourAndMinut[0]="0"+HourAndMinut[0];
            Time = "0"+Time;
        }
        if (HourAndMinut[1].length()<2){
            HourAndMinut[1]="0"+HourAndMinut[1];
            Time=HourAndMinut[0]+":"+HourAndMinut[1];
        }
        tvContent.setText(  "$" + e.getY()+"\n"+Time); // set the entry-value as the display text


        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posx, float posy) {
        // always draw the marker at a fixed position near the middle of the chart
        int size=canvas.getWidth();
        // The position passed in is ignored. For example, a canvas 1000 px wide puts the marker at
        // x = 400. The integer division happens after the multiplication.
        posx =  (size)*2/5 ;
        posy = 0;

        canvas.translate(posx,posy);
        draw(canvas);

        // Undoes the translation so that later drawing on the same canvas is not offset.
        canvas.translate(-posx,-posy);
    }
}
