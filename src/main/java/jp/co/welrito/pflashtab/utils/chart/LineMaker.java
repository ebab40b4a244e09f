/*
 * Turns a list of ChartDataset objects into one XYSeriesCollection per dataset, and the result
 * array keeps the list's order. The list method calls the single-dataset method for each series to
 * build an XYSeries, copying point by point with the dataset's time values as X and its stored
 * numbers as Y. A null list or a null entry stops the whole build with IllegalArgumentException.
 */
package jp.co.welrito.pflashtab.utils.chart;

import java.util.ArrayList;

import org.afree.data.xy.XYDataset;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;

/**
 * 自動線を作成する.
 */

public class LineMaker {

    /**
     * ラインの作成
     *
     * @param dataset データ
     * @param suffix  サフィックス
     * @return XYDatasetの配列
     */
    public static XYDataset[] createLine(ArrayList<ChartDataset> dataset, String suffix) {
        if (dataset == null) {
            throw new IllegalArgumentException("Null source (XYDataset).");
        }

        // One collection per list entry, so an empty list yields an empty array.
        XYSeriesCollection[] seriesCollection = new XYSeriesCollection[dataset.size()];
        for (int i = 0; i < dataset.size(); i++) {
            seriesCollection[i] = new XYSeriesCollection();
            if (dataset.get(i) == null) {
                // Thrown after the collection for this index was created, so nothing is returned.
                throw new IllegalArgumentException("Null source (XYDataset)." + i);
            }
            // ChartDataset reports one series, so this loop runs once per entry. The list index i
            // is passed as both the series number and the key index, and ChartDataset ignores both
            // arguments.
            for (int serie = 0; serie < dataset.get(i).getSeriesCount(); serie++) {
                // The series name is the key followed by the suffix, for example key "A" with
                // suffix "_avg" gives "A_avg".
                XYSeries line = createLine(dataset.get(i), i, dataset.get(i).getSeriesKey(i) + suffix);
                seriesCollection[i].addSeries(line);
            }
        }
        return seriesCollection;
    }

    /**
     * ラインの作成.
     *
     * @param dataset      参照するデータ
     * @param seriesNumber seriesのナンバー
     * @param lineName     ラインの名前
     * @return ライン
     */
    public static XYSeries createLine(final ChartDataset dataset, final int seriesNumber, final String lineName) {

        if (dataset == null) {
            throw new IllegalArgumentException("Null source (XYDataset).");
        }

        // 新しいseriesを作成
        XYSeries newSeries = new XYSeries(lineName);

        if (dataset.getItemCount(seriesNumber) > 0) {
            // Adds points from the last item to the first. Stored values of zero were turned into
            // null by createNumberArray, so those points are added with a null Y.
            for (int i = dataset.getItemCount(seriesNumber) - 1; i >= 0; i--) {
                newSeries.add(dataset.getXValue(seriesNumber, i), dataset.getValue(seriesNumber, i));
            }
        }

        return newSeries;
    }
}
