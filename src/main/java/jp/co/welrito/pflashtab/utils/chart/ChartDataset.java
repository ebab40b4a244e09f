package jp.co.welrito.pflashtab.utils.chart;

import java.util.Arrays;
import java.util.Date;

import org.afree.data.xy.AbstractXYDataset;

/**
 * Chart用のデータクラス
 */
public class ChartDataset extends AbstractXYDataset {

    /**
     * Only one series exists, so every method below ignores its series argument.
     */
    private static final long serialVersionUID = 1L;

    // はじめに空の配列を作っておく
    private Date[] date = new Date[] { };
    private Number[] value;
    private String seriesKey;
    private String color;
    private float lineBold;

    public ChartDataset() {

    }

    /**
     * コンストラクタ.
     *
     * @param key     キー表示
     * @param date 日付
     * @param value   日付に付随する各値
     */
    public ChartDataset(String key, String color, String lineBold, Date[] date, double[] value) {

        if (key == null) {
            throw new IllegalArgumentException("Null 'series' argument.");
        }
        if (date == null) {
            throw new IllegalArgumentException("Null 'date' argument.");
        }

        // メンバ保持
        this.seriesKey = key;
        // The caller's array is kept, not copied, so later changes to it show here. A null entry
        // in it makes existDate and getX throw.
        this.date = date;
        // Zeros become null, so a value of 0 is stored as a gap. The number of values is not
        // checked against the number of dates, and getItemCount counts dates.
        this.value = createNumberArray(value);
        this.color = color;
        // lineBold must be a float string such as "2.5". Null throws NullPointerException and
        // other text throws NumberFormatException.
        this.lineBold = Float.parseFloat(lineBold);
    }
    public String getColor() {
        return color;
    }

    public float getLineBold() {
        return lineBold;
    }

    /**
     * 日付リストに指定した日が存在するかのチェック
     *
     * @param date
     * @return
     */
    public boolean existDate(final Date date) {
        for (int i = 0; i < this.date.length; i++) {
            // Date.equals matches to the millisecond, so the same day at another time is not
            // found.
            if (this.date[i].equals(date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 系列数を返す インターフェースの呼び出しとしてのみ利用想定.
     *
     * @return 系列数
     */
    public int getSeriesCount() {
        return 1;
    }

    /**
     * 系列名を取得.
     *
     * @param series 系列No.
     * @return 系列名
     */
    public Comparable<String> getSeriesKey(final int series) {
        return seriesKey;
    }

    /**
     * アイテム数を取得.
     *
     * @param series 系列No.
     * @return アイテム数
     */
    public int getItemCount(int series) {
        return this.date.length;
    }

    /**
     * X軸用の日付を時刻形式で取得.
     *
     * @param series 系列No.
     * @param item   アイテムNo.
     * @return 時刻形式の日付
     */
    public Number getX(int series, int item) {
        // Milliseconds since the epoch, used as the x value.
        return new Long(this.date[item].getTime());
    }

    /**
     * X軸用の日付を日付形式で取得.
     *
     * @param series 系列No.
     * @param item   アイテムNo.
     * @return 日付形式の日付
     */
    public Date getXDate(int series, int item) {
        return this.date[item];
    }

    /**
     * 値を取得.
     *
     * @param series 系列No.
     * @param item   アイテムNo
     * @return 値
     */
    public Number getY(int series, int item) {
        return getValue(series, item);
    }

    /**
     * 値を取得.
     *
     * @param series 系列No.
     * @param item   アイテムNo.
     * @return 値
     */
    public Number getValue(int series, int item) {
        return this.value[item];
    }

    /**
     * オブジェクトの比較.
     *
     * @param obj 比較対象のオブジェクト
     * @return 等しいならtrue
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChartDataset)) {
            return false;
        }
        ChartDataset that = (ChartDataset) obj;
        // Color and lineBold are not compared, so datasets that differ only in style are equal.
        if (!this.seriesKey.equals(that.seriesKey)) {
            return false;
        }
        if (!Arrays.equals(this.date, that.date)) {
            return false;
        }
        if (!Arrays.equals(this.value, that.value)) {
            return false;
        }
        return true;
    }

    /**
     * double配列をNumber配列に変換する(0はnullとする).
     *
     * @param data 入れるデータ
     * @return 変換後のデータ
     */
    public static Number[] createNumberArray(final double[] data) {
        Number[] result = new Number[data.length];
        for (int i = 0; i < data.length; i++) {
            // -0.0 equals 0 and is also dropped, while NaN is kept. For example, {1.5, 0, 3}
            // becomes {1.5, null, 3.0}.
            if (data[i] != 0) {

                result[i] = new Double(data[i]);
            }
        }
        return result;
    }

    /**
     * 日付を時刻形式で取得.
     *
     * @see XYDataset#getXValue(int, int)
     */
    public double getXValue(int series, int item) {
        double result = Double.NaN;
        Number x = getX(series, item);
        if (x != null) {
            result = x.doubleValue();
        }
        return result;
    }

    public int getMaxValue() {
        // Starts at 0, so an empty array or all-negative values return 0.
        int i = 0;
        for (Number n : this.value) {
            // 0の値はnullで保持されているため飛ばす
            if (n != null) {
                // intValue truncates toward zero, so 12.9 counts as 12.
                i = Math.max(i, n.intValue());
            }
        }
        return i;
    }
}
