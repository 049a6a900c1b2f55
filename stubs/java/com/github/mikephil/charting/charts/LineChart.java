// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves:
// a view that draws one data set's entries as a line scaled into its bounds, with the axes' labels, and on a
// touch highlights the entry nearest by x and shows the marker there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws without zooming, panning or animation. Labels sit at five evenly spaced values from the
 * data's exact minimum to maximum, and only the first data set is read. The library's chart rounds
 * axis steps to nicer values and adds spacing above and below the y range. Touch here only moves
 * the highlight.
 */
public class LineChart extends View {
    private static final int LABELS = 5;
    private static final int FILL_ALPHA = 85;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Never read when drawing. The library draws an enabled description's text in a corner of the
     * chart, but this stub draws none.
     */
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The library's default text here is "No chart data available."
     */
    private String noDataText = "No data";
    private IMarker marker;
    private boolean touchEnabled = true;
    private LineData data;
    private Highlight highlight;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    /** No animation: the whole line is drawn at once. */
    public void animateX(int durationMillis, Easing easing) {
        invalidate();
    }

    private List<Entry> entries() {
        return data == null || data.getDataSet() == null ? null : data.getDataSet().getEntries();
    }

    /** {minX, maxX, minY, maxY} of the entries; a span of zero is widened to one. */
    private float[] range(List<Entry> entries) {
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Entry e : entries) {
            r[0] = Math.min(r[0], e.getX());
            r[1] = Math.max(r[1], e.getX());
            r[2] = Math.min(r[2], e.getY());
            r[3] = Math.max(r[3], e.getY());
        }
        if (r[1] == r[0]) r[1] = r[0] + 1;
        if (r[3] == r[2]) r[3] = r[2] + 1;
        return r;
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private float labelWidth(AxisBase axis, float[] r) {
        if (!axis.isEnabled()) return 0;
        paint.setTextSize(px(axis.getTextSize()));
        float width = 0;
        for (int i = 0; i < LABELS; i++) {
            width = Math.max(width, paint.measureText(axis.getLabel(r[2] + i * (r[3] - r[2]) / (LABELS - 1))));
        }
        return width + px(4);
    }

    /** The part of the view the line is drawn in: the bounds less the padding and the labels' room. */
    private RectF content(float[] r) {
        float margin = px(8);
        return new RectF(getPaddingLeft() + Math.max(margin, labelWidth(axisLeft, r)),
                getPaddingTop() + margin,
                getWidth() - getPaddingRight() - Math.max(margin, labelWidth(axisRight, r)),
                getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? px(xAxis.getTextSize()) + px(6) : margin));
    }

    private static float toX(RectF c, float[] r, float x) {
        return c.left + (x - r[0]) / (r[1] - r[0]) * c.width();
    }

    private static float toY(RectF c, float[] r, float y) {
        return c.bottom - (y - r[2]) / (r[3] - r[2]) * c.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> entries = entries();
        if (entries == null || entries.isEmpty()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.setShader(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(px(12));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        LineDataSet set = data.getDataSet();
        float[] r = range(entries);
        RectF c = content(r);
        drawAxes(canvas, c, r);

        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) line.moveTo(toX(c, r, e.getX()), toY(c, r, e.getY()));
            else line.lineTo(toX(c, r, e.getX()), toY(c, r, e.getY()));
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(toX(c, r, entries.get(entries.size() - 1).getX()), c.bottom);
            fill.lineTo(toX(c, r, entries.get(0).getX()), c.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(0, c.top, 0, c.bottom,
                    set.getGradientStartColor(), set.getGradientEndColor(), Shader.TileMode.CLAMP));
            paint.setAlpha(FILL_ALPHA);
            canvas.drawPath(fill, paint);
            paint.setShader(null);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(px(set.getLineWidth()));
        canvas.drawPath(line, paint);
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) canvas.drawCircle(toX(c, r, e.getX()), toY(c, r, e.getY()), px(3), paint);
        }

        if (highlight != null) {
            float hx = toX(c, r, highlight.getX()), hy = toY(c, r, highlight.getY());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(px(1));
            canvas.drawLine(hx, c.top, hx, c.bottom, paint);
            if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(c.left, hy, c.right, hy, paint);
            if (marker != null) marker.draw(canvas, hx, hy);
        }
    }

    /** Axis lines, grid lines and labels of each enabled axis, at LABELS evenly spaced values. */
    private void drawAxes(Canvas canvas, RectF c, float[] r) {
        paint.setShader(null);
        paint.setStrokeWidth(px(1));
        for (int i = 0; i < LABELS; i++) {
            float x = r[0] + i * (r[1] - r[0]) / (LABELS - 1);
            float y = r[2] + i * (r[3] - r[2]) / (LABELS - 1);
            if (xAxis.isEnabled()) {
                float at = toX(c, r, x);
                if (xAxis.isDrawGridLinesEnabled()) line(canvas, xAxis.getGridColor(), at, c.top, at, c.bottom);
                label(canvas, xAxis, x, Paint.Align.CENTER, at, c.bottom + px(xAxis.getTextSize()) + px(3));
            }
            for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
                if (!axis.isEnabled()) continue;
                float at = toY(c, r, y);
                if (axis.isDrawGridLinesEnabled()) line(canvas, axis.getGridColor(), c.left, at, c.right, at);
                boolean left = axis == axisLeft;
                label(canvas, axis, y, left ? Paint.Align.RIGHT : Paint.Align.LEFT,
                        left ? c.left - px(4) : c.right + px(4), at + px(axis.getTextSize()) / 3);
            }
        }
        if (xAxis.isEnabled()) line(canvas, xAxis.getAxisLineColor(), c.left, c.bottom, c.right, c.bottom);
        if (axisLeft.isEnabled()) line(canvas, axisLeft.getAxisLineColor(), c.left, c.top, c.left, c.bottom);
        if (axisRight.isEnabled()) line(canvas, axisRight.getAxisLineColor(), c.right, c.top, c.right, c.bottom);
    }

    private void line(Canvas canvas, int color, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void label(Canvas canvas, AxisBase axis, float value, Paint.Align align, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(px(axis.getTextSize()));
        paint.setTextAlign(align);
        canvas.drawText(axis.getLabel(value), x, y, paint);
    }

    /** A press or drag highlights the entry nearest by x and refreshes the marker for it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Entry> entries = entries();
        if (!touchEnabled || entries == null || entries.isEmpty()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        // Down and move only set the highlight. The library's chart also drags and pinch-zooms on
        // these events by default.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            float[] r = range(entries);
            RectF c = content(r);
            float x = r[0] + (event.getX() - c.left) / c.width() * (r[1] - r[0]);
            Entry nearest = entries.get(0);
            for (Entry e : entries) {
                if (Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) nearest = e;
            }
            highlight = new Highlight(nearest.getX(), nearest.getY());
            if (marker != null) marker.refreshContent(nearest, highlight);
            invalidate();
        }
        return true;
    }
}
