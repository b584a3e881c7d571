package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in endpoints of the eKYC service (identity check: face, card photos, match, commit);
 * registered with {@link StubServer}. The real service can't be had; this one does the work from
 * each request: it issues guide frames from the display it is told, decrypts and keeps the photos,
 * scores the selfie against the face on the card, commits and answers the genuine check.
 *
 * <p>Every request is a JSON POST to https://ekyc-sdk.example/{CUSTOMER_ID}/v_1_1/..., with the
 * Basic credentials the app is built with, and every reply is JSON with a result_code ("100" is
 * success). /login is the licence check and always refuses, so a session exists only once a test
 * puts in place what a licensed install holds after login, and registers it here with
 * {@link #registerUser}.
 */
public final class EkycService {

    static final String HOST = "ekyc-sdk.example";
    static final String API_VERSION = "v_1_1";
    static final String AUTHORIZATION = "Basic " + Base64.getEncoder().encodeToString(
            "API_USER_PLACEHOLDER:API_PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));

    static final String OK = "100";
    static final String BAD_REQUEST = "900";
    static final String NO_SESSION = "901";
    static final String LICENCE_REFUSED = "902";
    static final String OUT_OF_ORDER = "903";
    static final String BAD_IMAGE = "904";
    static final String COMMITTED = "905";
    static final String NO_FRONT = "206";
    static final String NO_BACK = "207";
    static final String NO_THICKNESS = "208";
    static final String NO_SELFIE = "211";
    static final String NOT_COLLATED = "212";
    static final String PENDING = "912";
    static final String UNKNOWN_GENUINE_TOKEN = "913";
    static final String FACE_UNUSABLE = "952";

    /** ID-1 card outline and the area masked on a driving licence [mm]. */
    private static final double CARD_W = 85.6;
    private static final double CARD_H = 54.0;
    private static final double[] LICENCE_MASK = {12.06, 24.97, 40.48, 10.64};
    private static final int THUMB_W = 24;
    private static final int THUMB_H = 30;
    private static final double FLAT = 2.0;

    private static final List<String> PRESESSION_LOG = new ArrayList<>();
    private static KeyPair signer;

    private EkycService() {
    }

    static void register() {
        // The paths carry the customer id the app stores at login: the app id VerificationKitManager passes.
        for (String customer : System.getProperty("stub.ekyc.customers", "YOUR_APP_ID").split(",")) {
            String base = HOST + "/" + customer.trim() + "/" + API_VERSION;
            StubServer.handle(base + "/login", EkycService::login);
            StubServer.handle(base + "/log", EkycService::log);
            StubServer.handle(base + "/query/functions", endpoint(EkycService::functions));
            StubServer.handle(base + "/query/guide_frame", endpoint(EkycService::guideFrame));
            StubServer.handle(base + "/upload/id", endpoint(EkycService::uploadId));
            StubServer.handle(base + "/upload/selfie", endpoint(EkycService::uploadSelfie));
            StubServer.handle(base + "/collate", endpoint(EkycService::collate));
            StubServer.handle(base + "/commit", endpoint(EkycService::commit));
            StubServer.handle(base + "/genuine/genuine_result", endpoint(EkycService::genuineResult));
        }
    }

    /**
     * Opens the session a licensed install holds after login: its app_user_id, session_token and
     * sdk_aes_key (hex), with the IV the app is built with (ApiKeys.keyOne, hex). Written under
     * {@link #userDir}, so it works from any class loader of the JVM; earlier uploads of the user
     * are dropped.
     */
    public static void registerUser(String userId, String sessionToken, String aesKeyHex, String ivHex) throws IOException {
        EkycSession.register(userId, sessionToken, aesKeyHex, ivHex);
    }

    /** Where the user's session, photos (front/back/thickness/front-card/selfie.jpg), results and log.txt are written. */
    public static File userDir(String userId) {
        return EkycSession.dirOf(userId);
    }

    private interface Work {
        JsonObject run(EkycSession session, JsonObject body) throws Refused, IOException;
    }

    /** A request the service turns down with a result code. */
    private static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Refused(String code, String why) {
            super(why);
            this.code = code;
        }
    }

    private static HttpHandler endpoint(Work work) {
        return exchange -> {
            if (!authorized(exchange)) {
                return;
            }
            JsonObject reply;
            try {
                JsonObject body = body(exchange);
                EkycSession session = EkycSession.find(str(body, "app_user_id"), str(body, "session_token"));
                if (session == null) {
                    throw new Refused(NO_SESSION, "no session for this app_user_id and session_token");
                }
                synchronized (session) {
                    reply = work.run(session, body);
                }
            } catch (Refused r) {
                reply = refusal(r);
            }
            reply(exchange, reply);
        };
    }

    /** The licence check: refused, whatever is sent. */
    private static void login(HttpExchange exchange) throws IOException {
        StubServer.text(exchange);
        reply(exchange, refusal(new Refused(LICENCE_REFUSED, "licence refused")));
    }

    /** Keeps an error report: under the user's session, or with the reports sent before any session. */
    private static void log(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        JsonObject reply = result(OK);
        try {
            JsonObject body = body(exchange);
            String token = str(body, "session_token");
            if (token == null || token.isEmpty()) {
                synchronized (PRESESSION_LOG) {
                    PRESESSION_LOG.add(body.toString());
                    EkycSession.appendLine(new File(EkycSession.root(), "_presession"), body.toString());
                }
            } else {
                EkycSession session = EkycSession.find(str(body, "app_user_id"), token);
                if (session == null) {
                    throw new Refused(NO_SESSION, "no session for this app_user_id and session_token");
                }
                synchronized (session) {
                    session.log.add(body.toString());
                    EkycSession.appendLine(session.dir, body.toString());
                }
            }
        } catch (Refused r) {
            reply = refusal(r);
        }
        reply(exchange, reply);
    }

    /** Which check the app is about to run: 1-1 live check, 2-1 front/back, 2-4 thickness. */
    private static JsonObject functions(EkycSession s, JsonObject b) throws Refused {
        String func = str(b, "func_id");
        if (!Set.of("1-1", "2-1", "2-4").contains(func)) {
            throw new Refused(BAD_REQUEST, "func_id");
        }
        if (genuineOptions(b) != null && !"2-1".equals(func)) {
            throw new Refused(BAD_REQUEST, "genuine options go with the front shot (2-1)");
        }
        s.functions.add(func);
        return result(OK);
    }

    /**
     * Places the card guide for the display: the card (ID-1) lies along the view's width with 5%
     * left free at each side and at most 80% of the height, turned with the display when that is
     * sideways while the view stays upright; it sits centred, a little above the middle for the
     * front and back. The thickness shot is taken tilted back by 45 degrees, its far edge 5% shorter.
     */
    private static JsonObject guideFrame(EkycSession s, JsonObject b) throws Refused {
        int direction = integer(b, "id_photo_direction", 0, 2);
        int width = integer(b, "disp_width", 1, 99999);
        int height = integer(b, "disp_height", 1, 99999);
        int orientation = integer(b, "disp_orientation", 0, 2);
        if (!s.functions.contains(direction == 2 ? "2-4" : "2-1")) {
            throw new Refused(OUT_OF_ORDER, "query/functions has not been asked for this shot");
        }
        int angle = width < height && orientation == 1 ? 90 : width < height && orientation == 2 ? 270 : 0;
        double aspect = CARD_W / CARD_H;
        double shortSide = angle == 0 ? Math.min(0.9 * width / aspect, 0.8 * height)
                : Math.min(0.9 * width, 0.8 * height / aspect);
        double ratio = Math.min(1.0, shortSide * aspect / Math.min(width, height));

        JsonObject r = result(OK);
        r.addProperty("photo_info_seq", String.valueOf(++s.lastSeq));
        r.addProperty("frame_size_ratio", String.format(Locale.ROOT, "%.2f", Math.floor(ratio * 100) / 100));
        r.addProperty("frame_y_offset", direction == 2 ? "0.50" : "0.40");
        r.addProperty("frame_x_offset", "0.50");
        r.addProperty("frame_orientation", String.valueOf(angle));
        if (direction == 2) {
            r.addProperty("frame_angle", "45");
            r.addProperty("frame_variable_range", "0.05");
        }
        JsonObject issued = r.deepCopy();
        issued.addProperty("id_photo_direction", direction);
        s.frames.put(s.lastSeq, issued);
        return r;
    }

    /** One side of the card: checked against the guide frame it was shot in, decrypted and kept. */
    private static JsonObject uploadId(EkycSession s, JsonObject b) throws Refused, IOException {
        if (s.transactionId != null) {
            throw new Refused(COMMITTED, "the session has been committed");
        }
        int direction = integer(b, "id_photo_direction", 0, 2);
        String idType = String.valueOf(integer(b, "id_type", 0, 2));
        if (!"0".equals(str(b, "image_format"))) {
            throw new Refused(BAD_REQUEST, "image_format");
        }
        for (JsonObject other : s.idFields.values()) {
            if (!idType.equals(str(other, "id_type")) && s.idFields.get(direction) != other) {
                throw new Refused(BAD_REQUEST, "id_type differs from the other sides");
            }
        }
        JsonObject frame;
        try {
            frame = s.frames.get(Long.parseLong(String.valueOf(str(b, "photo_info_seq"))));
        } catch (NumberFormatException e) {
            throw new Refused(BAD_REQUEST, "photo_info_seq");
        }
        if (frame == null || frame.get("id_photo_direction").getAsInt() != direction) {
            throw new Refused(OUT_OF_ORDER, "photo_info_seq was not issued for this side");
        }
        List<String> keys = new ArrayList<>(List.of("frame_size_ratio", "frame_y_offset", "frame_x_offset", "frame_orientation"));
        if (direction == 2) {
            keys.addAll(List.of("frame_angle", "frame_variable_range"));
        }
        for (String key : keys) {
            if (!sameNumber(str(frame, key), str(b, key))) {
                throw new Refused(OUT_OF_ORDER, key + " differs from the guide frame");
            }
        }
        byte[] image = picture(s, b, "image_data");
        byte[] card = null;
        if (direction != 2) {
            for (String key : List.of("trim_width", "trim_height", "trim_x", "trim_y", "left_top_x", "left_top_y",
                    "right_top_x", "right_top_y", "right_bottom_x", "right_bottom_y", "left_bottom_x", "left_bottom_y")) {
                integer(b, key, 0, 99999);
            }
        }
        if (direction == 0) {
            card = picture(s, b, "ocr_image_data");
            for (String key : List.of("ocr_trim_width", "ocr_trim_height", "ocr_trim_x", "ocr_trim_y")) {
                integer(b, key, 0, 99999);
            }
        }
        JsonObject options = genuineOptions(b);
        boolean genuine = options != null && options.entrySet().stream().anyMatch(e -> "1".equals(e.getValue().getAsString()));
        if (genuine && direction != 0) {
            throw new Refused(BAD_REQUEST, "genuine options go with the front shot");
        }

        JsonObject fields = b.deepCopy();
        fields.remove("image_data");
        fields.remove("ocr_image_data");
        String name = new String[]{"front", "back", "thickness"}[direction];
        s.idFields.put(direction, fields);
        s.idImages.put(direction, image);
        s.write(name + ".jpg", image);
        s.write(name + ".json", fields);
        if (direction == 0) {
            s.cardImage = card;
            s.score = null;
            s.write("front-card.jpg", card);
        }
        JsonObject r = result(OK);
        if (genuine) {
            String token = sha256(s.userId + "|" + s.token + "|" + str(b, "photo_info_seq") + "|" + sha256(image));
            EkycSession.Job job = new EkycSession.Job();
            job.options = options;
            job.fields = fields;
            job.image = image;
            job.card = card;
            s.genuineJobs.put(token, job);
            r.addProperty("genuine_token", token);
        }
        return r;
    }

    private static JsonObject uploadSelfie(EkycSession s, JsonObject b) throws Refused, IOException {
        if (s.transactionId != null) {
            throw new Refused(COMMITTED, "the session has been committed");
        }
        if (!s.functions.contains("1-1")) {
            throw new Refused(OUT_OF_ORDER, "query/functions has not been asked for the live check");
        }
        if (!"0".equals(str(b, "image_format"))) {
            throw new Refused(BAD_REQUEST, "image_format");
        }
        s.selfie = picture(s, b, "face_image_data");
        s.score = null;
        s.write("selfie.jpg", s.selfie);
        return result(OK);
    }

    /**
     * Scores the selfie against the face on the card, 0 to 100: the normalised correlation of
     * grayscale thumbnails of the card's picture area (ocr_trim_* of the front upload, in its card
     * image) and of the middle of the selfie, where the live-check guide circle frames the face
     * (the best of a few window sizes and shifts there).
     */
    private static JsonObject collate(EkycSession s, JsonObject b) throws Refused, IOException {
        if (s.cardImage == null) {
            throw new Refused(NO_FRONT, "no front photo");
        }
        if (s.selfie == null) {
            throw new Refused(NO_SELFIE, "no selfie");
        }
        JsonObject f = s.idFields.get(0);
        BufferedImage face = EkycImages.crop(EkycImages.decode(s.cardImage), integer(f, "ocr_trim_x", 0, 99999),
                integer(f, "ocr_trim_y", 0, 99999), integer(f, "ocr_trim_width", 0, 99999), integer(f, "ocr_trim_height", 0, 99999));
        double[] cardFace = face == null ? null : EkycImages.thumbnail(face, THUMB_W, THUMB_H);
        if (cardFace == null || EkycImages.deviation(cardFace) < FLAT) {
            throw new Refused(FACE_UNUSABLE, "the picture area of the card shows no face");
        }
        double correlation = EkycImages.bestMatch(cardFace, THUMB_W, THUMB_H,
                (double) face.getWidth() / face.getHeight(), EkycImages.decode(s.selfie));
        s.score = (int) Math.round(Math.max(0, correlation) * 100);

        JsonObject r = result(OK);
        r.addProperty("score", String.valueOf(s.score));
        r.addProperty("message_digest", digest(s.userId + "|" + s.token + "|" + s.score));
        JsonObject kept = r.deepCopy();
        kept.addProperty("correlation", correlation);
        s.write("collate.json", kept);
        return r;
    }

    /** Commits what was uploaded: front, back (driving licence), thickness and selfie, after collate. */
    private static JsonObject commit(EkycSession s, JsonObject b) throws Refused, IOException {
        if (s.transactionId == null) {
            JsonObject front = s.idFields.get(0);
            if (front == null) {
                throw new Refused(NO_FRONT, "no front photo");
            }
            if ("0".equals(str(front, "id_type")) && !s.idImages.containsKey(1)) {
                throw new Refused(NO_BACK, "no back photo of the driving licence");
            }
            if (!s.idImages.containsKey(2)) {
                throw new Refused(NO_THICKNESS, "no thickness photo");
            }
            if (s.selfie == null) {
                throw new Refused(NO_SELFIE, "no selfie");
            }
            if (s.score == null) {
                throw new Refused(NOT_COLLATED, "the photos have not been collated");
            }
            JsonObject parts = new JsonObject();
            String[] names = {"front", "back", "thickness"};
            for (int d = 0; d < 3; d++) {
                if (s.idImages.containsKey(d)) {
                    parts.addProperty(names[d], sha256(s.idImages.get(d)));
                }
            }
            parts.addProperty("front-card", sha256(s.cardImage));
            parts.addProperty("selfie", sha256(s.selfie));
            s.transactionId = sha256(s.userId + "|" + s.token + "|" + parts + "|" + s.score);
            JsonObject record = new JsonObject();
            record.addProperty("transaction_id", s.transactionId);
            record.addProperty("app_user_id", s.userId);
            record.addProperty("id_type", str(front, "id_type"));
            record.addProperty("score", s.score);
            record.add("sha256", parts);
            record.addProperty("committed_at", System.currentTimeMillis());
            s.write("commit.json", record);
        }
        JsonObject r = result(OK);
        r.addProperty("transaction_id", s.transactionId);
        r.addProperty("message_digest", digest(s.userId + "|" + s.transactionId));
        return r;
    }

    /** Pending ("912") until the session is committed; then the checks asked for with the front photo. */
    private static JsonObject genuineResult(EkycSession s, JsonObject b) throws Refused, IOException {
        EkycSession.Job job = s.genuineJobs.get(str(b, "genuine_token"));
        if (job == null) {
            throw new Refused(UNKNOWN_GENUINE_TOKEN, "genuine_token");
        }
        if (s.transactionId == null) {
            return result(PENDING);
        }
        if (job.result == null) {
            job.result = genuine(s, job);
            s.write("genuine-" + str(b, "genuine_token") + ".json", job.result);
        }
        return job.result;
    }

    /**
     * Status "3" is done, "4" could not be done, "5" not carried out: the stand-in reads no text,
     * so OCR and the contradiction check (which compares read text) are "5". The genuine logics:
     * 1 the card outline has the ID-1 aspect (within 10%), 2 a thickness photo with content was
     * taken, 3 the card's picture area shows something.
     */
    private static JsonObject genuine(EkycSession s, EkycSession.Job job) throws IOException {
        JsonObject r = result(OK);
        JsonObject o = job.options;
        JsonObject f = job.fields;
        if ("1".equals(str(o, "ocr"))) {
            r.addProperty("ocr_status", "5");
        }
        if ("1".equals(str(o, "contradict"))) {
            r.addProperty("contradiction_status", "5");
        }
        if ("1".equals(str(o, "genuine"))) {
            double aspect = number(f, "trim_width") / Math.max(1, number(f, "trim_height"));
            boolean outline = Math.abs(aspect / (CARD_W / CARD_H) - 1) <= 0.1;
            BufferedImage thickness = EkycImages.decode(s.idImages.get(2));
            boolean edge = thickness != null && EkycImages.deviation(EkycImages.thumbnail(thickness, THUMB_W, THUMB_H)) >= FLAT;
            BufferedImage face = EkycImages.crop(EkycImages.decode(job.card), (int) number(f, "ocr_trim_x"),
                    (int) number(f, "ocr_trim_y"), (int) number(f, "ocr_trim_width"), (int) number(f, "ocr_trim_height"));
            boolean picture = face != null && EkycImages.deviation(EkycImages.thumbnail(face, THUMB_W, THUMB_H)) >= FLAT;
            JsonObject score = new JsonObject();
            score.addProperty("genuine_logic1", outline ? "1" : "0");
            score.addProperty("genuine_logic2", edge ? "1" : "0");
            score.addProperty("genuine_logic3", picture ? "1" : "0");
            r.addProperty("genuine_status", "3");
            r.add("genuine_score", score);
            r.addProperty("message_digest", digest(s.userId + "|" + s.token + "|" + score));
        }
        boolean masked = "1".equals(str(o, "masked_image"));
        if (masked || "1".equals(str(o, "cutout_image"))) {
            BufferedImage card = EkycImages.crop(EkycImages.decode(job.image), (int) number(f, "trim_x"),
                    (int) number(f, "trim_y"), (int) number(f, "trim_width"), (int) number(f, "trim_height"));
            String status = "4";
            if (card != null) {
                if (masked && "0".equals(str(f, "id_type"))) {
                    double mm = card.getWidth() / CARD_W;
                    card = EkycImages.mask(card, (int) (LICENCE_MASK[0] * mm), (int) (LICENCE_MASK[1] * mm),
                            (int) Math.ceil(LICENCE_MASK[2] * mm), (int) Math.ceil(LICENCE_MASK[3] * mm));
                }
                try {
                    r.addProperty("genuine_cropped_image", s.encrypt(EkycImages.jpeg(card)));
                    status = "3";
                } catch (GeneralSecurityException e) {
                    status = "4";
                }
            }
            r.addProperty(masked ? "mask_card_status" : "plain_card_status", status);
        }
        return r;
    }

    // ---- request and reply plumbing

    private static boolean authorized(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return false;
        }
        if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ekyc\"");
            StubServer.send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
            return false;
        }
        return true;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException, Refused {
        try {
            JsonElement e = JsonParser.parseString(StubServer.text(exchange));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // not JSON: refused below
        }
        throw new Refused(BAD_REQUEST, "the body is no JSON object");
    }

    private static void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        StubServer.send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject result(String code) {
        JsonObject r = new JsonObject();
        r.addProperty("result_code", code);
        return r;
    }

    private static JsonObject refusal(Refused r) {
        JsonObject reply = result(r.code);
        reply.addProperty("result_message", r.getMessage());
        return reply;
    }

    /** A string member (numbers as their text); null when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int integer(JsonObject o, String key, int min, int max) throws Refused {
        try {
            int v = Integer.parseInt(String.valueOf(str(o, key)));
            if (v >= min && v <= max) {
                return v;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refused(BAD_REQUEST, key);
    }

    private static double number(JsonObject o, String key) {
        try {
            return Double.parseDouble(String.valueOf(str(o, key)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean sameNumber(String a, String b) {
        try {
            return new BigDecimal(a).subtract(new BigDecimal(b)).abs().compareTo(new BigDecimal("0.000001")) <= 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** extensions.genuine_api, its five flags each "0" or "1" and no more than one picture asked for; null when absent. */
    private static JsonObject genuineOptions(JsonObject b) throws Refused {
        JsonElement ext = b.get("extensions");
        if (ext == null || ext.isJsonNull()) {
            return null;
        }
        JsonElement api = ext.isJsonObject() ? ext.getAsJsonObject().get("genuine_api") : null;
        if (api == null || !api.isJsonObject()) {
            throw new Refused(BAD_REQUEST, "extensions.genuine_api");
        }
        JsonObject options = api.getAsJsonObject();
        for (String key : List.of("ocr", "genuine", "cutout_image", "masked_image", "contradict")) {
            if (!"0".equals(str(options, key)) && !"1".equals(str(options, key))) {
                throw new Refused(BAD_REQUEST, "extensions.genuine_api." + key);
            }
        }
        if ("1".equals(str(options, "cutout_image")) && "1".equals(str(options, "masked_image"))) {
            throw new Refused(BAD_REQUEST, "cutout_image and masked_image both asked for");
        }
        return options;
    }

    /** An uploaded picture: base64 of AES/CBC/PKCS5Padding with the session's key and IV, then a JPEG. */
    private static byte[] picture(EkycSession s, JsonObject b, String key) throws Refused {
        String data = str(b, key);
        if (data == null || data.isEmpty()) {
            throw new Refused(BAD_REQUEST, key);
        }
        byte[] bytes;
        try {
            bytes = s.decrypt(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Refused(BAD_IMAGE, key + " does not decrypt with the session's key");
        }
        if (EkycImages.decode(bytes) == null) {
            throw new Refused(BAD_IMAGE, key + " is no picture");
        }
        return bytes;
    }

    private static String sha256(String text) {
        return sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The service's signature of a result (SHA256withRSA, 2048-bit key made once per server, base64:
     * 344 characters). The public key is written to ekyc/digest-public-key.der.
     */
    private static synchronized String digest(String content) throws IOException {
        try {
            if (signer == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signer = generator.generateKeyPair();
                EkycSession.root().mkdirs();
                Files.write(new File(EkycSession.root(), "digest-public-key.der").toPath(), signer.getPublic().getEncoded());
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signer.getPrivate());
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
