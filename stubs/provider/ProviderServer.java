package provider;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import provider.Http.Part;
import provider.Http.Reply;
import provider.Http.Req;

/**
 * Stands in for the provider's HTTP API, the "emcd" web server the app reaches through ApiUrl
 * (form posts to /register.ashx, /authorize.ashx, /profile.ashx, /contacts.ashx, /ch.ashx,
 * /gch.ashx, /presence, /attachment, ... and the JSON-RPC top-up and transfer calls), the
 * online shop's SOAP call for auto-charge amounts (/osand/wsOnlineShop.asmx) and the report of a
 * store purchase (/osand/android.finalize).
 * It listens on loopback only and keeps its users, codes, profiles, contacts, block lists,
 * events, groups, attachments, balances and bonuses in memory. Codes it sends (SMS, voice call, e-mail)
 * are printed to System.out. Accounts hold no money unless a test calls credit() or a store
 * purchase (which only a test's call makes paid) is reported; nothing else over HTTP adds money,
 * so plans, numbers, top-ups and transfers answer 442 (not enough money).
 */
public class ProviderServer {

    static final String CURRENCY = "EUR";
    /** Plans: id, name, description, months, price in cents, feature, minutes. */
    static final Object[][] PLANS = {{1, "Landline 100", "100 minutes to landlines", 1, 500, "100 min to landlines", 100}};
    /** Number offers: offer id, country ISO, months, price and setup price in cents, area id, area name, area prefix. */
    static final Object[][] DID_OFFERS = {{1, "GB", 1, 300, 100, 20, "London", "44203"}};
    /** Call rates per country ISO: destination, price per minute, calling code, price per message. */
    static final String[][] RATES = {{"GB", "Landline", "0.02", "44", "0.04"}, {"GB", "Mobile", "0.10", "447", "0.04"}, {"PL", "Landline", "0.02", "48", "0.03"}, {"PL", "Mobile", "0.05", "485", "0.03"}, {"US", "All", "0.01", "1", "0.02"}};
    /** Mobile top-up products: product id and price in cents. */
    static final Object[][] TOP_UPS = {{"5", 500}, {"10", 1000}, {"20", 2000}};
    /** Amounts the online shop (wsOnlineShop.asmx GetAutoChargeAmounts) offers for auto-charge, in cents. */
    static final int[] AUTO_CHARGE = {1000, 2500, 5000};

    static final class User {
        final int uid;
        final String login;
        String password;
        String webPassword;
        boolean active = true;
        String phone = "", cc = "", email = "", username = "";
        String fn = "", ln = "", co = "", ci = "", sx = "", bd = "";
        int tz;
        boolean sharePhone;
        byte[] avatar;
        long avatarTs;
        String status = "logged out", textStatus = "";
        long textStatusTs, lastActive;
        String vmMode = "0", vmEmail = "";
        byte[] greeting;
        long cents;
        String pushToken;
        String invitedBy;
        final List<Event> events = new ArrayList<>();
        final Set<String> buddies = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>(); // numbers as the server holds them: digits only
        final List<Object> bonuses = new ArrayList<>(); // {"btp": type, "min": minimum top-up}
        final Map<Integer, long[]> plans = new HashMap<>(); // plan id -> {seconds left, renews 1/0}
        final List<Map<String, Object>> dids = new ArrayList<>();
        final Map<String, Integer> threads = new LinkedHashMap<>(); // "thl:"/"thg:" + number -> archived
        long threadsMod;

        User(int uid, String login) {
            this.uid = uid;
            this.login = login;
        }

        String name() {
            String n = (fn + " " + ln).trim();
            return n.isEmpty() ? login : n;
        }
    }

    /** One record of a user's history; f holds the JSON fields the app reads. */
    static final class Event {
        final int id;
        final Map<String, Object> f = new LinkedHashMap<>();
        long mod;
        Event peer;   // the sender's copy of a received message
        String cf, rd; // delivered / read dates on the sender's copy
        final Map<String, String[]> receipts = new LinkedHashMap<>(); // group: member -> {cf, rd}

        Event(int id) {
            this.id = id;
        }
    }

    /** A group member: status s is j(oined), l(eft) or d(eleted). */
    static final class Member {
        final String login, dn, ts;
        String s = "j";
        boolean admin;

        Member(String login, String dn, boolean admin, String ts) {
            this.login = login;
            this.dn = dn;
            this.admin = admin;
            this.ts = ts;
        }
    }

    static final class Group {
        long id;
        String owner, created, subject;
        boolean avatar;
        final Map<String, Part> avatars = new HashMap<>(); // image, video, video-thumbnail
        final Map<String, Member> members = new LinkedHashMap<>();
        final Set<String> conference = new LinkedHashSet<>();
    }

    /** A code sent to a number, waiting for the sign-up or change-number step two. */
    static final class Pending {
        String code, udid, changing;
        int tries;
    }

    private final int port;
    private HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, String> udidState = new HashMap<>();
    private final Map<String, String> activations = new HashMap<>();
    private final Map<String, String> provisioning = new HashMap<>();
    private final Map<String, String> codesSent = new HashMap<>();
    private final Map<String, String> webLogins = new HashMap<>(); // code shown by the web login page -> login once used
    private final Map<String, Map<String, Object>> deltas = new HashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<String, Event> groupMessages = new HashMap<>();
    private final Map<String, Part[]> attachments = new HashMap<>(); // id -> {file, thumbnail}
    private int nextUid = 100001, nextEvent = 1, nextMid = 1, nextToken = 1;
    private long nextGroup = 1001;

    /** What /hello.ashx reports; with both versions null it answers "200" (no update). */
    public String minVersion, currentVersion, releaseNotes = "";
    /** The SIP server /balancing.ashx hands out. */
    public String sipServer = "127.0.0.1";

    public ProviderServer(int port) {
        this.port = port;
    }

    public synchronized ProviderServer start() throws IOException {
        http = ServerBootstrap.bootstrap().setLocalAddress(InetAddress.getLoopbackAddress()).setListenerPort(port)
                .registerHandler("*", (request, response, context) -> handle(request, response)).create();
        http.start();
        log("listening at " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.shutdown(0, java.util.concurrent.TimeUnit.MILLISECONDS);
        http = null;
    }

    /** The value for the app's web_server_url / ApiUrl base, e.g. http://127.0.0.1:40123/emcd. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getLocalPort() + "/emcd";
    }

    /** The value for the app's shop_server_url: the online shop's SOAP service. */
    public String shopUrl() {
        return "http://127.0.0.1:" + http.getLocalPort() + "/osand/wsOnlineShop.asmx";
    }

    /** The value for the app's billing_server_url: where store purchases are reported. */
    public String billingUrl() {
        return "http://127.0.0.1:" + http.getLocalPort() + "/osand/android.finalize";
    }

    public static void main(String[] args) throws IOException {
        new ProviderServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
    }

    // ---- calls only tests make (no HTTP endpoint does these) ----

    /** Puts money on an account (tests only). */
    public synchronized void credit(String user, double amount) {
        find(user).cents += Math.round(amount * 100);
    }

    /** An account's balance (tests only). */
    public synchronized double balance(String user) {
        return find(user).cents / 100.0;
    }

    /** Gives an account a bonus: its type and the least top-up that earns it (tests only). */
    public synchronized void addBonus(String user, String type, double minimum) {
        find(user).bonuses.add(Json.map("btp", type, "min", minimum));
    }

    /** The last code sent to a phone number, e-mail address or login, as printed in the log. */
    public synchronized String codeSentTo(String target) {
        String c = codesSent.get(target);
        return c != null ? c : codesSent.get(digits(target));
    }

    /** Makes an active account directly, as the provider's back office would. */
    public synchronized void addUser(String login, String password, String phone) {
        User u = newUser(login);
        u.password = password;
        u.webPassword = password;
        u.phone = digits(phone);
    }

    /** A code the web login page would show as a QR code, for /send; the login that used it, later. */
    public synchronized String webLoginCode() {
        String code = UUID.randomUUID().toString();
        webLogins.put(code, null);
        return code;
    }

    /** The number an account named as the one who invited it (/reco.ashx), or null. */
    public synchronized String invitedBy(String login) {
        return find(login).invitedBy;
    }

    public synchronized String webLoginOf(String code) {
        return webLogins.get(code);
    }

    /** Issues a provisioning code for an account, for /ps/get/p1/<code>.xml. */
    public synchronized String provisioningCode(String login) {
        String code = Long.toString(Math.abs(random.nextLong()) % 100000000L);
        provisioning.put(code, find(login).login);
        log("provisioning code for " + login + ": " + code);
        return code;
    }

    /**
     * Records a chat message as the SIP server would: the sender's and the receiver's copy. A body
     * the app sent as "~[ID:x]text" is kept as "text" with mid x.
     */
    public synchronized String addMessage(String from, String to, String body) {
        String mid = String.valueOf(nextMid++);
        if (body.matches("(?s)~\\[ID:[0-9a-zA-Z]+\\].*")) {
            mid = body.substring(5, body.indexOf(']'));
            body = body.substring(body.indexOf(']') + 1);
        }
        Event out = record(from, to, false, "m", body, mid);
        Event in = record(to, from, true, "m", body, mid);
        if (in != null) in.peer = out;
        return mid;
    }

    /** The JSON fields of an account's history records, oldest first (tests only). */
    public synchronized List<Map<String, Object>> history(String owner) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Event e : find(owner).events) out.add(new LinkedHashMap<>(e.f));
        return out;
    }

    /** Records a call in both parties' history; 0 seconds is a missed call. */
    public synchronized void addCall(String from, String to, int seconds, boolean video) {
        for (Event e : new Event[]{record(from, to, false, video ? "f" : "c", null, null), record(to, from, true, video ? "f" : "c", null, null)}) {
            if (e == null) continue;
            e.f.put("cd", seconds);
            e.f.put("new", "in".equals(e.f.get("sb")) && seconds == 0 ? 1 : 0);
        }
    }

    /** Adds one record ("m" message, "c"/"f" call, "v" voicemail, ...) to an owner's history; its id, or -1. */
    public synchronized int addEvent(String owner, String remote, boolean incoming, String kind, String body, String mid) {
        Event e = record(owner, remote, incoming, kind, body, mid);
        return e == null ? -1 : e.id;
    }

    private Event record(String owner, String remote, boolean incoming, String kind, String body, String mid) {
        User u = find(owner);
        if (u == null) return null;
        User r = find(remote);
        Event e = event(u, kind, incoming, r != null ? r.login : remote);
        if (incoming && r != null) e.f.put("dn", r.name());
        if (body != null) e.f.put("mb", body);
        if (mid != null) e.f.put("mid", mid);
        return e;
    }

    // ---- plumbing ----

    private void handle(HttpRequest ex, HttpResponse out) throws IOException {
        try {
            String path = java.net.URI.create(ex.getRequestLine().getUri()).getPath();
            if (path.startsWith("/emcd")) path = path.substring(5);
            if (path.isEmpty()) path = "/";
            Req r = new Req(ex, path);
            Reply reply;
            synchronized (this) {
                reply = route(r);
            }
            log(r.method + " " + path + " -> " + reply.code);
            reply.send(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Reply.status(500).send(out);
        }
    }

    private static void log(String s) {
        System.out.println("provider: " + s);
    }

    private Reply route(Req r) {
        String p = r.path;
        switch (p) {
            case "/hello.ashx": return hello();
            case "/register.ashx": return register(r, null);
            case "/ds.ashx": return regState(r);
            case "/authorize.ashx": return authorize(r);
            case "/aa.ashx": return activate(r);
            case "/search.ashx": return search(r);
            case "/balancing.ashx": return Reply.json(Json.map("servers", List.of(Json.map("prefix", "", "dns", sipServer))));
            case "/nc.ashx":
                log("feedback from +" + digits(r.p("pn")) + " <" + r.p("em") + ">, app " + r.p("vvn"));
                return Reply.text("200");
            case "/download.ashx": return thumbnail(r);
            case "/osand/wsOnlineShop.asmx": return shop(r);
            case "/osand/android.finalize": return finalizePurchase(r);
            default:
        }
        if (p.startsWith("/ps/get/p1/") && p.endsWith(".xml")) return provision(p.substring(11, p.length() - 4));
        User u = auth(r);
        if (u == null) return Reply.status(401);
        switch (p) {
            case "/spn.ashx": return register(r, u);
            case "/profile.ashx": return profile(r, u);
            case "/pd.ashx": return saveProfile(r, u);
            case "/scp.ashx": return password(r, u);
            case "/balance.ashx":
                return Reply.json(Json.map("bt", "\u20ac" + money(u.cents), "bv", u.cents / 100.0, "bc", CURRENCY, "bn", u.bonuses));
            case "/pl.ashx": return plans(r, u);
            case "/did.ashx": return dids(r, u);
            case "/rates.ashx": return rates(r);
            case "/avatar.ashx": return avatar(r, u);
            case "/presence": return presence(r, u);
            case "/contacts.ashx": return contacts(r, u);
            case "/ch.ashx": return "setRead".equals(r.p("cm")) ? setRead(r, u) : getList(r, u);
            case "/history": return messageInfo(r, u);
            case "/v2/history/events/flags": return flags(r, u);
            case "/v2/history/events/flags/threads": return threadFlags(u);
            case "/gch.ashx": return group(r, u);
            case "/vm.ashx": return voicemail(r, u);
            case "/voicemail/greeting": return greeting(r, u);
            case "/pn.ashx":
                u.pushToken = r.p("dt");
                return Reply.text("200");
            case "/reco.ashx": // "who invited you": t=pn, v the inviter's number
                u.invitedBy = r.p("v");
                log(u.login + " was invited by " + r.p("v"));
                return Reply.text("200");
            case "/send": {
                String code = str(Json.obj(r.text()).get("data"));
                if (code == null || !webLogins.containsKey(code) || webLogins.get(code) != null)
                    return Reply.json(Json.map("error", Json.map("message", "Unknown or used login code")));
                webLogins.put(code, u.login);
                return Reply.json(Json.map("result", true));
            }
            case "/remove.ashx":
                users.remove(u.login);
                log("account " + u.login + " removed");
                return Reply.text("200");
            case "/": return jsonRpc(r, u);
            default:
        }
        if (p.startsWith("/attachment")) return attachment(r, p.substring(11));
        if (p.startsWith("/avatar/group")) return groupAvatar(r, u, p.split("/"));
        if (p.startsWith("/groupchat/")) return conference(r, u, p.split("/"));
        return Reply.status(404);
    }

    /** The account of form fields l and p, else of Basic credentials; null when neither matches. */
    private User auth(Req r) {
        String l = r.p("l"), pw = r.p("p");
        String[] b = r.basic();
        User u = l != null && pw != null ? users.get(l) : b != null ? users.get(b[0]) : null;
        String given = l != null && pw != null ? pw : b != null ? b[1] : null;
        if (u == null || !u.active || !Objects.equals(u.password, given)) return null;
        u.lastActive = System.currentTimeMillis();
        return u;
    }

    private User newUser(String login) {
        User u = new User(nextUid++, login);
        users.put(login, u);
        return u;
    }

    /** An account by login, phone number (the stored one ends with the digits given) or e-mail. */
    private User find(String who) {
        if (who == null || who.isEmpty()) return null;
        User u = users.get(who);
        if (u != null) return u;
        String d = digits(who);
        for (User x : users.values()) {
            if (d.length() >= 6 && who.matches("[+0-9 ()-]+") && !x.phone.isEmpty()
                    && (x.phone.equals(d) || (d.length() >= 8 && x.phone.endsWith(d)))) return x;
            if (who.contains("@") && who.equalsIgnoreCase(x.email)) return x;
            if (who.equals(x.username)) return x;
        }
        return null;
    }

    private void sendCode(String target, String code, String how) {
        codesSent.put(target, code);
        log(how + target + ": your code is " + code);
    }

    private Event event(User u, String kind, boolean incoming, String rs) {
        Event e = new Event(nextEvent++);
        e.mod = System.currentTimeMillis();
        e.f.put("id", e.id);
        e.f.put("s", kind);
        e.f.put("rs", rs);
        e.f.put("sb", incoming ? "in" : "out");
        e.f.put("sn", "on");
        e.f.put("sdt", Http.iso(e.mod));
        e.f.put("ms", "s");
        e.f.put("fs", 0);
        e.f.put("fd", 0);
        u.events.add(e);
        return e;
    }

    private static void touch(Event e, String key, Object value) {
        e.f.put(key, value);
        e.mod = System.currentTimeMillis();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String str(Object o) {
        return o == null ? null : o instanceof Double && (Double) o % 1 == 0 ? Long.toString(((Double) o).longValue()) : o.toString();
    }

    static long num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (o instanceof String) {
            try {
                o = Json.parse((String) o);
            } catch (RuntimeException e) {
                return List.of();
            }
        }
        return o instanceof List ? (List<Object>) o : List.of();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static String nul(String s) {
        return s == null || "NULL".equals(s) ? "" : s;
    }

    static String money(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    private String randomDigits(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    // ---- sign-up and sign-in ----

    private Reply hello() {
        if (minVersion == null && currentVersion == null) return Reply.text("200");
        return Reply.json(Json.map("mv", minVersion == null ? "0" : minVersion,
                "cv", currentVersion == null ? "0" : currentVersion, "rn", releaseNotes));
    }

    /**
     * Sign-up by number (register.ashx) and number change (spn.ashx, changing != null). Step one
     * (no "p") sends a code and answers 201; step two checks "code" and answers the new login (or
     * 200 for a change), 405 for a wrong code, 412 after five wrong codes.
     */
    private Reply register(Req r, User changing) {
        String code = r.p("code") == null ? "" : r.p("code");
        if (changing == null && "-3".equals(code)) return registerById(r);
        String pn = digits(r.p("pn"));
        if (pn.length() < 6) return Reply.text("414");
        String changer = changing == null ? null : changing.login;
        if (r.p("p") == null) {
            User owner = find(pn);
            if (changing != null && owner != null && owner != changing) return Reply.text("441");
            if ("-4".equals(code) && owner == null) return Reply.text("427"); // log in by number: no account for it
            Pending pe = new Pending();
            pe.code = String.valueOf(1000 + random.nextInt(9000)); // the app takes 1000-9999
            pe.udid = r.p("udid");
            pe.changing = changer;
            pending.put(pn, pe);
            if (pe.udid != null) udidState.put(pe.udid, "1");
            sendCode(pn, pe.code, "-2".equals(code) ? "voice call to +" : "SMS to +");
            return Reply.text("201");
        }
        Pending pe = pending.get(pn);
        if (pe == null || !Objects.equals(pe.changing, changer)) return Reply.text("405");
        if (!pe.code.equals(code)) {
            if (++pe.tries >= 5) {
                pending.remove(pn);
                return Reply.text("412");
            }
            return Reply.text("405");
        }
        pending.remove(pn);
        if (pe.udid != null) udidState.remove(pe.udid);
        if (changing != null) {
            changing.phone = pn;
            changing.cc = digits(r.p("cc"));
            return Reply.text("200");
        }
        User u = find(pn);
        if (u == null) {
            u = newUser("u" + nextUid);
            u.phone = pn;
            u.cc = digits(r.p("cc"));
            u.co = r.p("cn") == null ? "" : r.p("cn").toUpperCase();
            log("account " + u.login + " created for +" + pn);
        }
        u.password = r.p("p");
        u.active = true;
        return Reply.text(u.login);
    }

    /** Sign-up by user name and e-mail: 201, or 408 name taken, 409 e-mail taken, 410 bad e-mail. */
    private Reply registerById(Req r) {
        String un = r.p("un"), up = r.p("up"), em = r.p("em");
        if (em == null || !em.matches("[^@\\s]+@[^@\\s]+")) return Reply.text("410");
        if (un == null || un.isEmpty() || users.containsKey(un)) return Reply.text("408");
        if (find(em) != null) return Reply.text("409");
        User u = newUser(un);
        u.webPassword = up;
        u.password = UUID.randomUUID().toString().replace("-", "").substring(0, 13);
        u.email = em;
        u.username = un;
        u.active = false;
        String ac = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        activations.put(ac, un);
        sendCode(em, ac, "activation e-mail to ");
        return Reply.text("201");
    }

    private Reply regState(Req r) {
        String c = udidState.getOrDefault(r.p("udid"), "-1");
        // the app's codes: 0 delivered, 4/6 failed, 9/11/15 wrong number, others (1: sent, no report yet) keep it asking
        return Reply.json(Json.map("s", "1".equals(c) ? "code sent" : "unknown", "c", c));
    }

    /** Log in by user name (or e-mail / number) and web password: {"l","p"}, 400 wrong, 445 not activated. */
    private Reply authorize(Req r) {
        User u = find(r.p("un"));
        if (u == null || u.webPassword == null || !u.webPassword.equals(r.p("up"))) return Reply.text("400");
        if (!u.active) return Reply.text("445");
        return Reply.json(Json.map("l", u.login, "p", u.password));
    }

    private Reply activate(Req r) {
        String login = activations.remove(r.p("ac") == null ? "" : r.p("ac"));
        User u = login == null ? null : users.get(login);
        if (u == null) return Reply.text("404");
        u.active = true;
        return Reply.text("200");
    }

    private Reply provision(String code) {
        User u = users.get(provisioning.remove(code));
        if (u == null) return Reply.status(404);
        return Reply.json(Json.map("account", Json.map("emcd", baseUrl(), "username", u.login, "password", u.password)));
    }

    // ---- profile ----

    private Map<String, Object> profileJson(User t, boolean self) {
        return Json.map("fn", t.fn, "ln", t.ln, "em", t.email, "co", t.co, "cc", t.cc, "ci", t.ci, "sx", t.sx,
                "tz", t.tz, "bd", t.bd, "sp", t.sharePhone ? 1 : 0, "pn", self || t.sharePhone ? t.phone : "", "un", t.username);
    }

    private Reply profile(Req r, User u) {
        User t = r.p("cl") == null ? u : find(r.p("cl"));
        return t == null ? Reply.text("404") : Reply.json(profileJson(t, t == u));
    }

    /** pd.ashx: stores the fields sent ("NULL" = empty); 409 e-mail taken, 410 bad e-mail; un: 408 taken, 405 already set. */
    private Reply saveProfile(Req r, User u) {
        if (r.p("un") != null) {
            String un = r.p("un");
            User other = users.get(un);
            for (User x : users.values()) if (un.equals(x.username)) other = x;
            if (other != null && other != u) return Reply.text("408");
            if (!u.username.isEmpty() || un.isEmpty()) return Reply.text("405");
            u.username = un;
        }
        if (r.p("em") != null) {
            String em = nul(r.p("em"));
            if (!em.isEmpty() && !em.matches("[^@\\s]+@[^@\\s]+")) return Reply.text("410");
            User other = em.isEmpty() ? null : find(em);
            if (other != null && other != u) return Reply.text("409");
            u.email = em;
        }
        if (r.p("fn") != null) u.fn = nul(r.p("fn"));
        if (r.p("ln") != null) u.ln = nul(r.p("ln"));
        if (r.p("co") != null) u.co = nul(r.p("co"));
        if (r.p("ci") != null) u.ci = nul(r.p("ci"));
        if (r.p("sx") != null) u.sx = nul(r.p("sx"));
        if (r.p("bd") != null) u.bd = nul(r.p("bd"));
        if (r.p("tz") != null) u.tz = (int) Math.max(num(nul(r.p("tz"))), 0);
        if (r.p("sp") != null) u.sharePhone = "1".equals(r.p("sp"));
        return Reply.text("200");
    }

    /** scp.ashx, the web password: no fields 437 set / 438 not set; np sets it; op+np changes it (440, 439). */
    private Reply password(Req r, User u) {
        String op = r.p("op"), np = r.p("np");
        if (np == null) return Reply.text(u.webPassword != null ? "437" : "438");
        if (op != null) {
            if (!op.equals(u.webPassword)) return Reply.text("440");
            if (np.equals(op)) return Reply.text("439");
        }
        u.webPassword = np;
        return Reply.text("200");
    }

    private Reply avatar(Req r, User u) {
        String a = r.p("a") == null ? "" : r.p("a");
        User t = r.p("av") == null ? u : find(r.p("av"));
        switch (a) {
            case "check":
                if (r.p("alc") != null) { // the avatars of the account and its buddies changed after alc
                    List<Object> out = new ArrayList<>();
                    for (User b : users.values()) {
                        if (b.avatar != null && (b == u || u.buddies.contains(b.login)) && Http.iso(b.avatarTs).compareTo(r.p("alc")) > 0)
                            out.add(Json.map("av", b.login, "ts", Http.iso(b.avatarTs)));
                    }
                    return Reply.json(out);
                }
                if (t == null) return Reply.json(Json.map("ts", "", "fe", "0"));
                return Reply.json(Json.map("ts", t.avatar == null ? "" : Http.iso(t.avatarTs), "fe", t.avatar == null ? "0" : "1"));
            case "get":
                return Reply.bytes(t == null || t.avatar == null ? new byte[0] : t.avatar, "image/jpeg");
            case "add":
                if (r.files.isEmpty()) return Reply.text("400");
                u.avatar = r.files.values().iterator().next().data();
                break;
            case "del":
                u.avatar = null;
                break;
            default:
                return Reply.text("400");
        }
        u.avatarTs = System.currentTimeMillis();
        return Reply.text(Http.iso(u.avatarTs));
    }

    private Reply presence(Req r, User u) {
        Map<String, Object> pm = Json.obj(r.p("pm"));
        switch (String.valueOf(r.p("m"))) {
            case "getBuddyStatus": {
                List<Object> out = new ArrayList<>();
                Set<String> logins = new LinkedHashSet<>();
                logins.add(u.login);
                logins.addAll(u.buddies);
                for (String l : logins) {
                    User b = users.get(l);
                    if (b == null) continue;
                    out.add(Json.map("id", b.uid, "l", b.login, "av", b.avatar == null ? "0" : "1",
                            "avdt", b.avatar == null ? "" : Http.iso(b.avatarTs), "pv", "0", "pvdt", "",
                            "ts", b.textStatus, "tsdt", b.textStatusTs == 0 ? "" : Http.iso(b.textStatusTs)));
                }
                return Reply.json(out).header("Expires", Http.httpDate(System.currentTimeMillis() + 300000));
            }
            case "getLastActive": {
                User b = find(str(pm.get("l")));
                if (b == null) return Reply.text("404");
                return Reply.json(Json.map("l", b.login, "s", b.status, "ls", b.lastActive == 0 ? "" : Http.iso(b.lastActive)));
            }
            case "setStatus":
                u.status = String.valueOf(pm.get("s"));
                return Reply.text("200");
            case "setTextStatus":
                u.textStatus = String.valueOf(pm.get("ts"));
                u.textStatusTs = System.currentTimeMillis();
                return Reply.text("200");
            case "setLastActive": // auth() has set lastActive
                return Reply.text("200");
            default:
                return Reply.text("400");
        }
    }

    private Reply search(Req r) {
        List<Object> out = new ArrayList<>();
        String q = r.p("q"), em = r.p("em"), pn = digits(r.p("pn")), un = r.p("un");
        for (User x : users.values()) {
            if (!x.active) continue;
            boolean hit;
            if (q != null) {
                String all = (x.login + " " + x.name() + " " + x.email).toLowerCase();
                hit = !q.isEmpty() && (all.contains(q.toLowerCase()) || (!digits(q).isEmpty() && digits(q).equals(q.replaceAll("[+ ()-]", "")) && x.phone.contains(digits(q))));
            } else if (em != null) {
                hit = em.equalsIgnoreCase(x.email);
            } else if (un != null) {
                hit = un.equals(x.login);
            } else {
                hit = pn.length() >= 6 && (x.phone.equals(pn) || x.phone.endsWith(pn));
            }
            if (hit) {
                out.add(Json.map("l", x.login, "fn", x.fn, "ln", x.ln, "em", x.email, "un", x.login, "os", "and",
                        "pn", x.phone, "co", x.co, "ci", x.ci, "ts", x.textStatus, "fe", x.avatar == null ? "0" : "1"));
            }
        }
        return Reply.json(out);
    }

    // ---- money: balance, plans, numbers, rates, top-up and transfer ----

    private Reply plans(Req r, User u) {
        int id = (int) num(Json.obj(r.p("pm")).get("id"));
        Object[] plan = null;
        for (Object[] p : PLANS) if ((int) p[0] == id) plan = p;
        String m = String.valueOf(r.p("m"));
        if ("getPlans".equals(m)) {
            List<Object> out = new ArrayList<>();
            for (Object[] p : PLANS) {
                long[] own = u.plans.get((Integer) p[0]);
                out.add(Json.map("id", p[0], "n", p[1], "ds", p[2], "pr", own != null, "pn", p[3], "pc", (int) p[4] / 100.0,
                        "sc", (int) p[4] / 100.0, "a", own != null, "av", own != null && own[1] == 0, "ex", CURRENCY, "dl", 0));
            }
            return Reply.json(out);
        }
        if (plan == null) return Reply.text("404");
        long[] own = u.plans.get(id);
        switch (m) {
            case "getPlan":
                return Reply.json(Json.map("id", id, "tp", List.of(Json.map("n", plan[5], "as", own == null ? 0 : own[0], "ut", "ss", "ft", "mm")),
                        "av", own != null && own[1] == 0, "ex", CURRENCY));
            case "buyPlan":
                if (u.cents < (int) plan[4]) return Reply.text("442");
                u.cents -= (int) plan[4];
                u.plans.put(id, new long[]{(own == null ? 0 : own[0]) + (int) plan[6] * 60L, 1});
                return Reply.json(Json.map("id", id, "av", false, "ex", CURRENCY));
            case "cancelPlan":
                if (own == null) return Reply.text("404");
                own[1] = 0;
                return Reply.json(Json.map("id", id, "av", true, "ex", CURRENCY));
            default:
                return Reply.text("400");
        }
    }

    /** did.ashx by "dm": getCountries, getAreas {"id"}, getDids, buyDid {"id","areaId"}. */
    private Reply dids(Req r, User u) {
        Map<String, Object> pm = Json.obj(r.p("pm"));
        List<Object> out = new ArrayList<>();
        switch (String.valueOf(r.p("dm"))) {
            case "getCountries":
                for (Object[] o : DID_OFFERS) {
                    out.add(Json.map("offerId", o[0], "countryName", o[1], "durationMonths", o[2],
                            "price", (int) o[3] / 100.0, "setupPrice", (int) o[4] / 100.0));
                }
                return Reply.json(out);
            case "getAreas":
                for (Object[] o : DID_OFFERS) {
                    if ((int) o[0] == num(pm.get("id"))) out.add(Json.map("areaId", o[5], "areaName", o[6]));
                }
                return Reply.json(out);
            case "getDids":
                return Reply.json(u.dids);
            case "buyDid":
                for (Object[] o : DID_OFFERS) {
                    if ((int) o[0] != num(pm.get("id")) || (int) o[5] != num(pm.get("areaId"))) continue;
                    int price = (int) o[3] + (int) o[4];
                    if (u.cents < price) return Reply.text("442");
                    u.cents -= price;
                    // ds: "a" = the date ts is the next payment ("c" would be: expires then)
                    Map<String, Object> did = Json.map("co", o[1], "pn", o[7] + randomDigits(6),
                            "ts", Http.iso(System.currentTimeMillis() + (int) o[2] * 30L * 86400000L), "ds", "a");
                    u.dids.add(did);
                    return Reply.json(did);
                }
                return Reply.text("404");
            default:
                return Reply.text("500");
        }
    }

    private Reply rates(Req r) {
        if (r.p("n") != null) {
            // one number: the rate of the longest calling code it starts with
            String[] best = null;
            String n = r.p("n").replaceAll("[^0-9]", "").replaceFirst("^00", "");
            for (String[] rate : RATES) {
                if (n.startsWith(rate[3]) && (best == null || rate[3].length() > best[3].length())) best = rate;
            }
            return best == null ? Reply.text("404") : Reply.json(Json.map("r", best[2], "s", best[4], "d", best[1]));
        }
        List<Object> out = new ArrayList<>(), sms = new ArrayList<>();
        for (String[] rate : RATES) {
            if (!rate[0].equalsIgnoreCase(r.p("cc"))) continue;
            out.add(Json.map("d", rate[1], "r", rate[2]));
            sms.add(Json.map("d", rate[1], "r", rate[4]));
        }
        return Reply.json(Json.map("cr", out, "sr", sms));
    }

    /** JSON-RPC at the base URL: MobileTopUp.Lookup, MobileTopUp.Do, BalanceTransfer.Do. */
    private Reply jsonRpc(Req r, User u) {
        // Json.obj turns text that is not a JSON object into an empty map. The method is then
        // "null" and the reply is -32601 "Method not found". JSON-RPC 2.0 would answer -32700 for
        // unparsable text and -32600 for an invalid request.
        Map<String, Object> q = Json.obj(r.text());
        Map<String, Object> pm = map(q.get("params"));
        Map<String, Object> reply = Json.map("id", q.get("id"));
        if (q.containsKey("jsonrpc")) reply.put("jsonrpc", "2.0");
        String method = String.valueOf(q.get("method"));
        long cents = -1;
        String what = null;
        switch (method) {
            case "MobileTopUp.Lookup": {
                String number = String.valueOf(pm.get("number"));
                if (!number.matches("\\+?[0-9]{8,15}")) return Reply.json(rpcError(reply, -32602, "Invalid number"));
                List<Object> amounts = new ArrayList<>();
                for (Object[] t : TOP_UPS) {
                    amounts.add(Json.map("productId", t[0], "productAmount", (int) t[1] / 100.0, "productCurrency", CURRENCY,
                            "endUserAmount", (int) t[1] / 100.0, "endUserCurrency", CURRENCY));
                }
                reply.put("result", Json.map("phoneNumber", number, "operatorId", "0", "countryName", "", "amounts", amounts));
                return Reply.json(reply);
            }
            case "MobileTopUp.Do":
                for (Object[] t : TOP_UPS) if (t[0].equals(pm.get("productId"))) cents = (int) t[1];
                what = "top-up of " + money(cents) + " " + CURRENCY + " to " + pm.get("number");
                break;
            case "BalanceTransfer.Do":
                try {
                    cents = Math.round(Double.parseDouble(String.valueOf(pm.get("amount"))) * 100);
                } catch (NumberFormatException e) {
                    cents = -1;
                }
                what = "transfer of " + money(cents) + " " + CURRENCY + " to " + pm.get("targetLogin");
                break;
            default:
                return Reply.json(rpcError(reply, -32601, "Method not found"));
        }
        User target = "BalanceTransfer.Do".equals(method) ? find(String.valueOf(pm.get("targetLogin"))) : u;
        if (cents <= 0 || target == null || ("BalanceTransfer.Do".equals(method) && target == u)) return Reply.json(rpcError(reply, -32602, "Invalid params"));
        if (u.cents < cents) return Reply.json(rpcError(reply, 442, "Not enough money"));
        u.cents -= cents;
        if (target != u) target.cents += cents;
        log(u.login + ": " + what);
        reply.put("result", true);
        return Reply.json(reply);
    }

    /**
     * The online shop's SOAP service (1.1 or 1.2, answered in kind): GetAutoChargeAmounts answers the
     * amounts as .NET writes a list; any other action is a fault.
     */
    private Reply shop(Req r) {
        String type = String.valueOf(r.header("Content-Type"));
        boolean v12 = type.startsWith("application/soap+xml");
        String action = v12 ? type.replaceAll(".*action=\"?([^\";]*).*", "$1") : String.valueOf(r.header("SOAPAction")).replace("\"", "");
        String env = "<soap:Envelope xmlns:soap=\"" + (v12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/") + "\"><soap:Body>";
        String xml = v12 ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
        if (!"http://www.jalvatra.com/GetAutoChargeAmounts".equals(action)) {
            // The fault holds only faultstring, for both versions. SOAP 1.1 also requires
            // faultcode, and SOAP 1.2 requires Code and Reason elements instead. The 500 status
            // matches what both versions use for a fault.
            return new Reply(500, xml, (env + "<soap:Fault><faultstring>Unknown action " + action
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        StringBuilder b = new StringBuilder(env).append("<GetAutoChargeAmountsResponse xmlns=\"http://www.jalvatra.com/\"><GetAutoChargeAmountsResult>");
        for (int cents : AUTO_CHARGE) {
            b.append("<ProductAmount><Amount>").append(money(cents)).append("</Amount><Description>")
                    .append(money(cents)).append(' ').append(CURRENCY).append("</Description></ProductAmount>");
        }
        b.append("</GetAutoChargeAmountsResult></GetAutoChargeAmountsResponse></soap:Body></soap:Envelope>");
        return new Reply(200, xml, b.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * A store purchase the app reports (JSON: plainData, the store's purchase, and encryptedData,
     * its signature, which is not checked): a product "<package>.recharge.eur.<amount>" of the
     * shop's amounts credits the account its developerPayload names; answers the purchase ids
     * accepted. A purchase it can't read is refused (400).
     */
    private Reply finalizePurchase(Req r) {
        Map<String, Object> purchase = Json.obj(str(Json.obj(r.text()).get("plainData")));
        java.util.regex.Matcher product = java.util.regex.Pattern.compile(".+\\.recharge\\." + CURRENCY.toLowerCase(Locale.US)
                + "\\.(\\d+\\.\\d\\d)").matcher(String.valueOf(purchase.get("productId")));
        long cents = product.matches() ? Math.round(Double.parseDouble(product.group(1)) * 100) : -1;
        User u = users.get(str(purchase.get("developerPayload")));
        if (u == null || purchase.get("purchaseToken") == null || java.util.stream.IntStream.of(AUTO_CHARGE).noneMatch(c -> c == cents))
            return Reply.status(400);
        u.cents += cents;
        log(u.login + ": bought " + money(cents) + " " + CURRENCY + " in the store");
        return Reply.json(List.of(purchase.get("purchaseToken")));
    }

    private static Map<String, Object> rpcError(Map<String, Object> reply, int code, String message) {
        // JSON-RPC 2.0 forbids a "result" member next to "error", but these replies carry both,
        // with result false.
        reply.put("result", false);
        reply.put("error", Json.map("code", code, "message", message));
        return reply;
    }

    // ---- contacts and block list ----

    /** contacts.ashx: method=getBlock/setBlock/delBlock, or sm=full (upload, answers a token) / sm=check (the delta). */
    private Reply contacts(Req r, User u) {
        String method = r.p("method");
        if (method != null) {
            List<Object> numbers = list(r.p("params"));
            switch (method) {
                case "getBlock":
                    return Reply.json(Json.map("in", new ArrayList<>(u.blocked)));
                case "setBlock":
                    for (Object n : numbers) u.blocked.add(digits(String.valueOf(n)));
                    return Reply.text("200");
                case "delBlock":
                    for (Object n : numbers) u.blocked.remove(digits(String.valueOf(n)));
                    return Reply.text("200");
                default:
                    return Reply.text("400");
            }
        }
        if ("check".equals(r.p("sm"))) {
            Map<String, Object> delta = deltas.remove(u.login + "/" + r.p("cl"));
            return delta == null ? Reply.text("404") : Reply.json(delta);
        }
        if (!"full".equals(r.p("sm"))) return Reply.text("400");
        List<Object> addPhones = new ArrayList<>(), addEmails = new ArrayList<>(), delPhones = new ArrayList<>(), delEmails = new ArrayList<>();
        u.buddies.clear();
        for (Object o : list(r.p("cl"))) {
            Map<String, Object> person = map(o);
            Object id = person.get("id");
            for (String kind : new String[]{"numbers", "emails"}) {
                boolean phone = "numbers".equals(kind);
                for (Object e : list(person.get(kind))) {
                    String value = str(map(e).get(phone ? "number" : "email"));
                    User m = find(value);
                    boolean marked = num(map(e).get("mark")) == 1;
                    if (m != null && m != u) {
                        u.buddies.add(m.login);
                        if (!marked) (phone ? addPhones : addEmails).add(Json.map("id", id, phone ? "n" : "e", value, "l", m.login));
                    } else if (marked) {
                        (phone ? delPhones : delEmails).add(Json.map("id", id, phone ? "n" : "e", value, "l", ""));
                    }
                }
            }
        }
        String token = "sync" + nextToken++;
        deltas.put(u.login + "/" + token, Json.map("add", Json.map("phones", addPhones, "emails", addEmails),
                "del", Json.map("phones", delPhones, "emails", delEmails)));
        return Reply.text(token);
    }

    // ---- history: events, read marks, flags, message info ----

    /** ch.ashx getList: the whole history paged by "Range: records=a-b", or one thread's older page (pm rs/gid + sdt). */
    private Reply getList(Req r, User u) {
        Map<String, Object> pm = Json.obj(r.p("pm"));
        long now = System.currentTimeMillis();
        if (pm.containsKey("rs") || pm.containsKey("gid")) {
            String gid = str(pm.get("gid")), rs = str(pm.get("rs")), before = str(pm.get("sdt"));
            List<Object> out = new ArrayList<>();
            for (int k = u.events.size() - 1; k >= 0 && out.size() < 100; k--) {
                Event e = u.events.get(k);
                boolean inThread = gid != null ? gid.equals(e.f.get("gid")) : !e.f.containsKey("gid") && Objects.equals(rs, e.f.get("rs"));
                if (inThread && (before == null || before.isEmpty() || String.valueOf(e.f.get("sdt")).compareTo(before) < 0)) out.add(e.f);
            }
            return Reply.json(out).header("Content-Range", "records 0-" + out.size() + "/" + out.size());
        }
        long since = Http.parseHttpDate(r.header("If-Modified-Since"));
        // dates count in whole seconds: Last-Modified is the last second that has passed, so a
        // record changed after it (this second included) comes once more, and no later than that
        long last = now - 1000;
        List<Event> changed = new ArrayList<>();
        for (Event e : u.events) {
            if (since < 0 || e.mod / 1000 > since / 1000) changed.add(e);
        }
        Reply reply;
        int from = 0, to = changed.size();
        if (changed.isEmpty()) { // the app reads an empty list without a count as a fault and exits
            // This 304 also answers a request with no If-Modified-Since, which happens for an
            // account with no history at all. HTTP uses 304 only for conditional requests.
            // Reply.send writes no body for 304 either way.
            reply = new Reply(304, "text/plain", new byte[0]);
        } else {
            String range = r.header("Range");
            if (range != null && range.startsWith("records=") && range.contains("-")) {
                String[] ab = range.substring(8).split("-");
                from = (int) Math.min(Math.max(num(ab[0]), 0), changed.size());
                to = (int) Math.min(Math.max(num(ab[1]), from), changed.size());
            }
            List<Object> out = new ArrayList<>();
            for (Event e : changed.subList(from, to)) {
                out.add(new LinkedHashMap<>(e.f));
                if (e.peer != null && e.peer.cf == null) {
                    e.peer.cf = Http.iso(now);
                    if ("s".equals(e.peer.f.get("ms"))) touch(e.peer, "ms", "d");
                }
            }
            reply = Reply.json(out).header("Content-Range", "records " + from + "-" + to + "/" + changed.size());
        }
        reply.header("Last-Modified", Http.httpDate(last));
        if (u.threadsMod > 0) reply.header("X-Threads-Last-Modified", Http.httpDate(u.threadsMod));
        return reply;
    }

    private Event byId(User u, long id) {
        for (Event e : u.events) if (e.id == id) return e;
        return null;
    }

    /** ch.ashx setRead {"id":[...]}: marks received records read, and their senders' copies. */
    private Reply setRead(Req r, User u) {
        String now = Http.iso(System.currentTimeMillis());
        for (Object id : list(Json.obj(r.p("pm")).get("id"))) {
            Event e = byId(u, num(id));
            if (e == null || !"in".equals(e.f.get("sb"))) continue;
            touch(e, "ms", "r");
            if (e.peer != null) {
                if (e.peer.cf == null) e.peer.cf = now;
                e.peer.rd = now;
                e.peer.receipts.computeIfAbsent(u.login, k -> new String[2])[1] = now;
                touch(e.peer, "ms", "r");
            }
        }
        return Reply.text("200");
    }

    /** /history getMessageInfo {"mid","rs"}: sent, delivered and read dates of one message. */
    private Reply messageInfo(Req r, User u) {
        Map<String, Object> pm = Json.obj(r.p("pm"));
        for (Event e : u.events) {
            if (!Objects.equals(str(pm.get("mid")), e.f.get("mid"))) continue;
            Map<String, Object> out = Json.map("st", e.f.get("sdt"));
            if (e.cf != null) out.put("cf", e.cf);
            if (e.rd != null) out.put("rd", e.rd);
            return Reply.json(out);
        }
        return Reply.text("404");
    }

    /** POST v2/history/events/flags: "d" delete, "s"/"us" star/unstar ids; "a"/"ua" archive/unarchive threads. */
    private Reply flags(Req r, User u) {
        Map<String, Object> b = Json.obj(r.text());
        String[][] idFlags = {{"d", "fd", "1"}, {"s", "fs", "1"}, {"us", "fs", "0"}};
        for (String[] f : idFlags) {
            for (Object id : list(map(b.get(f[0])).get("ids"))) {
                Event e = byId(u, num(id));
                if (e != null) touch(e, f[1], Integer.parseInt(f[2]));
            }
        }
        for (String a : new String[]{"a", "ua"}) {
            for (String kind : new String[]{"thl", "thg"}) {
                for (Object n : list(map(b.get(a)).get(kind))) {
                    u.threads.put(kind + ":" + str(n), "a".equals(a) ? 1 : 0);
                    u.threadsMod = System.currentTimeMillis();
                }
            }
        }
        return Reply.text("200");
    }

    private Reply threadFlags(User u) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Integer> t : u.threads.entrySet()) {
            String[] kn = t.getKey().split(":", 2);
            out.add(Json.map(kn[0], kn[1], "fa", t.getValue()));
        }
        return Reply.json(out);
    }

    // ---- group chats ----

    private Map<String, Object> groupJson(Group g) {
        List<Object> members = new ArrayList<>();
        for (Member m : g.members.values()) members.add(Json.map("l", m.login, "dn", m.dn, "ts", m.ts, "s", m.s, "a", m.admin));
        return Json.map("id", g.id, "gs", g.subject, "go", g.owner, "ts", "", "at", g.created, "ae", g.avatar ? 1 : 0,
                "vt", "-1", "gm", members, "gg", List.of());
    }

    /**
     * Posts one group record to every joined member (plus extra, e.g. the one who left):
     * "~[GC M:'TAG' GID:g MID:m MB:['a']]{payload}text", as group chat bodies are written.
     */
    private String post(Group g, User author, String dn, String tag, List<String> mb, Object payload, String text, String extra) {
        String mid = String.valueOf(nextMid++);
        StringBuilder body = new StringBuilder("~[GC M:'").append(tag).append("' GID:").append(g.id).append(" MID:").append(mid);
        if (mb != null) {
            List<String> quoted = new ArrayList<>();
            for (String m : mb) quoted.add("'" + m + "'");
            body.append(" MB:[").append(String.join(",", quoted)).append(']');
        }
        body.append(']');
        if (payload != null) body.append(Json.write(payload));
        if (text != null) body.append(text);
        Event mine = null;
        List<Event> copies = new ArrayList<>();
        for (Member m : g.members.values()) {
            User mu = users.get(m.login);
            if (mu == null || (!"j".equals(m.s) && !m.login.equals(extra))) continue;
            Event e = event(mu, "g", mu != author, author.login);
            e.f.put("gid", String.valueOf(g.id));
            e.f.put("mid", mid);
            e.f.put("dn", dn == null || dn.isEmpty() ? author.name() : dn);
            e.f.put("mb", body.toString());
            if (mu == author) mine = e;
            else copies.add(e);
        }
        for (Event e : copies) e.peer = mine;
        if (mine != null) groupMessages.put(g.id + "/" + mid, mine);
        return mid;
    }

    private static Reply mid(String mid) {
        return Reply.json(Json.map("mid", mid));
    }

    /** gch.ashx by "gm" with JSON "pm": addGroup, getGroup, add/del member and admin, subject, messages, receipts. */
    private Reply group(Req r, User u) {
        String gm = String.valueOf(r.p("gm"));
        Map<String, Object> pm = Json.obj(r.p("pm"));
        String dn = str(pm.get("dn"));
        String now = Http.iso(System.currentTimeMillis());
        List<String> logins = new ArrayList<>();
        for (Object o : list(pm.get("gm"))) {
            User m = find(o instanceof Map ? str(map(o).get("l")) : String.valueOf(o)); // addGroup/addMember: {"l","dn"}
            if (m != null && m != u) logins.add(m.login);
        }
        if ("addGroup".equals(gm)) {
            Group g = new Group();
            g.id = nextGroup++;
            g.subject = String.valueOf(pm.getOrDefault("gs", ""));
            g.owner = u.login;
            g.created = now;
            groups.put(g.id, g);
            g.members.put(u.login, new Member(u.login, dn == null ? u.name() : dn, true, now));
            for (String l : logins) g.members.put(l, new Member(l, users.get(l).name(), false, now));
            String mid = post(g, u, dn, "NG", null, Json.map("gs", g.subject), null, null);
            return Reply.json(Json.map("mid", mid, "id", String.valueOf(g.id)));
        }
        Group g = groups.get(num(pm.get("id")));
        Member me = g == null ? null : g.members.get(u.login);
        if (me == null) return Reply.text("404");
        if ("getGroup".equals(gm)) return Reply.json(groupJson(g));
        if ("joinGroup".equals(gm)) {
            me.s = "j";
            return mid(post(g, u, dn, "JG", null, null, null, null));
        }
        if (!"j".equals(me.s)) return Reply.text("403");
        Event sent = groupMessages.get(g.id + "/" + str(pm.get("mid")));
        switch (gm) {
            case "leaveGroup": {
                me.s = "l";
                return mid(post(g, u, dn, "LG", null, null, null, u.login));
            }
            case "addMember":
                for (String l : logins) {
                    Member m = g.members.get(l);
                    if (m == null) g.members.put(l, new Member(l, users.get(l).name(), false, now));
                    else m.s = "j";
                }
                return mid(post(g, u, dn, "NM", logins, null, null, null));
            case "sendMessage":
                return mid(post(g, u, dn, "MG", null, null, String.valueOf(pm.getOrDefault("mb", "")), null));
            case "setGroupSubject": {
                String old = g.subject;
                g.subject = String.valueOf(pm.getOrDefault("gs", ""));
                return mid(post(g, u, dn, "EG", null, Json.map("gs", Json.map("old", old, "new", g.subject)), null, null));
            }
            case "delAvatar":
                g.avatar = false;
                return mid(post(g, u, dn, "EG", null, Json.map("at", Json.map("new", now), "ae", Json.map("new", "0")), null, null));
            case "confMessage":
            case "readMessage":
                if (sent == null) return Reply.text("404");
                String[] rc = sent.receipts.computeIfAbsent(u.login, k -> new String[2]);
                if (rc[0] == null) rc[0] = now;
                if ("readMessage".equals(gm)) rc[1] = now;
                if (!"r".equals(sent.f.get("ms"))) touch(sent, "ms", "readMessage".equals(gm) ? "r" : "d");
                return Reply.text("200");
            case "getMessageInfo": {
                if (sent == null) return Reply.text("404");
                List<Object> out = new ArrayList<>();
                for (Map.Entry<String, String[]> e : sent.receipts.entrySet()) {
                    Map<String, Object> one = Json.map("l", e.getKey());
                    if (e.getValue()[0] != null) one.put("cf", e.getValue()[0]);
                    if (e.getValue()[1] != null) one.put("rd", e.getValue()[1]);
                    out.add(one);
                }
                return Reply.json(out);
            }
            default:
        }
        if (!me.admin) return Reply.text("403");
        String last = null;
        for (String l : logins) {
            Member m = g.members.get(l);
            if (m == null) continue;
            if ("delMember".equals(gm)) {
                m.s = "d";
                last = post(g, u, dn, "DM", List.of(l), null, null, l);
            } else if ("addAdmin".equals(gm) || "delAdmin".equals(gm)) {
                m.admin = "addAdmin".equals(gm);
                last = post(g, u, dn, "EG", null, Json.map("gm", List.of(Json.map("l", l, "a", Json.map("new", m.admin)))), null, null);
            } else {
                return Reply.text("400");
            }
        }
        return last == null ? Reply.text("404") : mid(last);
    }

    /**
     * POST avatar/group (pm {"id","dn"}, datafile, a video's thumbnail): {"mid", "at"|"vt"}, posted to the group;
     * avatar/group/{image|video|video-thumbnail}/<id>: the file.
     */
    private Reply groupAvatar(Req r, User u, String[] parts) {
        Part json = r.files.get("pm"); // sent as application/json
        Map<String, Object> pm = Json.obj(json != null ? new String(json.data(), java.nio.charset.StandardCharsets.UTF_8) : r.p("pm"));
        Group g = groups.get(parts.length == 5 ? num(parts[4]) : num(pm.get("id")));
        Member me = g == null ? null : g.members.get(u.login);
        if (me == null || !"j".equals(me.s)) return Reply.status(404);
        if (parts.length == 5) {
            Part f = g.avatars.get(parts[3]);
            return f == null ? Reply.status(404) : Reply.bytes(f.data(), f.type());
        }
        Part file = r.files.get("datafile");
        if (file == null) return Reply.status(400);
        boolean video = String.valueOf(file.type()).startsWith("video");
        g.avatars.put(video ? "video" : "image", file);
        if (video && r.files.get("thumbnail") != null) g.avatars.put("video-thumbnail", r.files.get("thumbnail"));
        g.avatar |= !video;
        String now = Http.iso(System.currentTimeMillis());
        Object change = video ? Json.map("ve", Json.map("new", "1"), "vt", Json.map("new", now))
                : Json.map("at", Json.map("new", now), "ae", Json.map("new", "1"));
        return Reply.json(Json.map("mid", post(g, u, str(pm.get("dn")), "EG", null, change, null, null), video ? "vt" : "at", now));
    }

    /** /groupchat/<id>/conference/{status|invite|notify}; PUT there leaves the conference. */
    private Reply conference(Req r, User u, String[] parts) {
        Group g = parts.length == 5 && "conference".equals(parts[3]) ? groups.get(num(parts[2])) : null;
        if (g == null || !g.members.containsKey(u.login)) return Reply.status(404);
        if ("PUT".equals(r.method)) {
            for (Object o : list(r.text())) g.conference.remove(str(map(o).get("pid")));
            g.conference.remove(u.login);
            return Reply.text("200");
        }
        switch (parts[4]) {
            case "status": {
                List<Object> out = new ArrayList<>();
                for (Member m : g.members.values()) {
                    if ("j".equals(m.s)) out.add(Json.map("l", m.login, "a", g.conference.contains(m.login) ? 1 : 0, "v", 0, "status", g.conference.contains(m.login) ? 1 : 0));
                }
                return Reply.json(Json.map("gm", out, "gg", List.of()));
            }
            case "invite":
            case "notify":
                g.conference.add(u.login);
                log(u.login + " calls the conference of group " + g.id);
                return Reply.text("200");
            default:
                return Reply.status(404);
        }
    }

    // ---- attachments, voicemail ----

    /** POST /attachment/ (multipart r, datafile, thumbnail) answers the id; GET [/thumbnail]/<id>; PUT /<id> (recipients) 200. */
    private Reply attachment(Req r, String rest) {
        if ("POST".equals(r.method) && (rest.isEmpty() || "/".equals(rest))) {
            if (r.files.get("datafile") == null) return Reply.status(400);
            String id = UUID.randomUUID().toString();
            attachments.put(id, new Part[]{r.files.get("datafile"), r.files.get("thumbnail")});
            return Reply.text(id);
        }
        Part[] a = attachments.get(rest.substring(rest.lastIndexOf('/') + 1));
        if (a == null) return Reply.status(404);
        if ("PUT".equals(r.method)) return Reply.text("200");
        Part part = rest.startsWith("/thumbnail/") && a[1] != null ? a[1] : a[0];
        return Reply.bytes(part.data(), part.type());
    }

    /** download.ashx (id, l[, w, h]): an attachment's thumbnail, or the file when it has none. */
    private Reply thumbnail(Req r) {
        Part[] a = attachments.get(String.valueOf(r.p("id")));
        if (a == null || users.get(String.valueOf(r.p("l"))) == null) return Reply.status(404);
        Part part = a[1] != null ? a[1] : a[0];
        return Reply.bytes(part.data(), part.type());
    }

    private Reply voicemail(Req r, User u) {
        if (r.p("vm") == null) return Reply.json(Json.map("em", u.vmEmail.isEmpty() ? "NULL" : u.vmEmail, "vm", u.vmMode));
        u.vmMode = r.p("vm");
        u.vmEmail = nul(r.p("em"));
        return Reply.text("200");
    }

    private Reply greeting(Req r, User u) {
        switch (r.method) {
            case "GET":
                return u.greeting == null ? Reply.status(404) : Reply.bytes(u.greeting, "audio/wav");
            case "DELETE":
                u.greeting = null;
                return Reply.text("200");
            default:
                u.greeting = r.files.isEmpty() ? r.body : r.files.values().iterator().next().data();
                return Reply.text("200");
        }
    }

}
