// Stand-in for MPAndroidChart (not served here): the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> values;
    private int color = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    /**
     * This stub starts at 1 and stores widths as given; MPAndroidChart starts at 2.5 dp, limits a
     * set width to 0–10 dp and converts it to pixels.
     */
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawFilled = false;
    private Mode mode = Mode.LINEAR;

    /**
     * The label is dropped in this stub; MPAndroidChart keeps it as the data set's label.
     */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
    }

    @Override public List<Entry> getValues() { return values; }
    @Override public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    @Override public int getFillColor() { return fillColor; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    @Override public int getFillAlpha() { return fillAlpha; }
    public void setFillAlpha(int fillAlpha) { this.fillAlpha = fillAlpha; }
    @Override public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    @Override public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    @Override public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    // Values and the highlight line are not drawn by this chart; the marker shows the chosen value.
    public void setDrawValues(boolean enabled) { }
    public void setValueTextColor(int color) { }
    public void setValueTextSize(float size) { }
    public void setHighLightColor(int color) { }
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    @Override public boolean isCubic() { return mode == Mode.CUBIC_BEZIER || mode == Mode.HORIZONTAL_BEZIER; }
}
