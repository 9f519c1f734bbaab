/*
 * Part of the replacement for the app's own backend: what the app asks when it starts (settings,
 * ad platform, silent device login, token check, update check, service QQ number), from the data
 * file stubserver/shell.json and the users kept in Users.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShellEndpoints implements ReplacementServer.Endpoints {

    /** Where the latest release's package is served. */
    static final String UPDATE_APK = "/download/app.apk";

    private final JSONObject data = Data.file("shell");
    private final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    @Override
    public void register(ReplacementServer server) {
        server.on("system/systemInfo", this::systemInfo);
        server.on("system/platform", req -> ReplacementServer.ok("inter", data.getString("inter"),
                "platform", nextPlatform(req.param("last")), "data", openAds(req)));
        server.on("system/platformText", req -> data.getString("platformText"));
        server.on("system/customService", req -> ReplacementServer.ok("qq", data.getString("qq")));
        server.on("system/appUpdate", this::appUpdate);
        server.on(UPDATE_APK, req -> Reply.bytes(apk(latest()), "application/vnd.android.package-archive"));
        server.on("user/login", this::login);
        server.on("user/yzLogin", this::checkToken);
    }

    /** The settings; a relative page address gets the server's own address in front. */
    private Object systemInfo(Req req) {
        JSONObject info = (JSONObject) data.getJSONObject("systemInfo").clone();
        String yule = info.getString("yule_url");
        if (yule.startsWith("/")) {
            info.put("yule_url", req.baseUrl + yule);
        }
        return info;
    }

    /** The platforms take turns: the one after the last the app used, else the first. */
    private String nextPlatform(String last) {
        JSONArray platforms = data.getJSONArray("platforms");
        int i = platforms.indexOf(last);
        return platforms.getString((i + 1) % platforms.size());
    }

    /** The open-screen ads (the welcome screen keeps them for its next start): the newest games, with a full-screen picture. */
    private JSONArray openAds(Req req) {
        JSONArray ads = Catalog.appInfos(req, Data.page(Catalog.newest(Catalog.games()), 1, data.getIntValue("openAds")));
        for (Object ad : ads) {
            JSONObject app = (JSONObject) ad;
            app.put("thumb", Catalog.image(req, app.getString("packName") + ".open", 720, 1280));
        }
        return ads;
    }

    /** Silent device login: the device's user, made on its first login, which earns coins; signs in for the day. */
    private Object login(Req req) {
        String device = req.param("imie");
        if (device.isEmpty()) {
            return ReplacementServer.error(1, "no device");
        }
        JSONObject newUser = data.getJSONObject("newUser");
        Users users = Users.store();
        JSONObject json;
        int amount = 0;
        int point;
        synchronized (users) {
            Users.User user = users.deviceLogin(device, newUser.getString("nicknamePrefix"));
            if (user.logins == 1) {
                amount = newUser.getIntValue("firstLoginCoins");
                user.coins += amount;
            }
            point = user.point;
            json = users.json(user);
        }
        WelfareEndpoints.taskDone(json.getString("userid"), "qiandao");
        json.put("system_lock_jianchi", newUser.getString("system_lock_jianchi"));
        return ReplacementServer.ok("amount", String.valueOf(amount), "point", String.valueOf(point), "data", json);
    }

    /**
     * The token check: the user's token, signed as md5(version + channel + userid + token) with a
     * version the server released and its channel.
     */
    private Object checkToken(Req req) {
        String userid = req.param("userid");
        String token = req.param("token");
        Users.User user = Users.store().byId(userid);
        if (user == null || token.isEmpty() || !token.equals(user.token)) {
            return ReplacementServer.error(1, "token invalid");
        }
        for (Object release : data.getJSONArray("releases")) {
            String version = ((JSONObject) release).getString("version");
            if (md5(version + data.getString("channel") + userid + token).equals(req.param("sign"))) {
                return ReplacementServer.ok();
            }
        }
        return ReplacementServer.error(2, "sign invalid");
    }

    /** The latest release when it is newer than the version the app sent. */
    private Object appUpdate(Req req) {
        JSONObject latest = latest();
        if (compareVersions(latest.getString("version"), req.param("version")) <= 0) {
            return ReplacementServer.error(1, "已经是最新的版本");
        }
        JSONObject update = new JSONObject(true);
        update.put("id", latest.getString("id"));
        update.put("updateinfo", latest.getString("updateinfo"));
        update.put("isforce", latest.getString("isforce"));
        update.put("md5", md5(apk(latest)));
        update.put("downUrl", req.baseUrl + UPDATE_APK);
        return ReplacementServer.ok("data", update);
    }

    private JSONObject latest() {
        JSONObject latest = null;
        for (Object o : data.getJSONArray("releases")) {
            JSONObject release = (JSONObject) o;
            if (latest == null || compareVersions(release.getString("version"), latest.getString("version")) > 0) {
                latest = release;
            }
        }
        return latest;
    }

    /** Dotted versions compared part by part as numbers; a missing or unreadable part is 0. */
    static int compareVersions(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int c = Integer.compare(part(as, i), part(bs, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The release's package: the server has no build of the app, so it is a small archive naming
     * the release, the same bytes each time (so its md5 holds).
     */
    private byte[] apk(JSONObject release) {
        return packages.computeIfAbsent(release.getString("version"), version -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry entry = new ZipEntry("release.txt");
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(release.toJSONString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        });
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
