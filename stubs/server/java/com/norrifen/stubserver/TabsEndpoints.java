/*
 * Part of the replacement for the app's own backend: the main screen's four tabs (the recommended
 * feed, new games, single-player games, BT and cracked games), the web-games hub, open-server and
 * open-test schedules, reservations, share counts and rewards, and the web pages the app opens
 * (/web/..., the game centre), from the data file stubserver/tabs.json and the shared catalogue.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TabsEndpoints implements ReplacementServer.Endpoints {

    /** Where the game centre (the CPS page) is served: uid/U/channel/C/sign/S follow. */
    static final String GAME_CENTRE = "/index.php/cps/index/index/";

    private final JSONObject data = Data.file("tabs");
    /** Praises per feed entry (pos_data_id), counted on from the data file's figure. */
    private final Map<String, Integer> praises = new ConcurrentHashMap<>();
    /** Shares reported per share type. */
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();
    /** "userid/gameid" of the shares already rewarded. */
    private final Set<String> rewarded = ConcurrentHashMap.newKeySet();
    /** How a user asked to hear of a reserved game ("userid/gameid" to style_vx and style_tel). */
    private final Map<String, JSONObject> reserveContacts = new ConcurrentHashMap<>();

    @Override
    public void register(ReplacementServer server) {
        server.on("index/videoPush", this::feed);
        server.on("index/videoGoods", this::praise);
        server.on("index/xinyouIndex", this::choice);
        server.on("index/userLike", this::guessLike);
        server.on("index/firstGame", this::firstGames);
        server.on("index/newGameQuery", req -> list(req, Catalog.hottest(Catalog.games()), "data"));
        server.on("index/kaifu", this::schedule);
        server.on("index/danjiQuery", req -> hub(req, "single", "data"));
        server.on("index/djDanji", this::bigSingle);
        server.on("index/crackBtItems", req -> modded(req, "bt", "tag_id", "bt_items"));
        server.on("index/crackItemsQuery", req -> modded(req, "pojie", "type", "category_item"));
        server.on("index/wangyou", req -> hub(req, "web", "game"));
        server.on("welfare/shareCount", req -> ReplacementServer.ok("count",
                shares.merge(req.param("type"), 1, Integer::sum)));
        server.on("welfare/shareReward", this::shareReward);
        server.on("game/yuyue", this::reserve);
        server.on("game/yuyueContact", this::reserveContact);
        server.on("/web/game", req -> gamePage(req, req.param("id"), ""));
        server.on("/web/gameShare", req -> gamePage(req, req.param("gameid"), req.param("uid")));
        server.on("/web/share", this::sharePage);
        server.on("/web/invite", this::invitePage);
        server.on("/web/rebate", this::rebatePage);
        server.on("/web/loading", req -> page("加载中", "<p>视频加载中，请稍候…</p>"));
        server.on("/web/exit", this::exitPage);
        server.on("/web/error", req -> page("加载失败", "<p>网页加载失败，请检查网络后重试。</p>"));
        server.on("/web/home", req -> page("关于我们", "<p>游戏、应用一站下载，礼包、福利天天领。</p>"
                + "<p><a href=\"" + req.baseUrl + ShellEndpoints.UPDATE_APK + "\">下载客户端</a></p>"));
        server.on("/web/weixin", req -> page("关注公众号", "<p>关注公众号，预约的游戏上线时第一时间通知你。</p>"));
        server.on(GAME_CENTRE, this::gameCentre);
    }

    // ---------------------------------------------------------------------------------------
    // Games and blocks

    /** The games a selector names: flag, cat, order (hot, new, score), count. */
    private static List<JSONObject> select(JSONObject selector) {
        String flag = selector.getString("flag");
        String cat = selector.getString("cat");
        List<JSONObject> games = order(Catalog.games(g -> (flag == null || "1".equals(g.getString(flag)))
                && (cat == null || cat.equals(g.getString("cat")))), selector.getString("order"));
        int count = selector.getIntValue("count");
        return count > 0 && count < games.size() ? games.subList(0, count) : games;
    }

    private static List<JSONObject> order(List<JSONObject> games, String order) {
        if ("new".equals(order)) {
            return Catalog.newest(games);
        }
        if ("score".equals(order)) {
            List<JSONObject> sorted = new ArrayList<>(games);
            sorted.sort(Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("score")).reversed());
            return sorted;
        }
        return "hot".equals(order) ? Catalog.hottest(games) : games;
    }

    /** The game as a list row reads it: the catalogue's AppInfo with its category and test state. */
    private static JSONObject app(Req req, JSONObject game) {
        JSONObject app = Catalog.appInfo(req, game);
        app.put("youxileixing_name", Catalog.categoryTitle(game));
        app.put("input_time", app.getString("inputtime"));
        app.put("gift", "0");
        app.put("kaice_zhuangtai", "1".equals(game.getString("test")) ? "1" : "0");
        return app;
    }

    private static JSONArray apps(Req req, List<JSONObject> games) {
        JSONArray array = new JSONArray();
        for (JSONObject game : games) {
            array.add(app(req, game));
        }
        return array;
    }

    /** One page of the games under the key; a page past the end is refused ("no more"). */
    private static Object list(Req req, List<JSONObject> games, String key) {
        List<JSONObject> rows = Data.page(games, req.intParam("page", 1), Catalog.pageSize());
        return rows.isEmpty() ? ReplacementServer.noMore("没有更多了") : ReplacementServer.ok(key, apps(req, rows));
    }

    /** The recommended feed by page; a page past the end is refused ("no more"). */
    private Object feed(Req req) {
        List<Object> page = Data.page(data.getJSONArray("feed"), req.intParam("page", 1), data.getIntValue("feed_page_size"));
        return page.isEmpty() ? ReplacementServer.noMore("没有更多了") : ReplacementServer.ok("data", blocks(req, page));
    }

    /** Position blocks: {position_info, position_data} with each block's items made from the data. */
    private JSONArray blocks(Req req, List<Object> blocks) {
        JSONArray out = new JSONArray();
        for (Object o : blocks) {
            JSONObject block = (JSONObject) o;
            JSONObject position = new JSONObject(true);
            position.put("position_info", block.getJSONObject("position_info"));
            position.put("position_data", items(req, block.getJSONArray("items")));
            out.add(position);
        }
        return out;
    }

    private JSONArray items(Req req, JSONArray templates) {
        JSONArray out = new JSONArray();
        for (Object o : templates) {
            JSONObject template = (JSONObject) o;
            if (template.containsKey("games")) {
                for (JSONObject game : select(template.getJSONObject("games"))) {
                    out.add(item(req, template, game));
                }
            } else {
                out.add(item(req, template, template.containsKey("game") ? Catalog.game(template.getString("game")) : null));
            }
        }
        return out;
    }

    /** One entry: the game (if any) with the template's fields; pictures, apps and companies filled in. */
    private JSONObject item(Req req, JSONObject template, JSONObject game) {
        JSONObject item = game == null ? new JSONObject(true) : app(req, game);
        for (Map.Entry<String, Object> field : template.entrySet()) {
            String key = field.getKey();
            String value = String.valueOf(field.getValue());
            if (key.equals("apps")) {
                item.put("appInfos", apps(req, select(template.getJSONObject("apps"))));
            } else if (key.equals("company")) {
                company(req, item, value);
            } else if (key.equals("url") && value.startsWith("/")) {
                item.put(key, req.baseUrl + value);
            } else if (key.endsWith("_key")) {
                boolean icon = key.startsWith("icon");
                item.put(key.substring(0, key.length() - 4), Catalog.image(req, value, icon ? 96 : 360, icon ? 96 : 180));
            } else if (!key.equals("games") && !key.equals("game") && !key.equals("praise")) {
                item.put(key, value);
            }
        }
        if (template.containsKey("praise")) {
            String id = template.getString("praise");
            item.put("pos_data_id", id);
            item.put("goods", String.valueOf(template.getIntValue("goods") + praises.getOrDefault(id, 0)));
        }
        return item;
    }

    /** A company entry: name, picture, the mean score of its games and its hottest games. */
    private static void company(Req req, JSONObject item, String id) {
        List<JSONObject> games = Catalog.hottest(Catalog.games(g -> id.equals(g.getString("company"))));
        double score = 0;
        for (JSONObject game : games) {
            score += game.getDoubleValue("score") / games.size();
        }
        for (JSONObject company : Data.where(Catalog.data().getJSONArray("companies"), "id", id)) {
            item.put("id", id);
            item.put("title", company.getString("name"));
            item.put("thumb", Catalog.image(req, "company" + id, 360, 180));
            item.put("commentScore", String.format(Locale.ROOT, "%.1f", score));
            item.put("appInfos", apps(req, games.subList(0, Math.min(4, games.size()))));
        }
    }

    /** A praise of a feed entry (pos_data_id) that can be praised; answers its praises now. */
    private Object praise(Req req) {
        String id = req.param("pos_data_id");
        for (Object block : data.getJSONArray("feed")) {
            for (JSONObject item : Data.where(((JSONObject) block).getJSONArray("items"), "praise", id)) {
                return ReplacementServer.ok("goods", item.getIntValue("goods") + praises.merge(id, 1, Integer::sum));
            }
        }
        return ReplacementServer.error(1, "没有这条推荐");
    }

    // ---------------------------------------------------------------------------------------
    // Tabs

    /** 编辑精选: two focus games (the newest new games) and the editors' blocks; one page only. */
    private Object choice(Req req) {
        if (req.intParam("page", 1) > 1) {
            return ReplacementServer.noMore("没有更多了");
        }
        List<JSONObject> newest = Catalog.newest(Catalog.games(g -> "1".equals(g.getString("new"))));
        return ReplacementServer.ok("focus", apps(req, newest.subList(0, 2)), "data", blocks(req, data.getJSONArray("choice")));
    }

    /** 猜你喜欢: the best rated games the editors' blocks don't already show. */
    private Object guessLike(Req req) {
        Set<String> shown = new HashSet<>();
        for (Object block : blocks(req, data.getJSONArray("choice"))) {
            for (Object item : ((JSONObject) block).getJSONArray("position_data")) {
                shown.add(((JSONObject) item).getString("appID"));
            }
        }
        return list(req, order(Catalog.games(g -> !shown.contains(g.getString("id"))), "score"), "data");
    }

    /** 新游首发: the newest games by page; page 1 also the best rated new games for the strip. */
    private Object firstGames(Req req) {
        int page = req.intParam("page", 1);
        List<JSONObject> rows = Data.page(Catalog.newest(Catalog.games()), page, Catalog.pageSize());
        if (rows.isEmpty()) {
            // data is an object here, which the new-game screens read before the error: no list beside it
            return ReplacementServer.error(1, "没有更多了");
        }
        JSONObject lists = new JSONObject(true);
        if (page == 1) {
            JSONObject top = new JSONObject();
            top.put("flag", "new");
            top.put("order", "score");
            top.put("count", data.getIntValue("first_top_count"));
            lists.put("qssf_game", apps(req, select(top)));
        }
        lists.put("qt_game", apps(req, rows));
        return ReplacementServer.ok("data", lists);
    }

    /** 开服 (type 1) and 开测 (type 2): the schedule from today on, soonest first. */
    private Object schedule(Req req) {
        String type = req.param("type").isEmpty() ? "1" : req.param("type");
        List<JSONObject> entries = Data.where(data.getJSONArray("kaifu"), "type", type);
        entries.sort(Comparator.comparingInt((JSONObject e) -> e.getIntValue("day")).thenComparing(e -> e.getString("time")));
        List<JSONObject> page = Data.page(entries, req.intParam("page", 1), Catalog.pageSize());
        if (ReplacementServer.pastTheEnd(req, page)) {
            return ReplacementServer.noMore("没有更多了");
        }
        SimpleDateFormat day = new SimpleDateFormat("MM-dd", Locale.ROOT);
        JSONArray rows = new JSONArray();
        for (JSONObject entry : page) {
            JSONObject app = app(req, Catalog.game(entry.getString("game")));
            int days = entry.getIntValue("day");
            app.put("is_today", days == 0 ? "1" : "2");
            app.put("starttime", day.format(new Date(System.currentTimeMillis() + days * 86400000L)) + " " + entry.getString("time"));
            app.put("kfname", entry.getString("name"));
            app.put("kaifu_name", entry.getString("name"));
            rows.add(app);
        }
        return ReplacementServer.ok("data", rows);
    }

    /**
     * The single-player (flag "single") or web-game (flag "web") hub: banner games, two pictures
     * and one page of the games, hottest first (order 2) or newest first (order 1).
     */
    private Object hub(Req req, String flag, String key) {
        List<JSONObject> games = Catalog.games(g -> "1".equals(g.getString(flag)));
        List<JSONObject> rows = Data.page(order(games, "1".equals(req.param("order")) ? "new" : "hot"),
                req.intParam("page", 1), Catalog.pageSize());
        if (rows.isEmpty()) {
            return ReplacementServer.noMore("没有更多了");
        }
        List<JSONObject> hottest = Catalog.hottest(games);
        return ReplacementServer.ok("top", apps(req, hottest.subList(0, Math.min(data.getIntValue(flag + "_top_count"), hottest.size()))),
                "tupian", items(req, data.getJSONArray(flag + "_pictures")), key, apps(req, rows));
    }

    /** 破解内购 (po 1: single-player cracked games) and 大型单机 (po 2: the biggest single-player games). */
    private Object bigSingle(Req req) {
        boolean cracked = "1".equals(req.param("po"));
        List<JSONObject> games = Catalog.games(g -> "1".equals(g.getString("single")) && (!cracked || "1".equals(g.getString("pojie"))));
        if (!cracked) {
            games.sort(Comparator.comparingLong((JSONObject g) -> DownloadEndpoints.size(g.getString("id") + ".apk")).reversed()
                    .thenComparing(Comparator.comparingInt(Catalog::downloads).reversed()));
        }
        return list(req, games, "game");
    }

    /**
     * BT (flag "bt", category key tag_id) or cracked (flag "pojie", category key type) games: the
     * categories that hold such games, one page of the games of a category (0 = all) filtered by
     * size (appsize) and tag (game_style), hottest first (order 2) or newest (order 1), and the
     * filter groups.
     */
    private Object modded(Req req, String flag, String key, String categoriesKey) {
        String cat = req.param(key);
        String size = req.param("appsize");
        String style = req.param("game_style");
        List<JSONObject> all = Catalog.games(g -> "1".equals(g.getString(flag)));
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject game : all) {
            if ((cat.isEmpty() || "0".equals(cat) || cat.equals(game.getString("cat"))) && fits(game, size)
                    && (style.isEmpty() || game.getJSONArray("tags").contains(style))) {
                games.add(game);
            }
        }
        JSONArray categories = new JSONArray();
        for (Object o : Catalog.data().getJSONArray("categories")) {
            JSONObject category = (JSONObject) o;
            for (JSONObject game : all) {
                if (game.getString("cat").equals(category.getString("id"))) {
                    categories.add(new JSONObject(true).fluentPut("name", category.getString("title"))
                            .fluentPut(key, category.getString("id")));
                    break;
                }
            }
        }
        JSONArray tags = new JSONArray();
        for (Object tag : Catalog.data().getJSONArray("tags")) {
            tags.add(new JSONObject(true).fluentPut("name", ((JSONObject) tag).getString("name"))
                    .fluentPut("value", ((JSONObject) tag).getString("id")));
        }
        JSONArray groups = new JSONArray();
        groups.add(new JSONObject(true).fluentPut("mulu", "1").fluentPut("fenlei", data.getJSONArray("size_filter")));
        groups.add(new JSONObject(true).fluentPut("mulu", "2").fluentPut("fenlei", tags));
        List<JSONObject> rows = Data.page(order(games, "1".equals(req.param("order")) ? "new" : "hot"),
                req.intParam("page", 1), Catalog.pageSize());
        // past the end an empty page: the lists treat any error as a failed load
        return ReplacementServer.ok(categoriesKey, categories, "data", apps(req, rows), "shaixuan", groups);
    }

    /** Whether the game's package falls in the size range of the filter value ("" = any). */
    private boolean fits(JSONObject game, String sizeValue) {
        long size = DownloadEndpoints.size(game.getString("id") + ".apk");
        for (JSONObject range : Data.where(data.getJSONArray("size_filter"), "value", sizeValue)) {
            return size >= range.getLongValue("min") && (!range.containsKey("max") || size < range.getLongValue("max"));
        }
        return sizeValue.isEmpty();
    }

    // ---------------------------------------------------------------------------------------
    // Shares and reservations

    /** The user of userid when crc is that user's, else null. */
    private static Users.User user(Req req) {
        Users.User user = Users.store().byId(req.param("userid"));
        return user != null && user.crc.equals(req.param("crc")) ? user : null;
    }

    /** A shared game earns the user coins once per game. */
    private Object shareReward(Req req) {
        // the H5 game page sends no crc
        Users.User user = req.params.containsKey("crc") ? user(req) : Users.store().byId(req.param("userid"));
        String gameId = req.param("gameid").isEmpty() ? req.param("id") : req.param("gameid");
        if (user == null) {
            return ReplacementServer.error(1, "请先登录");
        }
        if (Catalog.game(gameId) == null) {
            return ReplacementServer.error(2, "没有这个游戏");
        }
        int amount = rewarded.add(user.id + "/" + gameId) ? data.getIntValue("share_reward") : 0;
        synchronized (Users.store()) {
            user.coins += amount;
        }
        return ReplacementServer.ok("amount", amount);
    }

    /** Reserves a game that takes reservations for the user, once. */
    private Object reserve(Req req) {
        Users.User user = Users.store().byId(req.param("userid"));
        JSONObject game = Catalog.game(req.param("gameid"));
        if (user == null) {
            return ReplacementServer.error(1, "请先登录");
        }
        if (game == null || !"1".equals(game.getString("reserve"))) {
            return ReplacementServer.error(2, "该游戏暂不能预约");
        }
        synchronized (Users.store()) {
            if (!user.reservedGames.add(game.getString("id"))) {
                return ReplacementServer.error(3, "您已经预约过了");
            }
        }
        return ReplacementServer.ok("weixin", req.baseUrl + data.getString("weixin"));
    }

    /** Keeps how the user wants to hear of a game they reserved (WeChat, phone); the WeChat link. */
    private Object reserveContact(Req req) {
        Users.User user = Users.store().byId(req.param("userid"));
        if (user == null) {
            return ReplacementServer.error(1, "请先登录");
        }
        synchronized (Users.store()) {
            if (!user.reservedGames.contains(req.param("gameid"))) {
                return ReplacementServer.error(2, "请先预约该游戏");
            }
        }
        reserveContacts.put(user.id + "/" + req.param("gameid"), new JSONObject(true)
                .fluentPut("style_vx", req.param("style_vx")).fluentPut("style_tel", req.param("style_tel")));
        return ReplacementServer.ok("weixin", req.baseUrl + data.getString("weixin"), "msg", "预约成功");
    }

    // ---------------------------------------------------------------------------------------
    // Pages

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>");
    }

    private static Reply missing(String what) {
        return Reply.status(404, page("页面不存在", "<p>" + what + "</p>"));
    }

    /** A game's page; with a user (the share page) its share and copy buttons carry the user's link. */
    private Object gamePage(Req req, String id, String uid) {
        JSONObject game = Catalog.game(id);
        if (game == null) {
            return missing("没有这个游戏");
        }
        String title = game.getString("title");
        String link = req.baseUrl + "/web/game?id=" + id;
        String body = "<p>" + game.getString("brief") + "</p><p><a href=\"" + DownloadEndpoints.url(req.baseUrl, id + ".apk")
                + "\">下载 " + title + "</a></p>";
        if (!uid.isEmpty()) {
            if (Users.store().byId(uid) == null) {
                return missing("请先登录");
            }
            link += "&from=" + uid;
            body += shareButtons(title, game.getString("brief"), link, Catalog.image(req, game.getString("packName"), 96, 96));
        }
        return page(title, body);
    }

    private static String shareButtons(String title, String text, String link, String image) {
        StringBuilder buttons = new StringBuilder("<p>");
        String[] names = {"QQ", "QQ空间", "微信", "朋友圈"};
        for (int i = 0; i < names.length; i++) {
            buttons.append("<button onclick=\"window.activity.share('").append(i).append("','").append(title).append("','")
                    .append(text).append("','").append(link).append("','").append(image).append("')\">")
                    .append(names[i]).append("</button>");
        }
        return buttons.append("<button onclick=\"window.activity.Copy('").append(link).append("')\">复制链接</button></p>").toString();
    }

    /** Share the app: the user's invite link with share buttons. */
    private Object sharePage(Req req) {
        Users.User user = Users.store().byId(req.param("uid"));
        if (user == null || !user.crc.equals(req.param("crc"))) {
            return missing("请先登录");
        }
        String link = req.baseUrl + "/web/invite?uid=" + user.id;
        return page("分享赚金币", "<p>好友通过你的链接下载，你可获得金币奖励。</p>"
                + shareButtons("一起来玩游戏", "好游戏、礼包、福利都在这里", link, Catalog.image(req, "app", 96, 96)));
    }

    /** The page an invite link opens: who invites, and the app to download. */
    private Object invitePage(Req req) {
        Users.User user = Users.store().byId(req.param("uid"));
        if (user == null) {
            return missing("邀请链接无效");
        }
        return page("好友邀请", "<p>" + user.nickname + " 邀请你一起玩游戏，下载客户端领取新人金币。</p><p><a href=\""
                + req.baseUrl + ShellEndpoints.UPDATE_APK + "\">下载客户端</a></p>");
    }

    /** 充值返利: what a user gets back for a game's top-ups. */
    private Object rebatePage(Req req) {
        Users.User user = Users.store().byId(req.param("uid"));
        JSONObject game = Catalog.game(req.param("gameid"));
        if (user == null || !user.crc.equals(req.param("crc"))) {
            return missing("请先登录");
        }
        if (game == null) {
            return missing("没有这个游戏");
        }
        return page("充值返利", "<p>" + game.getString("title") + "：充值后凭账号 " + user.id
                + " 联系客服申请返利，返利以金币发放。</p>");
    }

    /** The exit dialog's page: type 1 recommends the hottest games first. */
    private Object exitPage(Req req) {
        StringBuilder body = new StringBuilder();
        if ("1".equals(req.param("type"))) {
            body.append("<p>走之前看看大家都在玩：</p><ul>");
            for (JSONObject game : Catalog.hottest(Catalog.games()).subList(0, 3)) {
                body.append("<li><a href=\"").append(req.baseUrl).append("/web/game?id=").append(game.getString("id"))
                        .append("\">").append(game.getString("title")).append("</a></li>");
            }
            body.append("</ul>");
        }
        return page("确定要退出吗？", body + "<button onclick=\"window.out.outApp()\">退出</button>");
    }

    /** The game centre: uid/U/channel/C/sign/S with S = md5(prefix + U + salt); lists the web games. */
    private Object gameCentre(Req req) {
        String[] parts = req.path.substring(GAME_CENTRE.length()).split("/");
        String uid = parts.length > 1 && "uid".equals(parts[0]) ? parts[1] : "";
        String sign = parts.length > 5 && "sign".equals(parts[4]) ? parts[5] : "";
        JSONObject cps = data.getJSONObject("cps");
        if (!sign.equals(ShellEndpoints.md5(cps.getString("prefix") + uid + cps.getString("salt")))) {
            return Reply.status(403, page("游戏中心", "<p>签名错误</p>"));
        }
        if (Users.store().byId(uid) == null) {
            return missing("请先登录");
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (JSONObject game : Catalog.hottest(Catalog.games(g -> "1".equals(g.getString("web"))))) {
            body.append("<li><a href=\"").append(req.baseUrl).append("/web/game?id=").append(game.getString("id"))
                    .append("\">").append(game.getString("title")).append("</a></li>");
        }
        return page("游戏中心", body.append("</ul>").toString());
    }
}
