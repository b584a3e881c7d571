package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;

/**
 * Stand-in endpoints of the bank's My Number notification endpoints (holder authentication, address
 * search, the sent notification); registered with {@link StubServer}.
 * <ul>
 * <li>auth.example/D3057/Api/auth_api/: Basic auth API_USER/API_PASSWORD; form field json_val, its
 * personal fields AES-CBC hex (key and IV from SHA-256 of "D3057" + requestdate). Checks the holder
 * against auth.example/mynumber/accounts.json and answers JSON whose personal fields are encrypted
 * the same way under responsedate; a passed authentication is kept as work()/mynumber/auth/CIPHER.json.</li>
 * <li>service.example/api/entry/address_search.php: zip1, zip2 and the token → XML of the matching
 * lines of service.example/mynumber/postal.tsv.</li>
 * <li>service.example/api/mynum/notify.php: the multipart notification; its fields and card images
 * AES-ECB under aes_key. Checked against the kept authentication, kept decrypted under
 * work()/mynumber/CIPHER/ (notification.json, front.jpg, back.jpg); answered in XML. A run that puts
 * service.example/api/mynum/notify.php in place gets that file as the answer (an empty one: the empty
 * answer the app takes for a timeout).</li>
 * </ul>
 * Data files are read through {@link StubServer#dataFile}, so a run may put its own in place.
 */
final class BankMyNumber {

    private static final String COMPANY = "D3057";
    private static final String SALT = "SALT_PLACEHOLDER";
    private static final String BASIC = "Basic "
            + Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.UTF_8));
    /** The request fields the app encrypts, and the response fields it decrypts (AuthTask). */
    private static final List<String> REQUEST_KEYS = Arrays.asList("cipher", "uniquekey", "branchnumber",
            "accounttype", "accountnumber", "pincode", "customerid", "password", "kanasei", "kanamei", "birthday");
    private static final List<String> RESPONSE_KEYS = Arrays.asList("uniquekey", "accountname", "dateofbirth",
            "branchnumber", "accounttype", "accountnumber", "transferedflag", "gender", "postalcode",
            "phonenumber", "workphonenumber");
    /** The notification fields the app sends as AES-ECB hex (InitialActivity.submitApplication). */
    private static final List<String> NOTIFY_ENCRYPTED = Arrays.asList("fname", "lname", "zip1", "zip2", "addr2",
            "tel1", "tel2", "tel3", "email", "email_conf", "auth_account_number");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private BankMyNumber() {
    }

    static void register() {
        StubServer.handle("auth.example/D3057/Api/auth_api/", BankMyNumber::auth);
        StubServer.handle("service.example/api/entry/address_search.php", BankMyNumber::addressSearch);
        StubServer.handle("service.example/api/mynum/notify.php", BankMyNumber::notify);
    }

    // ---- auth_api ----

    /** An API error: the code (the app retries 103, 202, 302, 303, 307, 309, 310, 402, 403, 407, 409) and its message. */
    private static final class AuthError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        AuthError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void auth(HttpExchange exchange) throws IOException {
        if (!BASIC.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"auth_api\"");
            StubServer.send(exchange, 401, "text/plain", "authorization required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String now = now();
        JsonObject answer = new JsonObject();
        answer.addProperty("responsedate", now);
        answer.addProperty("cnumber", COMPANY);
        answer.addProperty("authdate", "");
        answer.addProperty("errorcode", "");
        answer.addProperty("errormessage", "");
        JsonObject request = null;
        try {
            request = readAuthRequest(BankMyNumberRequest.form(exchange).get("json_val"));
            JsonObject account = checkHolder(request);
            String cipher = request.get("cipher").getAsString();
            answer.addProperty("authresult", "OK");
            answer.addProperty("authdate", now);
            answer.addProperty("uniquekey", request.get("uniquekey").getAsString());
            answer.addProperty("accountname", text(account, "accountname"));
            answer.addProperty("dateofbirth", text(account, "birthday"));
            answer.addProperty("branchnumber", text(account, "branchnumber"));
            answer.addProperty("accounttype", text(account, "accounttype"));
            answer.addProperty("accountnumber", "000" + text(account, "accountnumber"));
            for (String key : new String[] {"transferedflag", "gender", "postalcode", "phonenumber", "workphonenumber"}) {
                answer.addProperty(key, text(account, key));
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("cipher", cipher);
            kept.addProperty("uniquekey", request.get("uniquekey").getAsString());
            kept.addProperty("authkind", request.get("authkind").getAsString());
            kept.addProperty("authdate", now);
            kept.addProperty("branchnumber", text(account, "branchnumber"));
            kept.addProperty("accounttype", text(account, "accounttype"));
            kept.addProperty("accountnumber", text(account, "accountnumber"));
            File file = new File(StubServer.work(), "mynumber/auth/" + cipher + ".json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), GSON.toJson(kept).getBytes(StandardCharsets.UTF_8));
        } catch (AuthError e) {
            answer.addProperty("authresult", "NG");
            answer.addProperty("errorcode", e.code);
            answer.addProperty("errormessage", e.getMessage());
            if (request != null && request.has("uniquekey")) {
                answer.addProperty("uniquekey", request.get("uniquekey").getAsString());
            }
        }
        for (String key : RESPONSE_KEYS) {
            if (answer.has(key)) {
                try {
                    byte[] plain = answer.get(key).getAsString().getBytes(StandardCharsets.UTF_8);
                    answer.addProperty(key, BankMyNumberRequest.hex(
                            BankMyNumberRequest.cbc(Cipher.ENCRYPT_MODE, plain, COMPANY + now)));
                } catch (java.security.GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        StubServer.send(exchange, 200, "application/json; charset=UTF-8",
                BankMyNumberRequest.asciiJson(answer.toString()).getBytes(StandardCharsets.US_ASCII));
    }

    /** json_val with its encrypted fields decrypted; the cipher checked against uniquekey and requestdate. */
    private static JsonObject readAuthRequest(String jsonVal) throws AuthError {
        JsonObject request;
        try {
            request = JsonParser.parseString(jsonVal).getAsJsonObject();
            String date = request.get("requestdate").getAsString();
            if (!date.matches("\\d{14}")) {
                throw new IllegalArgumentException("requestdate");
            }
            for (String key : REQUEST_KEYS) {
                byte[] data = BankMyNumberRequest.unhex(request.get(key).getAsString());
                byte[] plain = BankMyNumberRequest.cbc(Cipher.DECRYPT_MODE, data, COMPANY + date);
                request.addProperty(key, new String(plain, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            throw new AuthError("101", "リクエストの内容を読み取れませんでした。");
        }
        if (!COMPANY.equals(text(request, "cnumber"))) {
            throw new AuthError("102", "ご利用いただけない企業番号です。");
        }
        String cipher = text(request, "cipher");
        if (!cipher.matches("[0-9A-Za-z-]+")
                || !cipher.equals(checkedDate(text(request, "uniquekey"), text(request, "requestdate")))) {
            throw new AuthError("103", "認証情報を確認できませんでした。もう一度お試しください。");
        }
        return request;
    }

    /** The account of accounts.json the request names, when its holder's details match. */
    private static JsonObject checkHolder(JsonObject request) throws AuthError, IOException {
        String kind = text(request, "authkind");
        JsonObject found = null;
        for (JsonElement element : accounts()) {
            JsonObject account = element.getAsJsonObject();
            boolean byCard = "C".equals(kind)
                    && text(account, "branchnumber").equals(text(request, "branchnumber"))
                    && text(account, "accounttype").equals(text(request, "accounttype"))
                    && text(account, "accountnumber").equals(text(request, "accountnumber"));
            boolean byId = "D".equals(kind) && !text(account, "customerid").isEmpty()
                    && text(account, "customerid").equals(text(request, "customerid"));
            if (byCard || byId) {
                found = account;
            }
        }
        if ("C".equals(kind)) {
            if (found == null) {
                throw new AuthError("202", "口座が見つかりません。支店番号・口座番号をご確認ください。");
            }
            if (found.has("locked") && found.get("locked").getAsBoolean()) {
                throw new AuthError("308", "この口座ではお手続きいただけません。");
            }
            if (!text(found, "pincode").equals(text(request, "pincode"))) {
                throw new AuthError("302", "暗証番号が正しくありません。");
            }
            if (!kana(text(found, "kanasei")).equals(kana(text(request, "kanasei")))
                    || !kana(text(found, "kanamei")).equals(kana(text(request, "kanamei")))) {
                throw new AuthError("303", "口座名義（カナ）が正しくありません。");
            }
            if (!text(found, "birthday").equals(text(request, "birthday"))) {
                throw new AuthError("307", "生年月日が正しくありません。");
            }
        } else if ("D".equals(kind)) {
            if (found == null) {
                throw new AuthError("402", "お客さま番号が見つかりません。");
            }
            if (found.has("locked") && found.get("locked").getAsBoolean()) {
                throw new AuthError("408", "このお客さま番号ではお手続きいただけません。");
            }
            if (!text(found, "password").equals(text(request, "password"))) {
                throw new AuthError("403", "ログインパスワードが正しくありません。");
            }
        } else {
            throw new AuthError("101", "リクエストの内容を読み取れませんでした。");
        }
        return found;
    }

    private static JsonArray accounts() throws IOException {
        File file = StubServer.dataFile("auth.example", "/mynumber/accounts.json");
        if (file == null) {
            return new JsonArray();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /**
     * The app's check value of the cipher field: the 36 characters of the unique key in chunks of
     * 3, 2, 3, 2 … 1, each followed by one digit of the date, then the date digits' sum mod 9.
     */
    static String checkedDate(String uniqueKey, String date) {
        if (uniqueKey.length() != 36 || !date.matches("\\d{14}")) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int a = 0;
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int size = i == 14 ? 1 : (i % 2 == 0 ? 3 : 2);
            sb.append(uniqueKey, a, a + size);
            a += size;
            if (i < 14) {
                sb.append(date.charAt(i));
                sum += date.charAt(i) - '0';
            }
        }
        return sb.append(sum % 9).toString();
    }

    // ---- address_search.php ----

    private static void addressSearch(HttpExchange exchange) throws IOException {
        Map<String, String> form = BankMyNumberRequest.form(exchange);
        String zip1 = form.getOrDefault("zip1", "");
        String zip2 = form.getOrDefault("zip2", "");
        String date = form.getOrDefault("token_date", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
        if (!"address_search".equals(form.get("SubmitType"))
                || !BankMyNumberRequest.sha256Hex(SALT + "address_search" + date + "openaccount").equals(form.get("token_key"))) {
            xml.append("<result>1</result>\n<error>").append(BankMyNumberRequest.xmlText("不正なリクエストです。")).append("</error>\n");
        } else if (!zip1.matches("\\d{3}") || !zip2.matches("\\d{4}")) {
            xml.append("<result>1</result>\n<error>")
                    .append(BankMyNumberRequest.xmlText("郵便番号は3桁と4桁の半角数字で入力してください。")).append("</error>\n");
        } else {
            xml.append("<result>0</result>\n<error></error>\n<address>\n");
            File file = StubServer.dataFile("service.example", "/mynumber/postal.tsv");
            List<String> lines = file == null ? List.of() : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                String[] cols = line.split("\t");
                if (cols.length >= 3 && cols[0].equals(zip1 + zip2)) {
                    xml.append("<add><addr>").append(BankMyNumberRequest.xmlText(cols[1])).append("</addr><addr_etc>")
                            .append(BankMyNumberRequest.xmlText(cols[2])).append("</addr_etc></add>\n");
                }
            }
            xml.append("</address>\n");
        }
        xml.append("</response>\n");
        StubServer.send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- notify.php ----

    private static void notify(HttpExchange exchange) throws IOException {
        File answer = StubServer.dataFile("service.example", "/api/mynum/notify.php");
        if (answer != null) {
            StubServer.text(exchange);
            StubServer.send(exchange, 200, "text/xml; charset=UTF-8", Files.readAllBytes(answer.toPath()));
            return;
        }
        Map<String, String> parts = "POST".equals(exchange.getRequestMethod())
                ? BankMyNumberRequest.multipart(exchange) : null;
        String error = parts == null ? "E001" : checkNotification(parts);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n";
        if (error == null) {
            xml += "<result>0</result>\n";
        } else {
            xml += "<result>1</result>\n<error_code>" + error + "</error_code>\n<error_message>"
                    + BankMyNumberRequest.xmlText(notifyMessage(error)) + "</error_message>\n";
        }
        xml += "</response>\n";
        StubServer.send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String notifyMessage(String code) {
        switch (code) {
            case "E001": return "不正なリクエストです。";
            case "E002": return "入力内容に誤りがあります。";
            case "E003": return "ご本人確認の内容と一致しません。最初からお手続きください。";
            default: return "カードの画像を読み取れませんでした。";
        }
    }

    /** Decrypts, checks and keeps the notification; null when kept, else its error code. */
    private static String checkNotification(Map<String, String> parts) throws IOException {
        String date = parts.getOrDefault("token_date", "");
        String aesKey = parts.getOrDefault("aes_key", "");
        if (!BankMyNumberRequest.sha256Hex(SALT + "notify" + date + "openaccount").equals(parts.get("token_key"))
                || !aesKey.matches("[\\x21-\\x7e]{16}|[\\x21-\\x7e]{24}|[\\x21-\\x7e]{32}")) {
            return "E001";
        }
        JsonObject fields = new JsonObject();
        byte[] front;
        byte[] back;
        try {
            for (Map.Entry<String, String> part : parts.entrySet()) {
                String name = part.getKey();
                String value = part.getValue();
                if (NOTIFY_ENCRYPTED.contains(name)) {
                    value = new String(BankMyNumberRequest.ecbDecrypt(BankMyNumberRequest.unhex(value), aesKey),
                            StandardCharsets.UTF_8);
                }
                if (!name.equals("aes_key") && !name.startsWith("image_")) {
                    fields.addProperty(name, value);
                }
            }
            front = BankMyNumberRequest.ecbDecrypt(Base64.getDecoder().decode(parts.getOrDefault("image_front", "")), aesKey);
            back = BankMyNumberRequest.ecbDecrypt(Base64.getDecoder().decode(parts.getOrDefault("image_back", "")), aesKey);
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            return "E002";
        }
        String addr1 = text(fields, "addr1");
        if (!text(fields, "card_type").matches("[MN]") || !text(fields, "auth_type").matches("[12]")
                || text(fields, "fname").isEmpty() || text(fields, "addr2").isEmpty()
                || !(text(fields, "birth_year") + "/" + text(fields, "birth_month") + "/" + text(fields, "birth_day"))
                        .matches("\\d{4}/\\d{1,2}/\\d{1,2}")
                || !text(fields, "zip1").matches("\\d{3}") || !text(fields, "zip2").matches("\\d{4}")
                || !addr1.matches("\\d{2}") || Integer.parseInt(addr1) < 1 || Integer.parseInt(addr1) > 47
                || !(text(fields, "tel1") + text(fields, "tel2") + text(fields, "tel3")).matches("\\d{10,11}")
                || text(fields, "email").isEmpty() || !text(fields, "email").equals(text(fields, "email_conf"))) {
            return "E002";
        }
        String id = text(fields, "auth_request_id");
        File authFile = new File(StubServer.work(), "mynumber/auth/" + id + ".json");
        if (!id.matches("[0-9A-Za-z-]+") || !authFile.isFile()) {
            return "E003";
        }
        JsonObject auth = JsonParser.parseString(new String(Files.readAllBytes(authFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        if (!text(auth, "uniquekey").equals(text(fields, "auth_uuid"))
                || !text(auth, "authdate").equals(text(fields, "auth_date"))
                || !text(fields, "auth_type").equals("C".equals(text(auth, "authkind")) ? "1" : "2")
                || !text(auth, "branchnumber").equals(text(fields, "auth_branch_number"))
                || !text(auth, "accounttype").equals(text(fields, "auth_account_type"))
                || !text(auth, "accountnumber").equals(text(fields, "auth_account_number"))) {
            return "E003";
        }
        if (!BankMyNumberRequest.isJpeg(front) || !BankMyNumberRequest.isJpeg(back)) {
            return "E004";
        }
        fields.addProperty("received", now());
        File dir = new File(StubServer.work(), "mynumber/" + id);
        dir.mkdirs();
        Files.write(new File(dir, "notification.json").toPath(), GSON.toJson(fields).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "front.jpg").toPath(), front);
        Files.write(new File(dir, "back.jpg").toPath(), back);
        return null;
    }

    // ---- shared ----

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Kana as compared: without half- or full-width spaces. */
    private static String kana(String value) {
        return value.replace(" ", "").replace("\u3000", "");
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new Date());
    }
}
