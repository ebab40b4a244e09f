/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.data.xy;

import java.util.Date;

/** One series of OHLC bars; y is the close. */
public class DefaultHighLowDataset extends AbstractXYDataset implements OHLCDataset {
    private final Comparable seriesKey;
    private final Date[] date;
    private final double[] high;
    private final double[] low;
    private final double[] open;
    private final double[] close;

    public DefaultHighLowDataset(Comparable seriesKey, Date[] date, double[] high, double[] low,
                                 double[] open, double[] close, double[] volume) {
        this.seriesKey = seriesKey;
        this.date = date;
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    public int getSeriesCount() {
        return 1;
    }

    public Comparable getSeriesKey(int series) {
        return seriesKey;
    }

    public int getItemCount(int series) {
        return date.length;
    }

    public Number getX(int series, int item) {
        return date[item].getTime();
    }

    public Number getY(int series, int item) {
        return close[item];
    }

    public double getHighValue(int series, int item) {
        return high[item];
    }

    public double getLowValue(int series, int item) {
        return low[item];
    }

    public double getOpenValue(int series, int item) {
        return open[item];
    }

    public double getCloseValue(int series, int item) {
        return close[item];
    }
}
