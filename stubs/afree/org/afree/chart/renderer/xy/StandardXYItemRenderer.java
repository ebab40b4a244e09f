/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.geom.RectShape;

/** Joins each item to the one before it; a missing y breaks the line. */
public class StandardXYItemRenderer extends AbstractXYItemRenderer {
    @Override
    public void drawItem(Canvas canvas, RectShape dataArea, XYPlot plot, ValueAxis domainAxis,
                         ValueAxis rangeAxis, XYDataset dataset, int series, int item) {
        if (item == 0) {
            return;
        }
        double y0 = dataset.getYValue(series, item - 1);
        double y1 = dataset.getYValue(series, item);
        if (Double.isNaN(y0) || Double.isNaN(y1)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getSeriesPaintType(series).getColor());
        paint.setStrokeWidth(getSeriesStroke(series));
        canvas.drawLine(
                (float) domainAxis.valueToJava2D(dataset.getXValue(series, item - 1), dataArea.getX(), dataArea.getWidth(), false),
                (float) rangeAxis.valueToJava2D(y0, dataArea.getY(), dataArea.getHeight(), true),
                (float) domainAxis.valueToJava2D(dataset.getXValue(series, item), dataArea.getX(), dataArea.getWidth(), false),
                (float) rangeAxis.valueToJava2D(y1, dataArea.getY(), dataArea.getHeight(), true),
                paint);
    }
}
