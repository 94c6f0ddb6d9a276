// Stand-in for MPAndroidChart's BarChart: a View that keeps the data it is given and draws one
// plain solid bar per entry (scaled to the largest values; negative values below a zero line),
// in the data set's colours, with the entry's value over it if the data set draws values and
// its x label from the axis formatter under it. It does not animate.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setFitBars(boolean fitBars) {
        this.fitBars = fitBars;
    }

    public void animateY(int durationMillis) {
        // The bars are drawn at once.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null || data.getDataSet().getEntries() == null
                || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        BarDataSet dataSet = data.getDataSet();
        List<BarEntry> entries = dataSet.getEntries();
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        float textHeight = paint.getFontSpacing();
        float valueRoom = dataSet.isDrawValues() ? textHeight : 0;

        float left = getPaddingLeft() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float labelBaseline = getHeight() - getPaddingBottom() - margin;
        float plotTop = getPaddingTop() + margin + valueRoom;
        float plotBottom = labelBaseline - textHeight - valueRoom;
        if (right <= left || plotBottom <= plotTop) {
            return;
        }

        int maxPositive = 0;
        int maxNegative = 0;
        for (BarEntry entry : entries) {
            maxPositive = Math.max(maxPositive, entry.getY());
            maxNegative = Math.max(maxNegative, -entry.getY());
        }
        float span = (float) maxPositive + (float) maxNegative;
        if (span == 0) {
            span = 1;
        }
        float scale = (plotBottom - plotTop) / span;
        float zeroY = plotTop + maxPositive * scale;
        float slot = (right - left) / entries.size();
        float barWidth = fitBars ? slot * 0.8f : slot * 0.6f;
        int[] colors = dataSet.getColors();

        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float centre = left + slot * i + slot / 2;
            float valueY = zeroY - entry.getY() * scale;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors == null || colors.length == 0 ? Color.DKGRAY : colors[i % colors.length]);
            canvas.drawRect(centre - barWidth / 2, Math.min(zeroY, valueY), centre + barWidth / 2, Math.max(zeroY, valueY), paint);

            paint.setColor(Color.BLACK);
            if (dataSet.isDrawValues()) {
                float baseline = entry.getY() < 0 ? valueY + textHeight : valueY - paint.descent();
                canvas.drawText(String.valueOf(entry.getY()), centre, baseline, paint);
            }
            if (xAxis.getValueFormatter() != null) {
                canvas.drawText(xAxis.getValueFormatter().getLabel(entry.getX()), centre, labelBaseline, paint);
            }
        }

        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        canvas.drawLine(left, zeroY, right, zeroY, paint);
    }
}
