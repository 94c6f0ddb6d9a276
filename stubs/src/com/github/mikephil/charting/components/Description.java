// Stand-in for MPAndroidChart's Description: the chart's description text, which the stand-in
// chart never draws.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
        // Nothing is drawn either way.
    }
}
