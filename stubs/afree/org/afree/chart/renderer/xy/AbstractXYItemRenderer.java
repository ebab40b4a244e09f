/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.renderer.xy;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

/** Per-series paint and stroke width. */
public abstract class AbstractXYItemRenderer implements XYItemRenderer {
    private final Map<Integer, PaintType> paints = new HashMap<>();
    private final Map<Integer, Float> strokes = new HashMap<>();

    public PaintType getSeriesPaintType(int series) {
        PaintType paint = paints.get(series);
        return paint == null ? new SolidColor(Color.WHITE) : paint;
    }

    public void setSeriesPaintType(int series, PaintType paintType) {
        paints.put(series, paintType);
    }

    public Float getSeriesStroke(int series) {
        Float stroke = strokes.get(series);
        return stroke == null ? 1.0f : stroke;
    }

    public void setSeriesStroke(int series, Float stroke) {
        strokes.put(series, stroke);
    }
}
