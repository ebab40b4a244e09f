/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.afree.chart.plot.Plot;
import org.afree.graphics.geom.RectShape;

public class AFreeChart {
    private static final float TITLE_SIZE = 14f;

    private final String title;
    private final Plot plot;

    public AFreeChart(String title, Plot plot) {
        this.title = title;
        this.plot = plot;
    }

    public Plot getPlot() {
        return plot;
    }

    /** The title on the first line, the plot below it. */
    public void draw(Canvas canvas, RectShape area) {
        double top = area.getY();
        if (title != null && !title.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.LTGRAY);
            paint.setTextSize(TITLE_SIZE);
            canvas.drawText(title, (float) area.getX() + 4, (float) top + TITLE_SIZE, paint);
            top += TITLE_SIZE + 4;
        }
        plot.draw(canvas, new RectShape(area.getX(), top, area.getWidth(), area.getY() + area.getHeight() - top));
    }
}
