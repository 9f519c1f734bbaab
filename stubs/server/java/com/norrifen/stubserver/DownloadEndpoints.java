/*
 * Part of the replacement for the app's own backend: the game files the app downloads (with
 * Range, so downloads resume), the download log that grants coins, and the download feedback.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadEndpoints implements ReplacementServer.Endpoints {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** "userid/gameid" already logged, so coins are granted once */
    private final Set<String> logged = ConcurrentHashMap.newKeySet();
    /** size or MD5 mismatches the app reported */
    private final List<Map<String, String>> feedback = new ArrayList<>();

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

    /** An .apk is random bytes seeded by the name; a .zip or .vqs is a zip holding such bytes. */
    static byte[] bytes(String name) {
        return FILES.computeIfAbsent(name, n -> {
            String id = n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n;
            JSONObject sizes = data().getJSONObject("sizes");
            int size = sizes.containsKey(id) ? sizes.getIntValue(id) : data().getIntValue("default_size");
            byte[] body = new byte[size];
            new Random(n.hashCode()).nextBytes(body);
            if (n.endsWith(".apk")) {
                return body;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry entry = new ZipEntry(n.endsWith(".vqs") ? id + ".apk" : "save/" + id + ".dat");
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(body);
                zip.closeEntry();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private Object file(Req req) throws InterruptedException {
        String name = req.param("name");
        JSONObject fail = data().getJSONObject("fail");
        if (fail.containsKey(name)) {
            return Reply.status(fail.getIntValue(name), Reply.text("unavailable: " + name));
        }
        if (!name.matches("[\\w-]+\\.(apk|vqs|zip)")) {
            return Reply.status(404, Reply.text("no such file: " + name));
        }
        if (data().getJSONArray("slow").contains(name)) {
            Thread.sleep(data().getIntValue("delay_ms"));
        }
        return Reply.bytes(bytes(name), "application/vnd.android.package-archive");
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
}
