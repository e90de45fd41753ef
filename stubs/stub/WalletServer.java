/*
 * Serves JSON for the wallet tests from one data file. startAll reads net.properties, skips its
 * environment key, and starts one HttpServer on each remaining URL's port. Every server has its
 * own WalletServer, so synced cloud lists are never shared between environments, and a restarted
 * server starts empty. handle routes on the first path segment after ROOT, decodes the query
 * string, and writes the answer as UTF-8 JSON with status 200, or 404 with no body for an unknown
 * route. Tokens are looked up through idOf: types 0 and 1 match on id, the others on
 * contractAddress.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * A stand-in for the wallet's backend server, which cannot be had here. One server per environment
 * of net.properties, each with its own in-memory cloud store; every answer is computed from
 * stubs/wallet-data.json (token catalogue with prices, what each address holds) and the request.
 */
public class WalletServer {
    private static final String ROOT = "/api/wallet/v2/";
    private static final int SYNC = 0;
    private final JSONObject data;
    private final Map<String, JSONObject> cloud = new ConcurrentHashMap<>();

    private WalletServer() throws IOException {
        data = JSON.parseObject(Files.readString(Path.of("stubs/wallet-data.json")));
    }

    public static void main(String[] args) throws IOException {
        startAll().forEach((environment, server) ->
                System.out.println(environment + " on port " + server.getAddress().getPort()));
    }

    /** Starts one server on the port of each environment that net.properties names. */
    public static Map<String, HttpServer> startAll() throws IOException {
        Properties net = new Properties();
        try (InputStream in = WalletServer.class.getClassLoader().getResourceAsStream("net.properties")) {
            net.load(in);
        }
        Map<String, HttpServer> servers = new LinkedHashMap<>();
        for (String environment : net.stringPropertyNames()) {
            if (!environment.equals("environment")) {
                servers.put(environment, start(URI.create(net.getProperty(environment)).getPort()));
            }
        }
        return servers;
    }

    public static HttpServer start(int port) throws IOException {
        WalletServer wallet = new WalletServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(ROOT, wallet::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Object answer;
        switch (path[0]) {
            case "sync_token":
                answer = sync(JSON.parseObject(body));
                break;
            case "query_token":
                answer = query(JSON.parseArray(body, String.class));
                break;
            case "balance":
            case "nft_balance":
                answer = balances(path[2], JSON.parseObject(body), path[0].equals("nft_balance"));
                break;
            case "tokens":
                answer = data.getJSONArray("tokens");
                break;
            case "search":
                answer = search(query.get("keyword").toLowerCase(), Integer.parseInt(query.get("type")),
                        Integer.parseInt(query.get("count")));
                break;
            case "logo":
                answer = JSON.parseArray(body, String.class).stream().map(this::token)
                        .filter(t -> t != null && !t.getString("logoUrl").isEmpty())
                        .collect(Collectors.toMap(WalletServer::idOf, t -> t.getString("logoUrl")));
                break;
            case "trx_price":
                answer = Map.of("price", token("_").getString(query.get("currency")));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static String idOf(JSONObject token) {
        return token.getIntValue("type") <= 1 ? token.getString("id") : token.getString("contractAddress");
    }

    private JSONObject token(String id) {
        return data.getJSONArray("tokens").stream().map(t -> (JSONObject) t)
                .filter(t -> id.equals(idOf(t))).findFirst().orElse(null);
    }

    /** SYNC replaces each listed account's lists; any other action stores nothing. */
    private Object sync(JSONObject param) {
        if (param.getIntValue("action") == SYNC) {
            param.getJSONArray("list").forEach(list ->
                    cloud.put(((JSONObject) list).getString("accountAddress"), (JSONObject) list));
        }
        return Map.of("success", true);
    }

    private Object query(List<String> addresses) {
        JSONArray accounts = new JSONArray();
        addresses.stream().filter(cloud::containsKey).forEach(address -> {
            JSONObject account = new JSONObject();
            account.put("accountAddress", address);
            for (String list : new String[]{"token10List", "token20List", "token721List"}) {
                account.put(list, cloud.get(address).getJSONArray(list).stream()
                        .map(id -> token((String) id)).filter(Objects::nonNull).collect(Collectors.toList()));
            }
            accounts.add(account);
        });
        return Map.of("data", accounts);
    }

    /** Each asked token the address holds: its count, or its balance and USD, CNY and TRX values. */
    private Object balances(String address, JSONObject param, boolean nft) {
        JSONObject held = data.getJSONObject("holdings").getJSONObject(address);
        BigDecimal trxUsd = token("_").getBigDecimal("usd");
        JSONArray balances = new JSONArray();
        param.getJSONArray("tokenList").stream().map(id -> (String) id)
                .filter(id -> held != null && held.containsKey(id)).forEach(id -> {
                    JSONObject entry = new JSONObject();
                    entry.put("tokenAddress", id);
                    BigDecimal amount = held.getBigDecimal(id);
                    if (nft) {
                        entry.put("count", amount.longValue());
                    } else {
                        BigDecimal usd = amount.multiply(price(id, "usd"));
                        entry.put("balance", held.getString(id));
                        entry.put("usdCount", usd);
                        entry.put("cnyCount", amount.multiply(price(id, "cny")));
                        entry.put("trxCount", usd.divide(trxUsd, 6, RoundingMode.HALF_UP));
                    }
                    balances.add(entry);
                });
        return Map.of("data", balances);
    }

    private BigDecimal price(String id, String currency) {
        BigDecimal price = token(id).getBigDecimal(currency);
        return price == null ? BigDecimal.ZERO : price;
    }

    /** Keyword in shortName, name, id or contract address; type 1, 2 or 5 keeps that type alone. */
    private Object search(String keyword, int type, int count) {
        JSONArray found = new JSONArray();
        for (Object item : data.getJSONArray("tokens")) {
            JSONObject token = (JSONObject) item;
            boolean typed = type == 1 || type == 2 || type == 5;
            if (found.size() >= count || typed && token.getIntValue("type") != type) {
                continue;
            }
            for (String field : new String[]{"shortName", "name", "id", "contractAddress"}) {
                String value = token.getString(field);
                if (value != null && value.toLowerCase().contains(keyword)) {
                    JSONObject match = new JSONObject(new LinkedHashMap<>(token));
                    match.put("matchRate", (double) keyword.length() / value.length());
                    found.add(match);
                    break;
                }
            }
        }
        return found;
    }
}
