// Stand-in for MPAndroidChart (not served here): draws the first data set as a line (straight or
// horizontal-bezier), optionally filled, with left-axis and x-axis labels from their formatters;
// a tap or drag picks the nearest point, over which the marker is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.List;

public class LineChart extends View {
    /**
     * Fixed at five evenly spaced labels here, where MPAndroidChart takes the label count from the
     * axis, six by default, and rounds the steps.
     */
    private static final int Y_LABELS = 5;

    /**
     * The description and legend are kept but never drawn, where MPAndroidChart draws both unless
     * they are disabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is only held for its settings and never drawn, where MPAndroidChart draws it
     * unless it is disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private LineData data;
    private MarkerView marker;
    private Highlight highlight;
    private boolean highlightPerDragEnabled = true;
    private boolean drawMarkers = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(10f * getResources().getDisplayMetrics().scaledDensity);
        gridPaint.setColor(Color.LTGRAY);
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public boolean isHighlightPerDragEnabled() { return highlightPerDragEnabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDragEnabled = enabled; }
    /** This chart never scales, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) { }
    public void setDrawMarkers(boolean enabled) { drawMarkers = enabled; }
    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /**
     * Drops the data to null; MPAndroidChart's clearValues keeps the data object and only empties
     * its data sets.
     */
    public void clearValues() {
        data = null;
        highlight = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * callListener is ignored: no selection listener is told, unlike MPAndroidChart.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        highlight = entryAt(h) == null ? null : h;
        invalidate();
    }

    private List<Entry> entries() {
        ILineDataSet set = data == null ? null : data.getDataSetByIndex(0);
        return set == null ? null : set.getValues();
    }

    private Entry entryAt(Highlight h) {
        List<Entry> entries = entries();
        if (h == null || entries == null) return null;
        for (Entry e : entries) if (e.getX() == h.getX()) return e;
        return null;
    }

    // The plotted area and the value ranges, worked out for each draw.
    private float left, top, right, bottom, minX, maxX, minY, maxY;

    private void computeBounds(List<Entry> entries) {
        minX = Float.MAX_VALUE; maxX = -Float.MAX_VALUE; minY = Float.MAX_VALUE; maxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            minX = Math.min(minX, e.getX()); maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY()); maxY = Math.max(maxY, e.getY());
        }
        float spread = maxY - minY == 0f ? Math.max(1f, Math.abs(maxY)) : maxY - minY;
        minY -= spread * 0.1f;
        maxY += spread * 0.1f;
        float labelWidth = 0f;
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            for (int i = 0; i < Y_LABELS; i++) labelWidth = Math.max(labelWidth, labelPaint.measureText(axisLeft.getLabel(yValueOfLabel(i))));
        }
        float textHeight = labelPaint.getTextSize();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean xAtTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        left = getPaddingLeft() + labelWidth + textHeight / 2f;
        right = getWidth() - getPaddingRight() - textHeight;
        top = getPaddingTop() + textHeight + (xLabels && xAtTop ? textHeight * 1.5f : 0f);
        bottom = getHeight() - getPaddingBottom() - (xLabels && !xAtTop ? textHeight * 1.5f : textHeight / 2f);
    }

    private float yValueOfLabel(int i) {
        return minY + (maxY - minY) * i / (Y_LABELS - 1);
    }

    private float px(float x) {
        return maxX == minX ? (left + right) / 2f : left + (x - minX) / (maxX - minX) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - minY) / (maxY - minY) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> entries = entries();
        if (entries == null || entries.isEmpty()) return;
        ILineDataSet set = data.getDataSetByIndex(0);
        computeBounds(entries);

        float textHeight = labelPaint.getTextSize();
        if (axisLeft.isEnabled()) {
            for (int i = 0; i < Y_LABELS; i++) {
                float y = py(yValueOfLabel(i));
                if (axisLeft.isDrawGridLinesEnabled()) canvas.drawLine(left, y, right, y, gridPaint);
                if (axisLeft.isDrawLabelsEnabled()) {
                    labelPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(axisLeft.getLabel(yValueOfLabel(i)), left - textHeight / 2f, y + textHeight / 3f, labelPaint);
                }
            }
            canvas.drawLine(left, top, left, bottom, gridPaint);
        }
        if (xAxis.isEnabled()) {
            boolean atTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
            float axisY = atTop ? top : bottom;
            canvas.drawLine(left, axisY, right, axisY, gridPaint);
            // At most six labels, spread over the entries.
            int step = Math.max(1, (int) Math.ceil(entries.size() / 6.0));
            labelPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < entries.size(); i += step) {
                float x = px(entries.get(i).getX());
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(x, top, x, bottom, gridPaint);
                if (xAxis.isDrawLabelsEnabled()) {
                    float labelY = atTop ? top - textHeight / 2f : bottom + textHeight * 1.2f;
                    String label = xAxis.getLabel(entries.get(i).getX());
                    // Kept inside the view at both ends.
                    float half = labelPaint.measureText(label) / 2f;
                    float labelX = Math.max(half, Math.min(getWidth() - half, x));
                    canvas.drawText(label, labelX, labelY, labelPaint);
                }
            }
        }

        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = px(entries.get(i).getX()), y = py(entries.get(i).getY());
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.isCubic()) {
                float prevX = px(entries.get(i - 1).getX()), prevY = py(entries.get(i - 1).getY());
                float midX = (prevX + x) / 2f;
                line.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px(entries.get(entries.size() - 1).getX()), bottom);
            fill.lineTo(px(entries.get(0).getX()), bottom);
            fill.close();
            fillPaint.setColor(set.getFillColor());
            fillPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, fillPaint);
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        canvas.drawPath(line, linePaint);
        if (set.isDrawCirclesEnabled()) {
            fillPaint.setColor(set.getColor());
            fillPaint.setAlpha(255);
            for (Entry e : entries) canvas.drawCircle(px(e.getX()), py(e.getY()), textHeight / 3f, fillPaint);
        }

        Entry chosen = entryAt(highlight);
        if (chosen != null && drawMarkers && marker != null) {
            marker.refreshContent(chosen, highlight);
            marker.draw(canvas, px(chosen.getX()), py(chosen.getY()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Entry> entries = entries();
        if (entries == null || entries.isEmpty()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && highlightPerDragEnabled)) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            computeBounds(entries);
            Entry nearest = entries.get(0);
            for (Entry e : entries) {
                if (Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(nearest.getX()) - event.getX())) nearest = e;
            }
            highlightValue(new Highlight(nearest.getX(), 0, -1), true);
        } else if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
