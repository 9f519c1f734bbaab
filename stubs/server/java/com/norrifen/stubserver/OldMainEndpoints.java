/*
 * Part of the replacement for the app's own backend: what the first-run guide and the older main
 * screen ask (home page, hot words, invite status, hobby picks, categories, topics, forums, videos,
 * the games matched to installed apps), and the news feed the app reads in the feed service's
 * shape (/newskey/code, /newsapi/newspool). Games come from the catalogue (Catalog), the rest from
 * stubserver/oldmain.json; likes and what users pick are kept in memory.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OldMainEndpoints implements ReplacementServer.Endpoints {

    private final JSONObject data = Data.file("oldmain");
    /** Likes given to each video while the server runs. */
    private final Map<String, Integer> likes = new ConcurrentHashMap<>();
    /** Users shown their invite status already. */
    private final Set<String> invited = ConcurrentHashMap.newKeySet();
    /** News keys handed out. */
    private final Set<String> newsCodes = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(ReplacementServer server) {
        server.on("index/index", this::home);
        server.on("search/searchKeywords", this::hotWords);
        server.on("user/showInvite", this::showInvite);
        server.on("index/fancyCategory", req -> ReplacementServer.ok("data", hobbies()));
        server.on("index/fancyGame", this::fancyGame);
        server.on("index/matchGame", this::matchGame);
        server.on("index/latest", req -> ReplacementServer.ok("data", Catalog.page(req, Catalog.newest(Catalog.games()))));
        server.on("index/topicIndex", this::topics);
        server.on("index/categoryList", this::categoryList);
        server.on("index/categoryIndex", this::categoryIndex);
        server.on("index/gameZone", this::gameZone);
        server.on("index/video", this::videos);
        server.on("index/videoDig", this::videoDig);
        server.on("index/videoUrl", this::videoUrl);
        server.on("/video/file", req -> Reply.bytes(("video " + req.param("id")).getBytes(StandardCharsets.UTF_8), "video/mp4"));
        server.on("index/biantai", req -> ReplacementServer.ok("hengtu", Catalog.image(req, "biantai", 720, 240),
                "brief", data.getJSONObject("biantai").getString("brief"),
                "data", Catalog.page(req, Catalog.hottest(Catalog.games(g -> "1".equals(g.getString("bt")))))));
        server.on("/newskey/code", req -> newsCode());
        server.on("/newsapi/newspool", this::news);
        server.on("/news/article", req -> Reply.html(article(req.param("id"))));
        server.on("/web/yule", req -> Reply.html(String.format(YULE_PAGE, WelfareEndpoints.longestActivityId())));
    }

    // ---- home page (SelectFragment)

    private Object home(Req req) {
        int page = req.intParam("page", 1);
        List<JSONObject> blocks = Data.page(data.getJSONArray("blocks").toJavaList(JSONObject.class), page,
                data.getIntValue("blocks_per_page"));
        if (blocks.isEmpty()) {
            return ReplacementServer.noMore("no more");
        }
        JSONArray groups = new JSONArray();
        List<JSONObject> hottest = Catalog.hottest(Catalog.games());
        for (JSONObject block : blocks) {
            // the invitation page reads this answer as games to invite friends to: the hottest, one a block
            JSONObject game = Catalog.appInfo(req, hottest.get(((page - 1) * data.getIntValue("blocks_per_page") + groups.size()) % hottest.size()));
            JSONObject group = block(req, block);
            for (String key : new String[]{"appID", "thumb", "title", "briefContent"}) {
                group.put(key, game.getString(key));
            }
            groups.add(group);
        }
        JSONObject answer = ReplacementServer.ok("data", groups);
        if (page == 1) {
            List<JSONObject> top = Data.page(Catalog.hottest(Catalog.games()), 1, 4);
            JSONArray focus = new JSONArray();
            for (JSONObject game : top) {
                focus.add(item(req, game).fluentPut("thumb", Catalog.image(req, game.getString("packName") + ".focus", 720, 300)));
            }
            JSONArray menu = new JSONArray();
            JSONArray menuData = data.getJSONArray("menu");
            for (int i = 0; i < menuData.size(); i++) {
                JSONObject entry = (JSONObject) menuData.getJSONObject(i).clone();
                entry.put("thumb", Catalog.image(req, "menu" + entry.getString("relation_id"), 96, 96));
                entry.put("sortPosition", i);
                menu.add(entry);
            }
            JSONArray huodong = new JSONArray();
            for (Object o : data.getJSONArray("huodong")) {
                JSONObject promo = (JSONObject) ((JSONObject) o).clone();
                promo.put("content_url", req.baseUrl + promo.getString("content_url"));
                huodong.add(promo);
            }
            JSONObject advert = (JSONObject) data.getJSONObject("advert").clone();
            JSONObject game = Catalog.game(advert.getString("game"));
            advert.put("icon", Catalog.image(req, "advert" + game.getString("id"), 300, 400));
            advert.put("relation", game.getString("id"));
            advert.put("game", Catalog.appInfo(req, game));
            answer.put("focus", focus);
            answer.put("menu_list", menu);
            answer.put("huodong", huodong);
            answer.put("advert", advert);
        }
        return answer;
    }

    /** One block of the home page: its position info and its entries, chosen from the catalogue. */
    private JSONObject block(Req req, JSONObject block) {
        JSONObject info = new JSONObject(true);
        info.put("id", block.getString("position") + block.getString("source"));
        info.put("title", block.getString("title"));
        info.put("second_title", block.getString("second_title"));
        info.put("position", block.getString("position"));
        info.put("relation_turn", block.getString("relation_turn"));
        info.put("data_from", "1");
        info.put("icon", Catalog.image(req, "block" + block.getString("source"), 720, 240));
        JSONArray entries = new JSONArray();
        if ("companies".equals(block.getString("source"))) {
            for (Object c : Catalog.data().getJSONArray("companies")) {
                JSONObject company = (JSONObject) c;
                List<JSONObject> games = Catalog.games(g -> company.getString("id").equals(g.getString("company")));
                double score = 0;
                for (JSONObject g : games) {
                    score += g.getDoubleValue("score") / games.size();
                }
                entries.add(new JSONObject(true).fluentPut("id", company.getString("id")).fluentPut("title", company.getString("name"))
                        .fluentPut("thumb", Catalog.image(req, "company" + company.getString("id"), 96, 96))
                        .fluentPut("commentScore", String.format("%.1f", score)).fluentPut("relation_type", "0"));
            }
        } else {
            List<JSONObject> games = Data.page(select(block.getString("source")), 1, block.getIntValue("count"));
            if ("3".equals(block.getString("position"))) {
                // a picture leading to the block's list, with its games in a row
                entries.add(new JSONObject(true).fluentPut("id", info.getString("id")).fluentPut("modelid", "10")
                        .fluentPut("title", block.getString("title")).fluentPut("relation_type", "10")
                        .fluentPut("thumb", info.getString("icon")).fluentPut("game", Catalog.appInfos(req, games)));
            } else {
                for (JSONObject game : games) {
                    JSONObject entry = item(req, game);
                    if ("2".equals(block.getString("position"))) {
                        entry.put("thumb", Catalog.image(req, game.getString("packName") + ".wide", 360, 160));
                    }
                    entries.add(entry);
                }
            }
        }
        return new JSONObject(true).fluentPut("position_info", info).fluentPut("position_data", entries);
    }

    /** The games of a list: most downloaded, newest, or those with a flag, most downloaded first. */
    private static List<JSONObject> select(String source) {
        if ("hottest".equals(source)) {
            return Catalog.hottest(Catalog.games());
        }
        if ("newest".equals(source)) {
            return Catalog.newest(Catalog.games());
        }
        return Catalog.hottest(Catalog.games(g -> "1".equals(g.getString(source))));
    }

    /** A game as an entry of a block: the AppInfo shape, opened as an app. */
    private static JSONObject item(Req req, JSONObject game) {
        JSONObject entry = Catalog.appInfo(req, game);
        entry.put("relation_type", "1");
        entry.put("pos_data_id", game.getString("id"));
        return entry;
    }

    // ---- top bar, first run, invite

    /** The most downloaded games' titles, "a|b|c" (plain text). */
    private Object hotWords(Req req) {
        StringBuilder words = new StringBuilder();
        for (JSONObject game : Data.page(Catalog.hottest(Catalog.games()), 1, data.getIntValue("hot_words"))) {
            words.append(words.length() == 0 ? "" : "|").append(game.getString("title"));
        }
        return words.toString();
    }

    /** The invite status of a user: 1 (a new user) the first time it is asked, -1 (not new) after. */
    private Object showInvite(Req req) {
        Users.User user = Users.store().byId(req.param("userid"));
        if (user == null) {
            return ReplacementServer.error(1, "no such user");
        }
        return ReplacementServer.ok("show_invite", invited.add(user.id) ? 1 : -1, "weixin", data.getString("invite_weixin"));
    }

    /** The hobbies to pick: the catalogue's categories (type 1) and tags (type 2). */
    private static JSONArray hobbies() {
        JSONArray list = new JSONArray();
        for (Object c : Catalog.data().getJSONArray("categories")) {
            JSONObject category = (JSONObject) c;
            list.add(new JSONObject(true).fluentPut("title", category.getString("title")).fluentPut("type", "1")
                    .fluentPut("relation_id", category.getString("id")));
        }
        for (Object t : Catalog.data().getJSONArray("tags")) {
            JSONObject tag = (JSONObject) t;
            list.add(new JSONObject(true).fluentPut("title", tag.getString("name")).fluentPut("type", "2")
                    .fluentPut("relation_id", tag.getString("id")));
        }
        return list;
    }

    /**
     * Games for the picked hobbies (none picked: the most downloaded), nine at most; the gender is
     * kept on the user.
     */
    private Object fancyGame(Req req) {
        Users.User user = Users.store().byId(req.param("user_id"));
        if (user != null && user.crc.equals(req.param("crc"))) {
            synchronized (Users.store()) {
                user.gender = req.param("gender").isEmpty() ? user.gender : req.param("gender");
            }
        }
        Set<String> categories = new HashSet<>();
        Set<String> tags = new HashSet<>();
        JSONArray picks = req.param("user_select").isEmpty() ? new JSONArray() : JSONArray.parseArray(req.param("user_select"));
        for (int i = 0; i < picks.size(); i++) {
            JSONObject pick = picks.getJSONObject(i);
            ("1".equals(pick.getString("type")) ? categories : tags).add(pick.getString("relation_id"));
        }
        List<JSONObject> games = picks.isEmpty() ? Catalog.games() : Catalog.games(g -> categories.contains(g.getString("cat"))
                || g.getJSONArray("tags").stream().anyMatch(tags::contains));
        return ReplacementServer.ok("data", Catalog.appInfos(req, Data.page(Catalog.hottest(games), 1, 9)));
    }

    /** The installed packages that are catalogue games, and six games not installed to recommend (the panel shows four, the games grid the last two). */
    private Object matchGame(Req req) {
        Set<String> installed = new HashSet<>(Arrays.asList(req.param("param").split(",")));
        JSONArray matched = new JSONArray();
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject game : Catalog.hottest(Catalog.games())) {
            if (installed.contains(game.getString("packName"))) {
                matched.add(new JSONObject(true).fluentPut("package", game.getString("packName")));
            } else {
                others.add(game);
            }
        }
        return new JSONObject(true).fluentPut("data", matched).fluentPut("tuisong", Catalog.appInfos(req, Data.page(others, 1, 6)));
    }

    // ---- topics, categories, forums

    private Object topics(Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject topic : Data.page(data.getJSONArray("topics").toJavaList(JSONObject.class), req.intParam("page", 1), 3)) {
            List<JSONObject> games = new ArrayList<>();
            for (Object id : topic.getJSONArray("games")) {
                games.add(Catalog.game((String) id));
            }
            JSONObject info = new JSONObject(true).fluentPut("first", topic.getString("title"))
                    .fluentPut("second", Catalog.image(req, "topic" + topic.getString("id"), 720, 300))
                    .fluentPut("third", topic.getString("id")).fluentPut("fourth", topic.getString("brief"));
            list.add(new JSONObject(true).fluentPut("info", info).fluentPut("game", Catalog.appInfos(req, games)));
        }
        return ReplacementServer.ok("data", list);
    }

    /** Each category with its tags, and the shortcuts above them. */
    private Object categoryList(Req req) {
        JSONArray groups = new JSONArray();
        for (Object c : Catalog.data().getJSONArray("categories")) {
            JSONObject category = (JSONObject) c;
            JSONObject info = new JSONObject(true).fluentPut("id", category.getString("id"))
                    .fluentPut("title", category.getString("title")).fluentPut("second_title", category.getString("id"))
                    .fluentPut("icon", Catalog.image(req, category.getString("icon_key"), 96, 96));
            JSONArray tags = new JSONArray();
            for (JSONObject tag : Data.where(Catalog.data().getJSONArray("tags"), "cat", category.getString("id"))) {
                tags.add(new JSONObject(true).fluentPut("title", tag.getString("name")).fluentPut("tag_id", tag.getString("id")));
            }
            groups.add(new JSONObject(true).fluentPut("position_info", info).fluentPut("position_data", tags));
        }
        JSONArray top = new JSONArray();
        for (Object o : data.getJSONArray("category_top")) {
            JSONObject shortcut = (JSONObject) ((JSONObject) o).clone();
            shortcut.put("icon", Catalog.image(req, "menu" + shortcut.getString("android_sign"), 96, 96));
            top.add(shortcut);
        }
        return ReplacementServer.ok("top", top, "data", groups);
    }

    private Object categoryIndex(Req req) {
        JSONArray list = new JSONArray();
        for (Object c : Catalog.data().getJSONArray("categories")) {
            JSONObject category = (JSONObject) c;
            list.add(new JSONObject(true).fluentPut("name", category.getString("title"))
                    .fluentPut("icon", Catalog.image(req, category.getString("icon_key"), 96, 96))
                    .fluentPut("briefContent", Catalog.games(g -> category.getString("id").equals(g.getString("cat"))).size() + "款游戏"));
        }
        return ReplacementServer.ok("data", new JSONObject(true).fluentPut("youxileixing", list));
    }

    private Object gameZone(Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject hub : Data.page(data.getJSONArray("hubs").toJavaList(JSONObject.class), req.intParam("page", 1), 10)) {
            JSONObject game = Catalog.game(hub.getString("game"));
            list.add(new JSONObject(true).fluentPut("id", hub.getString("id")).fluentPut("hub_name", hub.getString("hub_name"))
                    .fluentPut("hub_img", Catalog.image(req, game.getString("packName"), 96, 96))
                    .fluentPut("card_num", hub.getString("card_num"))
                    .fluentPut("today_count", String.valueOf(Catalog.downloads(game) % 50)));
        }
        return ReplacementServer.ok("data", list);
    }

    // ---- videos

    /** A page of videos, with a block of the video's games after every few. */
    private Object videos(Req req) {
        List<JSONObject> all = data.getJSONArray("videos").toJavaList(JSONObject.class);
        List<JSONObject> page = Data.page(all, req.intParam("page", 1), Catalog.pageSize());
        if (page.isEmpty()) {
            return ReplacementServer.noMore("no more");
        }
        JSONArray list = new JSONArray();
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject video : page) {
            String id = video.getString("id");
            JSONObject game = Catalog.game(video.getString("game"));
            games.add(game);
            list.add(new JSONObject(true).fluentPut("id", id).fluentPut("title", video.getString("title"))
                    .fluentPut("thumb", Catalog.image(req, "video" + id, 360, 200)).fluentPut("inputtime", video.getString("inputtime"))
                    .fluentPut("murl", req.baseUrl + "/web/game?id=" + game.getString("id"))
                    .fluentPut("pp_id", id).fluentPut("t", "mp4").fluentPut("k", videoKey(id))
                    .fluentPut("goods", String.valueOf(video.getIntValue("goods") + likes.getOrDefault(id, 0))));
            if (games.size() == data.getIntValue("video_block_every")) {
                JSONArray entries = new JSONArray();
                for (JSONObject g : games) {
                    entries.add(item(req, g));
                }
                list.add(new JSONObject(true).fluentPut("position_info", new JSONObject(true).fluentPut("title", "视频里的游戏")
                        .fluentPut("position", "1")).fluentPut("position_data", entries));
                games.clear();
            }
        }
        return ReplacementServer.ok("data", list);
    }

    private Object videoDig(Req req) {
        String id = req.param("id");
        if (Data.where(data.getJSONArray("videos"), "id", id).isEmpty()) {
            return ReplacementServer.error(1, "no such video");
        }
        return ReplacementServer.ok("goods", likes.merge(id, 1, Integer::sum));
    }

    /** The stream address of a video (plain text) when its key holds, else "". */
    private Object videoUrl(Req req) {
        String id = req.param("pp_id");
        if (Data.where(data.getJSONArray("videos"), "id", id).isEmpty() || !videoKey(id).equals(req.param("k"))) {
            return "";
        }
        return req.baseUrl + "/video/file?id=" + id + "&t=" + req.param("t");
    }

    private static String videoKey(String id) {
        return ShellEndpoints.md5("video" + id).substring(0, 8);
    }

    /**
     * The community page of the app's H5 tab: the app hands it the user (test1) and it asks the
     * app (Test1.addComment) to open the user's posts or a new post (in the activity that runs longest).
     */
    private static final String YULE_PAGE = "<html><head><meta charset=\"utf-8\"><title>游戏圈</title><script>"
            + "var user = {};"
            + "function test1(uid, crc, channel, version, name) { user = {uid: uid, name: name};"
            + " document.getElementById('who').innerText = name ? name + '，欢迎来到游戏圈' : '游戏圈'; }"
            + "function go(type, post) { if (window.Test1) Test1.addComment(type, user.uid || '', post, ''); }"
            + "</script></head><body><h2 id=\"who\">游戏圈</h2>"
            + "<p><a href=\"javascript:go('2', '0')\">我的动态</a></p><p><a href=\"javascript:go('3', '%s')\">发表新帖</a></p>"
            + "</body></html>";

    // ---- news feed

    /**
     * A key code: one character, eight hex digits, one character, then three letters the app turns
     * into its decoding steps (the app sends back a key made from it).
     */
    private Object newsCode() {
        StringBuilder code = new StringBuilder("n");
        for (int i = 0; i < 8; i++) {
            code.append(Integer.toHexString(random.nextInt(16)));
        }
        code.append('x');
        for (int i = 0; i < 3; i++) {
            code.append((char) ('a' + random.nextInt(26)));
        }
        newsCodes.add(code.toString());
        return new JSONObject(true).fluentPut("code", code.toString());
    }

    /**
     * A page (pgnum) of news; stat 0 until the app sends a key (an md5 hex it made from a code it
     * was given).
     */
    private Object news(Req req) {
        JSONObject answer = new JSONObject(true);
        int page = Math.max(1, req.intParam("pgnum", 1));
        answer.put("endkey", "p" + page);
        answer.put("newkey", newsCodes.isEmpty() ? "" : "k" + newsCodes.size());
        if (newsCodes.isEmpty() || !req.param("key").matches("[0-9a-f]{32}")) {
            return answer.fluentPut("stat", 0).fluentPut("data", new JSONArray());
        }
        JSONArray list = new JSONArray();
        for (JSONObject item : Data.page(data.getJSONArray("news").toJavaList(JSONObject.class), page, data.getIntValue("news_page_size"))) {
            String id = item.getString("id");
            JSONArray images = new JSONArray();
            for (int i = 0; i < item.getIntValue("images"); i++) {
                images.add(new JSONObject(true).fluentPut("src", Catalog.image(req, "news" + id + "_" + i, 200, 140)));
            }
            list.add(new JSONObject(true).fluentPut("topic", item.getString("topic")).fluentPut("url", req.baseUrl + "/news/article?id=" + id)
                    .fluentPut("hotnews", "0").fluentPut("recommendtype", "").fluentPut("recommendurl", "").fluentPut("suptop", "0")
                    .fluentPut("miniimg_size", images.size()).fluentPut("source", item.getString("source"))
                    .fluentPut("miniimg", images).fluentPut("lbimg", new JSONArray()));
        }
        return answer.fluentPut("stat", 1).fluentPut("data", list);
    }

    private String article(String id) {
        List<JSONObject> found = Data.where(data.getJSONArray("news"), "id", id);
        if (found.isEmpty()) {
            return "<html><body><p>文章不存在</p></body></html>";
        }
        JSONObject item = found.get(0);
        return "<html><head><meta charset=\"utf-8\"><title>" + item.getString("topic") + "</title></head><body><h1>"
                + item.getString("topic") + "</h1><p>来源：" + item.getString("source") + "</p></body></html>";
    }
}
