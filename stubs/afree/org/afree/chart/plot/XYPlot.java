/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.OHLCDataset;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.geom.RectShape;

/** Datasets drawn in index order, each by the renderer of the same index. */
public class XYPlot extends Plot {
    private final List<XYDataset> datasets = new ArrayList<>();
    private final List<XYItemRenderer> renderers = new ArrayList<>();
    private ValueAxis domainAxis;
    private final ValueAxis rangeAxis;

    public XYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
        this.domainAxis = domainAxis;
        this.rangeAxis = rangeAxis;
        setDataset(0, dataset);
        setRenderer(0, renderer);
    }

    public void setDataset(int index, XYDataset dataset) {
        while (datasets.size() <= index) {
            datasets.add(null);
        }
        datasets.set(index, dataset);
    }

    public XYDataset getDataset(int index) {
        return index < datasets.size() ? datasets.get(index) : null;
    }

    public int getDatasetCount() {
        return datasets.size();
    }

    public void setRenderer(int index, XYItemRenderer renderer) {
        while (renderers.size() <= index) {
            renderers.add(null);
        }
        renderers.set(index, renderer);
    }

    public XYItemRenderer getRenderer(int index) {
        return index < renderers.size() ? renderers.get(index) : null;
    }

    public ValueAxis getDomainAxis() {
        return domainAxis;
    }

    public void setDomainAxis(ValueAxis axis) {
        domainAxis = axis;
    }

    @Override
    public void draw(Canvas canvas, RectShape area) {
        domainAxis.autoAdjust(this, false);
        drawData(canvas, area);
    }

    /** Draws the frame and every dataset with the domain range already set. */
    void drawData(Canvas canvas, RectShape area) {
        rangeAxis.autoAdjust(this, true);
        // Only a grey frame is drawn around the data here, with no axes, tick labels or gridlines,
        // which the library's XYPlot draws as well.
        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.GRAY);
        canvas.drawRect((float) area.getX(), (float) area.getY(),
                (float) (area.getX() + area.getWidth()), (float) (area.getY() + area.getHeight()), border);
        canvas.save();
        canvas.clipRect((float) area.getX(), (float) area.getY(),
                (float) (area.getX() + area.getWidth()), (float) (area.getY() + area.getHeight()));
        for (int i = 0; i < datasets.size(); i++) {
            XYDataset dataset = datasets.get(i);
            // A dataset whose own renderer is null is skipped in this stub, whereas the library
            // falls back to the renderer at index 0.
            XYItemRenderer renderer = getRenderer(i);
            if (dataset == null || renderer == null) {
                continue;
            }
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                for (int item = 0; item < dataset.getItemCount(s); item++) {
                    renderer.drawItem(canvas, area, this, domainAxis, rangeAxis, dataset, s, item);
                }
            }
        }
        canvas.restore();
    }

    /** The lowest and highest x (range false) or y (range true) of all datasets. */
    public double[] getDataBounds(ValueAxis axis, boolean range) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (XYDataset dataset : datasets) {
            if (dataset == null) {
                continue;
            }
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                for (int i = 0; i < dataset.getItemCount(s); i++) {
                    double lo;
                    double hi;
                    if (!range) {
                        lo = hi = axis.translate(dataset.getXValue(s, i));
                    } else if (dataset instanceof OHLCDataset) {
                        lo = ((OHLCDataset) dataset).getLowValue(s, i);
                        hi = ((OHLCDataset) dataset).getHighValue(s, i);
                    } else {
                        lo = hi = dataset.getYValue(s, i);
                    }
                    if (!Double.isNaN(lo)) {
                        min = Math.min(min, lo);
                    }
                    if (!Double.isNaN(hi)) {
                        max = Math.max(max, hi);
                    }
                }
            }
        }
        return new double[] {min, max};
    }
}
