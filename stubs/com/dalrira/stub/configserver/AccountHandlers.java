/*
 * Stand-in for the account servers (sign-in services are not rebuilt): the account (UAC) server
 * that ApiClient's HttpAgents call, and the second account API of the login screen's partner
 * modes (ApiClient.getUri() + LoginRequest/CaptchaRequest). ConfigServer registers it on its
 * loopback server; the setting debug.cardmanager.account_url points the app at it. It answers from
 * the "accounts" list of the same data file, read again on each request:
 *
 *   "accounts": [{"uid": "20001", "account": "alice", "password": "secret12", "phone": "13800000001",
 *                 "email": "", "partner": "bob", "recheck": false, "captcha": false}, ...]
 *
 * "partner" is the user's name on the second API; "recheck": the partner login must be confirmed
 * by an SMS code (7020); "captcha": the second API's login asks for an image captcha (5010).
 * Passwords arrive as the upper-case MD5 of the typed text. Tickets, partner tokens, captchas, SMS
 * codes and bound phones are kept in memory; sentCode and lastCaptchaAnswer tell a run the code
 * "sent" to a phone and the text that the last image shows.
 *
 * UAC (POST, gzipped JSON body -> {"rtncode":0,...} or {"rtncode":code,"rtnmsg":text}):
 *   /login            account, pwd                      -> uid, rtkt         (5009 wrong account or password)
 *   /loginbythird     tuserinfo {tuid, tq, tt}          -> uid, account, rtkt, or 7020 with
 *                                                          data {secucode, phone, email}, an SMS sent
 *   /refreshsmscode   secucode                          -> a new SMS code; data {secucode, phone, email}
 *   /checksecucode    secucode, smscode                 -> uid, account, rtkt (5001 wrong code)
 *   /getbindphonecode phone, captchakey, captchacode    -> an SMS code to phone (5011 wrong image text,
 *                                                          5013 phone bound to another user)
 *   /bindphone        uid, tkt, phone, activatecode, pwd -> the phone bound (5014 unknown ticket)
 *   GET /captcha?ck&width&height&length                 -> PNG showing `length` digits
 * Second API (POST form to /intf, "method" = UserIntf.getCaptcha -> PNG with header "sc";
 *   UserIntf.login username, password, sc, uc -> {"errno":0,"user":{qid, username, q, t, ...}} and
 *   the cookies Q and T; errno 5009 wrong password, 5010 captcha needed, 5011 wrong captcha).
 * Any other operation answers {"rtncode":4011}.
 */
package com.dalrira.stub.configserver;

import static com.dalrira.stub.configserver.ConfigServer.parseQuery;
import static com.dalrira.stub.configserver.ConfigServer.reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public class AccountHandlers {
    private static final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    private static final Map<String, String> captchas = new ConcurrentHashMap<>();
    private static volatile String lastCaptcha = null;
    private static final SecureRandom random = new SecureRandom();
    // 3x5 pixel digits, row by row
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    private final File dataFile;
    private final Map<String, String> tickets = new ConcurrentHashMap<>();        // rtkt -> uid
    private final Map<String, String[]> partnerTokens = new ConcurrentHashMap<>(); // qid -> {q, t}
    private final Map<String, String> secuCodes = new ConcurrentHashMap<>();      // secucode -> uid
    private final Map<String, String> boundPhones = new ConcurrentHashMap<>();    // uid -> phone

    private AccountHandlers(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void register(HttpServer server, File dataFile) {
        AccountHandlers accounts = new AccountHandlers(dataFile);
        for (String path : new String[]{"/login", "/loginbythird", "/refreshsmscode", "/checksecucode",
                "/getbindphonecode", "/bindphone", "/captcha", "/intf"}) {
            server.createContext(path, accounts::handle);
        }
    }

    /** The last code "sent" by SMS to a phone, or null. */
    public static String sentCode(String phone) {
        return smsOutbox.get(phone);
    }

    /** The text that the last captcha image shows, or null. */
    public static String lastCaptchaAnswer() {
        return lastCaptcha;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] raw = readAll(exchange.getRequestBody());
        if (op.equals("captcha")) {
            String answer = digits(Integer.parseInt(query.getOrDefault("length", "4")));
            captchas.put(query.getOrDefault("ck", ""), answer);
            replyImage(exchange, answer, Integer.parseInt(query.getOrDefault("width", "120")),
                    Integer.parseInt(query.getOrDefault("height", "48")));
        } else if (op.equals("intf")) {
            secondApi(exchange, parseQuery(new String(raw, StandardCharsets.UTF_8)));
        } else {
            JsonObject in = raw.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(gunzip(raw), StandardCharsets.UTF_8)).getAsJsonObject();
            reply(exchange, 200, uac(op, in));
        }
    }

    private JsonObject uac(String op, JsonObject in) throws IOException {
        switch (op) {
            case "login": {
                JsonObject user = find("account", str(in, "account"));
                if (user == null) {
                    user = find("phone", str(in, "account"));
                }
                if (user == null || !md5(str(user, "password")).equals(str(in, "pwd"))) {
                    return error(5009, "wrong account or password");
                }
                return loggedIn(user);
            }
            case "loginbythird": {
                JsonObject info = JsonParser.parseString(str(in, "tuserinfo")).getAsJsonObject();
                String[] tokens = partnerTokens.get(str(info, "tuid"));
                if (tokens == null || !tokens[0].equals(str(info, "tq")) || !tokens[1].equals(str(info, "tt"))) {
                    return error(5014, "unknown partner login");
                }
                JsonObject user = find("uid", str(info, "tuid").substring(1));
                if (user.has("recheck") && user.get("recheck").getAsBoolean()) {
                    String secuCode = UUID.randomUUID().toString();
                    secuCodes.put(secuCode, str(user, "uid"));
                    return recheck(user, secuCode);
                }
                return loggedIn(user);
            }
            case "refreshsmscode": {
                String uid = secuCodes.get(str(in, "secucode"));
                if (uid == null) {
                    return error(5014, "unknown secucode");
                }
                JsonObject answer = recheck(find("uid", uid), str(in, "secucode"));
                answer.addProperty("rtncode", 0);
                return answer;
            }
            case "checksecucode": {
                String uid = secuCodes.get(str(in, "secucode"));
                if (uid == null) {
                    return error(5014, "unknown secucode");
                }
                JsonObject user = find("uid", uid);
                if (!str(in, "smscode").equals(smsOutbox.get(phone(user)))) {
                    return error(5001, "wrong code");
                }
                secuCodes.remove(str(in, "secucode"));
                return loggedIn(user);
            }
            case "getbindphonecode": {
                String answer = captchas.remove(str(in, "captchakey"));
                if (answer == null || !answer.equals(str(in, "captchacode"))) {
                    return error(5011, "wrong image code");
                }
                if (boundTo(str(in, "phone")) != null) {
                    return error(5013, "phone already bound");
                }
                smsOutbox.put(str(in, "phone"), digits(6));
                return error(0, "");
            }
            case "bindphone": {
                String uid = tickets.get(str(in, "tkt"));
                if (uid == null || !uid.equals(str(in, "uid"))) {
                    return error(5014, "unknown ticket");
                }
                if (!md5(str(find("uid", uid), "password")).equals(str(in, "pwd"))) {
                    return error(5009, "wrong password");
                }
                String phone = str(in, "phone");
                if (!str(in, "activatecode").equals(smsOutbox.get(phone))) {
                    return error(5001, "wrong code");
                }
                String owner = boundTo(phone);
                if (owner != null && !owner.equals(uid)) {
                    return error(5013, "phone already bound");
                }
                boundPhones.put(uid, phone);
                return error(0, "");
            }
            default:
                return error(4011, "unknown operation " + op);
        }
    }

    private void secondApi(HttpExchange exchange, Map<String, String> form) throws IOException {
        if ("UserIntf.getCaptcha".equals(form.get("method"))) {
            String sc = UUID.randomUUID().toString();
            String answer = digits(4);
            captchas.put(sc, answer);
            exchange.getResponseHeaders().set("sc", sc);
            replyImage(exchange, answer, 120, 48);
            return;
        }
        JsonObject out = new JsonObject();
        JsonObject user = "UserIntf.login".equals(form.get("method")) ? find("partner", form.get("username")) : null;
        String sc = form.getOrDefault("sc", "");
        if (user == null || !md5(str(user, "password")).equals(form.get("password"))) {
            out.addProperty("errno", 5009);
            out.addProperty("errmsg", "wrong account or password");
        } else if (user.has("captcha") && user.get("captcha").getAsBoolean() && sc.isEmpty()) {
            out.addProperty("errno", 5010);
        } else if (!sc.isEmpty() && !form.getOrDefault("uc", "").equals(captchas.remove(sc))) {
            out.addProperty("errno", 5011);
        } else {
            String qid = "q" + str(user, "uid");
            String[] tokens = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
            partnerTokens.put(qid, tokens);
            JsonObject info = new JsonObject();
            info.addProperty("qid", qid);
            info.addProperty("username", str(user, "partner"));
            info.addProperty("loginemail", str(user, "email"));
            info.addProperty("nickname", str(user, "partner"));
            info.addProperty("q", tokens[0]);
            info.addProperty("t", tokens[1]);
            out.addProperty("errno", 0);
            out.add("user", info);
            exchange.getResponseHeaders().add("Set-Cookie", "Q=" + tokens[0] + "; path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "T=" + tokens[1] + "; path=/");
        }
        reply(exchange, 200, out);
    }

    private JsonObject loggedIn(JsonObject user) {
        String rtkt = UUID.randomUUID().toString();
        tickets.put(rtkt, str(user, "uid"));
        JsonObject out = error(0, "");
        out.addProperty("uid", str(user, "uid"));
        out.addProperty("account", str(user, "account"));
        out.addProperty("rtkt", rtkt);
        return out;
    }

    /** 7020: an SMS code goes to the user's phone; data names the secucode that it goes with. */
    private JsonObject recheck(JsonObject user, String secuCode) {
        smsOutbox.put(phone(user), digits(6));
        JsonObject data = new JsonObject();
        data.addProperty("secucode", secuCode);
        data.addProperty("phone", phone(user));
        data.addProperty("email", str(user, "email"));
        JsonObject out = error(7020, "verify by SMS");
        out.add("data", data);
        return out;
    }

    private String phone(JsonObject user) {
        return boundPhones.getOrDefault(str(user, "uid"), str(user, "phone"));
    }

    private String boundTo(String phone) throws IOException {
        for (JsonElement user : readAccounts()) {
            if (phone.equals(phone(user.getAsJsonObject()))) {
                return str(user.getAsJsonObject(), "uid");
            }
        }
        return null;
    }

    private JsonObject find(String field, String value) throws IOException {
        for (JsonElement user : readAccounts()) {
            if (!value.isEmpty() && value.equals(str(user.getAsJsonObject(), field))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private com.google.gson.JsonArray readAccounts() throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(in);
            return root.isJsonObject() && root.getAsJsonObject().has("accounts")
                    ? root.getAsJsonObject().getAsJsonArray("accounts") : new com.google.gson.JsonArray();
        }
    }

    private static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static JsonObject error(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("rtncode", code);
        out.addProperty("rtnmsg", message);
        return out;
    }

    private static String digits(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(random.nextInt(10));
        }
        return text.toString();
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] gunzip(byte[] body) throws IOException {
        if (body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b) {
            return body;
        }
        return readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Black digits on white, each 3x5 "pixels" scaled to the image's height. */
    private static void replyImage(HttpExchange exchange, String text, int width, int height) throws IOException {
        lastCaptcha = text;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int cell = Math.max(1, Math.min(height / 7, width / (4 * text.length() + 1)));
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            String glyph = DIGITS[text.charAt(i) - '0'];
            for (int p = 0; p < 15; p++) {
                if (glyph.charAt(p) == '1') {
                    int x0 = cell * (1 + 4 * i + p % 3), y0 = cell * (1 + p / 3);
                    for (int x = x0; x < x0 + cell && x < width; x++) {
                        for (int y = y0; y < y0 + cell && y < height; y++) {
                            image.setRGB(x, y, 0x000000);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply(exchange, 200, "image/png", png.toByteArray());
    }
}
