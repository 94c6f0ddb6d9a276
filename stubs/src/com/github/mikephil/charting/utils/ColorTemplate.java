// Stand-in for MPAndroidChart's ColorTemplate: a set of plain bar colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] MATERIAL_COLORS = {
            Color.rgb(67, 160, 71), Color.rgb(251, 140, 0), Color.rgb(229, 57, 53), Color.rgb(30, 136, 229)
    };

    private ColorTemplate() {
    }
}
