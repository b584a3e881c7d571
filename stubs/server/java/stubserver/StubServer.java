package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers that the app calls (the bank's hosts, the eKYC service, the
 * OCR service, the branch search): they can't be had here. One HTTPS server on this machine
 * answers for all of them; stubs/server/hosts points their names at it and gives the address it
 * listens on (the JVM reads it through
 * -Djdk.net.hosts.file) and a certificate made at first start, which the JVM is told to trust,
 * covers them. Files under stubs/server/data/HOST/PATH are served as they are (a file that a run
 * puts under target/stub-server/data/HOST/PATH comes first); the endpoints that work on the
 * request are registered as handlers by path. The same handlers also answer plain http on port
 * 80 (-Dstub.server.http.port), for the URLs that the app writes with http://.
 */
public final class StubServer {

    private static final String PASSWORD = "stubserver";
    private static HttpsServer server;
    private static final Map<String, HttpHandler> HANDLERS = new LinkedHashMap<>();

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server listening on port " + port());
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM and makes this JVM trust its certificate. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        File home = home();
        File keystore = new File(work(), "keystore.p12");
        if (!keystore.isFile()) {
            makeCertificate(home, keystore);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", new File(keystore.getParentFile(), "truststore.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(hosts().get(0)[0]), port()), 0);
        } catch (java.net.BindException e) {
            return; // already serving, started by another class loader of this JVM (Robolectric's sandboxes)
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StubServer::dispatch);
        HttpServer plain = HttpServer.create(new InetSocketAddress(server.getAddress().getAddress(),
                Integer.getInteger("stub.server.http.port", 80)), 0);
        plain.setExecutor(server.getExecutor());
        plain.createContext("/", StubServer::dispatch);
        plain.start();
        BankServer.register();
        EkycService.register();
        OcrService.register();
        server.start();
    }

    static int port() {
        return Integer.getInteger("stub.server.port", 443);
    }

    /** stubs/server: found from the working directory (the project's root) or a system property. */
    static File home() {
        return new File(System.getProperty("stub.server.home", "stubs/server"));
    }

    /**
     * The lines of the hosts file that the JVM resolves names with (-Djdk.net.hosts.file, by
     * default stubs/server/hosts): the server listens on their address and its certificate names
     * their hosts.
     */
    static java.util.List<String[]> hosts() throws IOException {
        java.util.List<String[]> lines = new java.util.ArrayList<>();
        String file = System.getProperty("jdk.net.hosts.file", new File(home(), "hosts").getPath());
        for (String line : Files.readAllLines(new File(file).toPath())) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                lines.add(line.trim().split("\\s+"));
            }
        }
        return lines;
    }

    /** Registers an endpoint that does its work on the request: "/path", or "host/path" where hosts share a path. */
    public static void handle(String path, HttpHandler handler) {
        HANDLERS.put(path, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            HttpHandler handler = HANDLERS.getOrDefault(host + path, HANDLERS.get(path));
            if (handler != null) {
                handler.handle(exchange);
                return;
            }
            File file = dataFile(host, path);
            if (file != null) {
                send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", ("no " + host + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The work folder's data/HOST/PATH (files a run puts in place) before stubs/server/data/HOST/PATH. */
    static File dataFile(String host, String path) throws IOException {
        for (File data : new File[] {new File(work(), "data"), new File(home(), "data")}) {
            File file = new File(new File(data, host), path);
            if (file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
                return file;
            }
        }
        return null;
    }

    /** target/stub-server: the certificate, files a run puts in place, and what the endpoints keep. */
    public static File work() {
        return new File(System.getProperty("stub.server.work", "target/stub-server"));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static String text(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String type(String name) {
        if (name.endsWith(".xml")) return "text/xml; charset=UTF-8";
        if (name.endsWith(".html")) return "text/html; charset=UTF-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".json")) return "application/json; charset=UTF-8";
        return "text/plain; charset=UTF-8";
    }

    /** A key pair for every host in stubs/server/hosts, and a trust store holding its certificate. */
    private static void makeCertificate(File home, File keystore) throws Exception {
        keystore.getParentFile().mkdirs();
        StringBuilder san = new StringBuilder();
        for (String[] parts : hosts()) {
            for (int i = 1; i < parts.length; i++) {
                san.append(san.length() == 0 ? "" : ",").append("dns:").append(parts[i]);
            }
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        File cert = new File(keystore.getParentFile(), "server.cer");
        File trust = new File(keystore.getParentFile(), "truststore.p12");
        run(keytool, "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in server", "-ext", "SAN=" + san);
        run(keytool, "-exportcert", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-alias", "server",
                "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-keystore", trust.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-alias", "server", "-file", cert.getPath());
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
    }
}
