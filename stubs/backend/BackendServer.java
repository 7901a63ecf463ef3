/*
 * Stand-in for the app's backend server (not available here), for runs and tests on this machine:
 * accounts with a cookie session, profiles, uploaded pictures (served back), feedback, the daily
 * sport records (today, add, paged list, month and year statistics, detail and delete) with the
 * ECG files the garment uploads for them (served back), firmware releases, and the
 * SMS-code service that issues and checks the codes (the
 * code a user would get by SMS is printed). It also stands in for WeChat's OAuth endpoints under
 * /sns/. Replies use the app's {ret, errDesc} shape. Everything is kept in memory.
 *
 * Run: java backend.BackendServer [port]; the app reaches it through the system properties
 * server.url and wx.api.url (see pointAppHere).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    public static final String CONTEXT = "/intellingence-web/";
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();      // id -> user
    private final Map<String, String> passwords = new ConcurrentHashMap<>();      // id -> password
    private final Map<String, String> sessions = new ConcurrentHashMap<>();       // token -> id
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();       // phone -> code
    private final Map<String, JsonObject> wxAuthCodes = new ConcurrentHashMap<>(); // code -> WeChat user
    private final Map<String, JsonObject> wxTokens = new ConcurrentHashMap<>();    // token -> WeChat user
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();       // name -> jpeg
    private final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> firmware = new ConcurrentHashMap<>();     // model/hw -> version, zip, forced
    private final Map<String, byte[]> firmwareZips = new ConcurrentHashMap<>();   // name -> zip
    private final List<JsonObject> sports = new CopyOnWriteArrayList<>();         // daily records of all users
    private final Map<String, byte[]> ecgFiles = new ConcurrentHashMap<>();       // name -> ECG file
    private final AtomicInteger sportIds = new AtomicInteger();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        server.start();
        System.out.println("backend stand-in on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    /** Points the app's settings at this server. */
    public void pointAppHere() {
        System.setProperty("server.url", baseUrl());
        System.setProperty("wx.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/sns/");
    }

    /** The code last sent by SMS to a number, as the user reads it on the phone. */
    public String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * WeChat's consent screen: the WeChat user agrees and WeChat hands the app an auth code.
     */
    public String authorizeWeChatUser(String openid, String nickname, int sex) {
        JsonObject wxUser = new JsonObject();
        wxUser.addProperty("openid", openid);
        wxUser.addProperty("nickname", nickname);
        wxUser.addProperty("sex", sex);
        wxUser.addProperty("headimgurl", "");
        String code = UUID.randomUUID().toString();
        wxAuthCodes.put(code, wxUser);
        return code;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith("/sns/")) {
                wechat(ex, path.substring(5), p);
            } else if (path.startsWith(CONTEXT)) {
                route(ex, path.substring(CONTEXT.length()), p);
            } else {
                send(ex, 404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, e.toString());
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "sms/code": {
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) {
                    send(ex, 400, "{\"detail\":\"手机号格式不正确\"}");
                    return;
                }
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(phone, code);
                System.out.println("[sms] verification code for " + phone + ": " + code);
                send(ex, 200, "{\"status\":200}");
                return;
            }
            case "user/login": {
                JsonObject user = findBy("phone", p.get("phone"));
                if (user == null || !p.getOrDefault("userpwd", "").equals(passwords.get(id(user)))) {
                    reply(ex, 201, "手机号或密码错误");
                } else {
                    login(ex, user);
                }
                return;
            }
            case "user/register": {
                String phone = p.getOrDefault("phone", "");
                if (findBy("phone", phone) != null) {
                    reply(ex, 201, "该手机号已注册");
                } else if (!checkCode(phone, p.get("code"))) {
                    reply(ex, 201, "验证码错误");
                } else {
                    JsonObject user = newUser();
                    user.addProperty("phone", phone);
                    passwords.put(id(user), p.getOrDefault("userpwd", ""));
                    reply(ex, 200, "注册成功");
                }
                return;
            }
            case "user/resetPassword": {
                JsonObject user = findBy("phone", p.get("phone"));
                if (user == null) {
                    reply(ex, 201, "该手机号未注册");
                } else if (!checkCode(p.get("phone"), p.get("code"))) {
                    reply(ex, 201, "验证码错误");
                } else {
                    passwords.put(id(user), p.getOrDefault("userpwd", ""));
                    reply(ex, 200, "密码重置成功");
                }
                return;
            }
            case "user/weixinExist": {
                String weixinId = p.getOrDefault("weixinId", "");
                if (weixinId.isEmpty()) {
                    reply(ex, 400, "微信授权失败");
                } else {
                    reply(ex, findBy("weixin", weixinId) == null ? 200 : 201, "");
                }
                return;
            }
            case "user/weixinLogin":
                weixinLogin(ex, p);
                return;
            case "firmware/version": {
                String[] release = firmware.get(p.get("modelNumber") + "/" + p.get("hardWareVersion"));
                if (release == null) {
                    reply(ex, -20001, "没有该型号的固件");
                    return;
                }
                JsonObject latest = new JsonObject();
                latest.addProperty("firmware", release[0]);
                latest.addProperty("parth", baseUrl() + "firmware/" + release[1]);
                JsonObject forced = new JsonObject();
                forced.addProperty("forcedFirmware", release[2]);
                reply(ex, 0, new JsonObject[]{latest, forced});
                return;
            }
            default:
        }
        if (path.startsWith("firmware/") && firmwareZips.containsKey(path.substring(9))) {
            byte[] zip = firmwareZips.get(path.substring(9));
            ex.getResponseHeaders().add("Content-Type", "application/zip");
            ex.getResponseHeaders().add("Content-Length", String.valueOf(zip.length));
            ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : zip.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (!"HEAD".equals(ex.getRequestMethod())) {
                    out.write(zip);
                }
            }
            return;
        }
        JsonObject user = currentUser(ex);
        if (path.startsWith("ecg/") && ecgFiles.containsKey(path.substring(4))) {
            byte[] bytes = ecgFiles.get(path.substring(4));
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } else if (path.startsWith("pictures/") && pictures.containsKey(path.substring(9))) {
            byte[] bytes = pictures.get(path.substring(9));
            ex.getResponseHeaders().add("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } else if (user == null) {
            reply(ex, 401, "请先登录");
        } else {
            userRoute(ex, path, p, user);
        }
    }

    /** Requests of the signed-in user. */
    private void userRoute(HttpExchange ex, String path, Map<String, String> p, JsonObject user) throws IOException {
        switch (path) {
            case "picture/upload": {
                byte[] picture = filePart(ex, "picture");
                if (picture == null) {
                    reply(ex, 201, "没有图片");
                    return;
                }
                String name = UUID.randomUUID() + ".jpg";
                pictures.put(name, picture);
                reply(ex, 200, baseUrl() + "pictures/" + name);
                return;
            }
            case "user/edit": {
                for (String key : new String[]{"userName", "pictureUrl"}) {
                    if (p.containsKey(key)) {
                        user.addProperty(key.equals("pictureUrl") ? "icon" : key, p.get(key));
                    }
                }
                for (String key : new String[]{"sex", "height", "hipline", "bust", "waistline"}) {
                    user.addProperty(key, Integer.parseInt(p.getOrDefault(key, "0")));
                }
                user.addProperty("weight", Float.parseFloat(p.getOrDefault("weight", "0")));
                user.addProperty("bfr", Float.parseFloat(p.getOrDefault("bfr", "0")));
                user.addProperty("birthday", parseDay(p.getOrDefault("birthday", "")));
                reply(ex, 200, "保存成功");
                return;
            }
            case "feedback/add": {
                JsonObject item = new JsonObject();
                item.addProperty("userId", id(user));
                item.addProperty("suggest", p.getOrDefault("suggest", ""));
                item.add("pictureurl", GSON.fromJson(p.getOrDefault("pictureurl", "[]"), com.google.gson.JsonArray.class));
                feedback.add(item);
                reply(ex, 200, "提交成功");
                return;
            }
            case "sport/today": {
                JsonObject record = sportOn(user, num(p.get("year")), num(p.get("month")), num(p.get("day")));
                if (record == null) {
                    reply(ex, 201, "当天没有记录");
                } else {
                    reply(ex, 200, record);
                }
                return;
            }
            case "sport/add": {
                JsonObject record = sportOn(user, num(p.get("year")), num(p.get("month")), num(p.get("day")));
                if (record == null) {
                    record = newSport(user, num(p.get("year")), num(p.get("month")), num(p.get("day")));
                }
                for (String key : new String[]{"year", "month", "day", "quarter", "week", "healthIndex", "stepNumber",
                        "ahr", "preBeat", "leaBeat", "isUpdate"}) {
                    record.addProperty(key, num(p.get(key)));
                }
                record.addProperty("timestamp", Long.parseLong(p.getOrDefault("timestamp", "0")));
                record.addProperty("calorie", Float.parseFloat(p.getOrDefault("calorie", "0")));
                record.addProperty("fatBurningEfficiency", Float.parseFloat(p.getOrDefault("fatBurningEfficiency", "0")));
                for (String key : new String[]{"sportdateFormat", "activityIntensity", "otherStr"}) {
                    record.addProperty(key, p.getOrDefault(key, ""));
                }
                reply(ex, 200, "保存成功");
                return;
            }
            case "sport/list": {
                List<JsonObject> mine = sportsOf(user);
                mine.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
                int size = num(p.get("numbers"));
                int from = Math.min(mine.size(), (num(p.get("page")) - 1) * size);
                reply(ex, 200, mine.subList(from, Math.min(mine.size(), from + size)));
                return;
            }
            case "sport/statistics":
                reply(ex, 200, statistics(user, num(p.get("year")), p.getOrDefault("month", "")));
                return;
            default:
        }
        if (!path.startsWith("sport/detail/")) {
            send(ex, 404, "not found");
            return;
        }
        JsonObject record = sportById(user, path.substring(13));
        if (record == null) {
            reply(ex, 201, "记录不存在");
        } else if ("DELETE".equals(ex.getRequestMethod())) {
            sports.remove(record);
            reply(ex, 200, "删除成功");
        } else {
            reply(ex, 200, record);
        }
    }

    /** Month given: that month's records. Month empty: one entry per month with the averages. */
    private List<JsonObject> statistics(JsonObject user, int year, String month) {
        Map<Integer, List<JsonObject>> byMonth = new java.util.TreeMap<>();
        for (JsonObject record : sportsOf(user)) {
            if (record.get("year").getAsInt() == year
                    && (month.isEmpty() || record.get("month").getAsInt() == num(month))) {
                byMonth.computeIfAbsent(record.get("month").getAsInt(), k -> new ArrayList<>()).add(record);
            }
        }
        if (!month.isEmpty()) {
            return byMonth.getOrDefault(num(month), new ArrayList<>());
        }
        List<JsonObject> months = new ArrayList<>();
        for (Map.Entry<Integer, List<JsonObject>> entry : byMonth.entrySet()) {
            JsonObject avg = new JsonObject();
            avg.addProperty("month", entry.getKey());
            String[][] fields = {{"healthIndex", "healthIndexAVG"}, {"stepNumber", "stepNumberAVG"},
                    {"calorie", "calorieAVG"}, {"fatBurningEfficiency", "fatBurningAVG"}};
            for (String[] field : fields) {
                float sum = 0;
                for (JsonObject record : entry.getValue()) {
                    sum += record.get(field[0]).getAsFloat();
                }
                float value = sum / entry.getValue().size();
                avg.addProperty(field[1], field[0].equals("healthIndex") || field[0].equals("stepNumber") ? (Number) (int) value : value);
            }
            months.add(avg);
        }
        return months;
    }

    /**
     * The garment uploading a stored ECG file over its own Wi-Fi: the day's record names the file
     * and is flagged for the app to analyse (isUpdate 1).
     */
    public void uploadFromGarment(String phone, long timestamp, byte[] ecgFile) {
        JsonObject user = user(phone);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);
        int year = day.get(Calendar.YEAR), month = day.get(Calendar.MONTH) + 1, date = day.get(Calendar.DAY_OF_MONTH);
        JsonObject record = sportOn(user, year, month, date);
        if (record == null) {
            record = newSport(user, year, month, date);
            record.addProperty("timestamp", timestamp);
        }
        String name = UUID.randomUUID() + ".ecg";
        ecgFiles.put(name, ecgFile);
        String ec = record.has("ec") ? record.get("ec").getAsString() + "," : "";
        record.addProperty("ec", ec + baseUrl() + "ecg/" + name);
        record.addProperty("isUpdate", 1);
    }

    /** A user's records as the server keeps them. */
    public List<JsonObject> sports(String phone) {
        return sportsOf(user(phone));
    }

    private List<JsonObject> sportsOf(JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject record : sports) {
            if (record.get("userid").getAsString().equals(id(user))) {
                mine.add(record);
            }
        }
        return mine;
    }

    private JsonObject newSport(JsonObject user, int year, int month, int day) {
        JsonObject record = new JsonObject();
        record.addProperty("id", sportIds.incrementAndGet());
        record.addProperty("userid", id(user));
        record.addProperty("year", year);
        record.addProperty("month", month);
        record.addProperty("day", day);
        for (String key : new String[]{"healthIndex", "stepNumber", "calorie", "fatBurningEfficiency", "timestamp", "isUpdate"}) {
            record.addProperty(key, 0);
        }
        sports.add(record);
        return record;
    }

    private JsonObject sportOn(JsonObject user, int year, int month, int day) {
        for (JsonObject record : sportsOf(user)) {
            if (record.get("year").getAsInt() == year && record.get("month").getAsInt() == month
                    && record.get("day").getAsInt() == day) {
                return record;
            }
        }
        return null;
    }

    private JsonObject sportById(JsonObject user, String id) {
        for (JsonObject record : sportsOf(user)) {
            if (record.get("id").getAsString().equals(id)) {
                return record;
            }
        }
        return null;
    }

    private static int num(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** Publishes a firmware release for a model and hardware version; its zip is served under firmware/. */
    public void publishFirmware(String model, String hardware, String version, String forcedVersion, byte[] zip) {
        String name = model + "-" + version + ".zip";
        firmware.put(model + "/" + hardware, new String[]{version, name, forcedVersion});
        firmwareZips.put(name, zip);
    }

    /** The feedback received so far. */
    public List<JsonObject> feedback() {
        return feedback;
    }

    /** A user as the server keeps it. */
    public JsonObject user(String phone) {
        return findBy("phone", phone);
    }

    /** yyyy-MM-dd at midnight GMT+8, as epoch milliseconds. */
    private static long parseDay(String day) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            return format.parse(day).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The bytes of the named file part of a multipart/form-data request. */
    private static byte[] filePart(HttpExchange ex, String name) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** Without a phone: sign in a known WeChat user. With phone and code: bind a new one. */
    private void weixinLogin(HttpExchange ex, Map<String, String> p) throws IOException {
        String weixinId = p.getOrDefault("weixinId", "");
        JsonObject user = findBy("weixin", weixinId);
        if (!p.containsKey("phone")) {
            if (user == null) {
                reply(ex, 201, "用户不存在");
            } else {
                login(ex, user);
            }
            return;
        }
        String phone = p.get("phone");
        if (weixinId.isEmpty()) {
            reply(ex, 201, "微信授权失败");
            return;
        }
        if (!checkCode(phone, p.get("code"))) {
            reply(ex, 201, "验证码错误");
            return;
        }
        if (user == null) {
            user = findBy("phone", phone);
        }
        if (user == null) {
            user = newUser();
            user.addProperty("phone", phone);
        }
        user.addProperty("weixin", weixinId);
        user.addProperty("userName", p.getOrDefault("userName", ""));
        user.addProperty("icon", p.getOrDefault("pictureUrl", ""));
        user.addProperty("sex", Integer.parseInt(p.getOrDefault("sex", "0")));
        login(ex, user);
    }

    private void wechat(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        JsonObject out = new JsonObject();
        JsonObject wxUser = null;
        if (path.equals("oauth2/access_token")) {
            wxUser = wxAuthCodes.remove(p.getOrDefault("code", ""));
            if (wxUser != null) {
                String token = UUID.randomUUID().toString();
                // Tokens stay valid until the server stops, even though expires_in says 7200
                // seconds; tokens that WeChat issues stop working after that time.
                wxTokens.put(token, wxUser);
                // The reply carries only access_token, expires_in and openid; WeChat's own reply
                // also includes refresh_token and scope.
                out.addProperty("access_token", token);
                out.addProperty("expires_in", 7200);
                out.addProperty("openid", wxUser.get("openid").getAsString());
            }
        } else if (path.equals("userinfo")) {
            // Only the access_token parameter is read here; the openid parameter that WeChat's
            // userinfo call takes is not looked at.
            wxUser = wxTokens.get(p.getOrDefault("access_token", ""));
            if (wxUser != null) {
                // The profile holds only openid, nickname, sex and an always-empty headimgurl;
                // WeChat's own userinfo also returns province, city, country and privilege.
                out = wxUser.deepCopy();
            }
        }
        if (wxUser == null) {
            out.addProperty("errcode", 40029);
            out.addProperty("errmsg", "invalid code");
        }
        send(ex, 200, out.toString());
    }

    private boolean checkCode(String phone, String code) {
        return code != null && phone != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    private JsonObject newUser() {
        JsonObject user = new JsonObject();
        String id = String.valueOf(users.size() + 1);
        user.addProperty("id", id);
        user.addProperty("userid", id);
        users.put(id, user);
        return user;
    }

    private static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    private JsonObject findBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject user : users.values()) {
            if (user.has(field) && value.equals(user.get(field).getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** The signed-in user of a request, from its session cookie. */
    private JsonObject currentUser(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";\\s*")) {
                if (part.startsWith("SESSION=")) {
                    String id = sessions.get(part.substring(8));
                    return id == null ? null : users.get(id);
                }
            }
        }
        return null;
    }

    private void login(HttpExchange ex, JsonObject user) throws IOException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, id(user));
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Max-Age=2592000; Path=/");
        JsonObject body = new JsonObject();
        body.addProperty("ret", 200);
        body.add("errDesc", user);
        send(ex, 200, body.toString());
    }

    private void reply(HttpExchange ex, int ret, Object errDesc) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("ret", ret);
        body.add("errDesc", GSON.toJsonTree(errDesc));
        send(ex, 200, body.toString());
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query string and url-encoded form fields. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> p) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
