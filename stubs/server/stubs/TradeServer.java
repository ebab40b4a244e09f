/*
 * Stand-in for the sign-in and trading server (url_trade_base): sign-in and password change
 * against the accounts file (changes last for the life of the process), and a plain page naming
 * what was asked for in place of each trading, price-info, simulation and overseas page.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Answers by path: sign-in matches loginId and password in the accounts array and returns a random
 * eight-digit session id, password change needs a sessionid and the old password and then
 * overwrites the shared account object, and any other path gets an HTML page naming HTFunction or
 * the path, or the session error under /hometradev2 without SessionID.
 */
public class TradeServer {
    static final String SESSION_ERROR = "セッションが切れました。再度ログインしてください。";
    private final JsonObject accounts;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public TradeServer(JsonObject accounts) {
        this.accounts = accounts;
    }

    public void start(int port) throws IOException {
        server = DataServer.listen(port, this::handle);
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject account(String loginId) {
        for (JsonElement e : accounts.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("login_id").getAsString().equals(loginId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = DataServer.form(ex);
        JsonObject out = new JsonObject();
        if (path.endsWith("/Authenticate/Index.mvc")) {
            JsonObject account = account(form.getOrDefault("loginId", ""));
            if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
                out.addProperty("Status", false);
                out.addProperty("Message", "ログインIDまたはパスワードが正しくありません");
            } else {
                out.addProperty("Status", true);
                out.addProperty("SessionID", String.format("S%08d", random.nextInt(100_000_000)));
                out.add("ServiceLvl", account.get("service_lvl"));
                out.add("MidoiKiyakuKbnUmu", account.get("midoi_kiyaku"));
                out.add("ShitenCode", account.get("shiten_code"));
                out.add("ItakushaCode", account.get("itakusha_code"));
                out.add("ItakushaName", account.get("itakusha_name"));
            }
            DataServer.send(ex, 200, "application/json", new Gson().toJson(out));
        } else if (path.endsWith("/Authenticate/EncChangePassword.mvc")) {
            JsonObject account = account(form.getOrDefault("userId", ""));
            if (form.getOrDefault("sessionid", "").isEmpty()) {
                out.addProperty("Status", false);
                out.addProperty("Message", "");
            } else if (account == null || !account.get("password").getAsString().equals(form.get("oldPassword"))) {
                out.addProperty("Status", false);
                out.addProperty("Message", "現在のパスワードが正しくありません");
            } else {
                account.addProperty("password", form.get("newPassword"));
                out.addProperty("Status", true);
            }
            DataServer.send(ex, 200, "application/json", new Gson().toJson(out));
        } else {
            String name = form.getOrDefault("HTFunction", "");
            name = name.isEmpty() ? path : name;
            String body = path.startsWith("/hometradev2") && form.getOrDefault("SessionID", "").isEmpty()
                    ? SESSION_ERROR : name + " (" + form.getOrDefault("Position", "") + ")";
            DataServer.send(ex, 200, "text/html", "<html><body><h1>" + name + "</h1><p>" + body + "</p></body></html>");
        }
    }
}
