/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.plot;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.axis.ValueAxis;
import org.afree.graphics.geom.RectShape;

/** Subplots stacked top to bottom by weight, sharing this plot's domain axis. */
public class CombinedDomainXYPlot extends XYPlot {
    private static final double GAP = 4;
    private final List<XYPlot> subplots = new ArrayList<>();
    private final List<Integer> weights = new ArrayList<>();

    public CombinedDomainXYPlot(ValueAxis domainAxis) {
        super(null, domainAxis, null, null);
    }

    public void add(XYPlot subplot, int weight) {
        subplot.setDomainAxis(getDomainAxis());
        subplots.add(subplot);
        weights.add(weight);
    }

    public List<XYPlot> getSubplots() {
        return subplots;
    }

    @Override
    public void draw(Canvas canvas, RectShape area) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (XYPlot plot : subplots) {
            double[] b = plot.getDataBounds(getDomainAxis(), false);
            min = Math.min(min, b[0]);
            max = Math.max(max, b[1]);
        }
        getDomainAxis().setAutoBounds(min, max);
        int total = 0;
        for (int w : weights) {
            total += w;
        }
        double y = area.getY();
        double height = area.getHeight() - GAP * (subplots.size() - 1);
        for (int i = 0; i < subplots.size(); i++) {
            double h = height * weights.get(i) / total;
            subplots.get(i).drawData(canvas, new RectShape(area.getX(), y, area.getWidth(), h));
            y += h + GAP;
        }
    }
}
