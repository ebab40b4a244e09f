/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.geom.RectShape;

public interface XYItemRenderer {
    void drawItem(Canvas canvas, RectShape dataArea, XYPlot plot, ValueAxis domainAxis,
                  ValueAxis rangeAxis, XYDataset dataset, int series, int item);
}
