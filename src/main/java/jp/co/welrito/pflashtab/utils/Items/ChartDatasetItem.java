/*
 * Adds a list of chart datasets to ResultCodeItem; the setter keeps the caller's list itself, so
 * later changes to that list show through getDataSet.
 */
package jp.co.welrito.pflashtab.utils.Items;

import java.util.ArrayList;

import jp.co.welrito.pflashtab.utils.chart.ChartDataset;

/**
 * チャート明細データ クラス
 */

public class ChartDatasetItem extends ResultCodeItem {
    private ArrayList<ChartDataset> dataSet;

    public ArrayList<ChartDataset> getDataSet() {
        return dataSet;
    }

    public void setDataset(ArrayList<ChartDataset> dataSet) {
        this.dataSet = dataSet;
    }
}
