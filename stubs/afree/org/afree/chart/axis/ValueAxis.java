/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.axis;

import org.afree.chart.plot.XYPlot;

/** A linear scale from lower to upper; automatic from the data (with a 5% margin) until setRange. */
public abstract class ValueAxis {
    private static final double MARGIN = 0.05;
    protected double lower = 0;
    protected double upper = 1;
    private boolean autoRange = true;

    public void setRange(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
        autoRange = false;
    }

    /** Sets the range to the plot's data when automatic. */
    public void autoAdjust(XYPlot plot, boolean range) {
        double[] b = plot.getDataBounds(this, range);
        setAutoBounds(b[0], b[1]);
    }

    public void setAutoBounds(double min, double max) {
        if (!autoRange || min > max) {
            return;
        }
        double margin = (max - min) * MARGIN;
        if (margin == 0) {
            margin = Math.max(Math.abs(max) * MARGIN, 1);
        }
        lower = min - margin;
        upper = max + margin;
    }

    /** The axis value of a data value. */
    public double translate(double value) {
        return value;
    }

    /** Position of a data value along an edge that starts at start and is length long. */
    public double valueToJava2D(double value, double start, double length, boolean vertical) {
        double f = (translate(value) - lower) / (upper - lower);
        return vertical ? start + length - f * length : start + f * length;
    }
}
