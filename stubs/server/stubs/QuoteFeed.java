/*
 * Stand-in for the live quote feed (telegram_host): three TCP ports. A client sends one line
 * (market: any word; contract months: the tagname; quote board: the contract unit + "."), then
 * reads "\n"-ended, tab-separated lines: "***", the full snapshot, "**", then an update every
 * second from the price source, "#" for a field that did not change.
 */
package stubs;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public class QuoteFeed {
    private static final long UPDATE_SPAN = 1000;
    private final PriceSource prices;
    private final List<ServerSocket> servers = new ArrayList<>();

    public QuoteFeed(PriceSource prices) {
        this.prices = prices;
    }

    public void start(int marketPort, int contractMonthPort, int quotationPort) throws IOException {
        listen(marketPort, new int[] {1, 0}, sub -> now -> marketRows(now));
        listen(contractMonthPort, new int[] {13, 12}, sub -> now -> contractMonthRows(sub, now));
        listen(quotationPort, new int[] {2, 1, 4, 3, 6, 5, 8, 7, 17, 16},
                sub -> now -> quotationRows(sub.endsWith(".") ? sub.substring(0, sub.length() - 1) : sub, now));
    }

    public void stop() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
    }

    /** Each connection: read the subscription, then send rows for it until the client leaves. */
    private void listen(int port, int[] pairs, Function<String, Function<Long, List<String[]>>> feeds) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        servers.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread client = new Thread(() -> serve(socket, pairs, feeds), "feed-" + port);
                    client.setDaemon(true);
                    client.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "feed-accept-" + port);
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket, int[] pairs, Function<String, Function<Long, List<String[]>>> feeds) {
        try (Socket s = socket) {
            String sub = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (sub == null) {
                return;
            }
            Function<Long, List<String[]>> feed = feeds.apply(sub.trim());
            OutputStream out = s.getOutputStream();
            List<String[]> last = feed.apply(System.currentTimeMillis());
            StringBuilder snapshot = new StringBuilder("***\n");
            for (String[] row : last) {
                snapshot.append(String.join("\t", row)).append('\n');
            }
            out.write((snapshot + "**\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (!s.isClosed()) {
                Thread.sleep(UPDATE_SPAN);
                List<String[]> rows = feed.apply(System.currentTimeMillis());
                StringBuilder update = new StringBuilder();
                for (int r = 0; r < rows.size(); r++) {
                    update.append(String.join("\t", unchanged(rows.get(r), r < last.size() ? last.get(r) : null, pairs))).append('\n');
                }
                out.write(update.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                last = rows;
            }
        } catch (IOException | InterruptedException ignored) {
            // the client left
        }
    }

    /**
     * "#" for each field equal to the one sent before; the key field (0) and the ladder (type "1")
     * always stay, and each field of pairs (field, field it belongs to) is sent with its owner.
     */
    static String[] unchanged(String[] row, String[] before, int[] pairs) {
        String[] out = row.clone();
        for (int i = 1; before != null && i < row.length && i < before.length; i++) {
            if (row[i].equals(before[i]) && !row[0].equals("1")) {
                out[i] = "#";
            }
        }
        for (int p = 0; p < pairs.length; p += 2) {
            if (!out[pairs[p + 1]].equals("#")) {
                out[pairs[p]] = row[pairs[p]];
            }
        }
        return out;
    }

    private static String hour(long now) {
        return new SimpleDateFormat("HHmm", Locale.JAPAN).format(now);
    }

    /** A change as the app reads it: no change is "0", whatever the tick. */
    private String change(String unit, double value) {
        String text = prices.format(unit, value);
        return Double.parseDouble(text) == 0 ? "0" : text;
    }

    private static String arrow(double current, double before) {
        return current > before ? "1" : current < before ? "2" : "0";
    }

    /** Market rows: tagname, contract month, current, high, low, change, arrow, volume, CB, CB status. */
    private List<String[]> marketRows(long now) {
        List<String[]> rows = new ArrayList<>();
        for (JsonObject inst : prices.instruments()) {
            String tagname = inst.get("tagname").getAsString();
            String yymm = prices.months(inst).get(0);
            String unit = tagname + yymm;
            PriceSource.Bar today = prices.today(unit, now);
            double current = prices.price(unit, now);
            rows.add(new String[] {tagname, PriceSource.monthLabel(inst, yymm),
                    prices.format(unit, current), prices.format(unit, today.high), prices.format(unit, today.low),
                    change(unit, current - prices.previousClose(unit, now)),
                    arrow(current, prices.price(unit, now - UPDATE_SPAN)), String.valueOf(today.volume), "", ""});
        }
        return rows;
    }

    /**
     * Contract-month rows, farthest month first (the app puts each snapshot row on top): month,
     * previous settlement, open, high, low, current, change, ask, bid, volume, settlement, hour, CB, CB status.
     */
    private List<String[]> contractMonthRows(String tagname, long now) {
        List<String[]> rows = new ArrayList<>();
        JsonObject inst = prices.instrument(tagname);
        if (inst == null) {
            return rows;
        }
        for (String yymm : prices.months(inst)) {
            String unit = tagname + yymm;
            PriceSource.Bar today = prices.today(unit, now);
            double current = prices.price(unit, now);
            double tick = prices.tick(unit);
            double pre = prices.previousClose(unit, now);
            rows.add(0, new String[] {PriceSource.monthLabel(inst, yymm),
                    prices.format(unit, pre), prices.format(unit, today.open), prices.format(unit, today.high),
                    prices.format(unit, today.low), prices.format(unit, current), change(unit, current - pre),
                    prices.format(unit, current + tick), prices.format(unit, current), String.valueOf(today.volume), "0",
                    hour(now), "", ""});
        }
        return rows;
    }

    /** Quote-board rows: type "1" the ladder (asks 10..1, bids 1..10, best ask and bid), type "2" the summary. */
    private List<String[]> quotationRows(String unit, long now) {
        List<String[]> rows = new ArrayList<>();
        if (prices.instrumentOf(unit) == null) {
            return rows;
        }
        double current = prices.price(unit, now);
        double tick = prices.tick(unit);
        List<String> ladder = new ArrayList<>();
        ladder.add("1");
        ladder.add(unit);
        long second = now / 1000;
        for (int level = 10; level >= 1; level--) {
            ladder.add("s," + level + "," + prices.format(unit, current + level * tick) + "," + count(unit, level, second));
        }
        for (int level = 1; level <= 10; level++) {
            ladder.add("b," + level + "," + prices.format(unit, current - (level - 1) * tick) + "," + count(unit, -level, second));
        }
        ladder.add("gs," + prices.format(unit, current + tick));
        ladder.add("gb," + prices.format(unit, current));
        rows.add(ladder.toArray(new String[0]));
        PriceSource.Bar today = prices.today(unit, now);
        double pre = prices.previousClose(unit, now);
        String hour = hour(now);
        rows.add(new String[] {"2", prices.format(unit, today.open), "0000", prices.format(unit, today.high), hour,
                prices.format(unit, today.low), hour, prices.format(unit, current), hour, change(unit, current - pre),
                prices.format(unit, current + tick), String.valueOf(count(unit, 1, second)), prices.format(unit, current),
                String.valueOf(count(unit, -1, second)), String.valueOf(today.volume), "0", "", ""});
        return rows;
    }

    private static int count(String unit, int level, long second) {
        return 1 + (int) Math.floorMod((unit.hashCode() * 31L + level) * 17 + second / 3, 50L);
    }
}
