package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the bodies that the account-opening calls send to the stand-in server: the form-encoded
 * body of HttpRequestSender (keys as written, values URL-encoded) and the multipart/form-data
 * body of app.net.model.MultipartBody (text parts and file parts).
 */
final class BankOpenAccountForm {

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    /** One part of a multipart body; filename is null for a text part. */
    static final class Part {
        String name;
        String filename;
        String type;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private BankOpenAccountForm() {
    }

    /** The query string and a form-encoded body together; a key given twice keeps its last value. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), values);
        decode(StubServer.text(exchange), values);
        return values;
    }

    private static void decode(String text, Map<String, String> values) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq == 0) {
                continue;
            }
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The parts of a multipart/form-data body in order, or null when the body is not one. */
    static List<Part> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : BOUNDARY.matcher(type);
        if (m == null || !type.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
            return null;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        byte[] first = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return null;
        }
        pos += first.length;
        List<Part> parts = new ArrayList<>();
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headersEnd = indexOf(body, blank, pos);
            int end = headersEnd < 0 ? -1 : indexOf(body, next, headersEnd + blank.length);
            if (end < 0) {
                return null;
            }
            Part part = new Part();
            for (String header : new String(body, pos + 2, headersEnd - pos - 2, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = unescape(find(NAME, header));
                    part.filename = unescape(find(FILENAME, header));
                } else if (lower.startsWith("content-type:")) {
                    part.type = header.substring(header.indexOf(':') + 1).trim();
                }
            }
            part.body = Arrays.copyOfRange(body, headersEnd + blank.length, end);
            if (part.name != null) {
                parts.add(part);
            }
            pos = end + next.length;
        }
        return parts;
    }

    private static String find(Pattern pattern, String header) {
        Matcher m = pattern.matcher(header);
        return m.find() ? m.group(1) : null;
    }

    /** okhttp writes '"', CR and LF in a part's name or file name as %22, %0D and %0A. */
    private static String unescape(String value) {
        return value == null ? null : value.replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Text for an XML element's content. */
    static String xml(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
