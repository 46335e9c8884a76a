// Stand-in for the account, report and device-id servers (see the class comment).
package com.drarivik.ksmglogin.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the servers the SDK talks to, on 127.0.0.1 port 80 (stubs/hosts points the code's
 * host names here):
 * - the account server api.example: login2, user/genacc, reg2, user/check_passport, bind,
 *   sms/getmobile, config, and the banner image that config names;
 * - the report server infoc.example (/c/<table>), which decodes the posts of the kinfoc encoder
 *   stand-in (stubs/kinfoc/kinfoc.c);
 * - the device-id server userid.example (/api/).
 * Every answer is computed from the request and from what earlier requests stored: the users it
 * registered, the tokens it issued, the signs it checks (the same algorithm as
 * SystemUtils.getSign, key = the manifest's KS_SUPPLY_KEY).
 */
public class StandInServer {

    public static final String BANNER_PATH = "/banner.png";
    private static final Pattern NAME_RULE = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9-_@.]{3,31}$");

    /** A registered user. */
    public static class User {
        public String passport;
        public String passwordMd5;
        public String uid;
        public String guid;
        public String mutk;
        public String mobile = "";
        public int bindMb = 0;
    }

    /** A report record decoded from a post. */
    public static class Report {
        public String url;
        public String table;
        public String publicData;
        public Map<String, String> fields;
    }

    private static StandInServer sInstance;

    private final HttpServer mServer;
    private final String mSupplierId;
    private final String mSupplierKey;
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    public final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Whether the operator has set up a quit screen, which config then describes. */
    public volatile boolean quitScreenSetUp = true;
    private final byte[] mBanner;
    private int mNextUid = 10001;

    /** Starts the server once per JVM (port 80 is taken by the first one). */
    public static synchronized StandInServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new StandInServer();
        }
        return sInstance;
    }

    /** Stops listening, as a server that is down; the next start() listens again. */
    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mServer.stop(0);
            sInstance = null;
        }
    }

    private StandInServer() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")),
                StandardCharsets.UTF_8);
        mSupplierId = metaData(manifest, "KS_SUPPLY_ID");
        mSupplierKey = metaData(manifest, "KS_SUPPLY_KEY");
        mBanner = banner();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    private static String metaData(String manifest, String name) {
        Matcher m = Pattern.compile("android:name=\"" + name + "\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        return m.find() ? m.group(1) : "";
    }

    private static byte[] banner() throws IOException {
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x35, 0x84, 0xd8));
        g.fillRect(0, 0, 320, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Clears users, reports and the request log between tests. */
    public synchronized void reset() {
        users.clear();
        reports.clear();
        requests.clear();
        quitScreenSetUp = true;
    }

    /** Registers a user as reg2 does; for tests that start with an existing account. */
    public synchronized User register(String passport, String password) {
        User user = new User();
        user.passport = passport;
        user.passwordMd5 = md5(password);
        user.uid = String.valueOf(mNextUid++);
        user.guid = md5("guid" + passport).substring(0, 16);
        user.mutk = md5("mutk" + passport + System.nanoTime());
        users.put(passport, user);
        return user;
    }

    /** The paths of the requests received so far, with their queries. */
    public List<String> requestsTo(String path) {
        List<String> found = new ArrayList<String>();
        synchronized (requests) {
            for (String r : requests) {
                if (r.startsWith(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
            if (path.startsWith("/c/")) {
                handleReport(exchange);
            } else if (path.equals("/api/")) {
                reply(exchange, "text/plain", (md5(rawQuery == null ? "" : rawQuery) + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(BANNER_PATH)) {
                reply(exchange, "image/png", mBanner);
            } else {
                JSONObject answer = account(path, rawQuery == null ? "" : rawQuery);
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    reply(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- account server

    private synchronized JSONObject account(String path, String rawQuery) throws Exception {
        Map<String, String> raw = pairs(rawQuery);
        if (path.equals("/user/check_passport")) {
            String passport = raw.containsKey("passport") ? decode(raw.get("passport")) : "";
            boolean taken = users.containsKey(passport);
            return answer(taken ? -2 : 1, new JSONObject().put("errormsg", taken ? "该帐号已被注册" : ""));
        }
        if (raw.containsKey("sign") && !raw.get("sign").equals(sign(raw))) {
            return answer(-7, new JSONObject());
        }
        if (raw.containsKey("supplier_id") && !raw.get("supplier_id").equals(mSupplierId)) {
            return answer(-12, new JSONObject());
        }
        String passport = decode(raw.get("passport"));
        User user = passport == null ? null : users.get(passport);
        if (path.equals("/login2")) {
            if (user == null) {
                return answer(-9, new JSONObject());
            }
            String password = decode(raw.get("password"));
            String mutk = decode(raw.get("mutk"));
            if (password != null && password.length() > 0) {
                if (!password.equals(user.passwordMd5)) {
                    return answer(-8, new JSONObject());
                }
            } else if (mutk == null || !mutk.equals(user.mutk)) {
                return answer(-14, new JSONObject());
            }
            return answer(1, new JSONObject().put("uid", user.uid).put("passport", user.passport)
                    .put("mutk", user.mutk).put("guid", user.guid).put("bind_status", user.bindMb == 1)
                    .put("mobile", user.mobile).put("hid", mSupplierId));
        }
        if (path.equals("/user/genacc")) {
            String newPassport = "ks" + (mNextUid + users.size());
            String password = md5(newPassport + System.nanoTime()).substring(0, 8);
            User created = register(newPassport, password);
            return answer(1, new JSONObject().put("mutk", created.mutk).put("uid", created.uid)
                    .put("passport", created.passport).put("password", password));
        }
        if (path.equals("/reg2")) {
            if (passport == null || !NAME_RULE.matcher(passport).matches()) {
                return answer(-4, new JSONObject());
            }
            if (user != null) {
                return answer(-2, new JSONObject());
            }
            User created = register(passport, "");
            created.passwordMd5 = decode(raw.get("password"));
            return answer(1, new JSONObject().put("mutk", created.mutk).put("passport", created.passport)
                    .put("guid", created.guid).put("uid", created.uid));
        }
        if (path.equals("/bind")) {
            if (user == null || !user.mutk.equals(decode(raw.get("mutk")))) {
                return answer(-14, new JSONObject());
            }
            return answer(1, new JSONObject().put("bind_mb", user.bindMb));
        }
        if (path.equals("/sms/getmobile")) {
            for (User u : users.values()) {
                if (u.mobile.length() > 0 && u.mobile.equals(decode(raw.get("key")))) {
                    return answer(1, new JSONObject().put("mobile", u.mobile).put("password", ""));
                }
            }
            return answer(-9, new JSONObject());
        }
        if (path.equals("/config")) {
            JSONObject signout = new JSONObject().put("banner_text", "更多精彩活动，尽在游戏论坛")
                    .put("banner_img", "http://api.example" + BANNER_PATH)
                    .put("banner_url", "http://bbs.forum.example/").put("banner_type", 1)
                    .put("btn_text", "进入论坛").put("btn_url", "http://bbs.forum.example/").put("btn_type", 1);
            return answer(1, new JSONObject().put("sendnumber", "106900000001")
                    .put("receivenumber", "10690000002,10690000003").put("signout_config", quitScreenSetUp ? signout : null));
        }
        return null;
    }

    /** The k=v pairs of a query or a report record, in their order. */
    private static Map<String, String> pairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return pairs;
    }

    private static JSONObject answer(int code, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", code == 1 ? "ok" : "error").put("data", data);
    }

    /** The client's sign: md5 of the sorted k=v pairs as sent (without sign) and the supplier key. */
    private String sign(Map<String, String> raw) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(raw).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.append(mSupplierKey).toString());
    }

    private static String decode(String value) throws Exception {
        return value == null ? null : URLDecoder.decode(value, "UTF-8");
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- report server

    private void handleReport(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) > 0) {
            body.write(buffer, 0, len);
        }
        List<Report> decoded = decode(exchange.getRequestURI().getPath(), body.toByteArray());
        reports.addAll(decoded);
        int result = decoded.isEmpty() ? 0 : 1;
        reply(exchange, "text/plain", ("[common]\r\nresult=" + result + "\r\ntime="
                + System.currentTimeMillis() / 1000 + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes the encoder stand-in's layout (see stubs/kinfoc/kinfoc.c). */
    static List<Report> decode(String url, byte[] data) {
        List<Report> found = new ArrayList<Report>();
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 1064 || !new String(data, 0, 4, StandardCharsets.US_ASCII).equals("KINF")) {
            return found;
        }
        int count = buf.getInt(8);
        String publicData = new String(data, 40, buf.getInt(36), StandardCharsets.UTF_8);
        int pos = 1064;
        for (int i = 0; i < count; i++) {
            int tableLen = (data[pos] & 0xff) | ((data[pos + 1] & 0xff) << 8);
            Report report = new Report();
            report.url = url;
            report.publicData = publicData;
            report.table = new String(data, pos + 2, tableLen, StandardCharsets.UTF_8);
            int dataLen = buf.getInt(pos + 2 + tableLen);
            String fields = new String(data, pos + 6 + tableLen, dataLen, StandardCharsets.UTF_8);
            report.fields = pairs(fields);
            found.add(report);
            pos += 6 + tableLen + dataLen;
        }
        return found;
    }

    /** The reports received for a table. */
    public List<Report> reportsOf(String table) {
        List<Report> found = new ArrayList<Report>();
        synchronized (reports) {
            for (Report r : reports) {
                if (r.table.equals(table)) {
                    found.add(r);
                }
            }
        }
        return found;
    }
}
