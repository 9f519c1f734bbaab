/*
 * Part of the replacement for the app's own backend: the game files the app downloads (with
 * Range, so downloads resume), the download log that grants coins, and the download feedback;
 * the user's games and reservations, updatable apps, the download manager's recommendations, and
 * the game-start and activity download reports.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadEndpoints implements ReplacementServer.Endpoints {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** "userid/gameid" already logged, so coins are granted once */
    private final Set<String> logged = ConcurrentHashMap.newKeySet();
    /** size or MD5 mismatches the app reported */
    private final List<Map<String, String>> feedback = new ArrayList<>();
    /** "userid/package" a prize activity's download was reported for */
    private final Set<String> activityLogged = ConcurrentHashMap.newKeySet();
    /** game starts reported, by user id */
    private final Map<String, Integer> starts = new ConcurrentHashMap<>();

    @Override
    public void register(ReplacementServer server) {
        server.on("down/file", this::file);
        server.on("game/downLog", this::downLog);
        server.on("discover/down_feedback", req -> {
            synchronized (feedback) {
                feedback.add(new ConcurrentHashMap<>(req.params));
            }
            return ReplacementServer.ok();
        });
        server.on("game/myGame", this::myGame);
        server.on("game/myBespeak", this::myBespeak);
        server.on("game/updateApps", this::updateApps);
        server.on("game/downRecommend", req -> ReplacementServer.ok("data",
                withListFields(req, Data.page(Catalog.hottest(Catalog.games()), 1, Catalog.pageSize()))));
        server.on("game/gameStart", req -> {
            Users.User user = Users.store().byId(req.param("userid"));
            if (user == null) {
                return ReplacementServer.error(1, "用户不存在");
            }
            return ReplacementServer.ok("starts", starts.merge(user.id, 1, Integer::sum));
        });
        server.on("game/activityDownLog", this::activityDownLog);
    }

    private static JSONObject data() {
        return Data.file("downloads");
    }

    /** The address of a file, e.g. name "1001.apk". */
    public static String url(String baseUrl, String name) {
        return baseUrl + "/index.php?m=apiNew&c=down&a=file&name=" + name;
    }

    /** downUrl_arr for the app: a JSON array of the given files' addresses, tried in order. */
    public static String urls(String baseUrl, String... names) {
        JSONArray array = new JSONArray();
        for (String name : names) {
            array.add(url(baseUrl, name));
        }
        return array.toJSONString();
    }

    public static String md5(String name) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes(name))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static long size(String name) {
        return bytes(name).length;
    }

    /**
     * Bytes seeded by the name. A catalogue game's .apk is a real apk of those bytes (its manifest
     * names the game's package and version), the same size; other .apk files are the bytes alone; a
     * .zip (a save archive) or .vqs is a zip holding the apk or the bytes.
     */
    static byte[] bytes(String name) {
        return FILES.computeIfAbsent(name, n -> {
            String id = n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n;
            JSONObject sizes = data().getJSONObject("sizes");
            int size = sizes.containsKey(id) ? sizes.getIntValue(id) : data().getIntValue("default_size");
            byte[] body = new byte[size];
            new Random(n.hashCode()).nextBytes(body);
            JSONObject game = n.endsWith(".zip") ? null : Catalog.game(id);
            if (game != null) {
                byte[] manifest = manifest(game.getString("packName"), game.getIntValue("versionCode"), game.getString("version"));
                int overhead = zip("AndroidManifest.xml", manifest, "assets/" + id + ".dat", new byte[0]).length;
                body = zip("AndroidManifest.xml", manifest, "assets/" + id + ".dat", Arrays.copyOf(body, size - overhead));
            }
            if (n.endsWith(".apk")) {
                return body;
            }
            return zip(n.endsWith(".vqs") ? id + ".apk" : archiveFolder(id) + "/save/" + id + ".dat", body);
        });
    }

    /** A zip of the entries given as name, bytes, name, bytes...: stored, dated 0, so its size is theirs and a fixed overhead. */
    private static byte[] zip(Object... entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] body = (byte[]) entries[i + 1];
                CRC32 crc = new CRC32();
                crc.update(body);
                ZipEntry entry = new ZipEntry((String) entries[i]);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(body.length);
                entry.setCrc(crc.getValue());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(body);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The compiled (binary XML) AndroidManifest.xml of
     * {@code <manifest package=.. android:versionCode=.. android:versionName=..><application/></manifest>}:
     * a UTF-16 string pool, the resource ids of the two android attributes (strings 0 and 1), then
     * the namespace and element chunks, attributes in resource id order.
     */
    private static byte[] manifest(String pack, int versionCode, String versionName) {
        String[] strings = {"versionCode", "versionName", "android", "http://schemas.android.com/apk/res/android",
                "package", "manifest", "application", pack, versionName};
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x0003).putShort((short) 8).putInt(0);
        int pool = b.position();
        b.putShort((short) 0x0001).putShort((short) 28).putInt(0).putInt(strings.length).putInt(0).putInt(0)
                .putInt(28 + 4 * strings.length).putInt(0);
        for (int i = 0, offset = 0; i < strings.length; offset += 4 + 2 * strings[i].length(), i++) {
            b.putInt(offset);
        }
        for (String s : strings) {
            b.putShort((short) s.length());
            for (char c : s.toCharArray()) {
                b.putChar(c);
            }
            b.putShort((short) 0);
        }
        while (b.position() % 4 != 0) {
            b.put((byte) 0);
        }
        b.putInt(pool + 4, b.position() - pool);
        b.putShort((short) 0x0180).putShort((short) 8).putInt(16).putInt(0x0101021b).putInt(0x0101021c);
        b.putShort((short) 0x0100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        b.putShort((short) 0x0102).putShort((short) 16).putInt(36 + 3 * 20).putInt(1).putInt(-1).putInt(-1).putInt(5)
                .putShort((short) 20).putShort((short) 20).putShort((short) 3).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        // each attribute: namespace, name, raw string, then its typed value (size 8, 0, type, data)
        b.putInt(-1).putInt(4).putInt(7).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(7);
        b.putInt(3).putInt(0).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 0x10).putInt(versionCode);
        b.putInt(3).putInt(1).putInt(8).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(8);
        b.putShort((short) 0x0102).putShort((short) 16).putInt(36).putInt(1).putInt(-1).putInt(-1).putInt(6)
                .putShort((short) 20).putShort((short) 20).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(6);
        b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(5);
        b.putShort((short) 0x0101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        b.putInt(4, b.position());
        return Arrays.copyOf(b.array(), b.position());
    }

    /** A save archive holds its files in the game's folder (its compress_folder), as the app's backups do. */
    private static String archiveFolder(String archiveId) {
        for (Object archives : Data.file("detail").getJSONObject("archives").values()) {
            for (JSONObject archive : ((JSONArray) archives).toJavaList(JSONObject.class)) {
                if (archiveId.equals(archive.getString("id"))) {
                    return archive.getString("compress_folder");
                }
            }
        }
        return "save";
    }

    private Object file(Req req) {
        String name = req.param("name");
        JSONObject fail = data().getJSONObject("fail");
        if (fail.containsKey(name)) {
            return Reply.status(fail.getIntValue(name), Reply.text("unavailable: " + name));
        }
        if (!name.matches("[\\w-]+\\.(apk|vqs|zip)")) {
            return Reply.status(404, Reply.text("no such file: " + name));
        }
        Reply reply = Reply.bytes(bytes(name), "application/vnd.android.package-archive");
        return data().getJSONArray("slow").contains(name) ? reply.throttled(data().getIntValue("bytes_per_second")) : reply;
    }

    /**
     * A finished download: md5 is "<file md5>_<size>" of what the app saved. The first log of a
     * game by a known user adds the coins to that user; any log is the day's download task.
     */
    private Object downLog(Req req) {
        String gameId = req.param("gameid");
        String md5 = req.param("md5");
        boolean matches = md5.isEmpty();
        for (String ext : new String[]{".apk", ".vqs", ".zip"}) {
            matches |= md5.equals(md5(gameId + ext) + "_" + size(gameId + ext));
        }
        if (!matches) {
            return ReplacementServer.error(1, "文件校验失败");
        }
        Users.User user = Users.store().byId(req.param("userid"));
        int coins = 0;
        Catalog.countDownload(gameId);
        if (user != null && logged.add(user.id + "/" + gameId)) {
            coins = data().getIntValue("coins");
            synchronized (Users.store()) {
                user.coins += coins;
            }
        }
        if (user != null) {
            WelfareEndpoints.taskDone(user.id, "install");
            WelfareEndpoints.taskDone(user.id, "down");
        }
        return ReplacementServer.ok("amount", String.valueOf(coins));
    }

    /** The catalogue games among the packages in "param" (a JSON array of {"packagename"}). */
    private static Set<String> packages(Req req) {
        Set<String> packages = new HashSet<>();
        if (req.param("param").startsWith("[")) {
            for (Object o : JSONArray.parseArray(req.param("param"))) {
                packages.add(((JSONObject) o).getString("packagename"));
            }
        }
        return packages;
    }

    /** The AppInfo rows of a game list, with the test status and the type name the list rows show. */
    private static JSONArray withListFields(Req req, List<JSONObject> games) {
        JSONArray rows = new JSONArray();
        for (JSONObject game : games) {
            JSONObject app = Catalog.appInfo(req, game);
            app.put("kaice_zhuangtai", "1".equals(game.getString("test")) ? "1" : "4");
            app.put("youxileixing_name", Catalog.categoryTitle(game));
            app.put("kaice_time", new SimpleDateFormat("MM-dd").format(new Date(game.getLongValue("inputtime") * 1000)));
            if ("1".equals(game.getString("reserve"))) {
                // not out yet: nothing to download
                app.remove("downUrl");
                app.remove("downUrl_arr");
            }
            rows.add(app);
        }
        return rows;
    }

    /**
     * My games: the catalogue games installed on the device, then those the user downloaded and
     * has not installed, a page at a time.
     */
    private Object myGame(Req req) {
        Set<String> installed = packages(req);
        String user = req.param("userid");
        List<JSONObject> games = Catalog.games(g -> installed.contains(g.getString("packName")));
        games.addAll(Catalog.games(g -> !installed.contains(g.getString("packName"))
                && logged.contains(user + "/" + g.getString("id"))));
        List<JSONObject> page = Data.page(games, req.intParam("page", 1), Catalog.pageSize());
        if (page.isEmpty()) {
            return ReplacementServer.noMore("没有更多了");
        }
        return ReplacementServer.ok("data", withListFields(req, page));
    }

    /**
     * My reservations: {"error":"0","yuyue":[...]} a page at a time; none at all is an empty first
     * page (the list shows its empty state), a page past the end is error "1".
     */
    private Object myBespeak(Req req) {
        Users.User user = Users.store().byId(req.param("userid"));
        Set<String> mine = new HashSet<>();
        if (user != null) {
            synchronized (Users.store()) {
                mine.addAll(user.reservedGames);
            }
        }
        List<JSONObject> page = Data.page(Catalog.games(g -> mine.contains(g.getString("id"))),
                req.intParam("page", 1), Catalog.pageSize());
        JSONObject o = new JSONObject(true);
        o.put("error", page.isEmpty() && req.intParam("page", 1) > 1 ? "1" : "0");
        o.put("yuyue", withListFields(req, page));
        return o;
    }

    /** The installed catalogue games whose catalogue version is newer than the installed one. */
    private Object updateApps(Req req) {
        Map<String, String> installed = new HashMap<>();
        if (req.param("param").startsWith("[")) {
            for (Object o : JSONArray.parseArray(req.param("param"))) {
                installed.put(((JSONObject) o).getString("packagename"), ((JSONObject) o).getString("version"));
            }
        }
        List<JSONObject> newer = Catalog.games(g -> installed.containsKey(g.getString("packName"))
                && compareVersions(g.getString("version"), installed.get(g.getString("packName"))) > 0);
        if (newer.isEmpty()) {
            return ReplacementServer.error(1, "没有可更新的应用");
        }
        return ReplacementServer.ok("data", Catalog.appInfos(req, newer));
    }

    /** Compares dotted versions by number, part by part ("1.10" is newer than "1.9"); a missing version is oldest. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A prize activity's game download, once per user and package; the user's crc must match. */
    private Object activityDownLog(Req req) {
        Users.User user = Users.store().byId(req.param("userid"));
        if (user == null || !user.crc.equals(req.param("crc"))) {
            return ReplacementServer.error(1, "用户校验失败");
        }
        if (req.param("package").isEmpty()) {
            return ReplacementServer.error(2, "没有包名");
        }
        return ReplacementServer.ok("msg", activityLogged.add(user.id + "/" + req.param("package")) ? "已记录" : "已记录过");
    }
}
