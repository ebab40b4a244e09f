/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.axis;

public class NumberAxis extends ValueAxis {
    private boolean autoRangeIncludesZero = true;

    public void setAutoRangeIncludesZero(boolean flag) {
        autoRangeIncludesZero = flag;
    }

    @Override
    public void setAutoBounds(double min, double max) {
        if (autoRangeIncludesZero && min <= max) {
            min = Math.min(min, 0);
            max = Math.max(max, 0);
        }
        super.setAutoBounds(min, max);
    }
}
