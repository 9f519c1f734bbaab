/*
 * Part of the replacement for the app's own backend: its game catalogue (stubserver/catalog.json),
 * shared by every area's endpoints, and the app's AppInfo shape built from it. A game's file is
 * <id>.apk unless it names its download addresses ("files", tried in order; the last is the
 * game's file, e.g. a .vqs zip holding the apk).
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Catalog {

    /** Downloads counted while the server runs, by game id (they move games up the rankings). */
    private static final Map<String, Integer> DOWNLOADS = new ConcurrentHashMap<>();

    private Catalog() {
    }

    public static JSONObject data() {
        return Data.file("catalog");
    }

    public static int pageSize() {
        return data().getIntValue("page_size");
    }

    public static List<JSONObject> games() {
        JSONArray all = data().getJSONArray("games");
        List<JSONObject> games = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            games.add(all.getJSONObject(i));
        }
        return games;
    }

    /** The games that pass the filter, in catalogue order. */
    public static List<JSONObject> games(Predicate<JSONObject> filter) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject game : games()) {
            if (filter.test(game)) {
                found.add(game);
            }
        }
        return found;
    }

    /** The game with this id, or null. */
    public static JSONObject game(String id) {
        for (JSONObject game : games()) {
            if (game.getString("id").equals(id)) {
                return game;
            }
        }
        return null;
    }

    /** The games whose title, tags or category name hold the word. */
    public static List<JSONObject> search(String word) {
        String w = word.trim();
        return games(g -> !w.isEmpty() && (g.getString("title").contains(w) || categoryTitle(g).contains(w)
                || tagNames(g).contains(w)));
    }

    public static int downloads(JSONObject game) {
        return game.getIntValue("downloads") + DOWNLOADS.getOrDefault(game.getString("id"), 0);
    }

    public static void countDownload(String id) {
        DOWNLOADS.merge(id, 1, Integer::sum);
    }

    /** Most downloaded first. */
    public static List<JSONObject> hottest(List<JSONObject> games) {
        List<JSONObject> sorted = new ArrayList<>(games);
        sorted.sort(Comparator.comparingInt(Catalog::downloads).reversed());
        return sorted;
    }

    /** Newest first. */
    public static List<JSONObject> newest(List<JSONObject> games) {
        List<JSONObject> sorted = new ArrayList<>(games);
        sorted.sort(Comparator.comparingLong((JSONObject g) -> g.getLongValue("inputtime")).reversed());
        return sorted;
    }

    public static String categoryTitle(JSONObject game) {
        for (Object c : data().getJSONArray("categories")) {
            JSONObject category = (JSONObject) c;
            if (category.getString("id").equals(game.getString("cat"))) {
                return category.getString("title");
            }
        }
        return "";
    }

    public static String tagNames(JSONObject game) {
        StringBuilder names = new StringBuilder();
        for (Object t : data().getJSONArray("tags")) {
            JSONObject tag = (JSONObject) t;
            if (game.getJSONArray("tags").contains(tag.getString("id"))) {
                names.append(names.length() == 0 ? "" : ",").append(tag.getString("name"));
            }
        }
        return names.toString();
    }

    /** A placeholder picture served by the store endpoints (one colour per key). */
    public static String image(Req req, String key, int width, int height) {
        return req.baseUrl + "/store/icon?pkg=" + key + "&w=" + width + "&h=" + height;
    }

    /** The game as the app's AppInfo reads it, with its download fields. */
    public static JSONObject appInfo(Req req, JSONObject game) {
        String id = game.getString("id");
        String[] files = game.containsKey("files") ? game.getJSONArray("files").toArray(new String[0]) : new String[]{id + ".apk"};
        String file = files[files.length - 1];
        long size = DownloadEndpoints.size(file);
        JSONObject app = new JSONObject(true);
        app.put("id", id);
        app.put("appID", id);
        app.put("title", game.getString("title"));
        app.put("packName", game.getString("packName"));
        app.put("icon", image(req, game.getString("packName"), 96, 96));
        app.put("thumb", image(req, game.getString("packName") + ".thumb", 360, 180));
        app.put("briefContent", game.getString("brief"));
        app.put("description", game.getString("brief"));
        app.put("version", game.getString("version"));
        app.put("versionName", game.getString("version"));
        app.put("versionCode", String.valueOf(game.getIntValue("versionCode")));
        // the app shows downSize as the download count (size is showFileSize / package_size)
        app.put("downSize", String.valueOf(downloads(game)));
        app.put("showFileSize", String.format("%.1fM", size / 1048576.0));
        app.put("package_size", String.valueOf(size));
        app.put("downUrl", DownloadEndpoints.url(req.baseUrl, files[0]));
        app.put("downUrl_arr", DownloadEndpoints.urls(req.baseUrl, files));
        app.put("md5", DownloadEndpoints.md5(file));
        app.put("modelid", "12");
        app.put("is_down", "0");
        app.put("islink", "0");
        app.put("inputtime", String.valueOf(game.getLongValue("inputtime")));
        app.put("pojie", game.getString("pojie"));
        app.put("biantai", game.getString("bt"));
        app.put("commentScore", String.valueOf(game.getDoubleValue("score")));
        // the lists show "N条评论" for crack games: the game's reviews
        app.put("commentTotal", String.valueOf(CommunityEndpoints.posts(p -> id.equals(p.gameId) && "0".equals(p.hubId)).size()));
        app.put("downloadCount", String.valueOf(downloads(game)));
        app.put("every_one_down", String.valueOf(downloads(game)));
        app.put("catname", categoryTitle(game));
        app.put("youxileixing_name", categoryTitle(game));
        app.put("changshang_id", game.getString("company"));
        app.put("murl", req.baseUrl + "/web/game?id=" + id);
        if (game.containsKey("install_type")) {
            // a game that runs safely ("1"): the download manager's 安全运行 opens its launch screen
            app.put("install_type", game.getString("install_type"));
            app.put("pic_open", image(req, game.getString("packName") + ".open", 720, 1280));
            app.put("pic_run", image(req, game.getString("packName") + ".run", 720, 1280));
        }
        return app;
    }

    public static JSONArray appInfos(Req req, List<JSONObject> games) {
        JSONArray array = new JSONArray();
        for (JSONObject game : games) {
            array.add(appInfo(req, game));
        }
        return array;
    }

    /** One page (the request's "page", from 1) of the games as AppInfo. */
    public static JSONArray page(Req req, List<JSONObject> games) {
        return appInfos(req, Data.page(games, req.intParam("page", 1), pageSize()));
    }
}
