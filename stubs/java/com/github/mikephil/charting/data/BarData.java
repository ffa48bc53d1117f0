// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x labels of a bar chart and its data sets.
 */
public class BarData {

    private List<String> mXVals;
    private List<BarDataSet> mDataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }

    /**
     * The largest value of all entries of all data sets.
     */
    public float getYMax() {
        float max = 0f;
        boolean first = true;
        for (BarDataSet dataSet : mDataSets) {
            for (BarEntry entry : dataSet.getYVals()) {
                if (first || entry.getVal() > max) {
                    max = entry.getVal();
                    first = false;
                }
            }
        }
        return max;
    }
}
