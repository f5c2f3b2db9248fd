/*
 * Stands in for the app's own server, which cannot be had: the darwin_*.do API that Retrofit's
 * ApiService and TouchTeamLab call, the web pages under url_head (a plain page each), the splash
 * image, the upload target (STS credentials and PUT of the object), and the Quarorix open API's NOS
 * upload token, pictures, user, follows and sign-in code exchange (/v1/ and /oauth2/access_token, the
 * app's quarorix_api setting). Beside it, on a free loopback port, the same answers over HTTPS stand
 * in for Aliyun OSS: the end point it hands out is localhost:<that port> (the OSS SDK refuses an IP),
 * its certificate is localhost.p12. Its state lives in memory, seeded from seed.json.
 * Run: java darwinserver.DarwinServer <port> [seed.json].
 */
package darwinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DarwinServer {
    public static final String DEFAULT_SEED = "stubs/darwinserver/seed.json";
    /** The self-signed certificate for localhost (password "darwin"), which the test JVM trusts (pom). */
    private static final String KEYSTORE = "stubs/darwinserver/localhost.p12";

    private final HttpServer http;
    private final HttpsServer https;
    private final String baseUrl;
    private final Api api;
    /** Served files by path: the seeded images and every PUT upload. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** How many times each endpoint was called. */
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        DarwinServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("darwin server stand-in: " + server.getBaseUrl() + ", OSS: https://localhost:" + server.https.getAddress().getPort() + "/");
    }

    /** Port 0 takes a free port. */
    public static DarwinServer start(int port, String seedFile) throws IOException {
        return new DarwinServer(port, seedFile);
    }

    private DarwinServer(int port, String seedFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String seedText = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        JsonObject seed = new JsonParser().parse(seedText.replace("${base}", baseUrl)).getAsJsonObject();
        int shade = 0;
        for (JsonElement file : seed.getAsJsonArray("files")) {
            files.put("/" + file.getAsString(), image(new Color(Color.HSBtoRGB(shade++ / 13f, 0.5f, 0.8f))));
        }
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        api = new Api(seed, baseUrl, "localhost:" + https.getAddress().getPort());
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        };
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
    }

    private static SSLContext tls() throws IOException {
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "darwin".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "darwin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The value for url_head and for ApiManager.init. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** How many times the endpoint (e.g. "darwin_chat_message_difference") was called. */
    public int calls(String endpoint) {
        Integer n = calls.get(endpoint);
        return n == null ? 0 : n;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** A copy of one table of the server's state (e.g. "shares", "reports", "news"), for tests. */
    public List<JsonObject> records(String table) {
        synchronized (api) {
            return api.all(table);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.endsWith(".do") || path.startsWith("/v1/") || path.equals("/oauth2/access_token")) {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            JsonObject answer;
            calls.merge(path.substring(1, path.length() - 3), 1, Integer::sum);
            synchronized (api) {
                answer = path.endsWith(".do") ? api.call(path.substring(1, path.length() - 3), params) : api.quarorix(path.substring(path.startsWith("/v1/") ? 4 : 1), params);
            }
            reply(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(method)) {
            files.put(path, body);
            reply(exchange, 200, "text/plain", new byte[0]);
        } else if (files.containsKey(path)) {
            reply(exchange, 200, "image/jpeg", files.get(path));
        } else if ("/sts".equals(path)) {
            String sts = "{\"StatusCode\":200,\"AccessKeyId\":\"STS.standin\",\"AccessKeySecret\":\"standin\","
                    + "\"SecurityToken\":\"standin\",\"Expiration\":\"2099-01-01T00:00:00Z\"}";
            reply(exchange, 200, "application/json", sts.getBytes(StandardCharsets.UTF_8));
        } else if ("/".equals(path) || path.endsWith(".html")) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head>"
                    + "<body><p>" + path + "</p></body></html>";
            reply(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] image(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
