/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.data.xy;

public interface OHLCDataset extends XYDataset {
    double getHighValue(int series, int item);

    double getLowValue(int series, int item);

    double getOpenValue(int series, int item);

    double getCloseValue(int series, int item);
}
