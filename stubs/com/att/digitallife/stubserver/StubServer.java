/*
 * A stand-in for the backend that commands the home's devices (alarm, lights, locks, thermostats,
 * cameras), so the app's own code can run on this machine. It answers the app's REST calls over
 * HTTPS on 127.0.0.1 from state held in memory, seeded from home.json beside this class (one home,
 * its gateway, users, devices and settings), and serves the event stream, camera snapshots, live
 * feeds and clips (frames it draws itself), the doorbell's talk channel, PDFs and the web pages the
 * app opens. Commands change that state: later calls answer what earlier ones did, and device and
 * alarm changes go out on the event stream. Away and Stay arm after the system's exit delay.
 *
 * Start: StubServer [port] (or -Dstub.port; 0 takes any free port) with the key store from
 * -Dstub.keystore (default target/stub-server.p12, password changeit); tests call start and stop.
 * -Dstub.outage=MESSAGE starts it in an outage: sign-in answers -500.999 with that message.
 * The app reaches it when -Dbackend.host=127.0.0.1:PORT is set.
 */
package com.att.digitallife.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each connection is handed to a pooled thread that parses one HTTP/1.1 request into a Req and
 * routes it by path in handle. REST calls under /penguin/ go through api, which dispatches on the
 * method plus the first path segment after the gateway id. Other paths serve the event stream,
 * live feeds, the talk channel, camera images, the web-token call or pages. All home state sits in
 * the db tree and is changed in place while holding this object's monitor: api, page, the image
 * lookup, report, value and every delayed alarm step lock on it. The maps read by the long-running
 * feed and stream handlers are concurrent, so they work outside that lock. Every device change
 * goes through change, which writes the attribute and sends an event line to each open relay
 * stream; alarmCommand lets a newer alarm command cancel the delayed steps of older ones.
 */
public final class StubServer {

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    /**
     * The opening quote and path prefix of every key in the combined init answer; the braces stay
     * literal, and the gateway id is never put into them.
     */
    private static final String SUPER = "\"/api/{gatewayGUID}/";

    /**
     * Turns the content objects handed to ok into JSON trees.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Runs the accept loop, one task per connection, delayed alarm steps and delayed rules events.
     * The threads are daemons, so a test JVM can exit without stop, and shutdownNow in stop
     * interrupts the sleeping steps.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    /**
     * Keyed by the auth token the app sends in its authtoken header, not by the SID. A renewal
     * through the SID cookie removes the old key and puts the same Session back under a new token.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /**
     * The response streams of open event-stream connections. Copy-on-write lets emit iterate while
     * relay adds and removes entries, and each stream is written only while holding its own
     * monitor.
     */
    private final List<OutputStream> streams = new CopyOnWriteArrayList<>();
    /**
     * Viewing session id to camera guid, filled by cameraUrls. A live feed runs only while its
     * session maps to its camera, and the talk channel checks the same map, so removing an entry
     * ends both.
     */
    private final Map<String, String> feeds = new ConcurrentHashMap<>();
    /**
     * Guids of doorbells with an open talk channel; because add is atomic, a second talker gets
     * false and then a 503.
     */
    private final Set<String> talking = ConcurrentHashMap.newKeySet();
    /**
     * Doorbell guid to the last chunk of talk audio received; each chunk overwrites the one
     * before.
     */
    private final Map<String, byte[]> heard = new ConcurrentHashMap<>();
    /**
     * Keyed "guid/label" to the code stored in that user-code slot. Only codes set while the
     * server runs are kept here, and they are used to refuse a code already held by another slot
     * of the same lock.
     */
    private final Map<String, String> lockCodes = new ConcurrentHashMap<>();
    /**
     * One counter shared by command ids, inbox ids, device guids, push ids and user uuids, so no
     * two of these ever get the same number; the first value handed out is 9001.
     */
    private final AtomicLong ids = new AtomicLong(9000);
    /** Suggestions taken out of the programs when added, by suggestion number. */
    private final Map<String, JsonElement> withdrawn = new HashMap<>();
    /** The message sign-in answers with while the service is down (-Dstub.outage); null when it is up. */
    private final String outage = System.getProperty("stub.outage");
    /** The latest alarm command, which ends what earlier ones left pending, and the mode an exit delay arms. */
    private long alarmCommand;
    /**
     * Away or Stay while an exit delay runs toward that mode, null otherwise; SKIP_EXIT_DELAY arms
     * whatever it holds.
     */
    private String arming;
    /**
     * The parsed seed, changed in place by every command; each top-level key holds one collection
     * such as devices, users, inbox or programs.
     */
    private final JsonObject db;
    /**
     * Gateway id from the seed; gateway calls must carry it as the third path segment, and the
     * event stream needs it as its key.
     */
    private final String gw;
    private SSLServerSocket server;
    /**
     * Set only by main, so tests run without printing request lines; volatile because connection
     * threads read it.
     */
    private volatile boolean log;

    /** A signed-in user: the cookie id, the current tokens and the security token of a PIN. */
    private static final class Session {
        /**
         * user is the user object inside db itself, so profile and PIN changes reach every session
         * of that user. sid stays the same across renewals, while auth and req are replaced on
         * each sign-in. sec is set only after a correct PIN.
         */
        JsonObject user;
        String sid, auth, req, sec;
    }

    /** One request: method, path, query and form values, lower-cased headers and cookies. */
    private static final class Req {
        /**
         * body stays empty when the request has no Content-Length or is chunked.
         */
        String method, path, body = "";
        /**
         * Header names are lower-cased. q holds the query values and, for form-encoded bodies, the
         * form values too, so a form value replaces a query value with the same name.
         */
        final Map<String, String> h = new HashMap<>(), q = new HashMap<>(), cookie = new HashMap<>();
        InputStream in;
        Session s;
        /**
         * Whole header lines; only REST answers send them.
         */
        final List<String> setCookie = new java.util.ArrayList<>();
    }

    /** A non-JSON answer. */
    private record Raw(int code, String type, byte[] body) {
    }

    private StubServer(JsonObject seed) {
        db = seed;
        // Reads the gateway id before any seed rewriting, since later steps and every gateway call
        // compare against it.
        gw = s(db.getAsJsonObject("gateway"), "id");
        long now = System.currentTimeMillis();
        // Runs first, so every later step that reads a seeded time sees an absolute value.
        relativeTimes(db, now);
        // every device type's configuration carries its list of controls, empty when it has none
        for (Map.Entry<String, JsonElement> c : db.getAsJsonObject("deviceConfig").entrySet()) {
            if (!c.getValue().getAsJsonObject().has("controls")) {
                c.getValue().getAsJsonObject().add("controls", new JsonArray());
            }
        }
        for (JsonElement e : arr("devices")) {
            JsonObject d = e.getAsJsonObject();
            // The seed gives each device a compact map "a" from label to "value|dataType" and an
            // optional "pin" list of protected labels. Both are removed here and replaced by the
            // attributes array the app reads.
            JsonArray pin = (JsonArray) d.remove("pin"), at = new JsonArray();
            for (Map.Entry<String, JsonElement> a : d.remove("a").getAsJsonObject().entrySet()) {
                // "value|dataType": the last bar starts the data type, so a value may hold bars itself
                String[] v = a.getValue().getAsString().split("\\|(?=[^|]*$)", 2);
                JsonObject x = new JsonObject();
                x.addProperty("label", a.getKey());
                x.addProperty("value", v[0]);
                x.addProperty("dataType", v.length > 1 ? v[1] : "string");
                // A label listed in the device's pin list gets protection "PIN", which command
                // checks before changing it.
                x.addProperty("protection", pin != null && pin.contains(new JsonPrimitive(a.getKey())) ? "PIN" : "");
                at.add(x);
            }
            d.add("attributes", at);
            d.add("events", new JsonArray());
            // The device with guid "0" is the one that can't be moved or deleted; the schedule and
            // rules events are also reported on it.
            d.addProperty("movable", !"0".equals(s(d, "deviceGuid")));
            d.addProperty("canBeDeleted", !"0".equals(s(d, "deviceGuid")));
            // The help path carries its topic as a query, which the server strips, so page answers
            // it with the generic help page for the device type.
            d.addProperty("supportUrl", "/help/" + s(d, "deviceType") + ".html?topic=DEVICE_EDUCATION&goto=workflow");
        }
        // a control named alone is a capability with the data type of that attribute on the type's devices
        for (Map.Entry<String, JsonElement> c : db.getAsJsonObject("deviceConfig").entrySet()) {
            JsonArray controls = c.getValue().getAsJsonObject().getAsJsonArray("controls");
            JsonObject d = find("devices", "deviceType", c.getKey());
            for (int i = 0; i < controls.size(); i++) {
                if (controls.get(i).isJsonPrimitive()) {
                    JsonObject a = d == null ? null : attribute(d, controls.get(i).getAsString()), cap = obj("capabilities", controls.get(i));
                    cap.add("options", obj("dataType", a == null ? "string" : s(a, "dataType")));
                    controls.set(i, cap);
                }
            }
        }
        // Gives each seeded program contact its formatted date as well as the numeric one.
        for (JsonElement e : arr("programContacts")) {
            modified(e.getAsJsonObject(), e.getAsJsonObject().get("dateModified").getAsLong());
        }
        // Archive items that have a media type get a drawn JPEG as base64 data, titled "device -
        // item name".
        for (JsonElement e : arr("inbox")) {
            JsonObject i = e.getAsJsonObject();
            if (i.has("itemType")) {
                i.addProperty("data", Base64.getEncoder().encodeToString(frame(s(i, "deviceName") + " - " + s(i, "name"), 0)));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // The stub.port property takes precedence over the argument, and 8443 is used when neither
        // is given.
        int port = Integer.parseInt(System.getProperty("stub.port", args.length > 0 ? args[0] : "8443"));
        StubServer s = start(port, System.getProperty("stub.keystore", "target/stub-server.p12"));
        s.log = true;
        System.out.println("Stand-in backend on https://127.0.0.1:" + s.getPort() + " (users master / guest)");
        // Blocks the main thread forever, since every server thread is a daemon and would
        // otherwise let the JVM exit.
        Thread.currentThread().join();
    }

    /**
     * Loads the seed, opens 127.0.0.1:port (0 = any free port) with the key in the PKCS12 store
     * (password changeit) and serves until stop().
     */
    public static StubServer start(int port, String keystore) throws Exception {
        // Set before any drawing, so frame can render images without a display.
        System.setProperty("java.awt.headless", "true");
        InputStream in = StubServer.class.getResourceAsStream("home.json");
        JsonObject seed;
        try (InputStreamReader r = new InputStreamReader(in, UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        // The seed is prepared before the key store is read, so a missing or wrong store fails
        // only after home.json has parsed.
        StubServer s = new StubServer(seed);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream k = new FileInputStream(keystore)) {
            ks.load(k, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Bound to the loopback address only, with a backlog of 50 pending connections.
        s.server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        // Runs after binding, so the snapshot URLs carry the real port even when port 0 asked for
        // any free one.
        for (JsonElement e : s.arr("devices")) {
            if ("nestcam".equals(s(e.getAsJsonObject(), "deviceType"))) {
                s.set(e.getAsJsonObject(), "snapshot_url", "https://127.0.0.1:" + s.getPort() + "/image/" + s(e.getAsJsonObject(), "deviceGuid"));
            }
        }
        // The accept loop runs on a pool thread, so start returns as soon as the socket is open.
        s.pool.execute(s::accept);
        return s;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Closing the socket makes accept throw, which ends the accept loop, and relay stops at its
     * next heartbeat check. Clearing feeds ends each live loop after its current frame, closing
     * the event streams makes their next write fail, and shutdownNow interrupts sleeping steps so
     * they return without running.
     */
    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        feeds.clear();
        for (OutputStream o : streams) {
            try {
                o.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    /**
     * Every connection gets its own pool task; an IOException, including the one close causes,
     * ends the loop.
     */
    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- HTTP ----

    private void serve(Socket sock) {
        // The socket is closed when the handler returns, so each connection carries exactly one
        // request, as the Connection: close headers say. Streaming handlers keep it open only as
        // long as their loops run.
        try (sock) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String line = readLine(in);
            // An empty first line or an immediate end of input closes the connection without an
            // answer.
            if (line == null || line.isEmpty()) {
                return;
            }
            // "METHOD target VERSION"; a target without "?" leaves the query empty. A line with no
            // target throws, and the catch below ends the connection silently.
            String[] rl = line.split(" ");
            Req r = new Req();
            r.method = rl[0];
            int qi = rl[1].indexOf('?');
            r.path = qi < 0 ? rl[1] : rl[1].substring(0, qi);
            form(qi < 0 ? "" : rl[1].substring(qi + 1), r.q);
            // Reads headers up to the blank line; a repeated header keeps its last value, and a
            // line without a colon throws into the catch below.
            for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
                int c = l.indexOf(':');
                r.h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
            }
            // Splits the Cookie header at semicolons; a piece without "=" or with an empty name is
            // dropped.
            for (String c : r.h.getOrDefault("cookie", "").split(";")) {
                int e = c.indexOf('=');
                if (e > 0) {
                    r.cookie.put(c.substring(0, e).trim(), c.substring(e + 1).trim());
                }
            }
            r.in = in;
            if (log) {
                System.out.println(r.method + " " + r.path);
            }
            // A chunked body is not read here, so r.in still holds it for talk; any other body is
            // read in full by its Content-Length, which readNBytes waits for unless the stream
            // ends first.
            if (!r.h.containsKey("transfer-encoding")) {
                r.body = new String(in.readNBytes(Integer.parseInt(r.h.getOrDefault("content-length", "0"))), UTF_8);
                if (r.h.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                    form(r.body, r.q);
                }
            }
            handle(r, out);
        } catch (Exception e) {
            // the client went away or sent something unreadable
        }
    }

    /**
     * Maps each byte to the char of the same value, which is ISO-8859-1 decoding, and drops CRs.
     * Input that ends mid-line gives what was read, and null comes back only when the stream ends
     * before any byte.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return b.length() > 0 ? b.toString() : null;
            }
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    /**
     * Skips pairs without "=" or with an empty name, and does not decode names. For example
     * "a=1&b=x+y&c" puts a "1" and b "x y".
     */
    private static void form(String text, Map<String, String> into) {
        for (String p : text.split("&")) {
            int e = p.indexOf('=');
            if (e > 0) {
                into.put(p.substring(0, e), dec(p.substring(e + 1), true));
            }
        }
    }

    /**
     * Path segments keep a literal plus: it is escaped to %2B before decoding, so "a+b" stays
     * "a+b", while form values turn it into a space. A malformed escape such as "%zz" returns the
     * text unchanged.
     */
    private static String dec(String v, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? v : v.replace("+", "%2B"), UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    /**
     * The reason phrase is "OK" for 200 and "Refused" for any other code. Headers go out as
     * ISO-8859-1 and the body as given, with its exact length.
     */
    private static void send(OutputStream out, int code, String type, byte[] body, List<String> headers) throws IOException {
        StringBuilder b = new StringBuilder("HTTP/1.1 " + code + (code == 200 ? " OK" : " Refused") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n");
        for (String x : headers) {
            b.append(x).append("\r\n");
        }
        out.write((b + "\r\n").getBytes(ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private void handle(Req r, OutputStream out) throws Exception {
        String p = r.path;
        // REST answers are built under the lock. Only a JSON answer whose status is exactly "404"
        // becomes HTTP 404: err("404", …) begins with {"status":"404" while err("404.100", …)
        // begins with {"status":"404.100", so it is sent as a 200.
        if (p.startsWith("/penguin/")) {
            Object a;
            synchronized (this) {
                a = api(r);
            }
            Raw raw = a instanceof Raw ? (Raw) a : new Raw(((String) a).startsWith("{\"status\":\"404\"") ? 404 : 200, JSON, ((String) a).getBytes(UTF_8));
            send(out, raw.code, raw.type, raw.body, r.setCookie);
        } else if (p.equals("/messageRelay/pConnection")) {
            // These streaming paths run outside the lock, since they last as long as the client
            // stays connected.
            relay(r, out);
        } else if (p.startsWith("/live/")) {
            live(p.substring(6), r.q.get("s"), out);
        } else if (p.startsWith("/talk/")) {
            // "/talk/{guid}/audio.cgi" splits into "", "talk", guid and the file name, so index 2
            // is the doorbell.
            talk(p.split("/")[2], r, out);
        } else if (p.startsWith("/image/")) {
            JsonObject d;
            synchronized (this) {
                d = dev(p.substring(7));
            }
            // Each fetch takes a new counter value as the frame number, so the moving block shifts
            // from one image to the next.
            send(out, d == null ? 404 : 200, "image/jpeg", d == null ? new byte[0] : frame(attr(d, "name"), ids.incrementAndGet()), List.of());
        } else if (p.equals("/commonLogin/nxsATS/WebTokenGen")) {
            // Looked up outside the lock: the atsToken query must equal the SID of a signed-in
            // session, otherwise 403 with {}.
            boolean known = sessions.values().stream().anyMatch(x -> x.sid.equals(r.q.get("atsToken")));
            send(out, known ? 200 : 403, JSON, (known ? "{\"webToken\":\"" + UUID.randomUUID() + "\"}" : "{}").getBytes(UTF_8), List.of());
        } else {
            Raw raw;
            synchronized (this) {
                raw = page(r);
            }
            send(out, raw.code, raw.type, raw.body, List.of());
        }
    }

    // ---- REST ----

    private Object api(Req r) {
        // For /penguin/api/{gw}/devices/D1/switch/on, s is penguin, api, {gw}, devices, D1,
        // switch, on; a is the gateway id, and t below becomes devices, D1, switch, on with n = 4.
        String[] s = r.path.substring(1).split("/");
        for (int i = 0; i < s.length; i++) {
            s[i] = dec(s[i], false);
        }
        String a = s.length > 2 ? s[2] : "";
        // These first routes need no session: password-reset configuration, tags, geofence calls
        // (which authorize by phone), sign-in, security questions and user-name lookups.
        if (s[1].equals("forgot")) {
            return ok(db.get("domainConfig"));
        }
        if (s[1].equals("tag")) {
            return keep("tags", a, r.body);
        }
        if (s[1].equals("access")) {
            return geofence(r, s);
        }
        if (a.equals("authtokens")) {
            return authtokens(r);
        }
        if (a.equals("profiles") && s.length > 3 && s[3].equals("security-questions")) {
            return ok(db.get("securityQuestions"));
        }
        if (a.equals("profiles") && s.length > 4 && s[3].equals("handles")) {
            // A lookup of a free user name answers -404 "available", and a taken one answers the
            // name itself.
            return userByName(s[4]) == null ? err("-404", "available") : ok(s[4]);
        }
        // From here on a call needs a live session named by the authtoken header; an unknown or
        // renewed-away token gets 403.300.
        r.s = r.h.containsKey("authtoken") ? sessions.get(r.h.get("authtoken")) : null;
        if (r.s == null) {
            return err("403.300", "session expired");
        }
        switch (a) {
            case "ping":
                return ok("pong");
            case "account":
                return ok(quota());
            case "webToken":
                return ok(obj("webToken", UUID.randomUUID().toString()));
            case "gs":
                // gs/termsAndConditions records acceptance on the signed-in user; every other gs
                // call answers a PDF built from the first permit.
                if (s[3].equals("termsAndConditions")) {
                    r.s.user.getAsJsonObject("login").addProperty("tcAccepted", true);
                    return ok("accepted");
                }
                return new Raw(200, "application/pdf", pdf("Alarm permit instructions", "Permit: " + s(first("permits"), "permitNumber"),
                        "Agency: " + s(first("permits"), "agencyName"), "Keep this permit with your alarm records."));
            case "profiles":
                // True only once the third security answer is stored, which a complete
                // security-questions save in profiles guarantees.
                return okB(r.s.user.getAsJsonObject("profile").getAsJsonObject("securityQuestions").has("securityQuestionAnswer3"));
            default:
                // Any other second segment must be the gateway id; the switch falls through to the
                // gateway calls below only in that case.
                if (!a.equals(gw)) {
                    return err("404", "no such gateway");
                }
        }
        String[] t = java.util.Arrays.copyOfRange(s, 3, s.length);
        // Any first segment starting with programContacts is routed the same as programContacts
        // itself.
        if (t.length > 0 && t[0].startsWith("programContacts")) {
            t[0] = "programContacts";
        }
        // The route key is the method plus the first segment, such as "PUT devices"; n counts the
        // segments including that one.
        String k = r.method + " " + (t.length > 0 ? t[0] : "");
        int n = t.length;
        switch (k) {
            case "GET init":
                return superDuper();
            case "GET alarm":
                JsonObject sys = system();
                String bypass = attr(sys, "bypassed-device-list");
                // The status gets " bypass" appended while the bypass list is non-empty, for
                // example "Away bypass".
                return ok(attr(sys, "system-status") + (bypass == null || bypass.isEmpty() ? "" : " bypass"));
            case "PUT alarm":
                // A three-segment alarm PUT turns on the alarm push filter; a two-segment one is
                // an alarm command whose name is t[1].
                if (n == 3) {
                    db.getAsJsonObject("pushFilter").addProperty("alarm", true);
                    return ok("");
                }
                return alarm(r, t[1]);
            case "PUT emergency":
                // "FIRE" becomes the status "Fire Alarm"; the event is logged to the archive
                // first, then raise records an alert and sets the status.
                String state = t[1].substring(0, 1).toUpperCase() + t[1].substring(1).toLowerCase() + " Alarm";
                log(system(), "Emergency reported: " + t[1], "ALARM", "system-status");
                return okL(raise(system(), t[1].toLowerCase(), state));
            case "POST authenticate":
                JsonObject u = r.s.user;
                // The PIN comes from the query or the form body. A match hands out a new security
                // token that the app must send back in the sectoken header, where secOk checks it.
                if (r.q.getOrDefault("pin", "").equals(s(u, "pin"))) {
                    r.s.sec = UUID.randomUUID().toString();
                    return ok(r.s.sec);
                }
                return errC("403.423", "Invalid PIN");
            case "PUT secToken":
                // Renewing needs a token from an earlier PIN; the new one replaces it, so the old
                // value stops passing secOk.
                if (r.s.sec == null) {
                    return err("403.400", "PIN required");
                }
                r.s.sec = UUID.randomUUID().toString();
                return ok(r.s.sec);
            case "GET devices":
                if (n == 2 && t[1].equals("alerts")) {
                    return ok(db.get("alerts"));
                }
                // The schedule goes out as a JSON string inside content.value, with an extra empty
                // extras field beside the envelope.
                if (n == 3 && t[2].equals("schedule")) {
                    JsonObject e = new JsonObject();
                    e.addProperty("status", "0");
                    e.add("content", obj("value", db.get("schedule").toString()));
                    e.addProperty("extras", "");
                    return e.toString();
                }
                return ok(arr("devices"));
            case "POST devices":
                // devices/D/schedule (n = 3) is a schedule message; devices/D/label/value (n = 4)
                // is a command with its value in the path, while PUT carries the value in its
                // body.
                if (n == 3) {
                    return schedule(JsonParser.parseString(r.body).getAsJsonObject());
                }
                return n == 4 ? command(r, t[1], t[2], t[3]) : err("404", "no such call");
            case "PUT devices":
                return command(r, t[1], t[2], r.body);
            case "POST device":
                return createDevice(JsonParser.parseString(r.body).getAsJsonObject());
            case "GET adl":
                return ok(care());
            case "GET config":
                // Any config name other than helpURLS gets the device type configuration.
                return ok(db.get(t[1].equals("helpURLS") ? "helpURLS" : "deviceConfig"));
            case "GET locations":
                return ok(db.get("locations"));
            case "GET weather":
                return ok(db.get("weather"));
            case "GET availableDevices":
                return ok(db.get("availableDevices"));
            case "PUT tag":
                return keep("tags", t[1], r.body);
            case "POST feedback":
                return keep("feedback", t[1], r.body);
            case "GET camera":
            case "GET getCameraURLs":
                // camera/{guid} has the guid at index 1; getCameraURLs/x/{guid} has it at index 2.
                return cameraUrls(r, t[n == 2 ? 1 : 2]);
            case "POST invalidateLiveStream":
                // Takes the text after the first "s=" up to the next "&": "s=abc&q=LOW" removes
                // session abc, which ends that feed. Without "s=" the empty key is removed, which
                // matches no session.
                int at = r.body.indexOf("s=");
                feeds.remove(at < 0 ? "" : r.body.substring(at + 2).split("&")[0]);
                return ok("");
            case "GET snapshot":
                // snapshot/{guid} gives one snapshot; plain snapshot gives a map from each
                // camera's guid to a freshly drawn snapshot.
                if (n == 2) {
                    JsonObject d = dev(t[1]);
                    return d == null ? err("404.100", "no such camera") : ok(snapshot(d));
                }
                JsonObject all = new JsonObject();
                for (JsonElement e : arr("devices")) {
                    if (isCamera(e.getAsJsonObject())) {
                        all.add(s(e.getAsJsonObject(), "deviceGuid"), snapshot(e.getAsJsonObject()));
                    }
                }
                return ok(all);
            case "GET cameraOrder":
                return ok(db.get("cameraOrder"));
            case "POST cameraOrder":
                // The posted order replaces the stored one and is answered with a new id.
                db.add("cameraOrder", JsonParser.parseString(r.body));
                return okL(ids.incrementAndGet());
            case "POST locationToken":
            case "PUT locationToken":
                // Makes the phone's person device the first time, and answers a new location token
                // on each call.
                person(JsonParser.parseString(r.body).getAsJsonObject());
                return ok(obj("locationToken", "LT-" + ids.incrementAndGet()));
            case "GET dashboard":
                // Refreshes the care counts in the stored dashboards before they are returned.
                care();
                return ok(arr("dashboards"));
            case "POST dashboard":
                // the app posts every dashboard it keeps: the list replaces the stored one
                db.add("dashboards", JsonParser.parseString(r.body).getAsJsonArray());
                return ok("");
            case "GET programContacts":
                return ok(arr("programContacts"));
            case "GET emergencyContacts":
                return ok(arr("contacts"));
            case "POST emergencyContacts":
                JsonArray contacts = JsonParser.parseString(r.body).getAsJsonArray();
                for (JsonElement e : contacts) {
                    if (!e.getAsJsonObject().has("id")) {
                        // Contacts posted without an id get a new one; the posted list then
                        // replaces the whole stored list.
                        e.getAsJsonObject().addProperty("id", ids.incrementAndGet());
                    }
                }
                db.add("contacts", contacts);
                return ok("");
            case "POST optInStatus":
                JsonObject opt = new JsonObject();
                // The body is an array of names. A name seen for the first time is stored as
                // "request", and the answer maps each name to its stored value.
                for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                    if (!db.getAsJsonObject("optIn").has(e.getAsString())) {
                        db.getAsJsonObject("optIn").addProperty(e.getAsString(), "request");
                    }
                    opt.add(e.getAsString(), db.getAsJsonObject("optIn").get(e.getAsString()));
                }
                return ok(opt);
            case "POST pushNotification":
                // With a second segment the body is an array of ids to delete. Program contacts
                // and push preferences share their ids (see push), so one id removes both.
                if (n == 2) {
                    JsonArray del = JsonParser.parseString(r.body).getAsJsonArray();
                    arr("programContacts").asList().removeIf(e -> del.contains(e.getAsJsonObject().get("id")));
                    arr("push").asList().removeIf(e -> del.contains(e.getAsJsonObject().get("pn_id")));
                    return ok("");
                }
                return push(JsonParser.parseString(r.body).getAsJsonObject());
            case "PUT pushNotification":
                return push(JsonParser.parseString(r.body).getAsJsonObject());
            case "GET pushNotification":
                // Tries the query keys pushNotificationID, macAddressID and deviceTokenID in that
                // order, and the first that finds a stored preference wins.
                for (String[] f : new String[][] {{"pushNotificationID", "pn_id"}, {"macAddressID", "macAddressID"}, {"deviceTokenID", "deviceToken"}}) {
                    JsonObject pref = r.q.containsKey(f[0]) ? find("push", f[1], r.q.get(f[0])) : null;
                    if (pref != null) {
                        return ok(pref);
                    }
                }
                return err("404.504", "no push preference");
            case "GET pushNotificationPreferences":
                return ok(db.get("pushFilter"));
            case "POST autoPurge":
                // The body "true" in any letter case turns auto purge on; anything else turns it
                // off.
                db.getAsJsonObject("diskQuota").addProperty("autoPurge", Boolean.parseBoolean(r.body.trim()));
                return ok("");
            case "GET permits":
                return ok(arr("permits"));
            case "POST permits":
                // The posted permit replaces the stored one with the same installationNumber, or
                // is added.
                replace("permits", "installationNumber", JsonParser.parseString(r.body).getAsJsonObject());
                return ok("");
            case "GET programs":
                return ok(arr("programs"));
            case "GET cannedPrograms":
                return ok(db.get(n == 2 ? "programCategories" : "cannedPrograms"));
            case "POST programs":
                // programs/{action} applies the action to each id in the posted array and answers
                // the last command id: -1 when the last id is unknown, 0 when the array is empty.
                // programs/{id}/{action} acts on one program.
                if (n == 2) {
                    long cq = 0;
                    for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                        cq = program(e.getAsString(), t[1]);
                    }
                    return okL(cq);
                }
                long cq = program(t[1], t[2]);
                return cq < 0 ? err("404.100", "no such program") : okL(cq);
            case "POST program":
                return saveProgram(JsonParser.parseString(r.body).getAsJsonObject());
            case "GET inbox":
                // inbox lists everything and inbox/media only photos and clips. inbox/{id} answers
                // the item and counts a view on the stored copy; inbox/{id}/x answers its media
                // bytes with the item type as Content-Type.
                if (n == 1 || t[1].equals("media")) {
                    return ok(inbox(r.q, n == 2, null));
                }
                JsonObject item = find("inbox", "inboxId", t[1]);
                if (item == null) {
                    return n == 3 ? new Raw(404, "text/plain", new byte[0]) : err("404.100", "no such item");
                }
                if (n == 3) {
                    return new Raw(200, s(item, "itemType"), media(item));
                }
                item.addProperty("viewCount", item.get("viewCount").getAsInt() + 1);
                return ok(item);
            case "POST inbox":
                if (n == 1) {
                    // The posted filter's category array is matched against each item's deviceId.
                    JsonObject filter = JsonParser.parseString(r.body).getAsJsonObject();
                    return ok(inbox(Map.of(), false, filter.getAsJsonArray("category")));
                }
                JsonArray sel = JsonParser.parseString(r.body).getAsJsonArray();
                // media answers a map from each found id to its item. lock toggles each named
                // item's lock, and any other action deletes the named items that are not locked.
                if (t[1].equals("media")) {
                    JsonObject m = new JsonObject();
                    for (JsonElement e : sel) {
                        JsonObject i = find("inbox", "inboxId", e.getAsString());
                        if (i != null) {
                            m.add(e.getAsString(), i);
                        }
                    }
                    return ok(m);
                }
                for (JsonElement e : sel) {
                    JsonObject i = find("inbox", "inboxId", e.getAsString());
                    if (i != null && t[1].equals("lock")) {
                        i.addProperty("locked", !i.get("locked").getAsBoolean());
                    } else if (i != null && !i.get("locked").getAsBoolean()) {
                        arr("inbox").remove(i);
                    }
                }
                return ok("");
            case "GET customfeatures":
                // Stored in db under the key "customFilter/" plus the name; a POST with a third
                // segment deletes the entry, otherwise the body replaces it.
                return db.has("customFilter/" + t[1]) ? ok(db.get("customFilter/" + t[1])) : err("404.100", "no custom filter");
            case "POST customfeatures":
                if (n == 3) {
                    db.remove("customFilter/" + t[1]);
                } else {
                    db.add("customFilter/" + t[1], JsonParser.parseString(r.body));
                }
                return ok("");
            case "GET users":
                // Only the profile part of each user goes out, not the password and PIN fields
                // kept beside it.
                JsonArray profiles = new JsonArray();
                for (JsonElement e : arr("users")) {
                    profiles.add(e.getAsJsonObject().get("profile"));
                }
                return ok(profiles);
            case "GET permissions":
                return ok(db.get("permissionsAvailable"));
            case "GET address":
                return ok(db.getAsJsonObject("gateway").get("address"));
            case "POST temperaturePreference":
                // temperaturePreference/{uuid}/{unit} writes the unit into both the profile and
                // the login object, the latter being what sign-in answers copy.
                JsonObject tu = userById(t[1]);
                if (tu == null) {
                    return err("404.100", "no such user");
                }
                tu.getAsJsonObject("profile").addProperty("temperatureUnitPreference", t[2]);
                tu.getAsJsonObject("login").addProperty("temperatureUnitPreference", t[2]);
                return ok("");
            case "GET profiles":
            case "POST profiles":
            case "DELETE profiles":
                return profiles(r, t);
            default:
                return err("404", "no such call: " + r.method + " " + r.path);
        }
    }

    /**
     * For example ok("pong") gives {"status":"0","content":"pong"}; a JsonElement is embedded as
     * it is, and other objects are converted by Gson.
     */
    private String ok(Object content) {
        JsonObject e = new JsonObject();
        e.addProperty("status", "0");
        e.add("content", gson.toJsonTree(content));
        return e.toString();
    }

    private String okL(long content) {
        return ok(Long.valueOf(content));
    }

    private String okB(boolean content) {
        return ok(Boolean.valueOf(content));
    }

    /** A refusal without content, so it parses into every message kind. */
    private static String err(String status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("status", status);
        e.addProperty("message", message);
        return e.toString();
    }

    /** A refusal whose text content the app shows or tests (text messages only). */
    private static String errC(String status, String content) {
        // Builds the plain refusal and adds the same text as content; a message such as
        // "Invalid+ID+or+Password" keeps its plus signs literally.
        JsonObject e = JsonParser.parseString(err(status, content)).getAsJsonObject();
        e.addProperty("content", content);
        return e.toString();
    }

    /** Keeps what the app reports (a tag, a feedback) with its name and time. */
    private String keep(String k, String name, String body) {
        // Appends the report to the db array named by k and answers success with empty content.
        JsonObject o = obj("name", name);
        o.addProperty("body", body);
        o.addProperty("timestamp", System.currentTimeMillis());
        arr(k).add(o);
        return ok("");
    }

    // ---- sign-in ----

    private String authtokens(Req r) {
        if (outage != null) {
            return errC("-500.999", outage);
        }
        JsonObject u = null;
        Session se = null;
        if (r.q.containsKey("longLiveToken")) {
            u = find("users", "longLiveToken", r.q.get("longLiveToken"));
            // a remembered TGuard token (the atsToken cookie of a sign-in) resumes as well
            for (Session x : sessions.values()) {
                // The user's stored long-lived token is tried first; the session loop only fills u
                // while nothing has matched yet.
                u = u == null && x.sid.equals(r.q.get("longLiveToken")) ? x.user : u;
            }
        } else if (r.q.containsKey("userId")) {
            u = userByName(r.q.get("userId"));
            // The user name matches in any letter case, and the password must match exactly.
            if (u != null && !java.util.Objects.equals(s(u, "password"), r.q.get("password"))) {
                u = null;
            }
        } else {
            String sid = r.cookie.get("SID");
            se = sessions.values().stream().filter(x -> x.sid.equals(sid)).findFirst().orElse(null);
            if (se == null) {
                return err("403.300", "session expired");
            }
            // Renewal keeps the Session, with its SID and PIN token, but drops its old auth key,
            // so the previous authtoken stops working at once.
            sessions.remove(se.auth);
        }
        if (se == null && u == null) {
            return errC("401", "Invalid+ID+or+Password");
        }
        if (se == null) {
            se = new Session();
            se.user = u;
            se.sid = UUID.randomUUID().toString();
            // Each password sign-in by a user allowed quick login replaces the stored long-lived
            // token, so a token remembered from an earlier sign-in no longer matches.
            if (r.q.containsKey("userId") && u.getAsJsonObject("profile").get("quickLogin").getAsBoolean()) {
                u.addProperty("longLiveToken", UUID.randomUUID().toString());
            }
        }
        // Every successful path gets new auth and request tokens; the new auth token becomes the
        // session's key.
        se.auth = UUID.randomUUID().toString();
        se.req = UUID.randomUUID().toString();
        sessions.put(se.auth, se);
        // Both cookies carry the SID: WebTokenGen checks atsToken, and a remembered atsToken also
        // works as a longLiveToken.
        r.setCookie.add("Set-Cookie: SID=" + se.sid);
        r.setCookie.add("Set-Cookie: atsToken=" + se.sid);
        // A deep copy of the login object, so the tokens and profile parts added below are never
        // stored on the user.
        JsonObject p = se.user.getAsJsonObject("profile"), c = se.user.getAsJsonObject("login").deepCopy();
        c.addProperty("authToken", se.auth);
        c.addProperty("requestToken", se.req);
        // A user who never got a long-lived token receives the fixed text
        // NO_QUICK_LOGIN_PERMISSION instead.
        c.addProperty("longLiveToken", se.user.has("longLiveToken") ? s(se.user, "longLiveToken") : "NO_QUICK_LOGIN_PERMISSION");
        c.add("contact", p.get("contact"));
        c.add("permissions", p.get("permissions"));
        c.add("temperatureUnitPreference", p.get("temperatureUnitPreference"));
        JsonArray gws = new JsonArray();
        gws.add(db.get("gateway"));
        c.add("gateways", gws);
        return ok(c);
    }

    private JsonObject userByName(String name) {
        for (JsonElement e : arr("users")) {
            // Case-insensitive, matching the sign-in rule; the first user with that name wins.
            if (s(e.getAsJsonObject().getAsJsonObject("profile"), "userName").equalsIgnoreCase(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userById(String uuid) {
        for (JsonElement e : arr("users")) {
            // An exact comparison of the profile uuid as text.
            if (s(e.getAsJsonObject().getAsJsonObject("profile"), "uuid").equals(uuid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean secOk(Req r) {
        // Passes only while the sectoken header equals the session's current token, so a renewal
        // or a new PIN entry invalidates earlier values.
        return r.s.sec != null && r.s.sec.equals(r.h.get("sectoken"));
    }

    // ---- init ----

    private String superDuper() {
        // Refreshes the care counts first, then writes one JSON object by hand, each key
        // "/api/{gatewayGUID}/name" mapped to a complete ok envelope. A comma goes before every
        // key except the first, since only "{" is in the builder at that point.
        care();
        StringBuilder b = new StringBuilder("{");
        String[][] parts = {{"device", ok(arr("devices"))}, {"devices/alerts", ok(db.get("alerts"))}, {"config/helpURLS", ok(db.get("helpURLS"))},
            {"locations", ok(db.get("locations"))}, {"programs", ok(arr("programs"))}, {"config/dynamicDescriptor", ok(db.get("deviceConfig"))},
            {"dashboard", ok(arr("dashboards"))}};
        for (String[] p : parts) {
            b.append(b.length() > 1 ? "," : "").append(SUPER).append(p[0]).append("\":").append(p[1]);
        }
        return b.append("}\n").toString();
    }

    /** The care alerts with their counts, which each dashboard's care item shows too. */
    private JsonObject care() {
        JsonObject c = db.getAsJsonObject("careAlerts");
        int all = 0, urgent = 0;
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("alerts").entrySet()) {
            for (JsonElement a : e.getValue().getAsJsonArray()) {
                all++;
                urgent += a.getAsJsonObject().get("isUrgent").getAsBoolean() ? 1 : 0;
            }
        }
        c.addProperty("count", all);
        c.addProperty("urgentCount", urgent);
        c.addProperty("notUrgentCount", all - urgent);
        for (JsonElement d : arr("dashboards")) {
            for (JsonElement i : d.getAsJsonObject().getAsJsonObject("dashboard").getAsJsonArray("items")) {
                if ("care".equals(s(i.getAsJsonObject(), "identifier"))) {
                    JsonObject n = new JsonObject();
                    n.addProperty("urgent", urgent);
                    n.addProperty("nonUrgent", all - urgent);
                    i.getAsJsonObject().add("data", n);
                }
            }
        }
        return c;
    }

    // ---- devices, alarm and the event stream ----

    private JsonObject dev(String guid) {
        return find("devices", "deviceGuid", guid);
    }

    private JsonObject system() {
        // The first device of the system type; alarm, report and the emergency call all work
        // through it.
        return find("devices", "deviceType", "digital-life-system");
    }

    private static JsonObject attribute(JsonObject d, String label) {
        // A linear search that returns the first attribute with that label, or null.
        for (JsonElement e : d.getAsJsonArray("attributes")) {
            if (label.equals(s(e.getAsJsonObject(), "label"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String attr(JsonObject d, String label) {
        // Null when the device or the attribute is missing, or the attribute has no value.
        return s(attribute(d, label), "value");
    }

    private void set(JsonObject d, String label, String value) {
        // A missing attribute is created with the string type. Nothing goes out on the event
        // stream; change is the variant that announces.
        JsonObject a = attribute(d, label);
        if (a == null) {
            a = obj("label", label);
            a.addProperty("dataType", "string");
            d.getAsJsonArray("attributes").add(a);
        }
        a.addProperty("value", value);
    }

    /** Sets the attribute and announces it on the event stream with a new command id. */
    private long change(JsonObject d, String label, String value) {
        // The id is taken before the write, so the event and the caller's answer carry the same
        // cqid, and the value always goes out as a string.
        long cqid = ids.incrementAndGet();
        set(d, label, value);
        JsonObject ev = obj("type", "device");
        ev.addProperty("dev", s(d, "deviceGuid"));
        ev.addProperty("label", label);
        ev.addProperty("value", value);
        ev.addProperty("cqid", String.valueOf(cqid));
        emit(ev);
        return cqid;
    }

    private String command(Req r, String guid, String label, String value) {
        // The first event of a command carries the id that is answered; follow-up changes such as
        // the garage door state send events with ids of their own.
        JsonObject d = dev(guid);
        if (d == null) {
            return err("404.100", "no such device");
        }
        JsonObject a = attribute(d, label);
        // a lock asks for the PIN to unlock only: anyone may lock it
        if (a != null && "PIN".equals(s(a, "protection")) && !(label.equals("lock") && value.equals("lock")) && !secOk(r)) {
            return err("403.400", "PIN required");
        }
        if (label.startsWith("user-codes.")) {
            // a lock's user code: the lock answers with the code masked and a result, 0 done or -1 taken
            String[] v = (value + "~~").split("~", -1);
            String slot = guid + "/" + label, old = attr(d, label);
            // A code counts as taken only when enabling with a code that another slot of the same
            // lock already holds.
            boolean taken = v[0].equals("1") && lockCodes.entrySet().stream()
                    .anyMatch(e -> e.getKey().startsWith(guid + "/") && !e.getKey().equals(slot) && e.getValue().equals(v[2]));
            // The code is masked in the event and the stored value. A refused code still sends its
            // event with result -1, and the attribute is then put back to its old value without an
            // event.
            long cqid = change(d, label, v[0] + "~" + v[1] + "~****~" + (taken ? "-1" : "0"));
            if (taken) {
                set(d, label, old);
            } else if (v[0].equals("1")) {
                lockCodes.put(slot, v[2]);
            } else {
                lockCodes.remove(slot);
            }
            return okL(cqid);
        }
        // a camera saves its current position in a preset slot ("2") and then reports the slot set ("1")
        long cqid = change(d, label, label.startsWith("presets.") && value.equals("2") ? "1" : value);
        if (label.equals("capture") && isCamera(d) && (value.equals("image") || value.equals("video"))) {
            // the camera takes the photo or clip asked for, which lands in the archive
            log(d, value.equals("video") ? "Recorded clip" : "Photo taken", "CAMERA", "capture");
            // log has just appended the new item, so the last archive element is the photo or clip
            // of this capture.
            JsonObject i = arr("inbox").get(arr("inbox").size() - 1).getAsJsonObject();
            i.addProperty("itemType", value.equals("video") ? "video/mp4" : "image/jpeg");
            i.addProperty("data", Base64.getEncoder().encodeToString(frame(attr(d, "name") + " - " + s(i, "name"), 0)));
        }
        if (label.equals("capture") && isCamera(d) && value.equals("snapshot")) {
            // the camera takes a new snapshot and announces it; the app then fetches it
            JsonObject ev = obj("type", "device");
            ev.addProperty("dev", guid);
            ev.addProperty("label", "snapshot");
            // Only an event with the current time in ms as its value: no attribute is written, and
            // the picture itself is drawn when the app asks for it.
            ev.addProperty("value", String.valueOf(System.currentTimeMillis()));
            emit(ev);
        }
        if (label.equals("garage-door-control")) {
            // The state follows the control: "open" opens, any other value closes.
            change(d, "garage-door-state", value.equals("open") ? "open" : "closed");
        }
        if (label.equals("power-monitor-reset") && value.equals("1")) {
            // the plug starts its energy count anew and reports it
            change(d, "energyusage", "{\"accumulatedKwH\":\"0.00\"}");
        }
        if (label.equals("instantaneous-reporting") && value.equals("enabled")) {
            // the plug measures what it draws now (nothing while off), reports it, then stops reporting
            change(d, "instantaneous-power", "on".equals(attr(d, "switch")) ? "850" : "0");
            change(d, "instantaneous-reporting", "disabled");
        }
        return okL(cqid);
    }

    /**
     * The checks run in order: an unknown command gives 400.400, a caller without a four-digit
     * alarm PIN gives 403.700, and disarming to Home from a state not starting with "Home" needs
     * the sectoken. So HOME from "Away" without a token is refused, while HOME from "Home Bypass"
     * is not.
     */
    private String alarm(Req r, String op) {
        JsonObject sys = system();
        String cur = attr(sys, "system-status");
        String next = switch (op) {
            case "HOME" -> "Home";
            case "AWAY" -> "Away";
            case "STAY" -> "Stay";
            case "INSTANT" -> "Instant";
            // Arms the mode an exit delay is counting toward; with none pending it sets the
            // current status again.
            case "SKIP_EXIT_DELAY" -> arming != null ? arming : cur;
            default -> null;
        };
        if (next == null) {
            return err("400.400", "unknown alarm command " + op);
        }
        if (!s(r.s.user, "pin").matches("\\d{4}")) {
            return err("403.700", "set up an alarm PIN first");
        }
        if (next.equals("Home") && !cur.startsWith("Home") && !secOk(r)) {
            return err("403.400", "PIN required");
        }
        String open = "";
        // Collects the guids of open contact sensors that the body's comma list does not name:
        // with body "D1,D2" and sensors D1 and D3 open, open is "D3".
        for (JsonElement e : arr("devices")) {
            JsonObject d = e.getAsJsonObject();
            if ("open".equals(attr(d, "contact-state")) && !List.of(r.body.split(",")).contains(s(d, "deviceGuid"))) {
                open += (open.isEmpty() ? "" : ",") + s(d, "deviceGuid");
            }
        }
        // Any delayed step of an earlier command now carries a smaller number, so later skips it;
        // a HOME during an exit delay thus keeps the pending arm from landing.
        long cmd = ++alarmCommand; // ends what an earlier command left pending: HOME cancels an exit delay
        arming = null;
        // For AWAY with D3 open, ask is "Bypass!AWAY!dev=D3". The bypass list stored later is the
        // body, or empty for Home or a body of "null".
        String ask = "Bypass!" + op + "!dev=" + open, bypass = r.body.equals("null") || next.equals("Home") ? "" : r.body;
        // Open sensors stop arming: a second later the status becomes "Home Bypass" and the
        // question goes out as the command result, so the app can resend the command with them
        // listed. The answer id is not the id of either event.
        if (!open.isEmpty() && !next.equals("Home") && !op.equals("SKIP_EXIT_DELAY")) {
            // open sensors not named in the bypass list: the app asks whether to bypass them
            later(cmd, 1, () -> {
                change(sys, "system-status", "Home Bypass");
                change(sys, "command-result", ask);
            });
            return okL(ids.incrementAndGet());
        }
        // Disarming clears, at once, every ALARM alert from each device's list and sets the count
        // to the alerts that remain.
        if (next.equals("Home")) {
            JsonObject al = db.getAsJsonObject("alerts");
            int count = 0;
            for (Map.Entry<String, JsonElement> e : al.getAsJsonObject("alerts").entrySet()) {
                e.getValue().getAsJsonArray().asList().removeIf(x -> "ALARM".equals(s(x.getAsJsonObject(), "type")));
                count += e.getValue().getAsJsonArray().size();
            }
            al.addProperty("count", count);
        }
        Runnable set = () -> {
            // arming is cleared here too, because a skip may have armed the mode before the delay
            // ran out.
            arming = null;
            log(sys, "Alarm set to " + next, "ALARM", "system-status");
            change(sys, "system-status", next);
        };
        // the system reports the change a second after the answer; Away and Stay arm when its exit delay has run out
        later(cmd, 1, () -> {
            if (!op.equals("SKIP_EXIT_DELAY")) {
                change(sys, "bypassed-device-list", bypass);
            }
            if (op.equals("AWAY") || op.equals("STAY")) {
                arming = next;
                change(sys, "system-status", "Home ExitDelay");
                later(cmd, Integer.parseInt(attr(sys, "exit-delay")), set);
            } else {
                set.run();
            }
        });
        return okL(ids.incrementAndGet());
    }

    /** Runs the step seconds from now, unless a newer alarm command has come in the meantime. */
    private void later(long cmd, int seconds, Runnable step) {
        pool.execute(() -> {
            try {
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            synchronized (this) {
                if (cmd == alarmCommand) {
                    step.run();
                }
            }
        });
    }

    /** A device reports a change of its own (a sensor opens, a button is pressed). */
    public synchronized void report(String guid, String label, String value) {
        JsonObject d = dev(guid);
        change(d, label, value);
        String cur = attr(system(), "system-status");
        if ("open".equals(value) && List.of("Away", "Stay", "Instant").contains(cur) && !attr(system(), "bypassed-device-list").contains(guid)) {
            raise(d, "opened", cur + " Alarm");
        }
    }

    /** The value of a device's attribute, as commands left it. */
    public synchronized String value(String guid, String label) {
        return attr(dev(guid), label);
    }

    /** The system goes into alarm: an urgent (ALARM) alert for the device, then the new status. */
    private long raise(JsonObject d, String label, String state) {
        JsonObject a = obj("type", "ALARM"), al = db.getAsJsonObject("alerts");
        a.addProperty("datetime", System.currentTimeMillis());
        a.addProperty("deviceEventLabel", label);
        a.addProperty("isUrgent", true);
        a.addProperty("deviceGUID", s(d, "deviceGuid"));
        if (!al.getAsJsonObject("alerts").has(s(d, "deviceGuid"))) {
            al.getAsJsonObject("alerts").add(s(d, "deviceGuid"), new JsonArray());
        }
        al.getAsJsonObject("alerts").getAsJsonArray(s(d, "deviceGuid")).add(a);
        al.addProperty("count", al.get("count").getAsInt() + 1);
        return change(system(), "system-status", state);
    }

    /**
     * The new item goes at the end of the archive with a new id and the current time; inbox sorts
     * by time only when it lists.
     */
    private void log(JsonObject d, String name, String type, String event) {
        JsonObject i = obj("inboxId", String.valueOf(ids.incrementAndGet()));
        i.addProperty("timestamp", System.currentTimeMillis());
        i.addProperty("deviceType", s(d, "deviceType"));
        i.addProperty("deviceName", attr(d, "name"));
        i.addProperty("deviceId", s(d, "deviceGuid"));
        i.addProperty("name", name);
        i.addProperty("eventType", type);
        i.addProperty("deviceEvent", event);
        i.addProperty("locked", false);
        i.addProperty("viewCount", 0);
        arr("inbox").add(i);
    }

    /**
     * The event stream: a line now and every 4 s ("*" heartbeats), and one line per event, URL
     * encoded and followed by three filler characters, as the app's relay client reads them.
     */
    private void relay(Req r, OutputStream out) throws IOException, InterruptedException {
        Session se = r.h.containsKey("authtoken") ? sessions.get(r.h.get("authtoken")) : null;
        if (se == null || !gw.equals(r.q.get("key"))) {
            send(out, 403, "text/plain", new byte[0], List.of());
            return;
        }
        synchronized (out) { // listed before the app can see the answer, so no event falls between
            streams.add(out);
            // No Content-Length is sent: the answer runs until either side closes the connection.
            out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n".getBytes(ISO_8859_1));
        }
        try {
            // A heartbeat every 4 s until the server closes. When the client is gone the write
            // throws, finally unlists the stream, and serve swallows the error.
            while (!server.isClosed()) {
                synchronized (out) {
                    out.write("*\n".getBytes(ISO_8859_1));
                    out.flush();
                }
                Thread.sleep(4000);
            }
        } finally {
            streams.remove(out);
        }
    }

    private void emit(JsonObject ev) {
        // The event JSON is URL encoded and then "~~~\n" is added, so {"type":"device"} goes out
        // as %7B%22type%22%3A%22device%22%7D~~~ and the app can split lines on the newline. The
        // encoded text is pure ASCII, so the charset changes nothing.
        byte[] line = (URLEncoder.encode(ev.toString(), UTF_8) + "~~~\n").getBytes(ISO_8859_1);
        for (OutputStream o : streams) {
            try {
                // The stream's own lock keeps an event line from mixing with a heartbeat. A stream
                // that fails is dropped and the loop goes on, so the others still get the event.
                synchronized (o) {
                    o.write(line);
                    o.flush();
                }
            } catch (IOException e) {
                streams.remove(o);
            }
        }
    }

    private String createDevice(JsonObject d) {
        // Posted attributes and events are kept, and missing ones start empty; no event is sent. A
        // "switch" device given counter value 9010 answers externalId "switch-DEV-9010".
        String guid = "DEV-" + ids.incrementAndGet();
        d.addProperty("deviceGuid", guid);
        for (String k : new String[] {"attributes", "events"}) {
            if (!d.has(k)) {
                d.add(k, new JsonArray());
            }
        }
        arr("devices").add(d);
        JsonObject c = obj("externalId", s(d, "deviceType") + "-" + guid);
        c.addProperty("dguid", guid);
        return ok(c);
    }

    /**
     * The message names a group, a cmd and a payload. A payload with "active" only sets the
     * group's active schedule, delete removes by id, and anything else adds or replaces. Every
     * message raises version by one and announces it on device "0", answering that change's id as
     * a string.
     */
    private String schedule(JsonObject m) {
        JsonObject sc = db.getAsJsonObject("schedule"), payload = m.getAsJsonObject("payload");
        String group = s(m, "scheduleGroupID"), cmd = s(m, "cmd");
        if (!sc.getAsJsonObject("scheduleGroups").has(group)) {
            sc.getAsJsonObject("scheduleGroups").add(group, obj("schedules", new JsonArray()));
        }
        JsonArray list = sc.getAsJsonObject("scheduleGroups").getAsJsonObject(group).getAsJsonArray("schedules");
        String id = s(payload, payload.has("scheduleId") ? "scheduleId" : "id");
        if (payload.has("active")) {
            sc.getAsJsonObject("activeSchedules").addProperty(group, s(payload, "active"));
        } else if (cmd.equals("delete")) {
            list.asList().removeIf(e -> s(e.getAsJsonObject(), "id").equals(id));
        } else {
            // A new id comes from nextId: with nextId "7" the schedule gets id "7" and nextId
            // becomes "8".
            if (id == null || id.equals("*") || cmd.equals("add")) {
                payload.addProperty("id", s(sc, "nextId"));
                sc.addProperty("nextId", String.valueOf(Integer.parseInt(s(sc, "nextId")) + 1));
            }
            payload.addProperty("lastModified", String.valueOf(System.currentTimeMillis()));
            // The entry with the same id is removed before the append, so an edited schedule moves
            // to the end of the list.
            list.asList().removeIf(e -> s(e.getAsJsonObject(), "id").equals(s(payload, "id")));
            list.add(payload);
        }
        sc.addProperty("version", String.valueOf(Integer.parseInt(s(sc, "version")) + 1));
        return ok(String.valueOf(change(dev("0"), "schedule", s(sc, "version"))));
    }

    // ---- cameras ----

    private static boolean isCamera(JsonObject d) {
        return List.of("camera", "video-doorbell", "nestcam").contains(s(d, "deviceType"));
    }

    private JsonObject snapshot(JsonObject d) {
        // Every call draws a new frame with the current time and a new counter value.
        JsonObject snap = obj("encodedImage", Base64.getEncoder().encodeToString(frame(attr(d, "name"), ids.incrementAndGet())));
        snap.addProperty("timestamp", System.currentTimeMillis());
        return snap;
    }

    /** Live feed and (doorbell) talk URLs of one viewing session, for both qualities and paths. */
    private String cameraUrls(Req r, String guid) {
        JsonObject d = dev(guid);
        if (d == null || !isCamera(d)) {
            return err("404.100", "no such camera");
        }
        if (r.s.user.getAsJsonObject("profile").get("enhancedSecurity").getAsBoolean() && !secOk(r)) {
            // a user with enhanced security sees live video only after entering the PIN
            return err("403.400", "PIN required");
        }
        String session = UUID.randomUUID().toString(), base = "https://" + r.h.get("host");
        feeds.put(session, guid);
        JsonArray urls = new JsonArray();
        for (String q : new String[] {"LOW", "HIGH"}) {
            for (String p : new String[] {"Direct", "Indirect"}) {
                JsonObject u = obj("quality", q);
                u.addProperty("url", base + "/live/" + guid + "?s=" + session + "&q=" + q);
                u.addProperty("path", p);
                u.addProperty("streamFormat", "rtsp");
                urls.add(u);
                if ("video-doorbell".equals(s(d, "deviceType"))) {
                    u = u.deepCopy();
                    u.addProperty("url", base + "/talk/" + guid + "/audio.cgi?s=" + session);
                    u.addProperty("streamFormat", "naudio");
                    urls.add(u);
                }
            }
        }
        return ok(urls);
    }

    /**
     * The live feed the app's player reads: multipart/x-mixed-replace with a JPEG frame drawn here
     * every 200 ms (and, for the doorbell, 200 ms of mu-law audio), until the session is
     * invalidated. A camera in privacy mode refuses with 403.
     */
    private void live(String guid, String session, OutputStream out) throws IOException, InterruptedException {
        // The session must map to this camera. Privacy mode is checked only when the feed starts,
        // so turning it on later does not stop a running feed.
        JsonObject d = dev(guid);
        if (d == null || session == null || !guid.equals(feeds.get(session))) {
            send(out, 404, "text/plain", new byte[0], List.of());
            return;
        }
        if ("on".equals(attr(d, "privacy"))) {
            send(out, 403, "text/plain", new byte[0], List.of());
            return;
        }
        out.write("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\nConnection: close\r\n\r\n".getBytes(ISO_8859_1));
        boolean doorbell = "video-doorbell".equals(s(d, "deviceType"));
        // Runs while the session still maps to this camera; invalidation or stop ends it after the
        // current frame, and a client that leaves ends it through a failed write. Frame i puts the
        // block at i·12 mod 280 px, so it sweeps across and wraps.
        for (long i = 0; guid.equals(feeds.get(session)); i++) {
            part(out, "image/jpeg", frame(attr(d, "name"), i));
            if (doorbell) {
                // 1600 bytes make 200 ms at 8000 one-byte samples a second, matching the frame
                // interval; 0xFF is a zero sample in mu-law, so the doorbell sends silence.
                byte[] quiet = new byte[1600];
                java.util.Arrays.fill(quiet, (byte) 0xFF);
                part(out, "audio/basic", quiet);
            }
            Thread.sleep(200);
        }
        out.write("--frame--\r\n".getBytes(ISO_8859_1));
    }

    private static void part(OutputStream out, String type, byte[] data) throws IOException {
        // Each part gets its own Content-Type and length, then the data and CRLF; the flush sends
        // every frame at once.
        out.write(("--frame\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes(ISO_8859_1));
        out.write(data);
        out.write("\r\n".getBytes(ISO_8859_1));
        out.flush();
    }

    /**
     * The doorbell's talk channel: a chunked POST of mu-law audio, accepted with 200 as soon as the
     * headers are read; 503 while someone else talks through the same doorbell.
     */
    private void talk(String guid, Req r, OutputStream out) throws IOException {
        // The s query must name a viewing session of this doorbell from cameraUrls, so talking
        // needs an open camera view.
        if (!guid.equals(feeds.get(r.q.getOrDefault("s", "")))) {
            send(out, 403, "text/plain", new byte[0], List.of());
            return;
        }
        if (!talking.add(guid)) {
            send(out, 503, "text/plain", new byte[0], List.of());
            return;
        }
        try {
            out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n".getBytes(ISO_8859_1));
            out.flush();
            // Reads the chunked body by hand: a hex size line, that many bytes, then the CRLF
            // after the data. "640" reads 1600 bytes, and the loop ends at the "0" chunk or at the
            // end of input.
            for (String size = readLine(r.in); size != null && !size.trim().equals("0"); size = readLine(r.in)) {
                heard.put(guid, r.in.readNBytes(Integer.parseInt(size.trim(), 16)));
                readLine(r.in);
            }
        } finally {
            talking.remove(guid);
        }
    }

    /** The last block of talk audio (mu-law) that reached the doorbell; null before any. */
    public byte[] heard(String guid) {
        return heard.get(guid);
    }

    /** The cameras' storage: the bytes of the photos and clips the archive holds, against the seeded quota. */
    private JsonObject quota() {
        // A copy, so the computed fields are never stored. Every archive item with a media type is
        // drawn again to get its size: a quota of 1,000,000 bytes with 250,000 used gives 75, and
        // use beyond the quota gives 0.
        JsonObject q = db.getAsJsonObject("diskQuota").deepCopy();
        long used = 0, allowed = q.get("totalBytesAllowed").getAsLong();
        for (JsonElement e : arr("inbox")) {
            used += e.getAsJsonObject().has("itemType") ? media(e.getAsJsonObject()).length : 0;
        }
        q.addProperty("totalBytesUsed", used);
        q.addProperty("diskQuotaRemainingPercent", Math.max(0, (allowed - used) * 100 / allowed));
        return q;
    }

    /** The photo or clip of an archive item, as served. */
    private static byte[] media(JsonObject item) {
        // Clips are ten frames titled with the device name, and photos a single frame titled with
        // the item name; the sizes vary a little from call to call, since each frame shows the
        // current time.
        return s(item, "itemType").startsWith("video") ? clip(s(item, "deviceName"), 10) : frame(s(item, "name"), 1);
    }

    /** A 320x240 JPEG: the camera's name, the time and a block that moves with n. */
    private static byte[] frame(String title, long n) {
        // The block's left edge is n·12 mod 280, so its 40 px always fit the 320 px width: n = 25
        // gives 300 mod 280 = 20. A null title is drawn as "null".
        BufferedImage im = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(32, 64, 96));
        g.fillRect(0, 0, 320, 240);
        g.setColor(new Color(230, 170, 60));
        g.fillRect((int) (n * 12 % 280), 160, 40, 40);
        g.setColor(Color.WHITE);
        g.drawString(String.valueOf(title), 12, 24);
        g.drawString(new Date().toString(), 12, 44);
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "jpg", o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    /** An MP4 clip of n JPEG frames at 5 frames a second. */
    private static byte[] clip(String title, int n) {
        // Every JPEG frame is one sample, and all sit in a single chunk in mdat. sizes is the stsz
        // payload: version and flags 0, a sample size of 0 meaning each sample has its own, the
        // count n, then each frame's length.
        byte[][] frames = new byte[n][];
        int[] sizes = new int[n + 3];
        sizes[2] = n;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            frames[i] = frame(title, i);
            sizes[i + 3] = frames[i].length;
            data.writeBytes(frames[i]);
        }
        byte[] ftyp = box("ftyp", "isom".getBytes(ISO_8859_1), ints(0x200), "isommp41".getBytes(ISO_8859_1));
        // Samples last 200 units of a 1000-unit timescale, so 5 frames a second; ten frames last
        // 2000, that is 2 s.
        int dur = n * 200;
        // The identity transformation matrix in 16.16 and 2.30 fixed point, as the mvhd and tkhd
        // layouts expect.
        int[] m = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        // The 78-byte body of the jpeg visual sample entry. It holds data reference index 1, a
        // width of 320 and a height of 240, 72 dpi both ways (0x480000 in 16.16), one frame per
        // sample, a depth of 24, and -1 in the last pre-defined field.
        ByteBuffer entry = ByteBuffer.allocate(78);
        entry.putShort(6, (short) 1).putShort(24, (short) 320).putShort(26, (short) 240).putInt(28, 0x480000).putInt(32, 0x480000);
        entry.putShort(40, (short) 1).putShort(74, (short) 24).putShort(76, (short) -1);
        byte[] moov = null;
        // stco needs the absolute offset of the first frame, which lies after ftyp, moov and the
        // 8-byte mdat header. moov's size does not depend on that value, so the first pass builds
        // it with 0 to learn its length and the second fills in the true offset.
        for (int pass = 0; pass < 2; pass++) {
            int offset = pass == 0 ? 0 : ftyp.length + moov.length + 8;
            moov = box("moov", box("mvhd", ints(0, 0, 0, 1000, dur, 0x10000, 0x01000000, 0, 0), ints(m), ints(0, 0, 0, 0, 0, 0, 2)),
                    box("trak", box("tkhd", ints(3, 0, 0, 1, 0, dur, 0, 0, 0, 0), ints(m), ints(320 << 16, 240 << 16)),
                            box("mdia", box("mdhd", ints(0, 0, 0, 1000, dur, 0x55c40000)),
                                    box("hdlr", ints(0, 0), "vide".getBytes(ISO_8859_1), ints(0, 0, 0), new byte[1]),
                                    box("minf", box("vmhd", ints(1, 0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))),
                                            box("stbl", box("stsd", ints(0, 1), box("jpeg", entry.array())), box("stts", ints(0, 1, n, 200)),
                                                    box("stsc", ints(0, 1, 1, n, 1)), box("stsz", ints(sizes)), box("stco", ints(0, 1, offset)))))));
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(ftyp);
        o.writeBytes(moov);
        o.writeBytes(box("mdat", data.toByteArray()));
        return o.toByteArray();
    }

    private static byte[] box(String type, byte[]... parts) {
        // The 32-bit size counts the 8-byte header plus all parts: box("url ", ints(1)) is 12
        // bytes.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] p : parts) {
            size += p.length;
        }
        b.writeBytes(ints(size));
        b.writeBytes(type.getBytes(ISO_8859_1));
        for (byte[] p : parts) {
            b.writeBytes(p);
        }
        return b.toByteArray();
    }

    private static byte[] ints(int... v) {
        // ByteBuffer writes big-endian, the byte order MP4 boxes use.
        ByteBuffer b = ByteBuffer.allocate(v.length * 4);
        for (int x : v) {
            b.putInt(x);
        }
        return b.array();
    }

    // ---- device log ----

    /**
     * Items newest first, narrowed by the query (device, device types, dates yyyy-MM-dd, start,
     * maxItemCount), to photos and clips for the gallery, or to the devices of a posted filter.
     */
    private JsonArray inbox(Map<String, String> q, boolean media, JsonArray devices) {
        // Works on a deep copy, so sorting and filtering never touch the stored archive. Days are
        // yyyy-MM-dd text in the gateway's zone; that format has a fixed width, so comparing the
        // text orders the days correctly.
        ZoneId zone = ZoneId.of(s(db.getAsJsonObject("gateway"), "timezone"));
        List<JsonElement> items = arr("inbox").deepCopy().asList();
        items.sort((x, y) -> Long.compare(y.getAsJsonObject().get("timestamp").getAsLong(), x.getAsJsonObject().get("timestamp").getAsLong()));
        items.removeIf(e -> {
            JsonObject i = e.getAsJsonObject();
            String day = LocalDate.ofInstant(Instant.ofEpochMilli(i.get("timestamp").getAsLong()), zone).toString();
            // An empty device array filters nothing, and a deviceTypes query is a comma list of
            // types.
            return media && !i.has("itemType")
                    || devices != null && devices.size() > 0 && !devices.contains(i.get("deviceId"))
                    || q.containsKey("deviceGUID") && !q.get("deviceGUID").equals(s(i, "deviceId"))
                    || q.containsKey("deviceTypes") && !List.of(q.get("deviceTypes").split(",")).contains(s(i, "deviceType"))
                    || q.containsKey("startDate") && day.compareTo(q.get("startDate")) < 0
                    || q.containsKey("endDate") && day.compareTo(q.get("endDate")) > 0;
        });
        // start is clamped to the list size and the default page is 1000 items: 5 items with start
        // 3 and maxItemCount 10 give items 3 and 4.
        int start = Math.min(items.size(), Integer.parseInt(q.getOrDefault("start", "0")));
        int max = Integer.parseInt(q.getOrDefault("maxItemCount", "1000"));
        JsonArray out = new JsonArray();
        items.subList(start, Math.min(items.size(), start + max)).forEach(out::add);
        return out;
    }

    // ---- programs and push ----

    /** run, activate, deactivate or delete; -1 when there is no such program. */
    private long program(String id, String action) {
        JsonObject p = find("programs", "id", id);
        if (p == null) {
            return -1;
        }
        // Every action answers one new id. A run instead answers the id of its last device change,
        // or this id when no action matched a device.
        long cqid = ids.incrementAndGet();
        switch (action) {
            case "run":
                for (JsonElement e : p.getAsJsonArray("actions")) {
                    JsonObject x = e.getAsJsonObject();
                    String g = s(x, "dguid");
                    // an action names one device, or a device type for every device of that type
                    for (JsonElement d : arr("devices")) {
                        JsonObject dv = d.getAsJsonObject();
                        if (g != null ? g.equals(s(dv, "deviceGuid")) : s(dv, "deviceType").equals(s(x, "dtype"))) {
                            cqid = change(dv, s(x, "label"), s(x, "value"));
                        }
                    }
                }
                break;
            case "delete":
                arr("programs").remove(p);
                // a deleted suggestion is offered again
                JsonElement offer = withdrawn.remove(String.valueOf(s(p, "name")).replaceFirst("^__-?(\\d+)__.*", "$1"));
                if (offer != null) {
                    arr("programs").add(offer);
                }
                break;
            default:
                // Any other action sets active to whether it is "activate", so "deactivate" turns
                // the program off.
                p.addProperty("active", action.equals("activate"));
        }
        rulesChanged("change-rules-set-row", id, cqid);
        return cqid;
    }

    /** Tells the app that the programs changed: it reloads them; with a cqid it ends that row's wait. */
    private void rulesChanged(String label, String id, long cqid) {
        // The event always names device "0" and carries the program id as its value; with cqid 0
        // it has no cqid field.
        JsonObject ev = obj("type", "device");
        ev.addProperty("dev", "0");
        ev.addProperty("label", label);
        ev.addProperty("value", id);
        if (cqid != 0) {
            ev.addProperty("cqid", String.valueOf(cqid));
        }
        // a second after the answer, as the gateway reports the rules once it has applied them
        pool.execute(() -> {
            try {
                Thread.sleep(1000);
                emit(ev);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    private String saveProgram(JsonObject p) {
        // An id that is missing, 0 or unknown makes the program new, with an id one above the
        // highest stored one and at least 1: stored ids 0, 3 and 5 give 6.
        if (!p.has("id") || p.get("id").getAsInt() == 0 || find("programs", "id", s(p, "id")) == null) {
            int next = 1;
            for (JsonElement e : arr("programs")) {
                next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
            }
            p.addProperty("id", next);
            // an added suggestion ("__N__name", or "__-N__" when edited) is no longer offered
            String n = s(p, "name");
            if (n != null && n.matches("__-?\\d+__.*")) {
                // The suggestion with id 0 whose name carries the same number is kept in
                // withdrawn, under that number, and removed from the list, so a later delete can
                // offer it again.
                String k = n.replaceFirst("^__-?(\\d+)__.*", "$1");
                for (JsonElement e : arr("programs")) {
                    if (e.getAsJsonObject().get("id").getAsInt() == 0 && s(e.getAsJsonObject(), "name").matches("__-?" + k + "__.*")) {
                        withdrawn.put(k, e);
                    }
                }
                arr("programs").remove(withdrawn.get(k));
            }
        }
        // A new program is added at the end; an existing id is replaced at its position.
        replace("programs", "id", p);
        rulesChanged("rules-set", s(p, "id"), 0);
        return ok(s(p, "id"));
    }

    /**
     * Saves a phone's push preference (POST or PUT alike) under its push id; a phone without a known
     * id registers: it gets a new id and its program contact.
     */
    private String push(JsonObject pref) {
        // A missing or unknown pn_id registers the phone. The program contact reuses the pn_id as
        // its id, so one delete removes both, and its dateModified is in seconds, while the
        // preference's is in ms.
        if (!pref.has("pn_id") || find("push", "pn_id", s(pref, "pn_id")) == null) {
            pref.addProperty("pn_id", ids.incrementAndGet());
            pref.addProperty("dateCreated", System.currentTimeMillis());
            JsonObject contact = obj("value", s(pref, "deviceName"));
            modified(contact, System.currentTimeMillis() / 1000);
            contact.add("id", pref.get("pn_id"));
            contact.addProperty("type", "PUSH");
            arr("programContacts").add(contact);
        }
        pref.addProperty("dateModified", System.currentTimeMillis());
        replace("push", "pn_id", pref);
        return ok(s(pref, "pn_id"));
    }

    /** The locationToken call makes a phone's person device (deviceuid = its push id) unless it has one. */
    private void person(JsonObject pref) {
        // Matches a person device by its deviceuid attribute, so each push id gets at most one;
        // the new device's guid is "ZP-" plus the push id.
        for (JsonElement e : arr("devices")) {
            if ("zos-person".equals(s(e.getAsJsonObject(), "deviceType")) && s(pref, "pn_id").equals(attr(e.getAsJsonObject(), "deviceuid"))) {
                return;
            }
        }
        // No event is sent for the new person device.
        JsonObject person = obj("deviceGuid", "ZP-" + s(pref, "pn_id"));
        person.addProperty("deviceType", "zos-person");
        person.add("attributes", new JsonArray());
        person.add("events", new JsonArray());
        set(person, "name", s(pref, "deviceName"));
        set(person, "status", "0");
        set(person, "deviceuid", s(pref, "pn_id"));
        arr("devices").add(person);
    }

    // ---- user profiles ----

    private String profiles(Req r, String[] t) {
        // t[1] picks the area: billingAddress, billingDetails, user, or a user's uuid followed by
        // what to change.
        JsonObject me = r.s.user;
        boolean master = me.getAsJsonObject("login").get("master").getAsBoolean();
        if (t[1].equals("billingAddress")) {
            if (r.method.equals("POST")) {
                db.add("billingAddress", JsonParser.parseString(r.body));
                return "{\"status\":\"0\"}"; // the app takes a save answered without content as done
            }
            return ok(db.get("billingAddress"));
        }
        if (t[1].equals("billingDetails")) {
            return ok(db.get("billingDetails"));
        }
        if (t[1].equals("user")) {
            // Any user may read a profile by uuid. Only the master user may create or delete
            // users, and deleting oneself or an unknown uuid is refused.
            if (r.method.equals("GET")) {
                JsonObject u = userById(t[2]);
                return u == null ? err("404.100", "no such user") : ok(u.get("profile"));
            }
            if (!master) {
                return err("403.900", "only the master user manages users");
            }
            if (r.method.equals("DELETE")) {
                JsonObject u = userById(t[2]);
                if (u == null || u == me) {
                    return err("400.400", "this user cannot be deleted");
                }
                arr("users").remove(u);
                return ok("");
            }
            // The password is moved out of the profile onto the user. The alarm PIN comes from
            // alarmSecurityInfo.alarmPin.newPin, or is empty without one, and that block is
            // dropped from the profile.
            JsonObject p = JsonParser.parseString(r.body).getAsJsonObject(), u = new JsonObject();
            if (userByName(s(p, "userName")) != null) {
                return errC("400.530", "That user ID is taken");
            }
            String uuid = String.valueOf(ids.incrementAndGet());
            u.add("password", p.remove("password"));
            JsonObject pin = p.has("alarmSecurityInfo") ? p.getAsJsonObject("alarmSecurityInfo").getAsJsonObject("alarmPin") : null;
            u.addProperty("pin", pin == null ? "" : s(pin, "newPin"));
            u.addProperty("duressPin", "");
            p.remove("alarmSecurityInfo");
            p.addProperty("uuid", uuid);
            p.addProperty("hasAlarmPin", pin != null);
            // The new login is a copy of the creator's with the new numeric uuid and master false.
            JsonObject login = me.getAsJsonObject("login").deepCopy();
            login.addProperty("uuid", Long.parseLong(uuid));
            login.addProperty("master", false);
            u.add("login", login);
            u.add("profile", p);
            arr("users").add(u);
            return ok(uuid);
        }
        JsonObject u = userById(t[1]);
        if (u == null) {
            return err("404.100", "no such user");
        }
        // A user who is not master may change only their own profile.
        if (u != me && !master) {
            return err("403.900", "only the master user changes other users");
        }
        JsonObject p = u.getAsJsonObject("profile");
        String what = t.length > 2 ? t[2] : "";
        if (r.method.equals("GET")) {
            // alarmPin answers a boolean; any other what answers the text "true" or "false" for
            // whether a duress PIN is set.
            return what.equals("alarmPin") ? okB(s(u, "pin").length() > 0) : ok(String.valueOf(s(u, "duressPin").length() > 0));
        }
        if (r.method.equals("DELETE")) {
            // A DELETE on a user clears the duress PIN, whatever follows the uuid.
            u.addProperty("duressPin", "");
            return ok("false");
        }
        JsonObject b = JsonParser.parseString(r.body).getAsJsonObject();
        switch (what) {
            case "handle":
                // The current password checked is the signed-in user's own, even when the master
                // renames another user.
                if (!s(me, "password").equals(s(b, "currentPassword"))) {
                    return errC("500.702", "The password is wrong");
                }
                if (userByName(s(b, "newHandle")) != null) {
                    return errC("400.530", "That user ID is taken");
                }
                p.addProperty("userName", s(b, "newHandle"));
                break;
            case "password":
                // only the account owner gives the current password
                if ("MASTER".equals(s(p, "userType")) && !s(u, "password").equals(s(b, "currentPassword"))) {
                    return errC("500.702", "The password is wrong");
                }
                // The new password must be given twice the same; a user who is not the owner needs
                // no current password.
                if (!s(b, "newPassword").equals(s(b, "confirmPassword"))) {
                    return errC("400.3900", "The password was not changed");
                }
                u.addProperty("password", s(b, "newPassword"));
                break;
            case "alarmPin":
            case "duressPin":
                String pin = s(b, "newPin");
                if (pin == null || !pin.matches("\\d{4}") || !pin.equals(s(b, "confirmPin"))) {
                    return errC("400.400", "The PIN must be 4 digits, twice the same");
                }
                u.addProperty(what.equals("alarmPin") ? "pin" : "duressPin", pin);
                // hasAlarmPin is worked out again from the alarm PIN, so setting a duress PIN
                // leaves it as it was.
                p.addProperty("hasAlarmPin", s(u, "pin").length() > 0);
                break;
            case "alarmPasscode":
                // Stored as given, with no format check.
                u.add("passcode", b.get("newPasscode"));
                break;
            case "security-questions":
                JsonArray answers = new JsonArray();
                // All three answers must be present before anything changes. The answers are kept
                // on the user, and the questions without answers go into the profile, where the
                // profiles call looks for securityQuestionAnswer3.
                for (int i = 1; i <= 3; i++) {
                    JsonObject qa = b.getAsJsonObject("securityQuestionAnswer" + i);
                    if (qa == null || !qa.has("answer")) {
                        return errC("400.400", "Answer all three security questions");
                    }
                    answers.add(qa.get("answer"));
                }
                for (int i = 1; i <= 3; i++) {
                    b.getAsJsonObject("securityQuestionAnswer" + i).remove("answer");
                }
                u.add("securityAnswers", answers);
                p.add("securityQuestions", b);
                break;
            case "contact":
                p.add("contact", b);
                break;
            default:
                // Any other what copies each top-level field of the body into the profile,
                // replacing fields with the same name.
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    p.add(e.getKey(), e.getValue());
                }
        }
        return ok("");
    }

    // ---- geofence ----

    private String geofence(Req r, String[] s) {
        // devices/{place}/{current-place|prior-place}/{person}: a command on the place device, valued with the person
        JsonObject place = dev(s[4]);
        // Authorized by the deviceidtoken header, which must be a stored push id, rather than by a
        // session. For /penguin/access/{gw}/devices/P1/current-place/ZP-9003 the gateway is index
        // 2, the place P1 index 4, the label index 5 and the person device the last segment.
        if (!gw.equals(s[2]) || find("push", "pn_id", r.h.get("deviceidtoken")) == null || place == null || dev(s[s.length - 1]) == null) {
            return err("403.900", "unknown phone");
        }
        // The place device's attribute gets the person's guid as its value, and the change goes
        // out on the event stream.
        change(place, s[5], s[s.length - 1]);
        return ok("SUCCESS");
    }

    // ---- web pages and documents ----

    private Raw page(Req r) {
        // the app joins host and path with a slash even when the path starts with one
        String p = r.path.replaceAll("/{2,}", "/");
        // Pages find their session by the SID cookie, not by a header.
        Session se = sessions.values().stream().filter(x -> x.sid.equals(r.cookie.get("SID"))).findFirst().orElse(null);
        // Account pages need a session: the billing page, the bill as a PDF, the permit list, and
        // otherwise the permit named by the permit query, with 404 for an unknown one.
        if (p.startsWith("/dlosf/")) {
            if (se == null) {
                return html(403, "Sign in", "<p>Your session has ended. <a href=\"login.html\">Sign in</a> again.</p>");
            }
            JsonObject bill = db.getAsJsonObject("billingDetails"), addr = db.getAsJsonObject("billingAddress");
            if (p.endsWith("billingnpayment/Main.jsp")) {
                return html(200, "Billing and payment", "<p>Amount due: $" + s(bill, "amountDue") + " by " + s(bill, "dueDate") + "</p><p>Past due: $"
                        + s(bill, "totalAmountPastDue") + "</p><p>Billing address: " + s(addr, "billingAddress1") + ", " + s(addr, "city") + " "
                        + s(addr, "state") + " " + s(addr, "zip") + "</p><p><a href=\"ViewBill.jsp?bill=current\">View your bill (PDF)</a></p>");
            }
            if (p.endsWith("ViewBill.jsp")) {
                return new Raw(200, "application/pdf", pdf("Statement for " + s(addr, "billingAddress1") + ", " + s(addr, "city"),
                        "Amount due: $" + s(bill, "amountDue"), "Due date: " + s(bill, "dueDate"), "Past due: $" + s(bill, "totalAmountPastDue")));
            }
            if (p.endsWith("permitndoc/Main.jsp")) {
                StringBuilder b = new StringBuilder("<ul>");
                for (JsonElement e : arr("permits")) {
                    b.append("<li><a href=\"Document.jsp?permit=").append(s(e.getAsJsonObject(), "permitNumber")).append("\">Permit ")
                            .append(s(e.getAsJsonObject(), "permitNumber")).append(" (").append(s(e.getAsJsonObject(), "agencyName")).append(")</a></li>");
                }
                return html(200, "Permits and documents", b + "</ul>");
            }
            JsonObject permit = find("permits", "permitNumber", r.q.get("permit"));
            return permit == null ? html(404, "Not found", "<p>No such document.</p>") : new Raw(200, "application/pdf",
                    pdf("Permit " + s(permit, "permitNumber"), "Agency: " + s(permit, "agencyName"), "Type: " + s(permit, "permitType"),
                            "Valid " + s(permit, "startDate") + " to " + s(permit, "expDate"), "Status: " + s(permit, "status")));
        }
        if (p.endsWith("TandC.html")) {
            return html(200, "Terms and conditions", "<p>By using the home security and automation service you agree to these terms: keep your"
                    + " PIN and password private, keep your emergency contacts current, and tell us when you move.</p>");
        }
        if (p.endsWith("outagefaqs.html")) {
            return html(200, "Service outage", "<p>The service is not reachable right now. Your alarm system keeps working and still"
                    + " calls the monitoring center. Try signing in again in a few minutes.</p>");
        }
        // The last path segment loses a lower-case extension and turns dashes and underscores into
        // spaces: "/help/door-lock.html" gives "door lock". Any path not ending in .html gets 404.
        String name = p.substring(p.lastIndexOf('/') + 1).replaceAll("\\.[a-z]+$", "").replaceAll("[-_]", " ");
        return p.endsWith(".html") ? html(200, name, "<p>Help and information: " + name + ".</p>") : html(404, "Not found", "<p>No such page.</p>");
    }

    private static Raw html(int code, String title, String body) {
        return new Raw(code, HTML, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>").getBytes(UTF_8));
    }

    /** A one-page PDF with the given lines. */
    private static byte[] pdf(String... lines) {
        // Text starts at 72, 740 in 12 pt with an 18 pt leading, and each ' operator moves to the
        // next line before showing its string. Backslashes and parentheses are escaped, so "a(b)"
        // is written as (a\(b\)).
        StringBuilder t = new StringBuilder("BT /F1 12 Tf 72 740 Td 18 TL");
        for (String l : lines) {
            t.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        t.append(" ET");
        String[] o = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
            "<</Length " + t.length() + ">>stream\n" + t + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (o.length + 1) + "\n0000000000 65535 f \n");
        // Each xref entry is exactly 20 bytes and records where its object starts. Offsets are
        // char counts, which equal byte counts because the text is encoded as ISO-8859-1, one byte
        // per char.
        for (int i = 0; i < o.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(o[i]).append("\nendobj\n");
        }
        // startxref must point at the xref table, so its position is taken before the table is
        // appended.
        int start = b.length();
        b.append(xref).append("trailer\n<</Size ").append(o.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return b.toString().getBytes(ISO_8859_1);
    }

    // ---- JSON helpers ----

    private static String s(JsonObject o, String k) {
        // Null for a null object, a missing key or a JSON null; numbers and booleans come back as
        // their text.
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        // Anything but a JsonElement is stored as a string: obj("x", 5) gives {"x":"5"}.
        o.add(k, v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive(String.valueOf(v)));
        return o;
    }

    private JsonArray arr(String k) {
        return db.getAsJsonArray(k);
    }

    private JsonObject first(String k) {
        // An empty object when the list is empty, so s on it gives null.
        return arr(k).size() > 0 ? arr(k).get(0).getAsJsonObject() : new JsonObject();
    }

    private JsonObject find(String k, String field, String v) {
        for (JsonElement e : arr(k)) {
            // Compares the field as text, so a numeric id 5 matches "5"; a null value matches
            // nothing, and the first match wins.
            if (v != null && v.equals(s(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Replaces the entry with the same key field, or adds it. */
    private void replace(String k, String field, JsonObject o) {
        JsonObject old = find(k, field, s(o, field));
        if (old != null) {
            arr(k).set(arr(k).asList().indexOf(old), o);
        } else {
            arr(k).add(o);
        }
    }

    /** A program contact's last change (seconds) and its day as the app shows it, in the domain's long mobile date format. */
    private void modified(JsonObject contact, long seconds) {
        contact.addProperty("dateModified", seconds);
        String format = s(db.getAsJsonObject("domainConfig").getAsJsonObject("FORMAT"), "DATE_LONGMOBILE");
        // The pattern comes from the domain configuration and is applied in US English, in the
        // gateway's time zone.
        contact.addProperty("dateModifiedFormated", DateTimeFormatter.ofPattern(format, Locale.US)
                .format(Instant.ofEpochSecond(seconds).atZone(ZoneId.of(s(db.getAsJsonObject("gateway"), "timezone")))));
    }

    /** Seed times below zero are minutes before now. */
    private static void relativeTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> relativeTimes(x, now));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                // Only these four keys count, at any depth: -90 becomes now minus 5,400,000 ms,
                // while zero and positive values stay as they are.
                if (List.of("timestamp", "datetime", "dateCreated", "dateModified").contains(x.getKey()) && x.getValue().isJsonPrimitive()
                        && x.getValue().getAsLong() < 0) {
                    x.setValue(new JsonPrimitive(now + x.getValue().getAsLong() * 60000));
                } else {
                    relativeTimes(x.getValue(), now);
                }
            }
        }
    }
}
