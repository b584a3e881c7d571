package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.BankChangeData.*;

/**
 * Stand-in endpoints of the bank's change-procedure endpoints (maintenance, the hosted web app's page, authentication, transaction checks, address search, the sent change); registered with {@link StubServer}.
 * The maintenance state is the data file kouza.www.host.example/api/mhir/maintenance.php
 * (a test puts its own under work()/data/ to switch it); postal codes come from data/postal/postal.tsv,
 * shared with the other flows' address searches; the web app's page is data/kouza.www.bank.example/App/nc/request/index.html.
 */
final class BankChange {

    private BankChange() {
    }

    static void register() {
        StubServer.handle("kouza.www.host.example/api/mhir/maintenance.php", method("GET", BankChange::maintenance));
        StubServer.handle("kouza.www.host.example/api/shotodoke/address_search.php", method("POST", BankChange::addressSearch));
        StubServer.handle("kouza.www.host.example/api/shotodoke/login.php", method("POST", BankChangeAuth::login));
        StubServer.handle("kouza.www.host.example/api/shotodoke/entry.php", method("POST", BankChangeEntry::entry));
        StubServer.handle("verify.bank.example/D3627/Api/auth_api/", method("POST", BankChangeAuth::auth));
        StubServer.handle("verify.bank.example/D3627/Api/customer_info_api/", method("POST", BankChangeAuth::customerInfo));
        StubServer.handle("verify.bank.example/D3627/Api/trans_check_api/", method("POST", BankChangeAuth::transCheck));
        StubServer.handle("honninninsyou.www.host.example/CLIENT_NUMBER/Api/trans_auth_api/", method("POST", BankChangeAuth::transAuth));
        StubServer.handle("kouza.www.bank.example/App/nc/request/", method("GET", BankChange::page));
        StubServer.handle("kouza.www.bank.example/App/nc/request/trans_auth", method("POST", BankChangeAuth::pageTransAuth));
    }

    private static HttpHandler method(String method, HttpHandler handler) {
        return exchange -> {
            if (method.equals(exchange.getRequestMethod())) {
                handler.handle(exchange);
            } else {
                StubServer.send(exchange, 405, "text/plain", method.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    /** GET, Basic auth; answers the JSON data file {result "0" | "1" (title, message) | "9"} as it is. */
    static void maintenance(HttpExchange exchange) throws IOException {
        if (!basicAuth(exchange, "API_USER_ID", "API_PASSWORD")) return;
        File file = StubServer.dataFile("kouza.www.host.example", exchange.getRequestURI().getPath());
        if (file == null) {
            StubServer.send(exchange, 404, "text/plain", "no maintenance data".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        log("maintenance " + new String(body, StandardCharsets.UTF_8).replaceAll("\\s+", " ").trim());
        StubServer.send(exchange, 200, "application/json; charset=UTF-8", body);
    }

    /**
     * Form POST zip1, zip2, token_key = sha256("address_search" + token_date + "shotodoke"),
     * token_date; answers {result "0" found | "1" none | "9" bad request, addr_list:[{addr_code,
     * addr1, addr_k1, addr2, addr_k2}], error}.
     */
    static void addressSearch(HttpExchange exchange) throws IOException {
        if (!basicAuth(exchange, "API_USER_ID", "API_PASSWORD")) return;
        Map<String, String> in = form(exchange);
        String date = in.getOrDefault("token_date", "");
        String zip = in.getOrDefault("zip1", "") + in.getOrDefault("zip2", "");
        Map<String, Object> out = new LinkedHashMap<>();
        List<Map<String, String>> list = new ArrayList<>();
        String result;
        String error = "";
        if (!date.matches("\\d{14}") || !sha256("address_search" + date + "shotodoke").equals(in.get("token_key"))) {
            result = "9";
            error = "The request token is not valid.";
        } else if (!in.getOrDefault("zip1", "").matches("\\d{3}") || !in.getOrDefault("zip2", "").matches("\\d{4}")) {
            result = "9";
            error = "The postal code is not valid.";
        } else {
            for (String[] row : postal(zip)) {
                Map<String, String> addr = new LinkedHashMap<>();
                addr.put("addr_code", row[1]);
                addr.put("addr1", row[2] + row[3]);
                addr.put("addr_k1", row[5] + row[6]);
                addr.put("addr2", row[4]);
                addr.put("addr_k2", row[7]);
                list.add(addr);
            }
            result = list.isEmpty() ? "1" : "0";
            error = list.isEmpty() ? "No address was found for the postal code." : "";
        }
        out.put("result", result);
        out.put("addr_list", list);
        out.put("error", error);
        log("address_search " + zip + " result=" + result + " found=" + list.size());
        json(exchange, out);
    }

    /**
     * The rows of data/postal/postal.tsv for a 7-digit postal code: zip, addr_code, prefecture,
     * city, town, and the three in kana.
     */
    static List<String[]> postal(String zip) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File file = StubServer.dataFile("postal", "/postal.tsv");
        if (file == null) return rows;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] row = line.split("\t", -1);
            if (!line.startsWith("#") && row.length >= 8 && row[0].equals(zip)) rows.add(row);
        }
        return rows;
    }

    /** The change-procedure web app's start page (Basic auth of the app's HtmlPageData). */
    static void page(HttpExchange exchange) throws IOException {
        if (!basicAuth(exchange, "YOUR_CLIENT_ID", "YOUR_CLIENT_KEY")) return;
        File file = StubServer.dataFile("kouza.www.bank.example", "/App/nc/request/index.html");
        if (file == null) {
            StubServer.send(exchange, 404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(file.toPath()));
    }
}
