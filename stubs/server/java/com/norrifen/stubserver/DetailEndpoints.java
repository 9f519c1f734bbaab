/*
 * Part of the replacement for the app's own backend: the game pages (details, related games,
 * collecting, reports, save-game archives, H5 games), the reviews of a game or a company (the
 * community's posts about it) and the search (suggestions, hot apps, results with related words,
 * the outside search), from the catalogue, stubserver/detail.json and what clients send.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DetailEndpoints implements ReplacementServer.Endpoints {

    private static final Map<String, Set<String>> COLLECTIONS = new ConcurrentHashMap<>();

    private final JSONObject data = Data.file("detail");
    /** "what/userid/id" already rewarded: first views, searches. */
    private final Set<String> rewarded = ConcurrentHashMap.newKeySet();
    /** The devices' reports, decoded: their fields in order. */
    private static final List<List<String>> DEVICE_REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** Reports about games, as sent. */
    final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    public static List<List<String>> deviceReports() {
        return DEVICE_REPORTS;
    }

    /** The games the user collected (ids, in order). */
    public static Set<String> collections(String userId) {
        return COLLECTIONS.computeIfAbsent(userId, u -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    @Override
    public void register(ReplacementServer server) {
        server.on("game/contentSee", this::contentSee);
        server.on("game/allDown", req -> new JSONObject(true).fluentPut("data", appInfos(req, Catalog.hottest(Catalog.games()).subList(0, 10))));
        server.on("game/relationGame", req -> ReplacementServer.ok("data", appInfos(req, sameCategory(game(req.param("gameid"))))));
        server.on("game/downGameRecommend", this::downGameRecommend);
        server.on("game/changshangContent", this::companyGames);
        server.on("game/changshangGame", this::companyGames);
        server.on("game/collect", req -> collect(req, true));
        server.on("game/cancelCollect", req -> collect(req, false));
        server.on("game/gameReport", this::report);
        server.on("system/feedback", this::report);
        server.on("game/archive", this::archives);
        server.on("index/hShow", this::h5Game);
        server.on("h5/play", this::h5Page);
        server.on("comment/commentItem", this::reviews);
        server.on("search/searchTip", this::suggestions);
        server.on("search/searchKeywordsQuery", req -> ReplacementServer.ok("data", appInfos(req, Catalog.hottest(Catalog.games()).subList(0, 8))));
        server.on("search/hotSearch", req -> page(req, Catalog.hottest(Catalog.games())));
        server.on("search/searchItems", this::search);
        server.on("search/external", this::outsideSearch);
        server.on("/externalapp/outside", this::deviceReport);
    }

    // ---- games

    private static JSONObject game(String id) {
        return Catalog.game(id == null ? "" : id.trim());
    }

    /** The user of the request's userid, or null; a sent crc must be the user's. */
    private static Users.User user(Req req) {
        Users.User user = Users.store().byId(req.param("userid").isEmpty() ? req.param("user_id") : req.param("userid"));
        if (user == null || req.params.containsKey("crc") && !req.param("crc").equals(user.crc)) {
            return null;
        }
        return user;
    }

    private static JSONObject company(JSONObject game) {
        return Data.where(Catalog.data().getJSONArray("companies"), "id", game.getString("company")).get(0);
    }

    /** The game as lists read it: the catalogue's AppInfo with its kind and whether it has gifts (the welfare area's). */
    static JSONObject appInfo(Req req, JSONObject game) {
        JSONObject app = Catalog.appInfo(req, game);
        app.put("youxileixing_name", Catalog.categoryTitle(game));
        app.put("ruanjianzhuangtai_name", "1".equals(game.getString("test")) ? "内测" : "公测");
        app.put("gift", WelfareEndpoints.giftsOf(req, game.getString("id")).isEmpty() ? "0" : "1");
        app.put("ad", "false");
        return app;
    }

    private static JSONArray appInfos(Req req, List<JSONObject> games) {
        JSONArray array = new JSONArray();
        for (JSONObject game : games) {
            array.add(appInfo(req, game));
        }
        return array;
    }

    private JSONObject page(Req req, List<JSONObject> games) {
        List<JSONObject> page = Data.page(games, req.intParam("page", 1), data.getIntValue("page_size"));
        return page.isEmpty() ? ReplacementServer.noMore("no more") : ReplacementServer.ok("data", appInfos(req, page));
    }

    private static List<JSONObject> sameCategory(JSONObject game) {
        return game == null ? new ArrayList<>() : Catalog.games(g -> g.getString("cat").equals(game.getString("cat"))
                && g != game && !g.getString("id").equals(game.getString("id")));
    }

    private Object contentSee(Req req) {
        JSONObject game = game(req.param("id"));
        if (game == null) {
            return ReplacementServer.error(1, "no such game");
        }
        JSONObject app = appInfo(req, game);
        String pkg = game.getString("packName");
        List<CommunityEndpoints.Post> reviews = reviews(game.getString("id"), "12");
        app.put("commentScore", String.valueOf(Math.round(score(game, reviews))));
        app.put("commentTotal", String.valueOf(reviews.size()));
        app.put("user_collect", collections(req.param("userid")).contains(game.getString("id")) ? "0" : "1");
        app.put("img", Catalog.image(req, pkg + ".shot1", 180, 320) + "," + Catalog.image(req, pkg + ".shot2", 180, 320)
                + "," + Catalog.image(req, pkg + ".shot3", 180, 320));
        app.put("thwartwise", "0");
        app.put("intro", "<p>" + game.getString("brief") + "</p>");
        app.put("updateinfo", "<p>" + game.getString("version") + "：</p>");
        app.put("updatetime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(game.getLongValue("inputtime") * 1000)));
        app.put("contentTag", Catalog.tagNames(game).replace(',', ' '));
        app.put("changshang_name", company(game).getString("name"));
        JSONArray tags = new JSONArray();
        for (Object t : Catalog.data().getJSONArray("tags")) {
            if (game.getJSONArray("tags").contains(((JSONObject) t).getString("id"))) {
                tags.add(new JSONObject(true).fluentPut("id", ((JSONObject) t).getString("id")).fluentPut("name", ((JSONObject) t).getString("name")));
            }
        }
        app.put("foot_tag", tags);
        app.put("tips", "");
        app.put("kaifu", "0");
        app.put("gift_arr", WelfareEndpoints.giftsOf(req, game.getString("id")));
        app.put("archive", data.getJSONObject("archives").containsKey(game.getString("id")) ? "1" : "0");
        // the game's running activity (a banner) and its newest news
        JSONObject activity = WelfareEndpoints.runningActivityOf(req, game.getString("id"));
        app.put("activity_have", activity == null ? "0" : "1");
        app.put("activity_arr", activity == null ? "" : activity.toJSONString());
        JSONObject news = CatalogEndpoints.newsEntryOf(req, game.getString("id"));
        app.put("zixun", news == null ? "0" : "1");
        app.put("zixun_arr", news == null ? "" : news.toJSONString());
        // the recommend page lists what everybody downloads
        app.put("every_one_down", "1");
        return ReplacementServer.ok("amount", String.valueOf(reward(req, "view", "") ? data.getJSONObject("coins").getIntValue("view") : 0),
                "app", app);
    }

    /** The catalogue's score counted as ten reviews, with the scored reviews written since. */
    private static double score(JSONObject game, List<CommunityEndpoints.Post> reviews) {
        double sum = game.getDoubleValue("score") * 10;
        int count = 10;
        for (CommunityEndpoints.Post post : reviews) {
            if (post.score.matches("[1-5](\\.\\d+)?")) {
                sum += Double.parseDouble(post.score);
                count++;
            }
        }
        return sum / count;
    }

    /** True the first time the user earns this reward; adds the coins of that kind. */
    private boolean reward(Req req, String kind, String what) {
        Users.User user = Users.store().byId(req.param("userid"));
        if (user == null || !rewarded.add(kind + "/" + user.id + "/" + what)) {
            return false;
        }
        synchronized (Users.store()) {
            user.coins += data.getJSONObject("coins").getIntValue(kind);
        }
        return true;
    }

    private Object downGameRecommend(Req req) {
        JSONObject game = game(req.param("gameid"));
        if (game == null) {
            return ReplacementServer.error(1, "no such game");
        }
        List<JSONObject> others = Catalog.hottest(Catalog.games(g -> !g.getString("id").equals(game.getString("id"))));
        List<JSONObject> sameCompany = Catalog.games(g -> g.getString("company").equals(game.getString("company"))
                && !g.getString("id").equals(game.getString("id")));
        return ReplacementServer.ok("userdown_game", appInfos(req, others.subList(0, 4)),
                "game_relation", appInfos(req, sameCategory(game)), "changshang_game", appInfos(req, sameCompany));
    }

    private Object companyGames(Req req) {
        String company = req.param("changshang_id");
        List<JSONObject> games = Catalog.games(g -> g.getString("company").equals(company));
        if (games.isEmpty()) {
            return ReplacementServer.error(1, "no such company");
        }
        List<JSONObject> page = Data.page(games, req.intParam("page", 1), data.getIntValue("page_size"));
        return ReplacementServer.ok("data", new JSONObject(true).fluentPut("game", appInfos(req, page)));
    }

    private Object collect(Req req, boolean add) {
        Users.User user = user(req);
        JSONObject game = game(req.param("gameid"));
        if (user == null || game == null) {
            return ReplacementServer.error(1, user == null ? "请先登录" : "no such game");
        }
        Set<String> games = collections(user.id);
        boolean changed = add ? games.add(game.getString("id")) : games.remove(game.getString("id"));
        if (!changed) {
            return ReplacementServer.error(2, add ? "已收藏" : "未收藏");
        }
        synchronized (Users.store()) {
            user.collectionGames = games.size();
        }
        return ReplacementServer.ok();
    }

    /** A report about a game (ours or a channel's): one of the six reasons, by a known user. */
    private Object report(Req req) {
        int issue = req.intParam("issue", 0);
        if (user(req) == null || issue < 1 || issue > 6 || req.param("gameid").isEmpty()) {
            return ReplacementServer.error(1, "反馈失败");
        }
        reports.add(new ConcurrentHashMap<>(req.params));
        return ReplacementServer.ok();
    }

    private Object archives(Req req) {
        JSONObject game = game(req.param("id"));
        JSONArray list = game == null ? null : data.getJSONObject("archives").getJSONArray(game.getString("id"));
        if (list == null) {
            return ReplacementServer.error(1, "暂无存档");
        }
        JSONArray out = new JSONArray();
        for (Object o : list) {
            JSONObject a = (JSONObject) o;
            String file = a.getString("id") + ".zip";
            JSONObject item = new JSONObject(true);
            item.put("archive_id", a.getString("id"));
            item.put("game_id", game.getString("id"));
            item.put("use_count", a.getString("use_count"));
            item.put("game_icon", Catalog.image(req, game.getString("packName"), 96, 96));
            item.put("compress_folder", a.getString("compress_folder"));
            item.put("file_url", DownloadEndpoints.url(req.baseUrl, file));
            item.put("title", a.getString("title"));
            item.put("intro", a.getString("intro"));
            item.put("file_size", String.format("%.1f", DownloadEndpoints.size(file) / 1048576.0));
            item.put("content", a.getString("content"));
            item.put("install_type", a.getString("install_type"));
            item.put("decompress", a.getString("decompress"));
            out.add(item);
        }
        return new JSONObject(true).fluentPut("error", "0").fluentPut("data", out);
    }

    /** A game played in the browser: its page is h5/play, the app adds "/pid/<user>/key/<md5>". */
    private Object h5Game(Req req) {
        JSONObject game = game(req.param("id"));
        if (game == null) {
            return ReplacementServer.error(1, "no such game");
        }
        JSONObject app = appInfo(req, game);
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"id", "title", "briefContent", "icon", "murl"}) {
            o.put(key, app.getString(key));
        }
        o.put("img", app.getString("thumb"));
        o.put("updatetime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(game.getLongValue("inputtime") * 1000)));
        o.put("views", String.valueOf(Catalog.downloads(game)));
        o.put("youxidizhi", req.baseUrl + "/index.php?m=apiNew&c=h5&a=play&id=" + game.getString("id"));
        o.put("content", "<p>" + game.getString("brief") + "</p>");
        return new JSONObject(true).fluentPut("error", "0").fluentPut("data", o);
    }

    private Object h5Page(Req req) {
        String[] parts = req.param("id").split("/");
        JSONObject game = game(parts[0]);
        if (game == null) {
            return Reply.status(404, Reply.html("<html><body>no such game</body></html>"));
        }
        Users.User player = parts.length > 2 && "pid".equals(parts[1]) ? Users.store().byId(parts[2]) : null;
        return Reply.html("<html><head><title>" + game.getString("title") + "</title></head><body><h1>"
                + game.getString("title") + "</h1><p>" + (player == null ? "" : player.nickname) + "</p></body></html>");
    }

    // ---- reviews

    /** The posts about a game or a company that a comment list of this category shows, newest first. */
    private static List<CommunityEndpoints.Post> reviews(String target, String catid) {
        Set<String> hubs = new LinkedHashSet<>();
        switch (catid) {
            case "25":
                hubs.add("999");
                break;
            case "996":
            case "998":
            case "15":
                hubs.add(catid);
                break;
            default:
                hubs.addAll(Arrays.asList("0", "997", "999"));
        }
        return CommunityEndpoints.posts(p -> p.gameId.equals(target) && hubs.contains(p.hubId));
    }

    /** A page of reviews, the header counting every scored one. */
    private Object reviews(Req req) {
        List<CommunityEndpoints.Post> all = reviews(req.param("id"), req.param("catid"));
        int[] stars = new int[5];
        int scored = 0;
        double sum = 0;
        for (CommunityEndpoints.Post post : all) {
            if (post.score.matches("[1-5](\\.\\d+)?")) {
                int s = (int) Math.round(Double.parseDouble(post.score));
                stars[5 - s]++;
                sum += s;
                scored++;
            }
        }
        StringBuilder progress = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            progress.append(i == 0 ? "" : "|").append(scored == 0 ? 0 : stars[i] * 100 / scored);
        }
        JSONObject game = game(req.param("id"));
        double total = game != null && "12".equals(req.param("catid")) ? score(game, all) : scored == 0 ? 0 : sum / scored;
        List<CommunityEndpoints.Post> page = Data.page(all, req.intParam("page", 1), data.getIntValue("page_size"));
        JSONArray list = new JSONArray();
        for (CommunityEndpoints.Post post : page) {
            JSONObject o = CommunityEndpoints.postJson(req, post);
            JSONArray comments = new JSONArray();
            for (CommunityEndpoints.Answer reply : new ArrayList<>(post.replies)) {
                comments.add(CommunityEndpoints.commentJson(reply));
                for (CommunityEndpoints.Answer c : new ArrayList<>(reply.comments)) {
                    comments.add(CommunityEndpoints.commentJson(c));
                }
            }
            list.add(o.fluentPut("comment", comments));
        }
        JSONObject o = new JSONObject(true);
        o.put("error", page.isEmpty() && req.intParam("page", 1) > 1 ? 1 : 0);
        o.put("scoreTotalNum", String.format("%.1f", total));
        o.put("commentPeopleNum", scored);
        o.put("commentProgress", progress.toString());
        o.put("data", list);
        return o;
    }

    // ---- search

    private Object suggestions(Req req) {
        String word = req.param("keywords").trim();
        JSONArray list = new JSONArray();
        for (JSONObject game : Catalog.search(word)) {
            list.add(new JSONObject(true).fluentPut("gameid", game.getString("id")).fluentPut("title", game.getString("title")));
        }
        return ReplacementServer.ok("data", list);
    }

    /**
     * The games matching the keyword, a page at a time; the related words are the matches' kinds
     * and tags (or, with no match, what the most downloaded games are called); the first search
     * of a user earns coins.
     */
    private Object search(Req req) {
        String word = req.param("keyword").trim();
        List<JSONObject> found = Catalog.hottest(Catalog.search(word));
        Set<String> related = new LinkedHashSet<>();
        for (JSONObject game : found) {
            related.add(Catalog.categoryTitle(game));
            related.addAll(Arrays.asList(Catalog.tagNames(game).split(",")));
        }
        if (found.isEmpty()) {
            for (JSONObject game : Catalog.hottest(Catalog.games()).subList(0, 3)) {
                related.add(game.getString("title"));
            }
        }
        related.remove(word);
        related.remove("");
        // a page past the end is refused ("no more"); a first page with nothing found is empty
        List<JSONObject> page = Data.page(found, req.intParam("page", 1), data.getIntValue("page_size"));
        if (ReplacementServer.pastTheEnd(req, page)) {
            return ReplacementServer.noMore("没有更多了");
        }
        boolean first = !word.isEmpty() && reward(req, "search", "");
        if (!word.isEmpty()) {
            WelfareEndpoints.taskDone(req.param("userid"), "search");
        }
        return ReplacementServer.ok("data", appInfos(req, page), "keyword", new JSONArray(new ArrayList<>(related)),
                "amount", first ? String.valueOf(data.getJSONObject("coins").getIntValue("search")) : "0");
    }

    /** The outside search engine's shape (errno, its own column names), over the same catalogue. */
    private Object outsideSearch(Req req) {
        List<JSONObject> found = Catalog.hottest(Catalog.search(req.param("q")));
        List<JSONObject> page = Data.page(found, req.intParam("page", 1), 20);
        JSONArray list = new JSONArray();
        for (JSONObject game : page) {
            String file = game.getString("id") + ".apk";
            JSONObject o = new JSONObject(true);
            o.put("position", game.getIntValue("id"));
            o.put("title", Catalog.image(req, game.getString("packName"), 96, 96));
            o.put("subtitle", DownloadEndpoints.url(req.baseUrl, file));
            o.put("iconUrl", Catalog.downloads(game) / 10000 + "万");
            o.put("description", game.getString("brief"));
            o.put("author", String.valueOf(DownloadEndpoints.size(file)));
            o.put("date", game.getString("title"));
            o.put("tag", game.getString("packName"));
            o.put("url", "");
            list.add(o);
        }
        return new JSONObject(true).fluentPut("errno", page.isEmpty() ? "1" : "0").fluentPut("data", list);
    }

    /** The app's device report: hex of the text XORed with "appinfo", the text base64 of tab-joined fields. */
    private Object deviceReport(Req req) {
        String code = req.param("code");
        byte[] key = "appinfo".getBytes(StandardCharsets.US_ASCII);
        if (code.isEmpty() || code.length() % 2 != 0) {
            return ReplacementServer.error(1, "bad code");
        }
        byte[] text = new byte[code.length() / 2];
        for (int i = 0; i < text.length; i++) {
            text[i] = (byte) (Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16) ^ key[i % key.length]);
        }
        String fields = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        DEVICE_REPORTS.add(Arrays.asList(fields.split("\t", -1)));
        return ReplacementServer.ok();
    }
}
