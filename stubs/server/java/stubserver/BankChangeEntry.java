package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Set;

import javax.crypto.Cipher;

import stubserver.BankChangeData.Customer;
import stubserver.BankChangeData.Record;

import static stubserver.BankChangeData.*;

/**
 * Stands in for the bank's change-application endpoint (https://kouza.www.host.example/api/shotodoke/entry.php):
 * takes the multipart form the app sends, decrypts the fields and images it encrypts under the
 * aes_key it sends along, checks them against the transaction, authentication and transaction
 * checks the other endpoints accepted, keeps the change under work()/change/TRANSACTION_ID/
 * (entry.json and the images as .jpg) and answers {result, error_code, error_message}.
 */
final class BankChangeEntry {

    /** Fields sent as hex AES-ECB under aes_key. */
    private static final List<String> HEX = Arrays.asList("email", "zip1", "zip2", "addr2", "addr3", "addr4",
            "addr_k1", "addr_k2", "addr_k3", "addr_k4", "tel_1", "tel_2", "tel_3", "auth_account_number");
    /** Images sent as Base64 of AES-ECB JPEG under aes_key. */
    private static final List<String> IMAGES = Arrays.asList("image_front_mynum", "image_back_mynum", "image_thickness_mynum",
            "image_front_license", "image_back_license", "image_thickness_license", "image_selfie", "image_residents1", "image_residents2");
    /** mynum_photo_type + ekyc_photo_type of the procedure types M01, M02, E01, E02, ME01, ME02, NN01. */
    private static final List<String> PHOTO_TYPES = Arrays.asList("10", "20", "30", "02", "01", "12", "21", "31", "00");

    private BankChangeEntry() {
    }

    static void entry(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        Map<String, String> in = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            in.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
        }
        Map<String, byte[]> images = new LinkedHashMap<>();
        String error = check(in, images);
        Map<String, Object> out = new LinkedHashMap<>();
        if (error != null) {
            out.put("result", "9");
            out.put("error_code", error.substring(0, 4));
            out.put("error_message", error.substring(5));
            log("entry NG " + error);
        } else {
            String id = in.get("transaction_id");
            File dir = new File(StubServer.work(), "change/" + id);
            dir.mkdirs();
            Map<String, String> kept = new LinkedHashMap<>();
            kept.put("customerid", TRANSACTIONS.get(id).customer.customerid);
            for (Map.Entry<String, String> field : in.entrySet()) {
                if (!IMAGES.contains(field.getKey())) kept.put(field.getKey(), field.getValue());
            }
            for (Map.Entry<String, byte[]> image : images.entrySet()) {
                Files.write(new File(dir, image.getKey() + ".jpg").toPath(), image.getValue());
                kept.put(image.getKey(), image.getKey() + ".jpg");
            }
            Files.write(new File(dir, "entry.json").toPath(), GSON.toJson(kept).getBytes(StandardCharsets.UTF_8));
            TRANSACTIONS.get(id).used = true;
            out.put("result", "0");
            log("entry OK " + id + " " + images.keySet());
        }
        json(exchange, out);
    }

    /** Decrypts in place (fields into in, images into images); the first fault as "CODE message", or null. */
    private static String check(Map<String, String> in, Map<String, byte[]> images) {
        String date = in.getOrDefault("token_date", "");
        if (!date.matches("\\d{14}") || !sha256("YOUR_TOKEN_SALT" + date + "openaccount").equals(in.get("token_key"))) {
            return "S001 The request token is not valid.";
        }
        String key = in.getOrDefault("aes_key", "");
        if (key.length() != 32) return "S001 The aes_key is not valid.";
        Record transaction = TRANSACTIONS.get(in.getOrDefault("transaction_id", ""));
        if (transaction == null) return "S002 The transaction is not known.";
        if (transaction.used) return "S003 The transaction has already been sent.";
        Customer customer = transaction.customer;

        for (String field : HEX) {
            if (!in.containsKey(field) || in.get(field).isEmpty()) continue;
            String plain = ecbHex(Cipher.DECRYPT_MODE, in.get(field), key);
            if (plain == null) return "S004 " + field + " could not be decrypted.";
            in.put(field, plain);
        }
        if (!in.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+")) return "S005 email is not valid.";
        String addr = in.getOrDefault("addr_chg_flg", "");
        if (!addr.matches("[01]")) return "S005 addr_chg_flg is not valid.";
        if (addr.equals("1")) {
            if (!in.getOrDefault("zip1", "").matches("\\d{3}") || !in.getOrDefault("zip2", "").matches("\\d{4}")) return "S005 zip1/zip2 are not valid.";
            for (String field : new String[] {"addr_code", "addr1", "addr2", "addr3"}) {
                if (in.getOrDefault(field, "").isEmpty()) return "S005 " + field + " is missing.";
            }
        }
        for (int n = 1; n <= 3; n++) {
            String flag = in.getOrDefault("tel_" + n + "_chg_flg", "");
            if (!flag.matches("[01]")) return "S005 tel_" + n + "_chg_flg is not valid.";
            if (flag.equals("1") && in.getOrDefault("tel_" + n, "").isEmpty()) return "S005 tel_" + n + " is missing.";
        }

        Record auth = AUTHS.get(in.getOrDefault("auth_request_id", ""));
        if (auth == null || !auth.customer.customerid.equals(customer.customerid) || !auth.uniquekey.equals(in.get("auth_uuid"))) {
            return "S006 The authentication is not known.";
        }
        String type = in.getOrDefault("auth_type", "");
        if (!(type.equals("1") && "1".equals(in.get("auth_account_type")) || type.equals("2") && customer.accounttype.equals(in.get("auth_account_type")))
                || !customer.branchnumber.equals(in.get("auth_branch_number")) || !customer.accountnumber.equals(in.get("auth_account_number"))) {
            return "S006 The authenticated account does not match.";
        }
        Record transCheck = CHECKS.get(in.getOrDefault("trans_check_request_id", ""));
        if (transCheck == null || !transCheck.customer.customerid.equals(customer.customerid) || !transCheck.uniquekey.equals(in.get("trans_check_uuid"))) {
            return "S007 The transaction check is not known.";
        }
        Record transAuth = TRANS_AUTHS.get(in.getOrDefault("trans_auth_request_id", ""));
        if (!"0".equals(customer.authmethod) && (transAuth == null || !transAuth.customer.customerid.equals(customer.customerid)
                || !transAuth.uniquekey.equals(in.get("trans_auth_uuid")))) {
            return "S008 The transaction authentication is not known.";
        }

        String mynum = in.getOrDefault("mynum_photo_type", "");
        String ekyc = in.getOrDefault("ekyc_photo_type", "");
        if (!PHOTO_TYPES.contains(mynum + ekyc) || mynum.length() != 1) return "S009 mynum_photo_type/ekyc_photo_type are not valid.";
        Set<String> expected = expectedImages(mynum, ekyc);
        Set<String> sent = new TreeSet<>();
        for (String image : IMAGES) {
            if (in.containsKey(image)) sent.add(image);
        }
        if (!sent.equals(expected)) return "S009 The images " + sent + " do not match the photo types (" + expected + ").";
        for (String image : expected) {
            byte[] data = base64(in.get(image));
            byte[] jpeg = data == null ? null : ecb(Cipher.DECRYPT_MODE, data, key);
            if (jpeg == null || jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
                return "S009 " + image + " is not an encrypted JPEG.";
            }
            images.put(image, jpeg);
        }
        if (!ekyc.equals("0") && (in.getOrDefault("imagematch_transid", "").isEmpty() || !in.getOrDefault("imagematch_score", "").matches("-?\\d+(\\.\\d+)?"))) {
            return "S009 imagematch_transid/imagematch_score are missing.";
        }
        return null;
    }

    /** The images the app sends for the photo types (SimpleSAWebViewActivity.buildRequestForm). */
    private static Set<String> expectedImages(String mynum, String ekyc) {
        Set<String> images = new TreeSet<>();
        boolean residents = mynum.equals("2") || mynum.equals("3");
        if (ekyc.equals("0")) {
            if (mynum.equals("1")) images.addAll(Arrays.asList("image_front_mynum", "image_back_mynum"));
            if (residents) images.addAll(Arrays.asList("image_front_license", "image_back_license"));
        } else {
            images.add("image_selfie");
            if (ekyc.equals("1")) {
                images.addAll(Arrays.asList("image_front_license", "image_thickness_license", "image_back_license"));
            } else {
                images.addAll(Arrays.asList("image_front_mynum", "image_thickness_mynum"));
                if (mynum.equals("1")) images.add("image_back_mynum");
            }
        }
        if (residents) images.add("image_residents1");
        if (mynum.equals("3")) images.add("image_residents2");
        return images;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body;
        try (java.io.InputStream stream = exchange.getRequestBody()) {
            body = stream.readAllBytes();
        }
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] first = boundary.getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 2 > body.length || body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next));
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
