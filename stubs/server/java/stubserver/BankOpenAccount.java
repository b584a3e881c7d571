/*
 * Each endpoint that register() sets up on StubServer reads its request through
 * BankOpenAccountForm and first checks the request's token with tokenOk, which rejects a
 * token_date that is not a strict 14-digit time. A bad token makes login and address search answer
 * with error 1, and the application endpoints with result_code 9. Workplaces, postal codes and
 * branches are looked up in data files found by StubServer.dataFile: companies.json by company(),
 * and the CSV files by rows(). The XML replies are built by hand, with each value passed through
 * BankOpenAccountForm.xml. apply() collects its messages in insertion order without duplicates and
 * calls keep() only when there are none. keep() is synchronized, so two requests at once cannot
 * pick the same next folder number.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in endpoints of the bank's account-opening endpoints (workplace login, address search, branches,
 * the sent application); registered with {@link StubServer}. Each works on the request: the tokens are
 * checked the way the app makes them, logins against apply.example/api/entry/companies.json, postal
 * codes against openaccount.example/api/entry/zipcode.csv, branches against the branch search's
 * lbs.mapion.co.jp/map/uc/poi.csv (tenpo.csv itself is a plain data file). An accepted application is
 * kept under work()/openaccount/NNNN/: application.json and its images, decrypted. The web pages that the
 * flow opens are data files served behind the Basic auth that the app answers.
 */
final class BankOpenAccount {

    private static final String XML = "text/xml; charset=UTF-8";
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Text parts that every application needs, with the name its error message gives. */
    private static final String[][] REQUIRED = {
        {"lname", "お名前（姓）"}, {"fname", "お名前（名）"}, {"lkananame", "フリガナ（セイ）"},
        {"fkananame", "フリガナ（メイ）"}, {"birth_nengo", "生年月日"}, {"birth_yy", "生年月日"},
        {"birth_mm", "生年月日"}, {"birth_dd", "生年月日"}, {"sex", "性別"}, {"zip1", "郵便番号"},
        {"zip2", "郵便番号"}, {"addr1", "都道府県"}, {"addr2", "ご住所"}, {"job", "ご職業"},
        {"deal_tenpo_cd", "お取引店"}, {"imagematch_transid", "本人確認の照合結果"},
    };

    private BankOpenAccount() {
    }

    static void register() {
        StubServer.handle("apply.example/api/entry/entry_gen_login.php", BankOpenAccount::login);
        StubServer.handle("openaccount.example/api/entry/address_search.php", BankOpenAccount::addressSearch);
        StubServer.handle("lbs.mapion.co.jp/map/uc/PoiAttr", BankOpenAccount::branchSearch);
        for (String name : new String[] {"entry_general", "entry_work", "entry_cert"}) {
            StubServer.handle("apply.example/api/entry/" + name + ".php", exchange -> apply(exchange, name));
        }
        page("kouza.bank.example", "/App/country/country_select.html", "YOUR_APP_ID", "YOUR_APP_KEY");
        page("kouza.bank.example", "/App/card/credit_select.html", "AUTH_CREDENTIAL_PLACEHOLDER", "AUTH_CREDENTIAL_PLACEHOLDER");
        page("kouza.openaccount.example", "/test/index.html", "YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD");
    }

    /** entry_gen_login.php: user_id and user_pwd = hashString(password) → the ApplyResponseParser reply. */
    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = BankOpenAccountForm.form(exchange);
        String error = null;
        Map<String, String> company = null;
        if (!"entry_gen_login".equals(form.get("SubmitType"))
                || !tokenOk("entry_gen_login", form, "YOUR_TOKEN_SALT")) {
            error = "不正なリクエストです。最初からやり直してください";
        } else {
            company = company("user_id", form.get("user_id"));
            if (company == null || !hash(company.get("password")).equals(form.get("user_pwd"))) {
                error = "職域IDまたはパスワードが正しくありません";
            }
        }
        StringBuilder xml = new StringBuilder(HEAD).append("<result><error_flg>").append(error == null ? 0 : 1)
                .append("</error_flg><error_msg>").append(BankOpenAccountForm.xml(error)).append("</error_msg>");
        if (error == null) {
            for (String key : new String[] {"company_cd", "base_cd", "branch_cd", "company_name", "base_name",
                    "branch_name", "pweb", "occ_field_shop_codes", "account_flg", "consent_flg", "cardloan_flg"}) {
                xml.append('<').append(key).append('>').append(BankOpenAccountForm.xml(company.get(key)))
                        .append("</").append(key).append('>');
            }
        }
        reply(exchange, xml.append("</result>"));
    }

    /** address_search.php: zip1 + zip2 → the AddressParser reply, one add per town of that code. */
    private static void addressSearch(HttpExchange exchange) throws IOException {
        Map<String, String> form = BankOpenAccountForm.form(exchange);
        String zip = form.getOrDefault("zip1", "") + form.getOrDefault("zip2", "");
        String error = null;
        StringBuilder adds = new StringBuilder();
        if (!"address_search".equals(form.get("SubmitType")) || !tokenOk("address_search", form, "TOKEN_SALT")) {
            error = "不正なリクエストです。最初からやり直してください";
        } else if (!form.getOrDefault("zip1", "").matches("\\d{3}") || !form.getOrDefault("zip2", "").matches("\\d{4}")) {
            error = "郵便番号は3桁と4桁の数字で入力してください";
        } else {
            for (String[] row : rows("openaccount.example", "/api/entry/zipcode.csv")) {
                if (row.length >= 3 && row[0].equals(zip)) {
                    adds.append("<add><addr>").append(BankOpenAccountForm.xml(row[1])).append("</addr><addr_etc>")
                            .append(BankOpenAccountForm.xml(row[2])).append("</addr_etc></add>");
                }
            }
        }
        reply(exchange, new StringBuilder(HEAD).append("<response><result>").append(error == null ? 0 : 1)
                .append("</result><error>").append(BankOpenAccountForm.xml(error)).append("</error><address>")
                .append(adds).append("</address></response>"));
    }

    /**
     * The branch search (PoiAttr): the points of the group whose kind is listed, narrowed by each of
     * shop_num / poi_code (codes), kencode, citycode (codes) and head_char (first kana of the reading)
     * that is given, sorted by srt, at most pm of them → the ShopListParser reply.
     */
    private static void branchSearch(HttpExchange exchange) throws IOException {
        Map<String, String> q = BankOpenAccountForm.form(exchange);
        if (!"YOUR_GROUP_ID".equals(q.get("grp"))) {
            StubServer.send(exchange, 403, "text/plain; charset=UTF-8", "unknown grp".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> kinds = list(q.get("kind"));
        List<String> codes = new ArrayList<>();
        for (String code : list(q.getOrDefault("shop_num", "") + "," + q.getOrDefault("poi_code", ""))) {
            if (!code.isBlank()) {
                codes.add(code.trim().replaceFirst("^0+(?=.)", ""));
            }
        }
        List<String> cities = list(q.get("citycode"));
        String ken = q.getOrDefault("kencode", "");
        String head = kana(q.getOrDefault("head_char", ""));
        List<String[]> hits = new ArrayList<>();
        for (String[] row : rows("lbs.mapion.co.jp", "/map/uc/poi.csv")) {
            if (row.length >= 7 && (kinds.isEmpty() || kinds.contains(row[3]))
                    && (codes.isEmpty() || codes.contains(row[0].replaceFirst("^0+(?=.)", "")))
                    && (ken.isEmpty() || ken.equals(row[4])) && (cities.isEmpty() || cities.contains(row[5]))
                    && (head.isEmpty() || kana(row[2]).startsWith(head))) {
                hits.add(row);
            }
        }
        if ("poi_name_yomi".equals(q.get("srt"))) {
            hits.sort(Comparator.comparing(row -> row[2]));
        }
        int max = q.getOrDefault("pm", "").matches("\\d{1,4}") ? Integer.parseInt(q.get("pm")) : 100;
        StringBuilder xml = new StringBuilder(HEAD).append("<PoiAttr><count>").append(Math.min(max, hits.size()))
                .append("</count>");
        for (String[] row : hits.subList(0, Math.min(max, hits.size()))) {
            xml.append("<poi><poi_code>").append(row[0]).append("</poi_code><poi_name>")
                    .append(BankOpenAccountForm.xml(row[1])).append("</poi_name><address>")
                    .append(BankOpenAccountForm.xml(row[6])).append("</address></poi>");
        }
        reply(exchange, xml.append("</PoiAttr>"));
    }

    /**
     * entry_general / entry_work / entry_cert.php: the multipart application. The token names the
     * endpoint; each image part is AES/ECB/PKCS5Padding under the UTF-8 bytes of the aes_key part.
     * → the LoginResponseParser reply: result_code 0, or 1 with the messages (9 for a bad token).
     */
    private static void apply(HttpExchange exchange, String endpoint) throws IOException {
        List<BankOpenAccountForm.Part> parts = BankOpenAccountForm.multipart(exchange);
        if (parts == null) {
            StubServer.send(exchange, 400, "text/plain; charset=UTF-8", "multipart/form-data expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, BankOpenAccountForm.Part> files = new LinkedHashMap<>();
        for (BankOpenAccountForm.Part part : parts) {
            if (part.filename != null) {
                files.put(part.name, part);
            } else {
                fields.put(part.name, part.text());
            }
        }
        if (!tokenOk(endpoint, fields, "YOUR_TOKEN_SALT")) {
            replyResult(exchange, 9, List.of("不正なリクエストです。最初からやり直してください"));
            return;
        }
        Set<String> errors = new LinkedHashSet<>();
        for (String[] required : REQUIRED) {
            if (fields.getOrDefault(required[0], "").isEmpty()) {
                errors.add(required[1] + "が入力されていません");
            }
        }
        if (!fields.getOrDefault("zip1", "").isEmpty() && !(fields.get("zip1") + "-" + fields.getOrDefault("zip2", "")).matches("\\d{3}-\\d{4}")) {
            errors.add("郵便番号が正しくありません");
        }
        String shop = fields.getOrDefault("deal_tenpo_cd", "");
        if (!shop.isEmpty() && rows("apply.example", "/App/tenpo/tenpo.csv").stream()
                .noneMatch(row -> row[0].matches("\\d+") && String.format("%03d", Integer.parseInt(row[0])).equals(shop))) {
            errors.add("お取引店が見つかりません");
        }
        Map<String, String> company = null;
        if (!"entry_general".equals(endpoint)) {
            company = company("company_cd", fields.get("company_cd"));
            boolean special = company != null && company.get("company_cd").matches("9.{4}");
            if (company == null || special != "entry_cert".equals(endpoint)) {
                errors.add("お勤め先の情報が確認できません");
            }
            if ("entry_cert".equals(endpoint) && (fields.getOrDefault("device_os_version", "").isEmpty()
                    || fields.getOrDefault("device_name", "").isEmpty())) {
                errors.add("端末の情報が送信されていません");
            }
        }
        List<String> images = new ArrayList<>(List.of("image_front", "image_thickness", "image_selfie"));
        if ("1".equals(fields.get("image_type"))) {
            images.add("image_back");
        } else if (!"2".equals(fields.get("image_type"))) {
            errors.add("本人確認書類の種類が正しくありません");
        }
        if (company != null && "entry_cert".equals(endpoint) && "1".equals(company.get("consent_flg"))) {
            images.add("image_consent");
        }
        byte[] key = fields.getOrDefault("aes_key", "").getBytes(StandardCharsets.UTF_8);
        Map<String, byte[]> jpegs = new LinkedHashMap<>();
        for (String image : images) {
            byte[] jpeg = files.containsKey(image) ? decrypt(files.get(image).body, key) : null;
            if (jpeg == null || jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
                errors.add("本人確認書類の画像が読み取れません（" + image + "）");
            } else {
                jpegs.put(image, jpeg);
            }
        }
        if (errors.isEmpty()) {
            keep(endpoint, fields, files, jpegs);
        }
        replyResult(exchange, errors.isEmpty() ? 0 : 1, new ArrayList<>(errors));
    }

    /** Writes work()/openaccount/NNNN/application.json and each image as NAME.jpg (image_front → front.jpg). */
    private static synchronized void keep(String endpoint, Map<String, String> fields,
                                          Map<String, BankOpenAccountForm.Part> files, Map<String, byte[]> jpegs) throws IOException {
        File root = new File(StubServer.work(), "openaccount");
        root.mkdirs();
        int n = 1;
        String[] names = root.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d{4,}")) {
                n = Math.max(n, Integer.parseInt(name) + 1);
            }
        }
        String id = String.format("%04d", n);
        File dir = new File(root, id);
        dir.mkdirs();
        Map<String, Object> images = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> jpeg : jpegs.entrySet()) {
            String file = jpeg.getKey().replaceFirst("^image_", "") + ".jpg";
            Files.write(new File(dir, file).toPath(), jpeg.getValue());
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("file", file);
            image.put("sent_name", files.get(jpeg.getKey()).filename);
            image.put("bytes", jpeg.getValue().length);
            images.put(jpeg.getKey(), image);
        }
        Map<String, Object> application = new LinkedHashMap<>();
        application.put("id", id);
        application.put("endpoint", endpoint);
        application.put("received", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date()));
        application.put("fields", fields);
        application.put("images", images);
        Files.write(new File(dir, "application.json").toPath(), GSON.toJson(application).getBytes(StandardCharsets.UTF_8));
    }

    private static void replyResult(HttpExchange exchange, int code, List<String> errors) throws IOException {
        reply(exchange, new StringBuilder(HEAD).append("<result><result_code>").append(code)
                .append("</result_code><error_codes>").append(BankOpenAccountForm.xml(String.join(",", errors)))
                .append("</error_codes></result>"));
    }

    /** A data file served only to a request that carries the Basic auth the app's WebView answers with. */
    private static void page(String host, String path, String user, String password) {
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        StubServer.handle(host + path, exchange -> {
            File file = StubServer.dataFile(host, path);
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + host + "\"");
                StubServer.send(exchange, 401, "text/plain; charset=UTF-8", "authorization required".getBytes(StandardCharsets.UTF_8));
            } else if (file == null) {
                StubServer.send(exchange, 404, "text/plain; charset=UTF-8", ("no " + host + path).getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(file.toPath()));
            }
        });
    }

    /** The app's token: hashString(name + token_date + salt), token_date a real yyyyMMddHHmmss time. */
    private static boolean tokenOk(String name, Map<String, String> form, String salt) {
        String date = form.getOrDefault("token_date", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setLenient(false);
        try {
            format.parse(date);
        } catch (ParseException e) {
            return false;
        }
        return date.length() == 14 && hash(name + date + salt).equals(form.get("token_key"));
    }

    /** BaseActivity.hashString: lower-case hex SHA-256 of "SALT_PLACEHOLDER" + text. */
    static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("SALT_PLACEHOLDER" + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decrypt(byte[] data, byte[] key) {
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** The workplace whose key field has this value, from companies.json; null when there is none. */
    private static Map<String, String> company(String field, String value) throws IOException {
        File file = StubServer.dataFile("apply.example", "/api/entry/companies.json");
        List<Map<String, String>> companies = GSON.fromJson(Files.readString(file.toPath()),
                new TypeToken<List<Map<String, String>>>() { }.getType());
        for (Map<String, String> company : companies) {
            if (value != null && value.equals(company.get(field))) {
                return company;
            }
        }
        return null;
    }

    /** The comma-separated rows of a data file, without blank lines and '#' comments. */
    private static List<String[]> rows(String host, String path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File file = StubServer.dataFile(host, path);
        for (String line : file == null ? List.<String>of() : Files.readAllLines(file.toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.trim().split(","));
            }
        }
        return rows;
    }

    private static List<String> list(String value) {
        return value == null || value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
    }

    /** Kana compared by its base sound: katakana as hiragana, without voicing marks. */
    private static String kana(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : Normalizer.normalize(text, Normalizer.Form.NFD).toCharArray()) {
            if (c == '\u3099' || c == '\u309a') {
                continue;
            }
            out.append(c >= '\u30a1' && c <= '\u30f6' ? (char) (c - 0x60) : c);
        }
        return out.toString();
    }

    private static void reply(HttpExchange exchange, CharSequence xml) throws IOException {
        StubServer.send(exchange, 200, XML, xml.toString().getBytes(StandardCharsets.UTF_8));
    }
}
