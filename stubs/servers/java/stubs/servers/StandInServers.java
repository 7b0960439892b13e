package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers for the hosts the code names, on 127.0.0.1 ports 80 and 443. The hosts file
 * (-Djdk.net.hosts.file=stubs/servers/hosts) maps those names here, and the trust store
 * (-Djavax.net.ssl.trustStore, made by the build with keytool) holds the stand-in's own
 * self-signed certificate, which also serves as the HTTPS key. Each request goes to the handler of
 * its Host header. The servers read their data files from stubs/servers/data, so they run from
 * the project root.
 */
public final class StandInServers {
    private static final String DATA = "stubs/servers/data";
    private static final Map<String, HttpHandler> HOSTS = new HashMap<String, HttpHandler>();

    static {
        HOSTS.put("sdk.gamedeals.example", new PromotionBackend());
        HOSTS.put("api2.playhaven.com", new PlayHavenServer());
        HOSTS.put("scores.example", new ScoreServer());
        HOSTS.put("gamefiles.example", new GameFilesServer());
        HOSTS.put("www.geoplugin.net", new CountryServer());
        HOSTS.put("graph.facebook.com", new PictureServer());
    }

    private StandInServers() {
    }

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        // A system property, not a static field: each Robolectric sandbox loads this class anew, and
        // the ports can be bound only once in the whole JVM.
        if (System.getProperty("stubs.servers.started") != null) return;
        HttpHandler dispatcher = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                HttpHandler handler = host == null ? null : HOSTS.get(host.replaceFirst(":\\d+$", ""));
                try {
                    if (handler == null) send(exchange, 404, "text/plain", "no such host: " + host);
                    else handler.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", dispatcher);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", dispatcher);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.setProperty("stubs.servers.started", "true");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** A file in the stand-ins' data folder. */
    static Path data(String name) {
        return Paths.get(DATA, name);
    }

    /** The parameters of a raw query string, decoded. */
    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** Answers with the whole body at once. */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }
}
