/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.data.xy;

public interface XYDataset {
    int getSeriesCount();

    Comparable getSeriesKey(int series);

    int getItemCount(int series);

    Number getX(int series, int item);

    Number getY(int series, int item);

    double getXValue(int series, int item);

    double getYValue(int series, int item);
}
