/*
 * Stand-in for the app's API server: a small JDK HttpServer on 127.0.0.1 that answers the app's
 * JSON POSTs (body = the request object's JSON, header "sessionId") from the seed data in
 * seed.json and the state the calls build up (sessions, match counts, flips, greetings, uploads,
 * calls, bottles). Errors are a non-200 status with {"msg": "..."}. GET /img/<name> serves avatars
 * (solid-colour PNGs made here), the recorded call clips of seed.json and uploaded files; GET /page/<name>
 * a plain page for web URLs.
 * seed.json is read from the class path (next to this class) or else from
 * stubs/server/com/app/stubserver/seed.json under the working directory.
 */
package com.app.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

public class ApiServer {
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private JsonObject seed, cfg;
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Set<String> flips = new LinkedHashSet<String>();      // "from>to"
    private final Map<String, String> hellos = new HashMap<String, String>(); // "from>to" -> text
    private final Map<String, Integer> times = new HashMap<String, Integer>();
    private final Map<String, Integer> turns = new HashMap<String, Integer>();
    private final Set<String> paid = new HashSet<String>();
    private final List<JsonObject> calls = new ArrayList<JsonObject>();
    private final List<JsonObject> bottles = new ArrayList<JsonObject>();
    private int seq = 100;

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) throws IOException {
        final ApiServer s = new ApiServer();
        s.load();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.handle(ex);
            }
        });
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Test switch: the pay state of a user (unpaid by default). */
    public synchronized void setPaid(String userId, boolean isPaid) {
        if (isPaid) paid.add(userId); else paid.remove(userId);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getBaseUrl());
    }

    private void load() throws IOException {
        System.setProperty("java.awt.headless", "true");
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream(new File("stubs/server/com/app/stubserver/seed.json"));
        try {
            seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
        cfg = seed.getAsJsonObject("server");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(s(u, "id"), u);
            JsonObject img = new JsonObject();
            if (u.has("color")) {
                String name = "a" + s(u, "id") + ".png";
                files.put(name, png(u.get("color").getAsString()));
                img.addProperty("imageUrl", "/img/" + name);
                img.addProperty("thumbnailUrl", "/img/" + name);
                img.addProperty("isMain", 1);
            } else {
                img.addProperty("imageUrl", "");
                img.addProperty("thumbnailUrl", "");
            }
            u.add("image", img);
            JsonArray list = new JsonArray();
            if (u.has("color")) list.add(img);
            u.add("listImage", list);
            if (u.has("clip")) files.put("c" + s(u, "id") + ".amr", Base64.getDecoder().decode(s(u, "clip")));
        }
        for (JsonElement e : seed.getAsJsonArray("flips")) flips.add(e.getAsString());
    }

    private static byte[] png(String hex) throws IOException {
        BufferedImage b = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(Color.decode(hex));
        g.fillRect(0, 0, 160, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(b, "png", out);
        return out.toByteArray();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/")) {
                body = files.get(path.substring(5));
                if (body == null) throw new Fail(404, "图片不存在");
                type = body.length > 3 && body[0] == (byte) 0x89 ? "image/png"
                        : body.length > 3 && body[0] == (byte) 0xFF ? "image/jpeg" : "application/octet-stream";
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/page/")) {
                body = ("<html><body><h2>" + path.substring(6) + "</h2></body></html>").getBytes("UTF-8");
                type = "text/html; charset=utf-8";
            } else {
                if (!"POST".equals(ex.getRequestMethod())) throw new Fail(405, "只接受POST");
                String text = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
                JsonObject q;
                try {
                    q = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail(400, "请求格式错误");
                }
                String sid = ex.getRequestHeaders().getFirst("sessionId");
                JsonObject me = sid == null ? null : users.get(sessions.get(sid));
                body = gson.toJson(route(path, q, me)).getBytes("UTF-8");
            }
        } catch (Fail f) {
            code = f.code;
            body = gson.toJson(o("msg", f.getMessage())).getBytes("UTF-8");
        } catch (RuntimeException e) {
            code = 400;
            body = gson.toJson(o("msg", "请求参数错误")).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private Object route(String path, JsonObject q, JsonObject me) {
        if ("/user/login".equals(path)) {
            for (JsonObject u : users.values()) {
                if (s(u, "account").equals(s(q, "account")) && s(u, "password").equals(s(q, "password"))) {
                    String sid = UUID.randomUUID().toString();
                    sessions.put(sid, s(u, "id"));
                    return o("user", full(u), "sessionId", sid);
                }
            }
            throw new Fail(400, "账号或密码错误");
        }
        if ("/setting/getConfigInfo".equals(path)) return abs(seed.getAsJsonObject("config").deepCopy());
        if (me == null) throw new Fail(401, "请先登录");
        String id = s(me, "id");
        String payUrl = base() + s(cfg, "payUrl");
        switch (path) {
            case "/setting/modifyPwd":
                if (!s(me, "password").equals(s(q, "oldPwd"))) throw new Fail(400, "原密码错误");
                if (s(q, "newPwd").isEmpty()) throw new Fail(400, "新密码不能为空");
                me.addProperty("password", s(q, "newPwd"));
                return result(1, "修改成功");
            case "/setting/setSayHello":
                if (s(q, "content").trim().isEmpty()) throw new Fail(400, "招呼语不能为空");
                me.addProperty("sayHelloText", s(q, "content"));
                return result(1, "设置成功");
            case "/setting/uploadMyInfo":
                if (!q.has("listHobby") && !q.has("listDisposition")) return result(0, "没有修改任何资料");
                for (String k : new String[]{"listHobby", "listDisposition"}) {
                    if (!q.has(k)) continue;
                    JsonArray a = new JsonArray();
                    for (JsonElement e : q.getAsJsonArray(k)) a.add(e.getAsString());
                    me.add(k, a);
                }
                return result(1, "保存成功");
            case "/search/getSpeedMatchTimes":
                return o("times", left(id, n(q, "from")));
            case "/search/speedMatch": {
                int from = n(q, "from");
                use(id, from, true);
                if (s(me.getAsJsonObject("image"), "imageUrl").isEmpty()) return o("checkIcon", 1);
                use(id, from, false);
                List<JsonObject> c = others(me);
                if (from == 487) {   // tag match: those sharing a tag, when any
                    List<JsonObject> t = new ArrayList<JsonObject>();
                    for (JsonObject u : c) {
                        for (JsonElement e : u.getAsJsonArray("tags"))
                            if (me.getAsJsonArray("tags").contains(e) && !t.contains(u)) t.add(u);
                    }
                    if (!t.isEmpty()) c = t;
                }
                return o("checkIcon", 0, "userView", base(pick(me, "m" + from, c), me, s(me, "city")));
            }
            case "/search/getMyTag": {
                JsonObject u = user(s(q, "userId"));
                JsonArray all = new JsonArray(), set = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("tags")) all.add(o("text", e.getAsString()));
                for (JsonElement e : u.getAsJsonArray("tags")) set.add(o("text", e.getAsString()));
                return o("listLabel", all, "listSetLabel", set);
            }
            case "/nearby/getNearbyUser": {
                use(id, 488, false);
                JsonObject loc = q.has("locationInfo") && q.get("locationInfo").isJsonObject()
                        ? q.getAsJsonObject("locationInfo") : new JsonObject();
                String city = s(loc, "city").isEmpty() ? s(me, "city") : s(loc, "city");
                JsonObject at = loc.has("latitude") && loc.get("latitude").getAsDouble() != 0   // where I am, when told
                        ? with(me.deepCopy(), "lat", loc.get("latitude"), "lng", loc.get("longitude")) : me;
                List<JsonObject> c = others(me), near = new ArrayList<JsonObject>();
                for (JsonObject u : c) if (city.equals(s(u, "city"))) near.add(u);
                return o("userView", base(pick(me, "near", near.isEmpty() ? c : near), at, city));
            }
            case "/search/searchWomen": {
                List<JsonObject> c = new ArrayList<JsonObject>(), done = new ArrayList<JsonObject>();
                for (JsonObject u : others(me)) (flips.contains(id + ">" + s(u, "id")) ? done : c).add(u);
                c.addAll(done);
                JsonArray list = new JsonArray();
                for (JsonObject u : c.subList(0, Math.min(3, c.size()))) list.add(base(u, me, s(me, "city")));
                return o("listView", list);
            }
            case "/photo/uploadImg": {
                String name = "p" + (++seq) + ext(s(q, "fileName"));
                files.put(name, bytes(q, "image"));
                JsonObject img = o("imageUrl", "/img/" + name, "thumbnailUrl", "/img/" + name, "isMain", 10);
                if (n(q, "type") == 1) me.add("image", img);
                JsonArray list = new JsonArray();
                list.add(img);
                list.addAll(me.getAsJsonArray("listImage"));
                me.add("listImage", list);
                return o("image", abs(img.deepCopy()));
            }
            case "/onlineDating/seekFate":
                use(id, 490, false);
                return o("userView", base(pick(me, "voice", others(me)), me, s(me, "city")), "isPay", pay(id));
            case "/onlineDating/voiceChat": {
                List<JsonObject> c = new ArrayList<JsonObject>();
                for (JsonObject u : others(me)) if (call(id, s(u, "id")) == null) c.add(u);   // not the one I invite
                return o("allTime", n(cfg, "allTime"), "randomTime", n(cfg, "randomTime"),
                        "fixedTime", n(cfg, "fixedTime"), "isPay", pay(id),
                        "user", base(pick(me, "chat", c), me, s(me, "city")));
            }
            case "/onlineDating/sponsorVideo": {
                String ta = s(user(s(q, "userId")), "id");
                JsonObject r = o("usableTime", n(cfg, "videoUsableTime"), "continueBuyUrl", payUrl,
                        "noPwdState", n(q, "needPassword") == 1 ? 0 : 1);
                if (pay(id) == 0) return with(r, "state", 1, "url", payUrl, "msg", "请先开通通话服务");
                JsonObject c = call(ta, id);
                if (c != null) {               // TA is calling me: connect now
                    c.addProperty("state", "connected");
                    return with(r, "state", 0, "videoId", n(c, "videoId"));
                }
                if ((c = call(id, ta)) != null) return with(r, "state", 6, "videoId", n(c, "videoId"));
                for (JsonObject k : calls) {
                    if (ta.equals(s(k, "from")) || ta.equals(s(k, "to")))
                        return with(r, "state", 3, "msg", "对方正在通话中，请稍后再试");
                }
                if (users.get(ta).has("clip")) return with(r, "state", 5, "url", base() + "/img/c" + ta + ".amr");
                c = o("videoId", ++seq, "from", id, "to", ta, "state", "calling", "time", System.currentTimeMillis());
                calls.add(c);
                return with(r, "state", 6, "videoId", n(c, "videoId"));
            }
            case "/onlineDating/cancelVideo":
                for (JsonObject k : new ArrayList<JsonObject>(calls)) {
                    boolean mine = id.equals(s(k, "from")) || id.equals(s(k, "to"));
                    if (mine && (n(k, "videoId") == n(q, "videoId") || s(k, "from").equals(s(q, "userId"))
                            || s(k, "to").equals(s(q, "userId")))) calls.remove(k);
                }
                return new JsonObject();
            case "/msg/checkIsPay":
                return pay(id) == 1 ? o("isPay", 1) : o("isPay", 0, "payUrl", payUrl);
            case "/msg/fastContact":
                user(s(q, "userId"));
                return pay(id) == 1 ? o("isPay", 1) : o("isPay", 0, "payUrl", payUrl);
            case "/msg/turnSign": {
                String ta = s(user(s(q, "userId")), "id");
                if (s(me.getAsJsonObject("image"), "imageUrl").isEmpty()) return o("checkIcon", 1);
                boolean again = !flips.add(id + ">" + ta), back = flips.contains(ta + ">" + id);
                return o("checkIcon", 0, "isMatch", back ? (again ? 3 : 2) : 1);  // 1 flipped, 2 both, 3 already both
            }
            case "/msg/getMatchUsers": {
                int t = n(q, "type");
                if (t != 1 && t != 2) throw new Fail(400, "type错误");
                JsonArray list = new JsonArray();
                for (String f : flips) {
                    String[] p = f.split(">");
                    if (id.equals(p[t == 1 ? 0 : 1])) list.add(base(users.get(p[t == 1 ? 1 : 0]), me, s(me, "city")));
                }
                return o("listView", list);
            }
            case "/msg/sayHello": {
                String ta = s(user(s(q, "userId")), "id");
                if (hellos.containsKey(id + ">" + ta)) return result(0, "已经打过招呼了");
                hellos.put(id + ">" + ta, me.has("sayHelloText") ? s(me, "sayHelloText") : "你好，很高兴认识你");
                return result(1, "打招呼成功");
            }
            case "/space/getSeeMeList": {
                JsonArray v = seed.getAsJsonObject("visitors").has(id)
                        ? seed.getAsJsonObject("visitors").getAsJsonArray(id) : new JsonArray();
                int num = Math.max(1, n(q, "pageNum")), size = n(q, "pageSize");
                size = size <= 0 ? n(cfg, "maxPageSize") : Math.min(size, n(cfg, "maxPageSize"));
                JsonArray list = new JsonArray();
                for (int i = (num - 1) * size; i < Math.min(v.size(), num * size); i++) {
                    String vid = v.get(i).getAsString();
                    list.add(o("userBase", base(users.get(vid), me, s(me, "city")),
                            "isSayHello", hellos.containsKey(id + ">" + vid) ? 1 : 0));
                }
                return o("pageNum", num, "pageSize", size, "totalCount", v.size(), "listSeeMe", list);
            }
            case "/bottle/sendTextBottle":
                if (s(q, "content").trim().isEmpty()) throw new Fail(400, "内容不能为空");
                return bottle(id, "text", s(q, "content"));
            case "/bottle/sendVoiceBottle": {
                String name = "v" + (++seq) + ".amr";
                files.put(name, bytes(q, "voice"));
                return bottle(id, "voice", base() + "/img/" + name);
            }
            case "/bottle/sendImgBottle": {
                String name = "b" + (++seq) + ".jpg";
                files.put(name, bytes(q, "image"));
                return bottle(id, "image", base() + "/img/" + name);
            }
            case "/qa/getQuestions": {
                JsonObject ans = user(s(q, "userId")).getAsJsonObject("answers");
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("questions"))
                    if (ans.has(s(e.getAsJsonObject(), "id"))) list.add(e);
                return o("listQuestion", list);
            }
            case "/qa/sendAnswer": {
                JsonObject ta = user(s(q, "userId")), qu = null;
                for (JsonElement e : seed.getAsJsonArray("questions"))
                    if (s(e.getAsJsonObject(), "id").equals(s(q, "questionId"))) qu = e.getAsJsonObject();
                if (qu == null) throw new Fail(404, "问题不存在");
                String taId = s(ta.getAsJsonObject("answers"), s(q, "questionId"));
                JsonObject mine = null, his = null;
                for (JsonElement e : qu.getAsJsonArray("listAnswer")) {
                    if (s(e.getAsJsonObject(), "id").equals(s(q, "answerId"))) mine = e.getAsJsonObject();
                    if (s(e.getAsJsonObject(), "id").equals(taId)) his = e.getAsJsonObject();
                }
                if (mine == null) throw new Fail(400, "答案不存在");
                if (his == null) throw new Fail(400, "TA还没有回答这道题");
                me.getAsJsonObject("answers").addProperty(s(qu, "id"), s(mine, "id"));
                return o("haveAnswer", o("taAnswer", his, "myAnswer", mine));
            }
            case "/pay/isHaveAgency":
                return o("status", n(me, "agency"));
            case "/pay/isHaveService":
                return o("status", n(me, "service"));
            default:
                throw new Fail(404, "未知接口: " + path);
        }
    }

    // ---- state helpers

    private int left(String id, int from) {
        Integer t = times.get(id + ":" + from + ":" + LocalDate.now());
        return t == null ? n(cfg, "matchTimes") : t;
    }

    /** Refuses at 0 left; takes one unless only checking. */
    private void use(String id, int from, boolean check) {
        int t = left(id, from);
        if (t <= 0) throw new Fail(403, "今日次数已用完，试试其他匹配吧~");
        if (!check) times.put(id + ":" + from + ":" + LocalDate.now(), t - 1);
    }

    private int pay(String id) {
        return paid.contains(id) ? 1 : 0;
    }

    private JsonObject call(String from, String to) {
        for (JsonObject c : calls) if (from.equals(s(c, "from")) && to.equals(s(c, "to"))) return c;
        return null;
    }

    private List<JsonObject> others(JsonObject me) {
        List<JsonObject> c = new ArrayList<JsonObject>();
        for (JsonObject u : users.values()) if (n(u, "gender") != n(me, "gender")) c.add(u);
        return c;
    }

    /** Each call takes the next one of the candidates, per user and kind. */
    private JsonObject pick(JsonObject me, String kind, List<JsonObject> c) {
        if (c.isEmpty()) throw new Fail(404, "暂无匹配，请重试");
        String k = s(me, "id") + kind;
        int t = turns.containsKey(k) ? turns.get(k) : 0;
        turns.put(k, t + 1);
        return c.get(t % c.size());
    }

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    private JsonObject bottle(String id, String kind, String content) {
        bottles.add(o("userId", id, "type", kind, "content", content, "time", System.currentTimeMillis()));
        return new JsonObject();
    }

    /** UserBase as seen by me: distance in km between our lat/lng in the same city, else TA's city. */
    private JsonObject base(JsonObject u, JsonObject me, String city) {
        String d = city.equals(s(u, "city")) ? String.format("%.1fkm", km(me, u)) : s(u, "city");
        return o("id", s(u, "id"), "nickName", s(u, "nickName"), "gender", n(u, "gender"),
                "image", abs(u.getAsJsonObject("image").deepCopy()), "distance", d,
                "sayHello", hellos.containsKey(s(me, "id") + ">" + s(u, "id")));
    }

    /** Haversine distance in km. */
    private static double km(JsonObject a, JsonObject b) {
        double p = Math.toRadians(a.get("lat").getAsDouble()), q = Math.toRadians(b.get("lat").getAsDouble());
        double l = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.pow(Math.sin((q - p) / 2), 2) + Math.cos(p) * Math.cos(q) * Math.pow(Math.sin(l / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JsonObject full(JsonObject u) {
        JsonObject r = base(u, u, "");
        for (String k : new String[]{"account", "password", "listHobby", "listDisposition",
                "beanCurrencyCount", "videoDiamondCount", "isShowLoveInsurance"}) r.add(k, u.get(k).deepCopy());
        r.add("listImage", abs(u.get("listImage").deepCopy()));
        return r;
    }

    // ---- JSON helpers

    private String base() {
        return getBaseUrl();
    }

    /** Puts the base URL in front of every string value starting with "/". */
    private <T extends JsonElement> T abs(T e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/"))
                    en.setValue(new JsonPrimitive(base() + v.getAsString()));
                else abs(v);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) abs(v);
        }
        return e;
    }

    private JsonObject o(Object... kv) {
        return with(new JsonObject(), kv);
    }

    private JsonObject with(JsonObject r, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return r;
    }

    private JsonObject result(int ok, String msg) {
        return o("isSucceed", ok, "msg", msg);
    }

    private static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int n(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static byte[] bytes(JsonObject q, String k) {
        byte[] b = s(q, k).isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(s(q, k));
        if (b.length == 0) throw new Fail(400, "文件为空");
        return b;
    }

    private static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i >= 0 && name.length() - i <= 5 ? name.substring(i) : ".jpg";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) != -1; ) out.write(buf, 0, r);
        return out.toByteArray();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
