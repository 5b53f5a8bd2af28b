package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;

// Stand-in for the watch platform server (it commands the watches and can't be had): a small HTTP server on
// 127.0.0.1 that answers the app's requests from a seed file and what the app sent (see PlatformState).
public class PlatformServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static HttpServer http;
    private static PlatformState state;

    // args[0]: the seed file (default stubs/seed.json); port from -Dplatform.port (default 18080).
    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("platform.port", 18080), args.length > 0 ? args[0] : null);
        System.out.println("platform stand-in listening on " + state.base);
    }

    public static synchronized void start(int port, String seedPath) throws IOException {
        stop();
        File seed = new File(seedPath == null ? "stubs/seed.json" : seedPath);
        Reader in = new InputStreamReader(new java.io.FileInputStream(seed), UTF8);
        JsonObject json;
        try {
            json = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = new PlatformState(json, seed.getAbsoluteFile().getParentFile(),
                "http://127.0.0.1:" + http.getAddress().getPort());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex.getRequestBody());
        boolean post = "POST".equals(ex.getRequestMethod());
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (state) {
            if (path.startsWith("/files/")) {
                out = state.file(path.substring(7));
                type = "application/octet-stream";
                if (out == null) {
                    out = new byte[0];
                    status = 404;
                }
            } else if (path.equals("/push")) {
                out = bytes(post ? state.queuePush(parse(body)) : state.takePushes(param(query, "account")));
            } else if (path.equals("/upload") && post) {
                out = bytes(state.upload(param(query, "sn"), ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (post) {
                JsonObject req = parse(body);
                out = bytes(req == null ? PlatformState.reply(-1000) : state.handle(req));
            } else {
                out = new byte[0];
                status = 404;
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private static JsonObject parse(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, UTF8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] bytes(JsonObject json) {
        return json.toString().getBytes(UTF8);
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
