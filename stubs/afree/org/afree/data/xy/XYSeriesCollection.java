/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesCollection extends AbstractXYDataset {
    private final List<XYSeries> data = new ArrayList<>();

    public void addSeries(XYSeries series) {
        data.add(series);
    }

    public XYSeries getSeries(int series) {
        return data.get(series);
    }

    public int getSeriesCount() {
        return data.size();
    }

    public Comparable getSeriesKey(int series) {
        return getSeries(series).getKey();
    }

    public int getItemCount(int series) {
        return getSeries(series).getItemCount();
    }

    public Number getX(int series, int item) {
        return getSeries(series).getX(item);
    }

    public Number getY(int series, int item) {
        return getSeries(series).getY(item);
    }
}
