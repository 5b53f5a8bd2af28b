package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

// Stand-in for the watch platform server (it commands the watches and can't be had): the state of each device
// account, taken from the seed and changed by what the app sends, and the reply to each action; where the platform
// would command the watch, it takes the watch's side from the seed and queues the result as a push.
class PlatformState {
    private static final String[] SUFFIXES = {"_INQUIRE", "_QUERY", "_GET", "_SET", "_SWITCH", "_SETTING", "_SETTINT", "_MOINITOR", "_DATA"};
    private static final Map<String, String> RENAMES = new HashMap<String, String>();
    static {
        RENAMES.put("flag", "isSleep");
        RENAMES.put("receiveType", "alarmType");
        RENAMES.put("timeQuantum", "disableTime");
    }
    final String base;
    private final JsonObject seed;
    private final File seedDir;
    private final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
    private final Map<String, JsonArray> pushes = new HashMap<String, JsonArray>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String[]> uploadSlots = new HashMap<String, String[]>();
    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String pendingInit;
    private int serial;

    PlatformState(JsonObject seed, File seedDir, String base) {
        this.seed = seed;
        this.seedDir = seedDir;
        this.base = base;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : obj(seed, "devices").entrySet()) {
            JsonObject d = e.getValue().getAsJsonObject().deepCopy();
            dated(arr(d, "tracks"), "formatDate", now);
            for (Map.Entry<String, JsonElement> readings : obj(d, "health").entrySet()) {
                dated(readings.getValue().getAsJsonArray(), "time", now);
            }
            devices.put(e.getKey(), d);
        }
    }

    JsonObject handle(JsonObject req) throws IOException {
        JsonObject h = obj(req, "header");
        String action = str(h, "request");
        if (action.equals("SELF_UPDATE_APP")) return update(req);
        if (action.equals("LOGIN")) return login(req);
        if (action.equals("PASSWORD_RESET")) {
            String p = str(req, "phone");
            if (!devices.containsKey(p)) return reply(-22);
            devices.get(p).add("password", obj(obj(seed, "devices"), p).get("password"));
            devices.get(p).addProperty("isEdit", 0);
            return reply(1);
        }
        String acc = str(h, "account");
        if (action.equals("INIT_MONITORED_INFO") && !devices.containsKey(acc) && pendingInit != null) acc = pendingInit;
        JsonObject d = devices.get(acc);
        if (d == null) return reply(-22);
        JsonObject settings = obj(d, "settings");
        JsonObject r = reply(1);
        String phone = str(req, "phone");
        JsonObject g = guardian(d, phone);
        switch (action) {
            case "INIT_MONITORED_INFO":
                d.remove("needsInit");
                pendingInit = null;
                reset(acc, d);
                break;
            case "PASSWORD_MODIFY":
                d.addProperty("password", str(req, "password"));
                d.addProperty("isEdit", 1);
                break;
            case "DEVICE_NICKNAME_MODIFY":
                (devices.containsKey(phone) ? devices.get(phone) : d).addProperty("nickName", str(req, "nickName"));
                break;
            case "ONLINE_STATE_QUERY":
                r.addProperty("online", num(devices.containsKey(phone) ? devices.get(phone) : d, "online"));
                break;
            case "PUPIL_INFO_QUERY": {
                String p = devices.containsKey(phone) ? phone : acc;
                JsonObject item = copy(devices.get(p), new JsonObject(), "authorization", "endValidTime", "logoUrl", "productName");
                item.addProperty("phone", p);
                item.addProperty("bIsValidity", validity(devices.get(p)));
                r.add("items", list(item));
                break;
            }
            case "ACTIVATE":
                d.addProperty("exist", 1);
                d.addProperty("email", phone);
                break;
            case "DEVICE_ATTR_QUERY":
                copy(d, r, "logoUrl", "productName", "startTime", "authorization", "firmIntroduce", "productUrl", "firmUrl");
                r.addProperty("endTime", str(d, "endValidTime"));
                r.addProperty("bIsValidity", validity(d));
                break;
            case "GUARDIAN_LIST_QUERY":
                r.add("guardianList", arr(d, "guardians"));
                r.addProperty("serverTime", now());
                break;
            case "GUARDIAN_ADD":
                if (g != null || phone.isEmpty()) return reply(-13);
                g = copy(req, new JsonObject(), "phone", "nickName", "isMain");
                g.addProperty("headUrl", "");
                arr(d, "guardians").add(g);
                r.add("onlineItems", online(acc, d));
                break;
            case "GUARDIAN_DELETE":
                if (g == null) return reply(-2);
                arr(d, "guardians").remove(g);
                break;
            case "GUARDIAN_MODIFY":
                if (g == null) return reply(-2);
                g.addProperty("nickName", str(req, "nickName"));
                break;
            case "GUARDIAN_HEAD_IMAGE_REQUEST":
                if (g == null) return reply(-2);
                String sn = "sn" + (++serial);
                uploadSlots.put(sn, new String[]{acc, phone});
                r.addProperty("sn", sn);
                r.addProperty("upLoadUrl", base + "/upload?sn=" + sn);
                break;
            case "LOCATION":
                r.add("onlineItems", online(acc, d));
                r.addProperty("dataReceMode", num(d, "dataReceMode"));
                r.addProperty("serverTime", now());
                if (num(d, "online") == 1) locate(acc, d);
                break;
            case "TRACK_QUERY":
                r.add("datas", window(arr(d, "tracks"), "formatDate", str(req, "startTime"), str(req, "endTime")));
                r.addProperty("battery", num(d, "battery"));
                break;
            case "ELETRONIC_FENCE_LIST_QUERY":
                r.add("items", arr(d, "fences"));
                break;
            case "LOCATION_WEATHER":
                r.add("onlineItems", online(acc, d));
                if (num(d, "online") == 1) push(acc, action, weather(obj(d, "weather")));
                break;
            case "LOCATION_PHOTO_MINTOR":
                r.add("onlineItems", online(acc, d));
                if (num(d, "online") == 1) push(acc, action, media(acc, d, "photos", "png"));
                break;
            case "LOCATION_RECORDING_MINTOR":
                r.add("onlineItems", online(acc, d));
                if (num(d, "online") == 1) push(acc, action, media(acc, d, "recordings", "wav"));
                break;
            case "SETTING_REMOTE_SHUTDWON":
                r.add("onlineItems", online(acc, d));
                d.addProperty("online", 0);
                break;
            case "SETTING_DEVICES_FIND":
                r.add("onlineItems", online(acc, d));
                break;
            case "DEVICES_RESET_FACTRORY_DEFALTS":
                r.add("onlineItems", online(acc, d));
                reset(acc, d);
                break;
            case "SETTING_POWER_MODE_CFG_INQUIRE": {
                JsonArray modes = arr(d, "powerModes");
                int mode = num(req, "powerMode");
                if (mode < 0 || mode >= modes.size()) return reply(-2);
                merge(modes.get(mode).getAsJsonObject(), r);
                break;
            }
            case "SETTING_WHITE_LIST_SET":
                if (!whiteList(arr(obj(settings, "SETTING_WHITE_LIST"), "items"), req)) return reply(-2);
                r.add("onlineItems", online(acc, d));
                break;
            case "APP_CONFIG":
                appConfig(d, settings, r);
                break;
            case "HD_CONFIG":
                merge(obj(d, "hardware"), r);
                break;
            case "NO_OPERATION_CFG":
                r.addProperty("noOperation", str(d, "noOperation"));
                break;
            case "HEALTH_BLOOD_DATA_ADD":
            case "HEALTH_THERMOMETER_DATA_ADD":
                arr(obj(d, "health"), stem(action.replace("_ADD", ""))).add(copy(req, new JsonObject(), "time", "sbp", "bdp", "hr", "temperature"));
                break;
            case "CARE_CALENdAR_OPEN":
                if (!schedule(arr(d, "schedules"), req)) return reply(-2);
                break;
            case "CHAT_MSG_SEND":
                if (num(req, "type") == 1 && g == null) return reply(-2);
                arr(d, "chats").add(copy(req, new JsonObject(), "type", "phone", "text"));
                break;
            case "CARE_CALENDAR_QUERY":
                r.add("items", arr(d, "schedules"));
                break;
            case "PRODUCT_RECOMMEND_QUERY":
                r.add("items", arr(seed, "products"));
                break;
            case "PAY_PACKAGE_INFO_GET":
                r.add("items", arr(seed, "packages"));
                break;
            case "PAY_ORDER":
                return order(d, req);
            default:
                String stem = stem(action);
                if (action.endsWith("_DATA_QUERY")) {
                    r.add("datas", window(arr(obj(d, "health"), stem), "time", str(req, "startTime"), str(req, "endTime")));
                } else if (action.endsWith("_SET") || action.endsWith("_SWITCH")) {
                    store(obj(settings, stem), req);
                    r.add("onlineItems", online(acc, d));
                    if (num(req, "type") == 1) measure(acc, d, stem);
                } else if (action.endsWith("_INQUIRE") || action.endsWith("_QUERY") || action.endsWith("_GET")) {
                    JsonObject group = obj(settings, stem);
                    merge(group, r);
                } else {
                    return reply(-1001);
                }
        }
        return r;
    }

    private JsonObject login(JsonObject req) {
        String acc = str(req, "account");
        JsonObject d = devices.get(acc);
        if (d == null) return reply(-22);
        if (!str(d, "password").equals(str(req, "password"))) return reply(-15);
        if (d.has("needsInit")) {
            pendingInit = acc;
            return reply(-1010108);
        }
        JsonObject r = copy(d, reply(1), "exist", "localization", "softVersion", "email", "isEdit", "groupId", "online",
                "nickName", "hdUrl", "endValidTime");
        r.addProperty("phone", acc);
        r.addProperty("isValidity", validity(d));
        for (JsonElement e : arr(d, "guardians")) {
            if (num(e.getAsJsonObject(), "isMain") == 1) r.addProperty("gPhone", str(e.getAsJsonObject(), "phone"));
        }
        return r;
    }

    private JsonObject update(JsonObject req) {
        JsonObject v = obj(seed, "version");
        JsonObject r = reply(1);
        boolean file = !str(v, "file").isEmpty();
        r.addProperty("canUpgrade", file && num(v, "versionCode") > num(req, "versionCode"));
        r.addProperty("newVersionNum", num(v, "versionCode"));
        r.addProperty("updateUrl", file ? (v.has("url") ? str(v, "url") : base + "/files/" + new File(str(v, "file")).getName()) : "");
        r.addProperty("upgradeInfo", str(v, "upgradeInfo"));
        return r;
    }

    private void appConfig(JsonObject d, JsonObject s, JsonObject r) {
        r.addProperty("msgRecType", num(obj(s, "SETTING_NOTIFICATION_TYPE"), "alarmType"));
        r.addProperty("isSleep", num(obj(s, "HEALTH_SLEEP"), "isSleep"));
        r.addProperty("batPat", num(obj(s, "SETTING_POWER_MODE"), "powerMode"));
        r.addProperty("bloodp_Interval", num(obj(s, "HEALTH_BLOOD"), "interval"));
        r.addProperty("bodyTemp_Interval", num(obj(s, "HEALTH_THERMOMETER"), "interval"));
        r.addProperty("odograph_Interval", num(obj(s, "HEALTH_PEDOMETER"), "interval"));
        merge(obj(s, "TRACK"), r);
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(d, "guardians")) {
            JsonObject item = new JsonObject();
            item.addProperty("guardian", str(e.getAsJsonObject(), "phone"));
            item.addProperty("isMain", num(e.getAsJsonObject(), "isMain"));
            items.add(item);
        }
        r.add("guardianItems", items);
    }

    // The watch takes its next position on its route: the fix joins the track and goes back as a push.
    private void locate(String acc, JsonObject d) {
        JsonArray route = arr(d, "positions");
        if (route.size() == 0) return;
        JsonObject fix = route.get(num(d, "step") % route.size()).getAsJsonObject().deepCopy();
        d.addProperty("step", num(d, "step") + 1);
        fix.addProperty("formatDate", now());
        arr(d, "tracks").add(fix);
        JsonObject data = new JsonObject();
        data.addProperty("battery", num(d, "battery"));
        data.addProperty("opStatus", 1);
        data.add("datas", list(fix));
        data.addProperty("locationType", str(d, "locationType"));
        push(acc, "LOCATION", data);
        if (num(d, "battery") <= 20) alarm(acc, "CARE_LOWER_BATTERY_ALARM", "battery " + num(d, "battery") + "%");
        boolean inside = arr(d, "fences").size() == 0;
        for (JsonElement e : arr(d, "fences")) {
            JsonObject f = e.getAsJsonObject();
            double lat = Math.toRadians(dbl(f, "lat")), dLat = Math.toRadians(dbl(fix, "lat")) - lat;
            double dLon = Math.toRadians(dbl(fix, "lon") - dbl(f, "lon")) * Math.cos(lat);
            inside |= 6371000 * Math.sqrt(dLat * dLat + dLon * dLon) <= num(f, "radius");
        }
        if (!inside) alarm(acc, "ELETRONIC_FENCE_ALARM", "left the fences at " + str(fix, "location"));
    }

    // The watch measures once when a monitor is switched on (the seed's readings in turn); a reading out of the
    // app's normal range (blood 90-140/60-90, temperature 36.0-37.3) raises an alarm.
    private void measure(String acc, JsonObject d, String stem) {
        boolean blood = stem.equals("HEALTH_BLOOD");
        JsonArray readings = arr(obj(d, "health"), stem);
        if (!blood && !stem.equals("HEALTH_THERMOMETER") || readings.size() == 0) return;
        JsonObject m = readings.get(num(d, stem) % readings.size()).getAsJsonObject().deepCopy();
        d.addProperty(stem, num(d, stem) + 1);
        m.addProperty("time", now());
        readings.add(m);
        if (blood && (num(m, "sbp") > 140 || num(m, "sbp") < 90 || num(m, "bdp") > 90 || num(m, "bdp") < 60)) {
            alarm(acc, "HEALTH_BLOOD_ALARM", "blood pressure " + num(m, "sbp") + "/" + num(m, "bdp") + " mmHg, pulse " + num(m, "hr"));
        } else if (!blood && (dbl(m, "temperature") > 37.3 || dbl(m, "temperature") < 36.0)) {
            alarm(acc, "HEALTH_THERMOMETER_ALARM", "temperature " + dbl(m, "temperature") + " C");
        }
    }

    private void alarm(String acc, String action, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("phone", acc);
        data.addProperty("text", msg);
        data.addProperty("serverTime", now());
        push(acc, action, data);
    }

    private JsonObject weather(JsonObject w) {
        JsonArray days = new JsonArray();
        Calendar c = Calendar.getInstance();
        for (JsonElement e : arr(w, "days")) {
            JsonObject dw = e.getAsJsonObject().deepCopy();
            dw.addProperty("date", new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
            days.add(dw);
        }
        JsonObject sum = copy(w, new JsonObject(), "currentCity", "pm25");
        sum.add("weatherData", days);
        JsonObject record = new JsonObject();
        record.addProperty("status", "success");
        record.addProperty("error", 0);
        record.add("weatherSum", sum);
        JsonObject data = new JsonObject();
        data.addProperty("opStatus", 1);
        data.add("weatherData", record);
        return data;
    }

    // The watch takes the next photo (a picture in the seed's colour) or recording (a tone of the seed's length).
    private JsonObject media(String acc, JsonObject d, String kind, String ext) throws IOException {
        JsonArray shots = arr(d, kind);
        JsonObject shot = shots.size() == 0 ? new JsonObject() : shots.get(num(d, kind + "Step") % shots.size()).getAsJsonObject();
        d.addProperty(kind + "Step", num(d, kind + "Step") + 1);
        byte[] bytes;
        if (ext.equals("png")) {
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(str(shot, "color").isEmpty() ? "#808080" : str(shot, "color")));
            g.fillRect(0, 0, 320, 240);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
        } else {
            bytes = wav(Math.max(1, num(shot, "seconds")), Math.max(100, num(shot, "tone")));
        }
        String name = kind + "-" + acc + "-" + (++serial) + "." + ext;
        files.put(name, bytes);
        JsonObject data = new JsonObject();
        data.addProperty("downFile", base + "/files/" + name);
        data.addProperty("serverTime", now());
        return data;
    }

    private static byte[] wav(int seconds, int tone) {
        int n = 8000 * seconds;
        byte[] b = new byte[44 + n];
        int[] header = {0x46464952, 36 + n, 0x45564157, 0x20746d66, 16, 0x10001, 8000, 8000, 0x80001, 0x61746164, n};
        for (int i = 0; i < header.length; i++) {
            int v = header[i];
            for (int k = 0; k < 4; k++) b[i * 4 + k] = (byte) (v >> (8 * k));
        }
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * tone * i / 8000));
        return b;
    }

    // Seed times are "ago": minutes before the server started.
    private void dated(JsonArray list, String key, long now) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty(key, time.format(new Date(now - num(o, "ago") * 60000L)));
            o.remove("ago");
        }
    }

    // The items whose time (under key) lies between start and end, oldest first.
    private JsonArray window(JsonArray list, final String key, String start, String end) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        try {
            Date from = time.parse(start), to = time.parse(end);
            for (JsonElement e : list) {
                Date t = time.parse(str(e.getAsJsonObject(), key));
                if (!t.before(from) && !t.after(to)) found.add(e.getAsJsonObject());
            }
        } catch (ParseException e) {
            return new JsonArray();
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(a, key).compareTo(str(b, key));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject fix : found) out.add(fix);
        return out;
    }

    // op 1 adds, 2 modifies (newTitle renames), 3 deletes the schedule with the given title.
    private boolean schedule(JsonArray list, JsonObject req) {
        JsonObject item = find(list, "title", str(req, "title"));
        int op = num(req, "op");
        if (op == 1 && item == null) list.add(item = new JsonObject());
        else if (op == 1 || item == null) return false;
        if (op == 3) return list.remove(item);
        item.addProperty("title", str(req, str(req, "newTitle").isEmpty() ? "title" : "newTitle"));
        item.addProperty("time", num(req, "hour") + ":" + num(req, "minute"));
        copy(req, item, "period", "type", "date");
        return true;
    }

    // op 1 adds phone+name to the group (made when new), op 2 changes the entry of oldPhone, op 3 removes it.
    private boolean whiteList(JsonArray groups, JsonObject req) {
        JsonObject group = find(groups, "title", str(req, "group"));
        if (group == null && num(req, "op") == 1) {
            groups.add(group = new JsonObject());
            group.addProperty("title", str(req, "group"));
        }
        if (group == null) return false;
        JsonObject entry = find(arr(group, "phoneItems"), "phone", str(req, num(req, "op") == 1 ? "phone" : "oldPhone"));
        if (num(req, "op") == 1 && entry == null) arr(group, "phoneItems").add(entry = new JsonObject());
        else if (num(req, "op") == 1 || entry == null) return false;
        if (num(req, "op") == 3) return arr(group, "phoneItems").remove(entry);
        copy(req, entry, "phone", "name");
        return true;
    }

    private JsonObject order(JsonObject d, JsonObject req) {
        JsonObject p = find(arr(seed, "packages"), "packageCode", str(req, "packageCode"));
        if (p == null) return reply(-2);
        JsonObject r = reply(1);
        String id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (++serial);
        r.addProperty("orderId", id);
        r.addProperty("subject", str(p, "feature"));
        r.addProperty("msg", str(p, "describe"));
        r.addProperty("chargeMoney", dbl(p, dbl(p, "discountPrice") > 0 ? "discountPrice" : "price"));
        r.addProperty("prepayId", num(req, "payType") == 2 ? "wx" + id : "");
        JsonObject kept = r.deepCopy();
        kept.addProperty("packageCode", num(p, "packageCode"));
        kept.addProperty("paid", 0);
        arr(d, "orders").add(kept);
        return r;
    }

    private void reset(String acc, JsonObject d) {
        JsonObject original = obj(obj(seed, "devices"), acc);
        d.add("settings", obj(original, "settings").deepCopy());
        d.add("schedules", arr(original, "schedules").deepCopy());
    }

    private static void store(JsonObject group, JsonObject req) {
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            String k = e.getKey();
            if (k.equals("header") || k.equals("online")) continue;
            if (k.equals("type")) {
                int type = e.getValue().getAsInt();
                if (req.has("interval") && type != 3) group.addProperty("switch", type == 1 ? 1 : 0);
            } else if (!k.equals("interval") || e.getValue().getAsInt() > 0) {
                group.add(RENAMES.containsKey(k) ? RENAMES.get(k) : k, e.getValue());
            }
        }
    }

    static String stem(String action) {
        for (boolean again = true; again; ) {
            again = false;
            for (String s : SUFFIXES) {
                if (action.endsWith(s)) {
                    action = action.substring(0, action.length() - s.length());
                    again = true;
                }
            }
        }
        return action;
    }

    byte[] file(String name) throws IOException {
        if (files.containsKey(name)) return files.get(name);
        String update = str(obj(seed, "version"), "file");
        File f = new File(seedDir, update);
        return !update.isEmpty() && f.getName().equals(name) && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    // The multipart upload: the first file part is kept and served under /files/; an sn from the head-image
    // request makes it that guardian's head image.
    JsonObject upload(String sn, String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return reply(-1003);
        String boundary = "\r\n--" + contentType.substring(b + 9).split(";")[0].replace("\"", "");
        String s = new String(body, Charset.forName("ISO-8859-1"));
        int at = s.indexOf("filename=\"");
        int from = s.indexOf("\r\n\r\n", at) + 4;
        int to = s.indexOf(boundary, from);
        if (at < 0 || from < 4 || to < 0) return reply(-1003);
        String name = "upload-" + (++serial) + "-" + s.substring(at + 10, s.indexOf('"', at + 10)).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, Arrays.copyOfRange(body, from, to));
        String url = base + "/files/" + name;
        String[] slot = uploadSlots.remove(sn);
        JsonObject g = slot == null ? null : guardian(devices.get(slot[0]), slot[1]);
        if (g != null) g.addProperty("headUrl", url);
        JsonObject r = reply(1);
        r.addProperty("avatorUrl", url);
        return r;
    }

    JsonObject takePushes(String acc) {
        JsonObject r = reply(1);
        JsonArray items = pushes.remove(acc);
        r.add("items", items == null ? new JsonArray() : items);
        return r;
    }

    JsonObject queuePush(JsonObject req) {
        if (req == null || str(req, "account").isEmpty() || str(req, "action").isEmpty()) return reply(-1003);
        push(str(req, "account"), str(req, "action"), obj(req, "data"));
        return reply(1);
    }

    private void push(String acc, String action, JsonObject data) {
        JsonObject item = new JsonObject();
        item.addProperty("action", action);
        item.add("data", data);
        if (!pushes.containsKey(acc)) pushes.put(acc, new JsonArray());
        pushes.get(acc).add(item);
    }

    private JsonArray online(String acc, JsonObject d) {
        JsonObject item = new JsonObject();
        item.addProperty("phone", acc);
        item.addProperty("online", num(d, "online"));
        return list(item);
    }

    // 1 while the service period lasts (authorization 1 = free forever).
    private int validity(JsonObject d) {
        if (num(d, "authorization") == 1) return 1;
        return str(d, "endValidTime").compareTo(day.format(new Date())) >= 0 ? 1 : 0;
    }

    private JsonObject guardian(JsonObject d, String phone) {
        return find(arr(d, "guardians"), "phone", phone);
    }

    private String now() {
        return time.format(new Date());
    }

    static JsonObject reply(int state) {
        JsonObject r = new JsonObject();
        r.addProperty("state", state);
        return r;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) to.add(k, from.get(k).deepCopy());
        }
        return to;
    }

    private static void merge(JsonObject from, JsonObject to) {
        copy(from, to, from.keySet().toArray(new String[0]));
    }

    private static JsonArray list(JsonObject item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    private static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        return (int) dbl(o, k);
    }

    private static double dbl(JsonObject o, String k) {
        try {
            return o.has(k) ? o.get(k).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
