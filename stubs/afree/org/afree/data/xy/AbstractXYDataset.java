/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.data.xy;

public abstract class AbstractXYDataset implements XYDataset {
    public double getXValue(int series, int item) {
        Number x = getX(series, item);
        return x == null ? Double.NaN : x.doubleValue();
    }

    public double getYValue(int series, int item) {
        Number y = getY(series, item);
        return y == null ? Double.NaN : y.doubleValue();
    }
}
