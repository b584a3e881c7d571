package stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One eKYC session of the stand-in: what login would have issued to a user (session token, AES key
 * and the IV the app is built with), registered as a file so that every class loader of the JVM sees
 * it, and what the user has sent since (kept here and mirrored under the user's directory).
 */
final class EkycSession {

    private static final Map<String, EkycSession> SESSIONS = new HashMap<>();

    final String userId;
    final String token;
    final File dir;
    private final String nonce;
    private final byte[] key;
    private final byte[] iv;

    final Set<String> functions = new HashSet<>();
    long lastSeq;
    /** Guide frames issued, by photo_info_seq: the direction and the values sent. */
    final Map<Long, JsonObject> frames = new HashMap<>();
    /** Uploaded ID photos by direction (0 front, 1 back, 2 thickness): the request without its image data. */
    final Map<Integer, JsonObject> idFields = new HashMap<>();
    final Map<Integer, byte[]> idImages = new HashMap<>();
    byte[] cardImage;
    byte[] selfie;
    Integer score;
    String transactionId;
    /** Genuine checks asked for with a front photo, by the genuine_token issued for them. */
    final Map<String, Job> genuineJobs = new HashMap<>();
    final List<String> log = new ArrayList<>();

    /** A genuine check: the options, the front photo it is about, and the result once worked out. */
    static final class Job {
        JsonObject options;
        JsonObject fields;
        byte[] image;
        byte[] card;
        JsonObject result;
    }

    private EkycSession(String userId, Properties p, File dir) {
        this.userId = userId;
        this.token = p.getProperty("session_token");
        this.nonce = p.getProperty("nonce");
        this.key = hex(p.getProperty("aes_key"));
        this.iv = hex(p.getProperty("iv"));
        this.dir = dir;
    }

    static File root() {
        return new File(System.getProperty("stub.server.work", "target/stub-server"), "ekyc");
    }

    static File dirOf(String userId) {
        return new File(root(), userId.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    /** Writes the session a login would have opened; earlier uploads of the user are dropped. */
    static void register(String userId, String sessionToken, String aesKeyHex, String ivHex) throws IOException {
        byte[] k = hex(aesKeyHex);
        if (userId == null || userId.isEmpty() || sessionToken == null || sessionToken.isEmpty()
                || !(k.length == 16 || k.length == 24 || k.length == 32) || hex(ivHex).length != 16) {
            throw new IllegalArgumentException("user id, session token, AES key (32/48/64 hex) and IV (32 hex) are needed");
        }
        File dir = dirOf(userId);
        File[] old = dir.listFiles();
        for (File f : old == null ? new File[0] : old) {
            Files.delete(f.toPath());
        }
        dir.mkdirs();
        Properties p = new Properties();
        p.setProperty("app_user_id", userId);
        p.setProperty("session_token", sessionToken);
        p.setProperty("aes_key", aesKeyHex);
        p.setProperty("iv", ivHex);
        p.setProperty("nonce", Long.toHexString(System.nanoTime()) + Long.toHexString(Double.doubleToLongBits(Math.random())));
        try (OutputStream out = new FileOutputStream(new File(dir, "session.properties"))) {
            p.store(out, "eKYC stand-in session");
        }
    }

    /** The session of a registered user whose token matches, or null. A new registration starts afresh. */
    static synchronized EkycSession find(String userId, String token) throws IOException {
        if (userId == null || userId.isEmpty() || token == null) {
            return null;
        }
        File dir = dirOf(userId);
        File file = new File(dir, "session.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        if (!userId.equals(p.getProperty("app_user_id")) || !token.equals(p.getProperty("session_token"))) {
            return null;
        }
        EkycSession session = SESSIONS.get(userId);
        if (session == null || !session.nonce.equals(p.getProperty("nonce"))) {
            session = new EkycSession(userId, p, dir);
            SESSIONS.put(userId, session);
        }
        return session;
    }

    /** AES/CBC/PKCS5Padding with the user's key and the IV, from base64 as the app sends it. */
    byte[] decrypt(String base64) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(Base64.getMimeDecoder().decode(base64));
    }

    String encrypt(byte[] data) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(c.doFinal(data));
    }

    void write(String name, byte[] data) throws IOException {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), data);
    }

    void write(String name, JsonObject json) throws IOException {
        write(name, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void appendLine(File dir, String line) throws IOException {
        dir.mkdirs();
        Files.write(new File(dir, "log.txt").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static byte[] hex(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
