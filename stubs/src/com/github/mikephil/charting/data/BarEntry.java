// Stand-in for MPAndroidChart's BarEntry: one bar, its x position and its value.
package com.github.mikephil.charting.data;

public class BarEntry {

    private final int x;
    private final int y;

    public BarEntry(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
