package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reading the My Number flow's requests for {@link BankMyNumber}: form and multipart bodies, the
 * app's hashes and its AES in the two forms it uses (CBC with a key and IV in hex, ECB with a key
 * of ASCII characters), and non-ASCII text written as escapes so the app reads it in any charset.
 */
final class BankMyNumberRequest {

    private BankMyNumberRequest() {
    }

    /** The pairs of an application/x-www-form-urlencoded body (and of the query), empty pairs skipped. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String text : new String[] {query == null ? "" : query, StubServer.text(exchange)}) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The parts of a multipart/form-data body by name, each read as UTF-8 text; null when it isn't one. */
    static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (m == null || !type.startsWith("multipart/form-data") || !m.find()) {
            return null;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Map<String, String> parts = new LinkedHashMap<>();
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 2 > data.length || (data[headersStart] == '-' && data[headersStart + 1] == '-')) {
                break; // the closing delimiter
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new String(data, headersEnd + 4, next - headersEnd - 4, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Lowercase hex SHA-256 of the UTF-8 text, as the app's hashes give it. */
    static String sha256Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Hex to bytes; IllegalArgumentException when it isn't hex. */
    static byte[] unhex(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            throw new IllegalArgumentException("not hex");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * AES/CBC/PKCS5 with the key and IV of the auth API: h = SHA-256 hex of the company number and
     * the date; the key is the first 32 hex characters, the IV the last 32 (16 bytes each). The app
     * sends an empty value as "" (it doesn't encrypt empty input), so "" stays "".
     */
    static byte[] cbc(int mode, byte[] data, String seed) throws java.security.GeneralSecurityException {
        if (data.length == 0) {
            return data;
        }
        String h = sha256Hex(seed);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(unhex(h.substring(0, 32)), "AES"),
                new IvParameterSpec(unhex(h.substring(h.length() - 32))));
        return cipher.doFinal(data);
    }

    /** AES/ECB/PKCS5 decryption under the ASCII bytes of the key the app sends as aes_key. */
    static byte[] ecbDecrypt(byte[] data, String aesKey) throws java.security.GeneralSecurityException {
        if (data.length == 0) {
            return data;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.US_ASCII), "AES"));
        return cipher.doFinal(data);
    }

    /** JSON text with every non-ASCII character as a \\uXXXX escape. */
    static String asciiJson(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /** XML element text: markup escaped, every non-ASCII character as a numeric reference. */
    static String xmlText(String text) {
        StringBuilder sb = new StringBuilder();
        text.codePoints().forEach(c -> {
            if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '&') sb.append("&amp;");
            else if (c < 0x80) sb.append((char) c);
            else sb.append("&#").append(c).append(';');
        });
        return sb.toString();
    }

    /** True when the bytes begin as a JPEG file does. */
    static boolean isJpeg(byte[] data) {
        return data.length > 3 && Arrays.equals(Arrays.copyOf(data, 2), new byte[] {(byte) 0xFF, (byte) 0xD8});
    }
}
