/*
 * Stand-in for the app's own server, which cannot be had: the HTTP back end behind
 * http://www.app-server.example:88/ and the five other image host names (listed in stubs/hosts), plus
 * the SMS gateway, whose messages are written to stdout and kept for AppServer.lastSmsCode.
 * This file is the HTTP side (request parsing, replies, static files, start); Api holds the data
 * and the endpoints.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server replacement: one HTTP server on 127.0.0.1 port 88 for every host name in stubs/hosts.
 * Requests are POST forms, query strings, JSON bodies or multipart uploads; replies are JSON, or
 * bytes for images, audio, text files and the update file.
 */
public class AppServer {
    /** Set once a copy of this class, under any class loader of this JVM, has bound the port. */
    private static final String RUNNING = "server.running";
    private static final String SMS = "server.sms.";
    private static final String BUG = "server.lastBugReport";
    private static final int PORT = 88;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static AppServer instance;

    private final HttpServer http;
    private final Api api;
    private final Path staticDir;

    private AppServer(HttpServer http, Api api, Path staticDir) {
        this.http = http;
        this.api = api;
        this.staticDir = staticDir;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM and returns it. When the port is already bound (by a copy of
     * this class under another class loader, or by another process), it returns an instance that
     * serves nothing, and the running server answers.
     */
    public static synchronized AppServer start() {
        if (instance != null) {
            return instance;
        }
        if (System.getProperty(RUNNING) != null) {
            instance = new AppServer(null, null, null);
            return instance;
        }
        Path root = Paths.get(System.getProperty("server.root", "stubs/server")).toAbsolutePath();
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), PORT), 0);
            AppServer server = new AppServer(http, new Api(root.resolve("seed.json")), root.resolve("static"));
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts it, so the
            // server never keeps a test JVM alive; main() blocks on its own.
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(RUNNING, "true");
            System.out.println("[server] listening on 127.0.0.1:" + PORT + ", root " + root);
            instance = server;
        } catch (BindException e) {
            System.out.println("[server] port " + PORT + " is in use; the server already running there answers");
            instance = new AppServer(null, null, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        return instance;
    }

    /**
     * The last SMS code sent to this phone number (registration, password reset or WeChat
     * binding), or null. Kept in a system property so that every class loader of the JVM sees it.
     */
    public static String lastSmsCode(String phone) {
        return System.getProperty(SMS + phone);
    }

    /** The content of the last bug report received, or null. */
    public static String lastBugReport() {
        return System.getProperty(BUG);
    }

    /** Writes the SMS to the log, as the SMS gateway would deliver it to the phone. */
    static void sendSms(String phone, String code) {
        System.setProperty(SMS + phone, code);
        System.out.println("[server] SMS to " + phone + ": your code is " + code);
    }

    static void recordBugReport(String content) {
        System.setProperty(BUG, String.valueOf(content));
    }

    /** One parsed request: its path without the leading '/', its parameters and any uploaded file. */
    static class Request {
        String path;
        final Map<String, String> params = new HashMap<>();
        byte[] file;
    }

    /** A reply that is not JSON: a status, a content type and the bytes. */
    static class Bytes {
        final int status;
        final String type;
        final byte[] body;

        Bytes(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().toString();
            System.out.println("[server] " + ex.getRequestMethod() + " " + uri);
            Request req = parse(ex, uri);
            Object reply = api.handle(req);
            if (reply == null) {
                reply = staticFile(req.path);
            }
            if (reply instanceof Bytes) {
                send(ex, (Bytes) reply);
            } else {
                byte[] json = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                send(ex, new Bytes(200, "application/json;charset=UTF-8", json));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, new Bytes(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private Request parse(HttpExchange ex, String uri) throws IOException {
        Request req = new Request();
        int q = uri.indexOf('?');
        // "//a/b" would be read as an authority by java.net.URI, so the raw string is used.
        String path = URLDecoder.decode(q < 0 ? uri : uri.substring(0, q), StandardCharsets.UTF_8);
        req.path = path.replaceAll("/+", "/").replaceFirst("^/", "");
        if (q >= 0) {
            parseForm(uri.substring(q + 1), req.params);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), req);
        } else if (type.startsWith("application/json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(
                    new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    req.params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    /** Plain form fields go to the parameters; the part that carries a file name is the upload. */
    private static void parseMultipart(byte[] body, String contentType, Request req) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return;
        }
        String delim = "--" + b.group(1);
        // ISO-8859-1 maps every byte to one char, so string indexes are byte offsets.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            int headEnd = s.indexOf("\r\n\r\n", start);
            int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd);
            if (s.startsWith("--", start) || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                req.file = content;
            } else if (name.find()) {
                req.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    /** A file under static/, or an uploaded portrait; 404 otherwise. */
    private Bytes staticFile(String path) throws IOException {
        byte[] uploaded = api.upload(path);
        if (uploaded != null) {
            return new Bytes(200, contentType(path), uploaded);
        }
        Path file = staticDir.resolve(path);
        if (!path.isEmpty() && Files.isRegularFile(file)) {
            return new Bytes(200, contentType(path), Files.readAllBytes(file));
        }
        return new Bytes(404, "text/plain", ("not found: /" + path).getBytes(StandardCharsets.UTF_8));
    }

    static Bytes file(Path file) {
        try {
            return new Bytes(200, contentType(file.toString()), Files.readAllBytes(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".txt")) return "text/plain;charset=UTF-8";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** Sends the bytes, honouring a single "Range: bytes=a-b" (media players ask for one). */
    private static void send(HttpExchange ex, Bytes reply) throws IOException {
        byte[] body = reply.body;
        int status = reply.status;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (status == 200 && m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int from;
            int to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, body.length - Integer.parseInt(m.group(2)));
                to = body.length - 1;
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(m.group(2)));
            }
            if (from < body.length && from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                body = Arrays.copyOfRange(body, from, to + 1);
                status = 206;
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A CommonRequest-shaped reply: {"success":..,"data":..}. */
    static JsonObject common(boolean success, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("data", data);
        return o;
    }
}
