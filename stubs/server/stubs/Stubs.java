/*
 * Starts the stand-ins of the app's servers on this machine, on the ports that the app's
 * res/values/strings.xml names: the market data server (url_base), the sign-in and trading
 * server (url_trade_base) and the live quote feed (telegram_port_*). Used by stubs/run and by
 * the tests.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Stubs {
    public final JsonObject dataJson;
    public final JsonObject accountsJson;
    public final DataServer data;
    public final TradeServer trade;
    public final QuoteFeed feed;

    private Stubs(Path root) throws IOException {
        dataJson = read(root.resolve("stubs/data/data.json"));
        accountsJson = read(root.resolve("stubs/data/accounts.json"));
        PriceSource prices = new PriceSource(dataJson);
        data = new DataServer(dataJson, accountsJson, prices);
        trade = new TradeServer(accountsJson);
        feed = new QuoteFeed(prices);
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String value(String strings, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(strings);
        if (!m.find()) {
            throw new IllegalStateException("no string " + name);
        }
        return m.group(1);
    }

    /** Starts all three from the project root given (the current directory when null). */
    public static Stubs start(Path root) throws IOException {
        root = root == null ? Paths.get("").toAbsolutePath() : root;
        String strings = new String(Files.readAllBytes(root.resolve("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Stubs stubs = new Stubs(root);
        stubs.data.start(new URL(value(strings, "url_base")).getPort());
        stubs.trade.start(new URL(value(strings, "url_trade_base")).getPort());
        stubs.feed.start(Integer.parseInt(value(strings, "telegram_port_market")),
                Integer.parseInt(value(strings, "telegram_port_contract_month")),
                Integer.parseInt(value(strings, "telegram_port_quotation")));
        return stubs;
    }

    public void stop() throws IOException {
        data.stop();
        trade.stop();
        feed.stop();
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Paths.get(args[0]) : null);
        System.out.println("stand-in servers running; stop with Ctrl+C");
        Thread.currentThread().join();
    }
}
