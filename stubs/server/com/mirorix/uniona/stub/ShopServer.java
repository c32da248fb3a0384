/*
 * Stand-in for the shop server, which can't be had here. It answers every host the app names, by
 * path, from its state in memory (loaded from stubs/server/seed.json at start). The app reaches it
 * through the JVM's proxy settings only: plain http as absolute request URIs, https through
 * CONNECT and TLS with a certificate made at start for those hosts. The endpoints live in the
 * *Api classes beside this one, one class a part of the app.
 */
package com.mirorix.uniona.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ShopServer {
    /** The hosts the app names; the TLS certificate covers each of them. */
    static final String[] HOSTS = {"shop.mall.example", "shop.example", "store.example", "api.example", "mall.example",
            "shop.storeapp.example", "shop.storefront.example", "shop.qrcode.example", "v.example", "v.shop.example",
            "www.qrcode.example"};
    static final String SEED = System.getProperty("standin.seed", "stubs/server/seed.json");

    public interface Handler {
        Resp handle(Req req) throws Exception;
    }

    /** A request, with its query and form parameters, uploaded files and the user its session names. */
    public static class Req {
        public String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public Matcher match;
        public JsonObject user;

        public String param(String name) {
            return params.get(name);
        }

        public String group(int i) {
            return match.group(i);
        }
    }

    public static class Resp {
        public int status = 200;
        public String type;
        public byte[] body;

        public static Resp of(int status, String type, byte[] body) {
            Resp r = new Resp();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }

        public static Resp json(Object o) {
            String s = o instanceof JsonElement ? o.toString() : new Gson().toJson(o);
            return of(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Resp text(String s) {
            return of(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Resp html(String title, String body) {
            return of(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class Route {
        Pattern pattern;
        boolean needsUser;
        Handler handler;
    }

    private static ShopServer running;

    public final State state;
    private final List<Route> routes = new ArrayList<>();
    private ServerSocket socket;
    private SSLContext ssl;

    public ShopServer(State state) {
        this.state = state;
    }

    /**
     * The one server of this JVM, started on the first call, with the proxy and trust settings
     * pointed at it. {@link #reset()} brings its state back to the seed.
     */
    public static synchronized ShopServer get() throws Exception {
        if (running == null) {
            ShopServer s = new ShopServer(State.load(new File(SEED)));
            s.start();
            running = s;
        }
        // again each time: each Robolectric sandbox (e.g. another ConscryptMode) has its own server
        running.useAsProxy();
        return running;
    }

    public synchronized void reset() throws IOException {
        state.reload(new File(SEED));
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** A path (regular expression, matched whole) that any session-less client may call. */
    public void open(String path, Handler h) {
        add(path, false, h);
    }

    /** A path that answers only a known allusersession. */
    public void user(String path, Handler h) {
        add(path, true, h);
    }

    private void add(String path, boolean needsUser, Handler h) {
        Route r = new Route();
        r.pattern = Pattern.compile(path);
        r.needsUser = needsUser;
        r.handler = h;
        routes.add(r);
    }

    public void start() throws Exception {
        AccountApi.register(this);
        HomeApi.register(this);
        StoreApi.register(this);
        MallApi.register(this);
        DataApi.register(this);
        WalletApi.register(this);
        CardApi.register(this);
        Pages.register(this);
        Images.register(this);
        ssl = makeTls();
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "shop-stand-in");
        t.setDaemon(true);
        t.start();
        System.out.println("shop stand-in listening on 127.0.0.1:" + port());
    }

    public void useAsProxy() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "shop-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = sock.getInputStream();
            String line = readLine(in);
            if (line == null) return;
            Map<String, String> headers = readHeaders(in);
            String[] parts = line.split(" ");
            if (parts[0].equals("CONNECT")) {
                OutputStream out = sock.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = parts[1].split(":")[0];
                SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(sock, host, 443, true);
                tls.setUseClientMode(false);
                try (SSLSocket t = tls) {
                    InputStream tin = t.getInputStream();
                    String l = readLine(tin);
                    if (l == null) return;
                    Map<String, String> h = readHeaders(tin);
                    String[] p = l.split(" ");
                    // Only this one request is answered on the tunnel; the TLS socket and the
                    // client connection then close, so a client must open a new CONNECT for each
                    // further request instead of reusing the connection.
                    answer(p[0], "https://" + host + p[1], h, tin, t.getOutputStream());
                }
            } else {
                String target = parts[1].startsWith("/") ? "http://" + headers.getOrDefault("host", "localhost") + parts[1] : parts[1];
                answer(parts[0], target, headers, in, sock.getOutputStream());
            }
        } catch (Exception e) {
            // a client that went away; nothing to answer
        }
    }

    private void answer(String method, String target, Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        Resp resp;
        try {
            Req req = new Req();
            req.method = method;
            req.headers.putAll(headers);
            URI uri = URI.create(target.replace(" ", "%20").replace("|", "%7C"));
            req.host = uri.getHost();
            req.path = uri.getRawPath();
            parseForm(uri.getRawQuery(), req.params);
            readBody(req, headers, in);
            resp = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.of(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        // Every reply is sent with a fixed Content-Length and Connection: close, never chunked or
        // kept alive, and any status other than 200 gets the reason phrase "Error" rather than the
        // standard one, such as "Not Found" for 404.
        String head = "HTTP/1.1 " + resp.status + " " + (resp.status == 200 ? "OK" : "Error") + "\r\nContent-Type: " + resp.type
                + "\r\nContent-Length: " + resp.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(resp.body);
        out.flush();
    }

    /** Finds the route for a request and runs it under the state's lock. */
    public Resp dispatch(Req req) throws Exception {
        String path = URLDecoder.decode(req.path, "UTF-8");
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) continue;
            req.match = m;
            synchronized (state) {
                req.user = state.userBySession(req.param("allusersession"));
                if (r.needsUser && req.user == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("error", "1");
                    o.addProperty("info", "请先登录");
                    o.addProperty("msg", "请先登录");
                    return Resp.of(401, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
                }
                return r.handler.handle(req);
            }
        }
        return Resp.of(404, "text/plain; charset=utf-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static void readBody(Req req, Map<String, String> headers, InputStream in) throws IOException {
        byte[] body;
        if (headers.containsKey("content-length")) {
            body = readN(in, Integer.parseInt(headers.get("content-length").trim()));
        } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int n;
            while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                buf.write(readN(in, n));
                readLine(in);
            }
            readLine(in);
            body = buf.toByteArray();
        } else {
            return;
        }
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
    }

    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(URLDecoder.decode(pair, "UTF-8"), "");
            else into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                req.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new IOException("short body");
            off += r;
        }
        return b;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') buf.write(c);
        }
        if (c < 0 && buf.size() == 0) return null;
        return buf.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        String l;
        while ((l = readLine(in)) != null && !l.isEmpty()) {
            int c = l.indexOf(':');
            if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
        }
        return h;
    }

    /**
     * A key pair and certificate for the app's hosts, made once with keytool under target/, and a
     * trust store holding that certificate, which the JVM then trusts.
     */
    private static SSLContext makeTls() throws Exception {
        File dir = new File(System.getProperty("standin.dir", "target/stand-in"));
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        if (!trust.exists()) {
            dir.mkdirs();
            keys.delete();
            StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
            for (String h : HOSTS) san.append(",dns:").append(h);
            keytool("-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=shop stand-in", "-ext", san.toString(), "-keystore", keys.getPath(), "-storetype", "PKCS12",
                    "-storepass", "changeit", "-keypass", "changeit");
            keytool("-exportcert", "-alias", "shop", "-keystore", keys.getPath(), "-storepass", "changeit", "-file",
                    new File(dir, "shop.cer").getPath());
            keytool("-importcert", "-noprompt", "-alias", "shop", "-file", new File(dir, "shop.cer").getPath(),
                    "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", "changeit");
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream f = new FileInputStream(keys)) {
            ks.load(f, "changeit".toCharArray());
        }
        // Conscrypt when Robolectric made it the first provider: SunJSSE fails then, for the whole JVM.
        boolean conscrypt = java.security.Security.getProvider("Conscrypt") != null;
        KeyManagerFactory kmf = conscrypt ? KeyManagerFactory.getInstance("PKIX") : KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", conscrypt ? "Conscrypt" : "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String a : args) cmd.add(a);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = readAll(p.getInputStream());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** A small PNG of one solid colour, the placeholder for a picture that was never uploaded. */
    static byte[] solidPng(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        return png(size, size, 2, raw.toByteArray());
    }

    /** A PNG of 8-bit samples: colourType 2 (RGB) or 0 (grey), rows already filtered. */
    static byte[] png(int w, int h, int colourType, byte[] rows) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(new byte[]{8, (byte) colourType, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        Deflater d = new Deflater();
        d.setInput(rows);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        while (!d.finished()) z.write(b, 0, d.deflate(b));
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 255);
        out.write(v >>> 8 & 255);
        out.write(v & 255);
    }

    /** Runs the stand-in alone, for tries by hand: java ... ShopServer prints its port. */
    public static void main(String[] args) throws Exception {
        get();
        Thread.currentThread().join();
    }

    static JsonObject parse(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
