package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import stubserver.BankChangeData.Customer;
import stubserver.BankChangeData.Record;

import static stubserver.BankChangeData.*;

/**
 * Stands in for the bank's authentication servers of the change procedure: the customer
 * authentication (auth_api), the login that opens a transaction (shotodoke/login.php), the
 * customer info check (customer_info_api), the transaction check (trans_check_api) and the
 * transaction authentication with a one-time or second password (trans_auth_api). Each decrypts
 * the json_val the app sends, checks its token and customer against BankChangeData and answers
 * in the JSON the app's parsers read (fields named there encrypted the same way).
 * The app sends a cash-card (authkind C) customer's later requests with a customerid that names
 * no customer ("000000null"): as the bank knows its authenticated client, each client address
 * keeps the customer of its last successful authentication when that was authkind C (a D
 * authentication drops it), and a request whose customerid names no customer is taken as that
 * customer's, its token still checked as the app builds it.
 */
final class BankChangeAuth {

    private static final List<String> AUTH_KEYS = Arrays.asList("cipher", "uniquekey", "branchnumber", "accounttype", "accountnumber", "customerid");
    private static final List<String> ID_KEYS = Arrays.asList("cipher", "uniquekey", "customerid");
    private static final List<String> TRANS_AUTH_KEYS = Arrays.asList("cipher", "uniquekey", "customerid", "secondpass", "onetimepass", "prevonetimepass");
    /** The latest trans_check_api success of each customer id. */
    private static final Map<String, Record> LAST_CHECK = new ConcurrentHashMap<>();
    /** The authkind C customer of each client address's last successful authentication. */
    private static final Map<String, Customer> CASH_CARD = new ConcurrentHashMap<>();
    private static final AtomicInteger SERIAL = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();

    private BankChangeAuth() {
    }

    /** An error answer in the form of the verify APIs. */
    private static Map<String, Object> ng(Map<String, Object> out, String resultKey, String code, String message) throws IOException {
        out.put(resultKey, "NG");
        out.put("errorcode", code);
        out.put("errormessage", message);
        log(out.get("api") + " NG " + code + " " + message);
        out.remove("api");
        return out;
    }

    private static Map<String, Object> start(String api, String cnumber, String date) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("api", api);
        out.put("responsedate", date);
        out.put("cnumber", cnumber);
        return out;
    }

    private static String client(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    /** The cipher is the uniquekey and requestdate interleaved as the app builds it. */
    private static boolean tokenOk(JsonObject json, String uniquekey) {
        return uniquekey != null && checkedDate(uniquekey, str(json, "requestdate")).equals(str(json, "cipher"));
    }

    // ---- https://verify.bank.example/D3627/Api/auth_api/ ----

    static void auth(HttpExchange exchange) throws IOException {
        if (!basicAuth(exchange, "YOUR_API_USER", "YOUR_API_PASSWORD")) return;
        JsonObject json = jsonVal(form(exchange));
        String date = now();
        Map<String, Object> out = start("auth_api", "D3627", date);
        if (json == null || !"D3627".equals(str(json, "cnumber")) || !"3".equals(str(json, "platformkb")) || !decryptCbc(json, AUTH_KEYS)) {
            json(exchange, ng(out, "authresult", "A001", "The request is not valid."));
            return;
        }
        String uniquekey = str(json, "uniquekey");
        out.put("uniquekey", cbc(Cipher.ENCRYPT_MODE, uniquekey == null ? "" : uniquekey, date));
        String kind = str(json, "authkind");
        Customer customer;
        boolean keyOk;
        if ("D".equals(kind) && str(json, "customerid") != null) {
            customer = byCustomerId(str(json, "customerid"));
            keyOk = uniquekey != null && keyOfId(uniquekey, str(json, "customerid"));
        } else if ("C".equals(kind) && str(json, "branchnumber") != null && str(json, "accounttype") != null && str(json, "accountnumber") != null) {
            customer = byAccount(str(json, "branchnumber"), str(json, "accounttype"), str(json, "accountnumber"));
            keyOk = uniqueKey(str(json, "branchnumber") + str(json, "accounttype") + str(json, "accountnumber")).equals(uniquekey);
        } else {
            json(exchange, ng(out, "authresult", "A001", "The request is not valid."));
            return;
        }
        if (!keyOk || !tokenOk(json, uniquekey)) {
            json(exchange, ng(out, "authresult", "A002", "The request token is not valid."));
        } else if (customer == null) {
            json(exchange, ng(out, "authresult", "A003", "The customer could not be found."));
        } else if (customer.locked) {
            json(exchange, ng(out, "authresult", "A004", "This account cannot be used for the procedure."));
        } else {
            out.remove("api");
            out.put("authresult", "OK");
            out.put("cifnumber", cbc(Cipher.ENCRYPT_MODE, customer.cifnumber, date));
            out.put("branchnumber", cbc(Cipher.ENCRYPT_MODE, customer.branchnumber, date));
            out.put("accounttype", cbc(Cipher.ENCRYPT_MODE, customer.accounttype, date));
            out.put("accountnumber", cbc(Cipher.ENCRYPT_MODE, String.format("%10s", customer.accountnumber).replace(' ', '0'), date));
            AUTHS.put(str(json, "cipher"), new Record(customer, uniquekey));
            if ("C".equals(kind)) {
                CASH_CARD.put(client(exchange), customer);
            } else {
                CASH_CARD.remove(client(exchange));
            }
            log("auth_api OK " + customer.customerid + " authkind=" + kind);
            json(exchange, out);
        }
    }

    // ---- https://kouza.www.host.example/api/shotodoke/login.php ----

    static void login(HttpExchange exchange) throws IOException {
        if (!basicAuth(exchange, "API_USER_ID", "API_PASSWORD")) return;
        JsonObject json = jsonVal(form(exchange));
        Map<String, Object> out = new LinkedHashMap<>();
        String key = json == null ? null : str(json, "aes_key");
        String[] error = null;
        Customer customer = null;
        String uniquekey = null;
        if (key == null || key.length() != 32 || !"3".equals(str(json, "platformkb"))) {
            error = new String[] {"L001", "The request is not valid."};
        } else {
            for (String field : Arrays.asList("cipher", "uniquekey", "cifnumber")) {
                String plain = ecbHex(Cipher.DECRYPT_MODE, str(json, field), key);
                if (plain == null) {
                    error = new String[] {"L001", "The request is not valid."};
                    break;
                }
                json.addProperty(field, plain);
            }
            uniquekey = str(json, "uniquekey");
            if (error == null && (!uniqueKey(str(json, "cifnumber")).equals(uniquekey) || !tokenOk(json, uniquekey))) {
                error = new String[] {"L002", "The request token is not valid."};
            } else if (error == null && ((customer = byCif(str(json, "cifnumber"))) == null || !authenticated(customer))) {
                error = new String[] {"L003", "The customer has not been authenticated."};
            }
        }
        if (error != null) {
            out.put("result", "NG");
            out.put("error_code", error[0]);
            out.put("error_message", error[1]);
            log("login NG " + error[0]);
        } else {
            String transactionId = "T" + now() + String.format("%04d", SERIAL.incrementAndGet() % 10000);
            TRANSACTIONS.put(transactionId, new Record(customer, uniquekey));
            out.put("result", "OK");
            out.put("transaction_id", ecbHex(Cipher.ENCRYPT_MODE, transactionId, key));
            log("login OK " + customer.customerid + " transaction_id=" + transactionId);
        }
        json(exchange, out);
    }

    /** The customer of a request with a customerid zero-padded to 10, once its token checks out; else an error is answered. */
    private static Customer idRequest(HttpExchange exchange, JsonObject json, Map<String, Object> out, String resultKey, String prefix, String cnumber,
                                      List<String> keys) throws IOException {
        if (json == null || !cnumber.equals(str(json, "cnumber")) || !"3".equals(str(json, "platformkb")) || !decryptCbc(json, keys)
                || str(json, "customerid") == null) {
            json(exchange, ng(out, resultKey, prefix + "001", "The request is not valid."));
            return null;
        }
        String uniquekey = str(json, "uniquekey");
        out.put("uniquekey", cbc(Cipher.ENCRYPT_MODE, uniquekey == null ? "" : uniquekey, (String) out.get("responsedate")));
        Customer customer = byCustomerId(str(json, "customerid"));
        if (customer == null) {
            customer = CASH_CARD.get(client(exchange));
        }
        if (uniquekey == null || !keyOfId(uniquekey, str(json, "customerid")) || !tokenOk(json, uniquekey)) {
            json(exchange, ng(out, resultKey, prefix + "002", "The request token is not valid."));
        } else if (customer == null || !authenticated(customer)) {
            json(exchange, ng(out, resultKey, prefix + "003", "The customer has not been authenticated."));
        } else {
            return customer;
        }
        return null;
    }

    // ---- https://verify.bank.example/D3627/Api/customer_info_api/ ----

    static void customerInfo(HttpExchange exchange) throws IOException {
        if (!basicAuth(exchange, "YOUR_API_USER", "YOUR_API_PASSWORD")) return;
        JsonObject json = jsonVal(form(exchange));
        Map<String, Object> out = start("customer_info_api", "D3627", now());
        Customer customer = idRequest(exchange, json, out, "result", "I", "D3627", ID_KEYS);
        if (customer == null) return;
        String missing = missingInput(json);
        if (missing != null) {
            json(exchange, ng(out, "result", "I004", "The input is not valid: " + missing));
            return;
        }
        out.remove("api");
        out.put("result", "OK");
        log("customer_info_api OK " + customer.customerid);
        json(exchange, out);
    }

    /** The first page value the entry will need that is absent or malformed. */
    private static String missingInput(JsonObject json) {
        Map<String, String> in = new LinkedHashMap<>();
        for (String key : json.keySet()) {
            in.put(key, str(json, key));
        }
        if (!in.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+")) return "email";
        String addr = in.getOrDefault("addr_chg_flg", "0");
        if (!addr.matches("[01]")) return "addr_chg_flg";
        if (addr.equals("1")) {
            if (!in.getOrDefault("zip1", "").matches("\\d{3}")) return "zip1";
            if (!in.getOrDefault("zip2", "").matches("\\d{4}")) return "zip2";
            for (String key : new String[] {"addr1", "addr2", "addr3"}) {
                if (in.getOrDefault(key, "").isEmpty()) return key;
            }
            for (String key : new String[] {"addr4", "addr_k1", "addr_k2", "addr_k3", "addr_k4"}) {
                if (!in.containsKey(key)) return key;
            }
        }
        for (int n = 1; n <= 3; n++) {
            String flag = in.get("tel_" + n + "_chg_flg");
            if (flag == null || !flag.matches("[01]")) return "tel_" + n + "_chg_flg";
            if (flag.equals("1") && !in.getOrDefault("tel_" + n, "").matches("[0-9-]{10,13}")) return "tel_" + n;
        }
        return null;
    }

    // ---- https://verify.bank.example/D3627/Api/trans_check_api/ ----

    static void transCheck(HttpExchange exchange) throws IOException {
        if (!basicAuth(exchange, "YOUR_API_USER", "YOUR_API_PASSWORD")) return;
        JsonObject json = jsonVal(form(exchange));
        String date = now();
        Map<String, Object> out = start("trans_check_api", "D3627", date);
        Customer customer = idRequest(exchange, json, out, "checkresult", "C", "D3627", ID_KEYS);
        if (customer == null) return;
        Record check = new Record(customer, str(json, "uniquekey"));
        if ("2".equals(customer.authmethod)) {
            List<Integer> positions = new ArrayList<>();
            for (int i = 1; i <= customer.secondpass.length(); i++) positions.add(i);
            Collections.shuffle(positions, RANDOM);
            positions = positions.subList(0, Math.min(3, positions.size()));
            Collections.sort(positions);
            check.order = positions.toString().replaceAll("[\\[\\] ]", "");
        }
        CHECKS.put(str(json, "cipher"), check);
        LAST_CHECK.put(customer.customerid, check);
        out.remove("api");
        out.put("checkresult", "OK");
        out.put("checkdate", date);
        out.put("authmethod", cbc(Cipher.ENCRYPT_MODE, customer.authmethod, date));
        out.put("secondpassorder", cbc(Cipher.ENCRYPT_MODE, check.order, date));
        log("trans_check_api OK " + customer.customerid + " authmethod=" + customer.authmethod + " order=" + check.order);
        json(exchange, out);
    }

    // ---- https://honninninsyou.www.host.example/CLIENT_NUMBER/Api/trans_auth_api/ ----

    static void transAuth(HttpExchange exchange) throws IOException {
        if (!basicAuth(exchange, "AUTH_USER_ID", "AUTH_PASSWORD")) return;
        JsonObject json = jsonVal(form(exchange));
        String date = now();
        Map<String, Object> out = start("trans_auth_api", "CLIENT_NUMBER", date);
        Customer customer = idRequest(exchange, json, out, "authresult", "T", "CLIENT_NUMBER", TRANS_AUTH_KEYS);
        if (customer == null) return;
        String[] error = passwordError(customer, str(json, "authmethod"), str(json, "onetimepass"), str(json, "secondpass"));
        if (error != null) {
            json(exchange, ng(out, "authresult", error[0], error[1]));
            return;
        }
        TRANS_AUTHS.put(str(json, "cipher"), new Record(customer, str(json, "uniquekey")));
        out.remove("api");
        out.put("authresult", "OK");
        out.put("authdate", date);
        log("trans_auth_api OK " + customer.customerid + " authmethod=" + customer.authmethod);
        json(exchange, out);
    }

    /**
     * The password check of a transaction authentication: authmethod "1" wants the customer's
     * one-time password, "2" the digits of the second password at the positions the last
     * transaction check asked for. Null when it passes.
     */
    static String[] passwordError(Customer customer, String method, String oneTimePass, String secondPass) {
        Record check = LAST_CHECK.get(customer.customerid);
        if (check == null) return new String[] {"T004", "The transaction has not been checked."};
        if (method == null || !method.equals(customer.authmethod) || "0".equals(method)) {
            return new String[] {"T005", "The authentication method does not match."};
        }
        if ("1".equals(method) && !customer.onetimepass.equals(oneTimePass)) {
            return new String[] {"T006", "The one-time password is not correct."};
        }
        if ("2".equals(method)) {
            StringBuilder expected = new StringBuilder(check.order.isEmpty() ? customer.secondpass : "");
            for (String position : check.order.isEmpty() ? new String[0] : check.order.split(",")) {
                expected.append(customer.secondpass.charAt(Integer.parseInt(position) - 1));
            }
            if (!expected.toString().equals(secondPass)) {
                return new String[] {"T006", "The second password is not correct."};
            }
        }
        return null;
    }

    /**
     * The change page's own transaction authentication (the web app's server side): the page
     * posts the customer and the password; it is checked as trans_auth_api checks it and the
     * accepted request is answered with the cipher and uniquekey the page hands to the app
     * (prod.trans), which sends them with the entry.
     */
    static void pageTransAuth(HttpExchange exchange) throws IOException {
        if (!basicAuth(exchange, "YOUR_CLIENT_ID", "YOUR_CLIENT_KEY")) return;
        Map<String, String> in = form(exchange);
        Map<String, Object> out = new LinkedHashMap<>();
        String date = now();
        Customer customer = "C".equals(in.get("authkind"))
                ? byAccount(in.getOrDefault("branchnumber", ""), in.getOrDefault("accounttype", ""), in.getOrDefault("accountnumber", ""))
                : byCustomerId(String.format("%10s", in.getOrDefault("customerid", "")).replace(' ', '0'));
        String[] error = customer == null || !authenticated(customer) ? new String[] {"T003", "The customer has not been authenticated."}
                : passwordError(customer, in.get("authmethod"), in.get("onetimepass"), in.get("secondpass"));
        out.put("authdate", date);
        if (error != null) {
            out.put("authresult", "NG");
            out.put("errorcode", error[0]);
            out.put("errormessage", error[1]);
            log("page trans_auth NG " + error[0]);
        } else {
            String uniquekey = uniqueKey(customer.customerid);
            String cipher = checkedDate(uniquekey, date);
            TRANS_AUTHS.put(cipher, new Record(customer, uniquekey));
            out.put("authresult", "OK");
            out.put("cipher", cipher);
            out.put("uniquekey", uniquekey);
            log("page trans_auth OK " + customer.customerid);
        }
        json(exchange, out);
    }
}
