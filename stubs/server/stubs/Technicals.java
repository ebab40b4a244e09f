/*
 * Stand-in for the market data server's chart calculations: the value-area and technical-area
 * lines that getChartData answers, computed from the same OHLC bars. 0 means "no value".
 */
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the lines for one chart technicalId, each a name, a colour and one value per bar, from
 * the bars' close, high, low and volume. lines() copies those fields into arrays, reads spans from
 * the request parameters (falling back to the defaults when a parameter is missing or not a
 * number, and never below 1) and combines the static helpers. The windowed helpers give 0 until
 * their window is full, Fibonacci levels are flat across all bars, and an unknown technicalId
 * gives an empty list.
 */
public class Technicals {

    /** One line: key, colour, width and one value per bar. */
    public static class Line {
        public final String key;
        public final String color;
        public final double[] values;

        Line(String key, String color, double[] values) {
            this.key = key;
            this.color = color;
            this.values = values;
        }
    }

    private static int span(Map<String, String> params, String name, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(params.get(name)));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double number(Map<String, String> params, String name, double fallback) {
        try {
            return Double.parseDouble(params.get(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The lines of one technicalId with the spans of the request. */
    public static List<Line> lines(int technicalId, Map<String, String> params, List<PriceSource.Bar> bars) {
        int n = bars.size();
        double[] close = new double[n];
        double[] high = new double[n];
        double[] low = new double[n];
        double[] volume = new double[n];
        for (int i = 0; i < n; i++) {
            close[i] = bars.get(i).close;
            high[i] = bars.get(i).high;
            low[i] = bars.get(i).low;
            volume[i] = bars.get(i).volume;
        }
        List<Line> lines = new ArrayList<>();
        switch (technicalId) {
            case 1: // 移動平均
                lines.add(new Line("MA" + span(params, "shortSpan", 5), "#FFD54F", sma(close, span(params, "shortSpan", 5))));
                lines.add(new Line("MA" + span(params, "middleSpan", 10), "#66BB6A", sma(close, span(params, "middleSpan", 10))));
                lines.add(new Line("MA" + span(params, "longSpan", 25), "#BA68C8", sma(close, span(params, "longSpan", 25))));
                break;
            case 4: { // ボリンジャーバンド
                int p = span(params, "span", 20);
                double[] mid = sma(close, p);
                double[] sd = stdev(close, mid, p);
                lines.add(new Line("BB", "#FFD54F", mid));
                double[] sigmas = {number(params, "line1", 1), number(params, "line2", 2)};
                String[] colors = {"#66BB6A", "#BA68C8"};
                for (int k = 0; k < 2; k++) {
                    lines.add(new Line("+" + sigmas[k] + "σ", colors[k], band(mid, sd, sigmas[k])));
                    lines.add(new Line("-" + sigmas[k] + "σ", colors[k], band(mid, sd, -sigmas[k])));
                }
                break;
            }
            case 5: { // 一目均衡表
                double[] tenkan = midpoint(high, low, 9);
                double[] kijun = midpoint(high, low, 26);
                double[] spanA = new double[n];
                for (int i = 0; i < n; i++) {
                    spanA[i] = tenkan[i] == 0 || kijun[i] == 0 ? 0 : (tenkan[i] + kijun[i]) / 2;
                }
                lines.add(new Line("転換線", "#FFD54F", tenkan));
                lines.add(new Line("基準線", "#66BB6A", kijun));
                lines.add(new Line("先行スパン1", "#FF8A65", shift(spanA, 26)));
                lines.add(new Line("先行スパン2", "#4FC3F7", shift(midpoint(high, low, 52), 26)));
                lines.add(new Line("遅行スパン", "#BA68C8", shift(close, -26)));
                break;
            }
            case 6: { // フィボナッチ
                double hi = 0;
                double lo = Double.MAX_VALUE;
                for (int i = 0; i < n; i++) {
                    hi = Math.max(hi, high[i]);
                    lo = Math.min(lo, low[i]);
                }
                double[] ratios = {0, 0.236, 0.382, 0.5, 0.618, 1};
                String[] colors = {"#FF5252", "#FFD54F", "#66BB6A", "#4FC3F7", "#BA68C8", "#40A0FF"};
                for (int k = 0; k < ratios.length; k++) {
                    double[] level = new double[n];
                    java.util.Arrays.fill(level, hi - (hi - lo) * ratios[k]);
                    lines.add(new Line(String.format("%.1f%%", ratios[k] * 100), colors[k], level));
                }
                break;
            }
            case 2: // RSI
                lines.add(new Line("RSI", "#FFD54F", rsi(close, span(params, "span", 14))));
                break;
            case 3: { // ストキャスティクス
                int kSpan = span(params, "kSpan", 5);
                double[] k = new double[n];
                for (int i = kSpan - 1; i < n; i++) {
                    double hi = 0;
                    double lo = Double.MAX_VALUE;
                    for (int j = i - kSpan + 1; j <= i; j++) {
                        hi = Math.max(hi, high[j]);
                        lo = Math.min(lo, low[j]);
                    }
                    k[i] = hi == lo ? 50 : 100 * (close[i] - lo) / (hi - lo);
                }
                double[] d = sma(k, span(params, "dSpan", 3));
                lines.add(new Line("%K", "#FFD54F", k));
                lines.add(new Line("%D", "#66BB6A", d));
                lines.add(new Line("Slow%D", "#BA68C8", sma(d, span(params, "dSlowSpan", 3))));
                break;
            }
            case 7: // 出来高
                lines.add(new Line("出来高", "#4FC3F7", volume));
                break;
            case 8: { // MACD
                double[] macd = new double[n];
                double[] shortEma = ema(close, span(params, "shortSpan", 12));
                double[] longEma = ema(close, span(params, "longSpan", 26));
                for (int i = 0; i < n; i++) {
                    macd[i] = longEma[i] == 0 ? 0 : shortEma[i] - longEma[i];
                }
                lines.add(new Line("MACD", "#FFD54F", macd));
                lines.add(new Line("シグナル", "#BA68C8", ema(macd, span(params, "signalSpan", 9))));
                break;
            }
            default:
                break;
        }
        return lines;
    }

    /** Simple moving average; 0 before the span is full or where an input is 0. */
    static double[] sma(double[] v, int p) {
        double[] out = new double[v.length];
        for (int i = p - 1; i < v.length; i++) {
            double sum = 0;
            boolean full = true;
            for (int j = i - p + 1; j <= i; j++) {
                full &= v[j] != 0;
                sum += v[j];
            }
            out[i] = full ? sum / p : 0;
        }
        return out;
    }

    static double[] ema(double[] v, int p) {
        double[] out = new double[v.length];
        double[] start = sma(v, p);
        double a = 2.0 / (p + 1);
        for (int i = 0; i < v.length; i++) {
            if (i > 0 && out[i - 1] != 0 && v[i] != 0) {
                out[i] = out[i - 1] + a * (v[i] - out[i - 1]);
            } else {
                out[i] = start[i];
            }
        }
        return out;
    }

    private static double[] stdev(double[] v, double[] mean, int p) {
        double[] out = new double[v.length];
        for (int i = p - 1; i < v.length; i++) {
            double sum = 0;
            for (int j = i - p + 1; j <= i; j++) {
                sum += (v[j] - mean[i]) * (v[j] - mean[i]);
            }
            out[i] = Math.sqrt(sum / p);
        }
        return out;
    }

    private static double[] band(double[] mid, double[] sd, double sigma) {
        double[] out = new double[mid.length];
        for (int i = 0; i < mid.length; i++) {
            out[i] = mid[i] == 0 ? 0 : mid[i] + sigma * sd[i];
        }
        return out;
    }

    private static double[] midpoint(double[] high, double[] low, int p) {
        double[] out = new double[high.length];
        for (int i = p - 1; i < high.length; i++) {
            double hi = 0;
            double lo = Double.MAX_VALUE;
            for (int j = i - p + 1; j <= i; j++) {
                hi = Math.max(hi, high[j]);
                lo = Math.min(lo, low[j]);
            }
            out[i] = (hi + lo) / 2;
        }
        return out;
    }

    /** Moves values later (positive) or earlier (negative) by the given number of bars. */
    private static double[] shift(double[] v, int by) {
        double[] out = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            int from = i - by;
            out[i] = from >= 0 && from < v.length ? v[from] : 0;
        }
        return out;
    }

    static double[] rsi(double[] close, int p) {
        double[] out = new double[close.length];
        for (int i = p; i < close.length; i++) {
            double up = 0;
            double down = 0;
            for (int j = i - p + 1; j <= i; j++) {
                double d = close[j] - close[j - 1];
                if (d > 0) {
                    up += d;
                } else {
                    down -= d;
                }
            }
            out[i] = up + down == 0 ? 50 : 100 * up / (up + down);
        }
        return out;
    }
}
