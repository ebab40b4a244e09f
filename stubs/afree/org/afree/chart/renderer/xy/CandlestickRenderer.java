/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.OHLCDataset;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.geom.RectShape;

/** Each bar as a high-low line and an open-close body: red when it closes up, blue when down. */
public class CandlestickRenderer extends AbstractXYItemRenderer {
    private double maxCandleWidthInMilliseconds = 72000000.0;

    public void setMaxCandleWidthInMilliseconds(double millis) {
        maxCandleWidthInMilliseconds = millis;
    }

    @Override
    public void drawItem(Canvas canvas, RectShape dataArea, XYPlot plot, ValueAxis domainAxis,
                         ValueAxis rangeAxis, XYDataset dataset, int series, int item) {
        OHLCDataset ohlc = (OHLCDataset) dataset;
        double x = dataset.getXValue(series, item);
        float cx = (float) domainAxis.valueToJava2D(x, dataArea.getX(), dataArea.getWidth(), false);
        int count = dataset.getItemCount(series);
        double spacing = dataArea.getWidth() / Math.max(count, 1);
        double widthByTime = domainAxis.valueToJava2D(x + maxCandleWidthInMilliseconds, 0, dataArea.getWidth(), false)
                - domainAxis.valueToJava2D(x, 0, dataArea.getWidth(), false);
        float half = (float) Math.max(0.5, Math.min(spacing * 0.7, Math.abs(widthByTime)) / 2);

        double open = ohlc.getOpenValue(series, item);
        double close = ohlc.getCloseValue(series, item);
        Paint paint = new Paint();
        // In this stub the colours are fixed: red when the close is at or above the open, blue
        // otherwise. The library defaults to green for up and red for down, and lets both be
        // changed.
        paint.setColor(close >= open ? Color.rgb(0xFF, 0x52, 0x52) : Color.rgb(0x40, 0xA0, 0xFF));
        double top = dataArea.getY();
        double height = dataArea.getHeight();
        canvas.drawLine(cx, (float) rangeAxis.valueToJava2D(ohlc.getHighValue(series, item), top, height, true),
                cx, (float) rangeAxis.valueToJava2D(ohlc.getLowValue(series, item), top, height, true), paint);
        float yOpen = (float) rangeAxis.valueToJava2D(open, top, height, true);
        float yClose = (float) rangeAxis.valueToJava2D(close, top, height, true);
        canvas.drawRect(cx - half, Math.min(yOpen, yClose), cx + half, Math.max(yOpen, yClose) + 1, paint);
    }
}
