/*
 * Builds an AFreeChart candlestick chart and draws it as an Android View. The constructor does all
 * the work once. It copies the OHLC bars into parallel arrays and builds a date axis that, for
 * minute and daily units, folds out weekends and holidays. It then stacks a price plot and a
 * technical plot on that shared axis inside a combined plot, and addLines attaches extra lines,
 * one renderer per line. onDraw only paints the finished chart at the view's current size, so
 * showing different data means constructing a new ChartView.
 */
package jp.co.welrito.pflashtab.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

import jp.co.welrito.pflashtab.fragments.ChartFragment;
import jp.co.welrito.pflashtab.utils.Items.ChartOhlcItem;
import jp.co.welrito.pflashtab.utils.chart.ChartDataset;
import jp.co.welrito.pflashtab.utils.chart.CustomXYItemRenderer;
import jp.co.welrito.pflashtab.utils.chart.LineMaker;

import org.afree.chart.AFreeChart;
import org.afree.chart.axis.DateAxis;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.Timeline;
import org.afree.chart.plot.CombinedDomainXYPlot;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.CandlestickRenderer;
import org.afree.data.xy.DefaultHighLowDataset;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

/**
 * ローソク足チャート
 * 上段: ローソク足と底部(移動平均線など)のライン、下段: テクニカルのライン。両段で日付軸を共有する。
 */
public class ChartView extends View {

    /**
     * Millisecond lengths used for candle widths and for shifting times in HolidayTimeline; DAY
     * works out to 86,400,000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    /**
     * Built once in the constructor and never replaced. ChartTest reaches its combined plot
     * through getChart.
     */
    private final AFreeChart mChart;

    /**
     * @param dispName       銘柄名(チャートのタイトル)
     * @param valueLineId    底部の種類(ChartFragment.VALLINE_*)
     * @param technicalId    テクニカル種類(ChartFragment.TECHNICAL_*)
     * @param unitId         足表示単位(ChartFragment.UNIT_*)
     * @param unitCnt        分足の分数
     * @param orientation    1:フレーム内 2:全画面
     * @param ohlcItem       ローソク足データ
     * @param valueDataSet   底部のライン
     * @param technicalDataSet テクニカルのライン
     * @param holidayList    休祭日(yyyyMMdd)
     */
    public ChartView(Context context, String dispName, int valueLineId, int technicalId, int unitId, int unitCnt,
                     int orientation, ChartOhlcItem ohlcItem, ArrayList<ChartDataset> valueDataSet,
                     ArrayList<ChartDataset> technicalDataSet, ArrayList<String> holidayList) {
        super(context);
        setBackgroundColor(Color.BLACK);

        // A null bar list becomes an empty one. That gives zero-length arrays and a chart with no
        // candles instead of a NullPointerException.
        ArrayList<ChartOhlcItem.Data> bars = ohlcItem.getData() == null ? new ArrayList<>() : ohlcItem.getData();
        int n = bars.size();
        Date[] date = new Date[n];
        double[] high = new double[n];
        double[] low = new double[n];
        double[] open = new double[n];
        double[] close = new double[n];
        // Index i refers to the same bar in every array, as DefaultHighLowDataset expects. Bars
        // keep response order, and HolidayTimeline uses the first and last dates as the span to
        // scan.
        for (int i = 0; i < n; i++) {
            ChartOhlcItem.Data bar = bars.get(i);
            date[i] = bar.getDate();
            high[i] = bar.getHigh();
            low[i] = bar.getLow();
            open[i] = bar.getOpen();
            close[i] = bar.getClose();
        }

        // 日付軸: 分足・日足では土日と休祭日を詰める
        DateAxis dateAxis = new DateAxis();
        // Weekly and monthly bars keep a continuous axis. The timeline is built from the bar
        // dates, so only days between the first and last bar are folded out.
        if (unitId == ChartFragment.UNIT_MINUTE || unitId == ChartFragment.UNIT_DAILY) {
            dateAxis.setTimeline(new HolidayTimeline(date, holidayList));
        }
        CombinedDomainXYPlot plot = new CombinedDomainXYPlot(dateAxis);

        // 上段: ローソク足 + 底部ライン
        CandlestickRenderer candle = new CandlestickRenderer();
        // Caps candle width at one bar's span; for example, 5-minute bars give 5 × 60,000 =
        // 300,000 ms.
        candle.setMaxCandleWidthInMilliseconds(getUnitMillis(unitId, unitCnt));
        NumberAxis priceAxis = new NumberAxis();
        // Prices sit far from zero, so the range fits the data instead of being stretched down to
        // 0.
        priceAxis.setAutoRangeIncludesZero(false);
        // The volume argument is a zero-filled array of the same length, because the bars carry no
        // volume.
        XYPlot pricePlot = new XYPlot(new DefaultHighLowDataset(dispName, date, high, low, open, close, new double[n]),
                dateAxis, priceAxis, candle);
        // The candle dataset sits at index 0, so addLines appends the value lines after it.
        addLines(pricePlot, valueDataSet);

        // 下段: テクニカル
        NumberAxis technicalAxis = new NumberAxis();
        // RSI and stochastics are percentages, so their axis is fixed at 0 to 100. MACD can go
        // negative, so its range follows the data. Any other technical keeps the axis defaults.
        if (technicalId == ChartFragment.TECHNICAL_RSI || technicalId == ChartFragment.TECHNICAL_STOCHASTIC) {
            technicalAxis.setRange(0, 100);
        } else if (technicalId == ChartFragment.TECHNICAL_MACD) {
            technicalAxis.setAutoRangeIncludesZero(false);
        }
        // Created with no dataset or renderer; addLines appends its lines after whatever
        // getDatasetCount reports.
        XYPlot technicalPlot = new XYPlot(null, dateAxis, technicalAxis, null);
        addLines(technicalPlot, technicalDataSet);

        // 全画面ではテクニカルを広めに表示
        plot.add(pricePlot, orientation == 2 ? 2 : 3);
        plot.add(technicalPlot, 1);
        mChart = new AFreeChart(dispName, plot);
    }

    public AFreeChart getChart() {
        return mChart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws into a rectangle matching the view's size at each draw, so the chart follows
        // layout changes without being rebuilt.
        mChart.draw(canvas, new RectShape(0, 0, getWidth(), getHeight()));
    }

    /**
     * ラインをプロットに追加(1ライン1レンダラー)
     */
    private static void addLines(XYPlot plot, ArrayList<ChartDataset> dataSet) {
        // A null list adds nothing to the plot.
        if (dataSet == null) {
            return;
        }
        // 0は値なしとして扱うため、ChartDatasetのコンストラクタを通して作り直す
        ArrayList<ChartDataset> lines = new ArrayList<>();
        // Only series 0 of each incoming dataset is copied; any further series in a dataset are
        // dropped.
        for (ChartDataset ds : dataSet) {
            int count = ds.getItemCount(0);
            Date[] date = new Date[count];
            double[] value = new double[count];
            for (int i = 0; i < count; i++) {
                date[i] = ds.getXDate(0, i);
                Number v = ds.getValue(0, i);
                value[i] = v == null ? 0 : v.doubleValue();
            }
            // Carries over the series key, colour and line weight. The weight goes back through
            // String.valueOf because the constructor takes it as a String.
            lines.add(new ChartDataset(String.valueOf(ds.getSeriesKey(0)), ds.getColor(),
                    String.valueOf(ds.getLineBold()), date, value));
        }
        XYDataset[] series = LineMaker.createLine(lines, "");
        // Starting at the current count keeps the existing datasets, such as the candles at 0, and
        // places line i at index + i.
        int index = plot.getDatasetCount();
        // Pairs series[i] with lines.get(i), which relies on createLine returning one dataset per
        // line, in the same order.
        for (int i = 0; i < series.length; i++) {
            // Each line gets its own renderer, so its colour and stroke apply to that dataset
            // alone.
            CustomXYItemRenderer renderer = new CustomXYItemRenderer(new SolidColor(parseColor(lines.get(i).getColor())));
            renderer.setSeriesStroke(0, lines.get(i).getLineBold());
            plot.setDataset(index + i, series[i]);
            plot.setRenderer(index + i, renderer);
        }
    }

    /**
     * Catches RuntimeException, which covers the IllegalArgumentException that parseColor throws
     * for an unknown or malformed colour, and substitutes white.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.WHITE;
        }
    }

    /**
     * 1本の足の長さ(ミリ秒)
     */
    private static double getUnitMillis(int unitId, int unitCnt) {
        // Weekly bars are 7 × 86,400,000 = 604,800,000 ms. Monthly bars approximate a month as 30
        // days. Daily bars and any unrecognised unit use one day.
        switch (unitId) {
            case ChartFragment.UNIT_MINUTE:
                return unitCnt * MINUTE;
            case ChartFragment.UNIT_WEEKLY:
                return 7 * DAY;
            case ChartFragment.UNIT_MONTHLY:
                return 30 * DAY;
            default:
                return DAY;
        }
    }

    /**
     * 土日と休祭日を除いた時間軸
     * 足の期間内で除く日の数だけ後ろの時刻を前に詰める。
     */
    static class HolidayTimeline implements Timeline {
        /**
         * Midnight timestamps of every Saturday, Sunday or parsed holiday from the first bar's day
         * through the last bar. The set is sorted, so headSet can count the skipped days that fall
         * before a given time.
         */
        private final TreeSet<Long> mSkipDays = new TreeSet<>();

        HolidayTimeline(Date[] date, ArrayList<String> holidayList) {
            // With no bars there is nothing to span. The set stays empty, so toTimelineValue
            // returns every time unchanged.
            if (date.length == 0) {
                return;
            }
            TreeSet<Long> holidays = new TreeSet<>();
            // Parses in the default time zone, as does the Calendar below, so holiday midnights
            // and the loop's midnights compare equal as longs.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
            // Strings that fail to parse are ignored instead of stopping the chart from being
            // built.
            for (String holiday : holidayList) {
                try {
                    holidays.add(sdf.parse(holiday).getTime());
                } catch (ParseException ignored) {
                }
            }
            // Starts at midnight of the first bar's day and steps one calendar day at a time, up
            // to the last bar's time.
            Calendar day = Calendar.getInstance(Locale.JAPAN);
            day.setTime(date[0]);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long last = date[date.length - 1].getTime();
            for (; day.getTimeInMillis() <= last; day.add(Calendar.DATE, 1)) {
                int week = day.get(Calendar.DAY_OF_WEEK);
                if (week == Calendar.SATURDAY || week == Calendar.SUNDAY || holidays.contains(day.getTimeInMillis())) {
                    mSkipDays.add(day.getTimeInMillis());
                }
            }
        }

        @Override
        public long toTimelineValue(long millisecond) {
            // Subtracts one DAY for each skipped midnight strictly before the time. Example with
            // daily bars at midnight: the Saturday and Sunday midnights precede Monday but not
            // Friday. Monday therefore moves back two days more than Friday and lands one DAY
            // after it, the same gap as between Thursday and Friday.
            return millisecond - DAY * mSkipDays.headSet(millisecond, false).size();
        }
    }
}
