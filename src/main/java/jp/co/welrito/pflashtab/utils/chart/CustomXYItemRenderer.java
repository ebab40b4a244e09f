/*
 * Extends the standard XY item renderer with a single stroke width and a single paint value held
 * in fields. Its series setters and getters read and write only those fields, so each call
 * overwrites or returns the one shared value whatever series index is passed.
 */
package jp.co.welrito.pflashtab.utils.chart;

import org.afree.chart.renderer.xy.StandardXYItemRenderer;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

public class CustomXYItemRenderer extends StandardXYItemRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * Line width returned for every series; it stays 1.0 until setSeriesStroke replaces it.
     */
    float mStroke = 1.0f;
    /**
     * Records the last series index passed to either setter; neither getter reads it.
     */
    int mSeries = 0;
    PaintType mPaintType = null;

    /**
     * コンストラクタ.
     */
    public CustomXYItemRenderer() {
        super();
    }

    /**
     * コンストラクタ.
     *
     * @param paintType 色の指定
     */
    public CustomXYItemRenderer(SolidColor paintType) {
        super();
        mPaintType = paintType;
    }

    public void setSeriesStroke(int series, Float stroke) {
        mSeries = series;
        // The Float argument is unboxed here, so passing null throws a NullPointerException.
        mStroke = stroke;
    }

    public Float getSeriesStroke(int series) {
        return mStroke;
    }

    public void setSeriesPaintType(int series, PaintType paintType) {
        mSeries = series;
        mPaintType = paintType;

    }

    /**
     * 色を取得する
     */
    public PaintType getSeriesPaintType(int series) {

        // Returns the same paint for any series index. It is null unless the SolidColor
        // constructor or setSeriesPaintType supplied one.
        return mPaintType;
    }

}
