/*
 * Stand-in for the market data server (url_base): answers the app's form posts to
 * get_db_data_for_tablet.php and get_xml_data_for_tablet.php by their dataTag, computed from its
 * data files and the price source. JSON keys are the app's field names in lower_case_with_underscores.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataServer {
    private final JsonObject data;
    private final JsonObject accounts;
    private final PriceSource prices;
    /** Screen names received with the "log" tag, in order. */
    public final List<String> screenLog = Collections.synchronizedList(new ArrayList<>());
    /** Mileage points left per user after requests, for the life of the process. */
    private final Map<String, Integer> points = new ConcurrentHashMap<>();
    private HttpServer server;

    public DataServer(JsonObject data, JsonObject accounts, PriceSource prices) {
        this.data = data;
        this.accounts = accounts;
        this.prices = prices;
    }

    public void start(int port) throws IOException {
        server = listen(port, this::handle);
    }

    /** An HTTP server on localhost that passes every request to the handler. */
    static HttpServer listen(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        JsonElement answer;
        try {
            answer = answer(form.getOrDefault("dataTag", ""), form, ex.getRequestHeaders().getFirst("user_id"));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
            return;
        }
        if (answer == null) {
            send(ex, 404, "text/plain", "not found");
        } else {
            send(ex, 200, "application/json", new Gson().toJson(answer));
        }
    }

    private JsonElement answer(String tag, Map<String, String> form, String userId) {
        long now = System.currentTimeMillis();
        JsonObject out = new JsonObject();
        switch (tag) {
            case "getNewVersion":
                return data.get("version");
            case "log":
                screenLog.add(form.get("screen_name"));
                System.out.println("log: " + form.get("screen_name"));
                out.addProperty("message", "OK");
                return out;
            case "getMstList": {
                JsonArray list = new JsonArray();
                for (JsonObject inst : prices.instruments()) {
                    JsonObject item = new JsonObject();
                    item.add("tagname", inst.get("tagname"));
                    item.add("dispname", inst.get("dispname"));
                    item.add("spot_flag", inst.get("spot_flag"));
                    list.add(item);
                }
                out.add("data", list);
                return out;
            }
            case "getOptionMenu":
                out.add("menu", data.get("menu"));
                return out;
            case "getNewsProviderList":
                out.add("data", data.get("news_providers"));
                return out;
            case "GetNews":
                out.add("data", news(form.getOrDefault("provider", "")));
                return out;
            case "GetNewsDetail":
                for (JsonElement e : data.getAsJsonArray("news")) {
                    JsonObject n = e.getAsJsonObject();
                    if (n.get("uid").getAsString().equals(form.get("uID")) && n.get("dday").getAsString().equals(form.get("dday"))
                            && n.get("keys").getAsString().equals(form.get("keys"))) {
                        out.add("data", n.get("body"));
                        return out;
                    }
                }
                return null;
            case "GetFx":
                out.add("data", fx(now));
                return out;
            case "GetMarquee": {
                StringBuilder text = new StringBuilder();
                JsonArray news = news("");
                for (int i = 0; i < Math.min(3, news.size()); i++) {
                    text.append(i == 0 ? "" : "　◆　").append(news.get(i).getAsJsonObject().get("headline").getAsString());
                }
                out.addProperty("type_id", 1);
                out.addProperty("data", text.toString());
                return out;
            }
            case "GetOshirase":
                out.addProperty("result_code", 1);
                out.add("data", data.get("oshirase"));
                return out;
            case "GetCxmileageInquire":
            case "GetCxmileageRequest":
                return mileage(userId);
            case "SendCxmileageRequest":
                return mileageRequest(userId, form);
            case "getContractMonth":
                out.add("data", contractMonths(form.getOrDefault("tagname", "")));
                return out;
            case "getOhlcData": {
                JsonArray list = new JsonArray();
                for (PriceSource.Bar bar : bars(form)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("date", date(bar.date.getTime()));
                    item.addProperty("open", bar.open);
                    item.addProperty("high", bar.high);
                    item.addProperty("low", bar.low);
                    item.addProperty("close", bar.close);
                    list.add(item);
                }
                out.addProperty("result_code", 1);
                out.add("data", list);
                return out;
            }
            case "getChartData":
                out.addProperty("result_code", 1);
                out.add("data_set", chartData(form));
                return out;
            case "getHoliday":
                out.add("data", data.get("holidays"));
                return out;
            default:
                return null;
        }
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN).format(millis);
    }

    private List<PriceSource.Bar> bars(Map<String, String> form) {
        return prices.bars(form.getOrDefault("tagname", ""), Integer.parseInt(form.getOrDefault("unitId", "2")),
                Integer.parseInt(form.getOrDefault("unitCnt", "0")), System.currentTimeMillis());
    }

    private JsonArray chartData(Map<String, String> form) {
        List<PriceSource.Bar> bars = bars(form);
        JsonArray dates = new JsonArray();
        for (PriceSource.Bar bar : bars) {
            dates.add(date(bar.date.getTime()));
        }
        JsonArray list = new JsonArray();
        for (Technicals.Line line : Technicals.lines(Integer.parseInt(form.getOrDefault("technicalId", "0")), form, bars)) {
            JsonObject item = new JsonObject();
            item.addProperty("series_key", line.key);
            item.addProperty("color", line.color);
            item.addProperty("line_bold", "1.5");
            item.add("date", dates);
            JsonArray values = new JsonArray();
            for (double v : line.values) {
                values.add(v);
            }
            item.add("value", values);
            list.add(item);
        }
        return list;
    }

    /** The articles, newest first, of one provider or of all. */
    private JsonArray news(String provider) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            if (provider.isEmpty() || n.get("provider_key").getAsString().equals(provider)) {
                list.add(n);
            }
        }
        list.sort((a, b) -> (b.get("dday").getAsString() + b.get("hour").getAsString())
                .compareTo(a.get("dday").getAsString() + a.get("hour").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject n : list) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"uid", "dday", "keys", "hour", "headline"}) {
                item.add(key, n.get(key));
            }
            for (JsonElement p : data.getAsJsonArray("news_providers")) {
                if (p.getAsJsonObject().get("provider_key").equals(n.get("provider_key"))) {
                    item.add("provider", p.getAsJsonObject().get("provider_name"));
                }
            }
            out.add(item);
        }
        return out;
    }

    private JsonArray fx(long now) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("fx")) {
            JsonObject rate = e.getAsJsonObject();
            double base = rate.get("base").getAsDouble();
            double bid = base * (1 + 0.002 * Math.sin(now / 7000.0 + base));
            String format = "%." + rate.get("digits").getAsInt() + "f";
            JsonObject item = new JsonObject();
            item.add("type", rate.get("type"));
            item.addProperty("bid", String.format(Locale.US, format, bid));
            item.addProperty("ask", String.format(Locale.US, format, bid + rate.get("spread").getAsDouble()));
            list.add(item);
        }
        return list;
    }

    private JsonArray contractMonths(String tagname) {
        JsonArray list = new JsonArray();
        JsonObject inst = prices.instrument(tagname);
        if (inst == null) {
            return list;
        }
        for (String yymm : prices.months(inst)) {
            JsonObject item = new JsonObject();
            item.addProperty("tagname_fmt", PriceSource.monthLabel(inst, yymm));
            item.addProperty("tagname_long", tagname + yymm);
            item.addProperty("tagname", tagname);
            item.add("dispname", inst.get("dispname"));
            item.addProperty("spot_flag", inst.get("spot_flag").getAsString());
            list.add(item);
        }
        return list;
    }

    private JsonObject mileage(String userId) {
        JsonObject account = accounts.getAsJsonObject("mileage").getAsJsonObject(String.valueOf(userId));
        JsonObject out = new JsonObject();
        if (account == null) {
            out.addProperty("result_code", 2);
            out.addProperty("name", "CXマイレージの対象ではありません");
            return out;
        }
        int point = points.computeIfAbsent(userId, k -> account.get("point").getAsInt());
        out.addProperty("result_code", 1);
        for (JsonElement e : accounts.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("itakusha_code").getAsString().equals(userId)) {
                out.addProperty("name", e.getAsJsonObject().get("itakusha_name").getAsString() + " 様");
            }
        }
        out.add("course_id", account.get("course_id"));
        out.add("course_name", account.get("course_name"));
        out.add("from_to", account.get("from_to"));
        out.addProperty("point", point + "pt");
        JsonArray brand = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("brand_point")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("point", item.get("point").getAsInt() + "pt");
            brand.add(item);
        }
        out.add("brand_point", brand);
        if (account.get("course_id").getAsInt() == 1) {
            int gram = account.get("gram_point").getAsInt();
            out.addProperty("gold_exchange", gram + "pt で金1g と交換できます。<br />交換できる量: <b>" + point / gram + "g</b>");
        } else {
            JsonArray exchange = new JsonArray();
            for (JsonElement e : account.getAsJsonArray("goods")) {
                JsonObject item = new JsonObject();
                item.add("name", e.getAsJsonObject().get("name"));
                item.addProperty("point", e.getAsJsonObject().get("point").getAsInt() + "pt");
                exchange.add(item);
            }
            out.add("select_exchange", exchange);
            out.add("goods", account.get("goods"));
        }
        out.add("method", account.get("method"));
        out.add("attention", account.get("attention"));
        return out;
    }

    private JsonObject mileageRequest(String userId, Map<String, String> form) {
        JsonObject out = new JsonObject();
        JsonObject account = accounts.getAsJsonObject("mileage").getAsJsonObject(String.valueOf(userId));
        if (account == null) {
            out.addProperty("result_code", 2);
            out.addProperty("message", "CXマイレージの対象ではありません");
            return out;
        }
        int unit = account.has("gram_point") ? account.get("gram_point").getAsInt() : 0;
        if (account.has("goods")) {
            for (JsonElement e : account.getAsJsonArray("goods")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(form.get("goods_id"))) {
                    unit = e.getAsJsonObject().get("point").getAsInt();
                }
            }
        }
        int cost = unit * Integer.parseInt(form.getOrDefault("num", "0"));
        int point = points.computeIfAbsent(userId, k -> account.get("point").getAsInt());
        if (unit == 0 || cost > point) {
            out.addProperty("result_code", 2);
            out.addProperty("message", "ポイントが不足しています(必要 " + cost + "pt / 保有 " + point + "pt)");
            return out;
        }
        points.put(userId, point - cost);
        out.addProperty("result_code", 1);
        return out;
    }
}
