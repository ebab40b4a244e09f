/*
 * Holds a candlestick response: the result code and message from ResultCodeItem plus a list of
 * bars, each with a date and open, high, low and close prices. ChartView copies these bars into
 * parallel arrays for its price plot.
 */
package jp.co.welrito.pflashtab.utils.Items;

import java.util.ArrayList;
import java.util.Date;

/**
 * 四本値(ローソク足)応答Beanクラス
 */
public class ChartOhlcItem extends ResultCodeItem {
    /**
     * May be null; ChartView treats a null list as an empty one and draws no candles.
     */
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private Date date;
        private double open;
        private double high;
        private double low;
        private double close;

        public Date getDate() {
            return date;
        }

        public double getOpen() {
            return open;
        }

        public double getHigh() {
            return high;
        }

        public double getLow() {
            return low;
        }

        public double getClose() {
            return close;
        }
    }
}
