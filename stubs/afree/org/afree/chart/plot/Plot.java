/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.plot;

import android.graphics.Canvas;

import org.afree.graphics.geom.RectShape;

public abstract class Plot {
    public abstract void draw(Canvas canvas, RectShape area);
}
