// Stand-in for MPAndroidChart's IndexAxisValueFormatter: the label for x position i is
// values[i].
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    /**
     * values[index], or "" when there is none.
     */
    public String getLabel(int index) {
        if (values == null || index < 0 || index >= values.length || values[index] == null) {
            return "";
        }
        return values[index];
    }
}
