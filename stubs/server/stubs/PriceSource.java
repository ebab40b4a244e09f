/*
 * Stand-in price source for the market data server and the live quote feed (the real exchange
 * data cannot be had here). Every contract gets one deterministic price curve seeded by its
 * contract unit, so a chart, a quote board and a market row of one contract agree.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PriceSource {
    public static final String LATEST = "LATEST";
    public static final String SPOT_MONTH = "0000";
    private static final long MINUTE = 60_000L;
    private static final int DAILY_BARS = 200;
    private static final int HISTORY_DAYS = 520;
    private static final int MINUTE_BARS = 120;

    /** One OHLC bar. */
    public static class Bar {
        public final Date date;
        public double open;
        public double high;
        public double low;
        public double close;
        public long volume;

        Bar(Date date, double open) {
            this.date = date;
            this.open = open;
            this.high = open;
            this.low = open;
            this.close = open;
        }

        void add(double price, long vol) {
            high = Math.max(high, price);
            low = Math.min(low, price);
            close = price;
            volume += vol;
        }
    }

    private final JsonObject data;
    private final Set<String> holidays = new HashSet<>();
    private final Map<String, double[]> curves = new ConcurrentHashMap<>();

    public PriceSource(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("holidays")) {
            holidays.add(e.getAsString());
        }
    }

    public JsonObject instrument(String tagname) {
        for (JsonElement e : data.getAsJsonArray("instruments")) {
            if (e.getAsJsonObject().get("tagname").getAsString().equals(tagname)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The instrument of a contract unit (tagname + month): its first seven characters are the tagname. */
    public JsonObject instrumentOf(String contractUnit) {
        return instrument(contractUnit.substring(0, Math.min(7, contractUnit.length())));
    }

    public List<JsonObject> instruments() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("instruments")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    public static boolean isSpot(JsonObject inst) {
        return inst.get("spot_flag").getAsInt() == 1;
    }

    /** The contract months (yymm) on sale now, nearest first; a spot item has the one "0000". */
    public List<String> months(JsonObject inst) {
        List<String> list = new ArrayList<>();
        if (isSpot(inst)) {
            list.add(SPOT_MONTH);
            return list;
        }
        int step = inst.get("month_step").getAsInt();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        while ((c.get(Calendar.MONTH) + 1) % step != 0) {
            c.add(Calendar.MONTH, 1);
        }
        SimpleDateFormat yymm = new SimpleDateFormat("yyMM", Locale.JAPAN);
        for (int i = 0; i < inst.get("months").getAsInt(); i++) {
            list.add(yymm.format(c.getTime()));
            c.add(Calendar.MONTH, step);
        }
        return list;
    }

    /** A contract month as the app shows it: "yy/mm", or a full-width space for a spot item. */
    public static String monthLabel(JsonObject inst, String yymm) {
        return isSpot(inst) ? "\u3000" : yymm.substring(0, 2) + "/" + yymm.substring(2);
    }

    /** The contract unit (tagname + yymm) that a request names; the "latest" suffix means the nearest month. */
    public String resolve(String contractUnit) {
        if (contractUnit.length() > 7 && contractUnit.substring(7).equals(LATEST)) {
            JsonObject inst = instrument(contractUnit.substring(0, 7));
            if (inst != null) {
                return contractUnit.substring(0, 7) + months(inst).get(0);
            }
        }
        return contractUnit;
    }

    public double tick(String contractUnit) {
        JsonObject inst = instrumentOf(contractUnit);
        return inst == null ? 1 : inst.get("tick").getAsDouble();
    }

    /** The price of a contract at a moment, on its tick. */
    public double price(String contractUnit, long millis) {
        double[] c = curves.computeIfAbsent(resolve(contractUnit), this::curve);
        double t = millis / (double) MINUTE;
        double wave = 0.5 * Math.sin(t / 86400 + c[3]) + 0.3 * Math.sin(t / 7200 + c[4])
                + 0.15 * Math.sin(t / 300 + c[5]) + 0.05 * Math.sin(t / 7 + c[6]) + 0.02 * Math.sin(t / 0.05 + c[6]);
        return Math.round(c[0] * (1 + c[1] * wave) / c[2]) * c[2];
    }

    /** base, amplitude, tick and four phases of a contract's curve; later months a little higher. */
    private double[] curve(String unit) {
        JsonObject inst = instrumentOf(unit);
        if (inst == null) {
            return new double[] {0, 0, 1, 0, 0, 0, 0};
        }
        int monthIndex = Math.max(0, months(inst).indexOf(unit.substring(7)));
        Random seed = new Random(unit.hashCode());
        return new double[] {inst.get("base").getAsDouble() * (1 + 0.002 * monthIndex),
                inst.get("amplitude").getAsDouble(), inst.get("tick").getAsDouble(),
                seed.nextDouble() * 6.28, seed.nextDouble() * 6.28, seed.nextDouble() * 6.28, seed.nextDouble() * 6.28};
    }

    public boolean isBusinessDay(Calendar day) {
        int week = day.get(Calendar.DAY_OF_WEEK);
        String ymd = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(day.getTime());
        return week != Calendar.SATURDAY && week != Calendar.SUNDAY && !holidays.contains(ymd);
    }

    private static Calendar startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private long volume(String unit, long millis) {
        return 1 + new Random(unit.hashCode() * 31L + millis / MINUTE).nextInt(20);
    }

    /** A bar from start to end, sampled every step milliseconds. */
    private Bar bar(String unit, long start, long end, long step) {
        Bar bar = new Bar(new Date(start), price(unit, start));
        for (long t = start; t < end; t += step) {
            bar.add(price(unit, t), volume(unit, t) * step / MINUTE);
        }
        return bar;
    }

    /** Daily bars of the business days up to today, oldest first. */
    private List<Bar> daily(String unit, long now, int days) {
        List<Bar> list = new ArrayList<>();
        Calendar day = startOfDay(now);
        while (list.size() < days) {
            if (isBusinessDay(day)) {
                long start = day.getTimeInMillis();
                list.add(0, bar(unit, start, Math.min(start + 24 * 60 * MINUTE, now + 1), 20 * MINUTE));
            }
            day.add(Calendar.DATE, -1);
        }
        return list;
    }

    /**
     * OHLC bars for unitId 1 (unitCnt minutes), 2 daily, 3 weekly, 4 monthly, oldest first;
     * weekly and monthly are aggregated from the daily bars.
     */
    public List<Bar> bars(String contractUnit, int unitId, int unitCnt, long now) {
        String unit = resolve(contractUnit);
        if (unitId == 1) {
            long span = Math.max(1, unitCnt) * MINUTE;
            List<Bar> list = new ArrayList<>();
            long end = now / span * span;
            while (list.size() < MINUTE_BARS) {
                Calendar day = startOfDay(end - span);
                if (isBusinessDay(day)) {
                    list.add(0, bar(unit, end - span, end, MINUTE));
                    end -= span;
                } else {
                    end = day.getTimeInMillis();
                }
            }
            return list;
        }
        List<Bar> days = daily(unit, now, unitId == 2 ? DAILY_BARS : HISTORY_DAYS);
        if (unitId == 2) {
            return days;
        }
        List<Bar> list = new ArrayList<>();
        String key = null;
        SimpleDateFormat period = new SimpleDateFormat(unitId == 3 ? "YYYYww" : "yyyyMM", Locale.JAPAN);
        for (Bar d : days) {
            String k = period.format(d.date);
            if (!k.equals(key)) {
                list.add(new Bar(d.date, d.open));
                key = k;
            }
            Bar b = list.get(list.size() - 1);
            b.high = Math.max(b.high, d.high);
            b.low = Math.min(b.low, d.low);
            b.close = d.close;
            b.volume += d.volume;
        }
        return list;
    }

    /** The close of the business day before the given moment. */
    public double previousClose(String contractUnit, long now) {
        Calendar day = startOfDay(now);
        do {
            day.add(Calendar.DATE, -1);
        } while (!isBusinessDay(day));
        return price(contractUnit, day.getTimeInMillis() + 24 * 60 * MINUTE - 1);
    }

    /** Today's bar so far (open from the start of the day). */
    public Bar today(String contractUnit, long now) {
        String unit = resolve(contractUnit);
        return bar(unit, startOfDay(now).getTimeInMillis(), now + 1, 20 * MINUTE);
    }

    /** A price as the feed writes it: whole numbers without decimals, else as many as the tick has. */
    public String format(String contractUnit, double value) {
        double tick = tick(contractUnit);
        int digits = tick >= 1 ? 0 : (int) Math.ceil(-Math.log10(tick) - 1e-9);
        return String.format(Locale.US, "%." + digits + "f", value);
    }
}
