/*
 * Part of the replacement for the app's own backend: the catalogue screens (category tabs with
 * filters, crack groups, rankings, companies and their collection, game collections, compilations,
 * featured lists, new-game lists, reservations, articles and reviews, the game box), from the
 * shared Catalog, the data file stubserver/catalogscreens.json and what users send.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class CatalogEndpoints implements ReplacementServer.Endpoints {

    private final JSONObject data = Data.file("catalogscreens");
    /** Views of each article counted while the server runs. */
    private static final Map<String, Integer> VIEWS = new ConcurrentHashMap<>();

    @Override
    public void register(ReplacementServer server) {
        server.on("index/categoryTagPage", req -> ReplacementServer.ok("tag_item", tags(req.param("type"))));
        server.on("index/categoryTag", req -> {
            JSONArray page = Catalog.page(req, Catalog.hottest(Catalog.games(inCategory(req))));
            return orEnd(req, page, ReplacementServer.ok("shaixuan", data.getJSONArray("filters"), "data", page));
        });
        server.on("index/categoryTagQuery", req -> listed(req, Catalog.page(req,
                sorted(Catalog.games(inCategory(req).and(filtered(req))), "1".equals(req.param("order"))))));
        server.on("index/crackIndex", this::crackIndex);
        server.on("index/crackItems", req -> listed(req, Catalog.page(req,
                sorted(Catalog.games(crack(group(req.param("type")))), "2".equals(req.param("order"))))));
        server.on("index/gameCategory", req -> listed(req, Catalog.page(req,
                sorted(Catalog.games(g -> g.getString("cat").equals(req.param("id"))), "2".equals(req.param("order"))))));
        server.on("index/canCrack", this::canCrack);
        for (String type : data.getJSONObject("rankings").keySet()) {
            server.on("index/rankItemsType" + type, req -> ReplacementServer.ok("data", Catalog.page(req, ranking(type))));
        }
        server.on("game/changshangRank", req -> ReplacementServer.ok("data",
                companies(req, Data.page(companyRanking(), req.intParam("page", 1), Catalog.pageSize()))));
        server.on("game/changshangUser", this::collectedCompanies);
        server.on("game/companyDetail", this::companyDetail);
        server.on("game/companyCollect", this::companyCollect);
        server.on("game/collections", this::collections);
        server.on("index/tagGame", req -> ReplacementServer.ok("data", Catalog.page(req,
                Catalog.hottest(Catalog.games(g -> g.getJSONArray("tags").contains(req.param("tag_id")))))));
        server.on("index/topicContent", this::topicContent);
        server.on("index/topicContentQuery", this::topicGames);
        server.on("index/shoufa", req -> listed(req, Catalog.page(req,
                Catalog.newest(Catalog.games(g -> "1".equals(g.getString("new")))))));
        server.on("index/weekGame", req -> listed(req, Catalog.page(req, Catalog.hottest(Catalog.games()))));
        server.on("index/weekGameQuery", req -> listed(req, Catalog.page(req, Catalog.newest(Catalog.games()))));
        server.on("index/newGame", this::newGame);
        server.on("index/runGame", req -> ReplacementServer.ok("data", Catalog.page(req, boxGames())));
        server.on("game/bespeak", this::bespeak);
        server.on("news/news", this::news);
        server.on("index/pingce", this::reviews);
        server.on("news/newsSee", this::article);
        server.on("/news/page", this::articlePage);
        server.on("card/cardItem", this::zone);
    }

    // ---- categories and filters

    /** The tags of a category as tabs. */
    private JSONArray tags(String category) {
        JSONArray items = new JSONArray();
        for (JSONObject tag : Data.where(Catalog.data().getJSONArray("tags"), "cat", category)) {
            items.add(new JSONObject(true).fluentPut("tag_id", tag.getString("id")).fluentPut("title", tag.getString("name")));
        }
        return items;
    }

    /** Games of the category "type" (all when empty), and of the tag "tag_id" when sent. */
    private static Predicate<JSONObject> inCategory(Req req) {
        String category = req.param("type");
        String tag = req.param("tag_id");
        return g -> (category.isEmpty() || category.equals(g.getString("cat")))
                && (tag.isEmpty() || g.getJSONArray("tags").contains(tag));
    }

    /** The picked size range ("appsize") and style flag ("game_style") of the filter groups. */
    private Predicate<JSONObject> filtered(Req req) {
        JSONObject size = option("1", req.param("appsize"));
        String style = req.param("game_style");
        return g -> {
            long bytes = DownloadEndpoints.size(g.getString("id") + ".apk");
            return (size == null || bytes >= size.getLongValue("min") && bytes <= size.getLongValue("max"))
                    && (style.isEmpty() || "1".equals(g.getString(style)));
        };
    }

    private JSONObject option(String group, String value) {
        for (JSONObject filter : Data.where(data.getJSONArray("filters"), "mulu", group)) {
            List<JSONObject> found = Data.where(filter.getJSONArray("fenlei"), "value", value);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    /** Newest first when asked, else most downloaded first. */
    private static List<JSONObject> sorted(List<JSONObject> games, boolean newest) {
        return newest ? Catalog.newest(games) : Catalog.hottest(games);
    }

    // ---- crack games

    private JSONObject group(String type) {
        List<JSONObject> found = Data.where(data.getJSONArray("crack_groups"), "type", type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The crack games of a group's categories (none for an unknown group). */
    private static Predicate<JSONObject> crack(JSONObject group) {
        return g -> group != null && "1".equals(g.getString("pojie")) && group.getJSONArray("cats").contains(g.getString("cat"));
    }

    private Object crackIndex(Req req) {
        JSONArray groups = new JSONArray();
        for (Object o : data.getJSONArray("crack_groups")) {
            JSONObject group = (JSONObject) o;
            groups.add(new JSONObject(true).fluentPut("type", group.getString("type")).fluentPut("name", group.getString("name"))
                    .fluentPut("dessciption", group.getString("dessciption"))
                    .fluentPut("game", Catalog.appInfos(req, Catalog.hottest(Catalog.games(crack(group))))));
        }
        return ReplacementServer.ok("data", groups);
    }

    /** The crack versions of the installed apps the app lists in "param" ([{name, packagename}]). */
    private Object canCrack(Req req) {
        List<String> installed = new ArrayList<>();
        for (Object o : JSONArray.parseArray(req.param("param").isEmpty() ? "[]" : req.param("param"))) {
            installed.add(((JSONObject) o).getString("packagename"));
        }
        List<JSONObject> found = Catalog.games(g -> "1".equals(g.getString("pojie")) && installed.contains(g.getString("packName")));
        if (found.isEmpty()) {
            return ReplacementServer.error(1, "没有可破解的应用");
        }
        return ReplacementServer.ok("data", Catalog.appInfos(req, found));
    }

    // ---- rankings

    /** A ranking: games with any of its flags (all when none), most downloaded or fastest rising first. */
    private List<JSONObject> ranking(String type) {
        JSONObject ranking = data.getJSONObject("rankings").getJSONObject(type);
        JSONArray flags = ranking.getJSONArray("flags");
        List<JSONObject> games = Catalog.games(g -> flags.isEmpty() || flags.stream().anyMatch(f -> "1".equals(g.getString((String) f))));
        if ("rising".equals(ranking.getString("order"))) {
            long now = System.currentTimeMillis() / 1000;
            games.sort(Comparator.comparingDouble((JSONObject g) ->
                    Catalog.downloads(g) / (double) Math.max(86400, now - g.getLongValue("inputtime"))).reversed());
            return games;
        }
        return Catalog.hottest(games);
    }

    // ---- companies

    private static List<JSONObject> companyGames(String company) {
        return Catalog.games(g -> company.equals(g.getString("company")));
    }

    private static List<JSONObject> companyRanking() {
        List<JSONObject> companies = Catalog.data().getJSONArray("companies").toJavaList(JSONObject.class);
        companies.sort(Comparator.comparingInt((JSONObject c) ->
                companyGames(c.getString("id")).stream().mapToInt(Catalog::downloads).sum()).reversed());
        return companies;
    }

    /** A company as the app's AppInfo reads it: score the mean of its games'. */
    private static JSONObject company(Req req, JSONObject company) {
        String id = company.getString("id");
        List<JSONObject> games = companyGames(id);
        double score = games.stream().mapToDouble(g -> g.getDoubleValue("score")).average().orElse(0);
        return new JSONObject(true).fluentPut("id", Long.parseLong(id)).fluentPut("appID", id)
                .fluentPut("title", company.getString("name")).fluentPut("thumb", Catalog.image(req, "company" + id, 96, 96))
                .fluentPut("icon", Catalog.image(req, "company" + id, 96, 96))
                .fluentPut("back_pic", Catalog.image(req, "company" + id + ".bg", 360, 200))
                .fluentPut("description", company.getString("brief"))
                .fluentPut("commentScore", String.format("%.1f", score));
    }

    private static JSONArray companies(Req req, List<JSONObject> companies) {
        JSONArray array = new JSONArray();
        for (JSONObject company : companies) {
            array.add(company(req, company));
        }
        return array;
    }

    private static JSONObject companyById(String id) {
        List<JSONObject> found = Data.where(Catalog.data().getJSONArray("companies"), "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    private Object companyDetail(Req req) {
        JSONObject company = companyById(req.param("changshang_id"));
        if (company == null) {
            return ReplacementServer.error(1, "没有这个厂商");
        }
        JSONObject info = company(req, company);
        Users.User user = Users.store().byId(req.param("userid"));
        synchronized (Users.store()) {
            info.put("member_collect", user != null && user.collectedCompanies.contains(company.getString("id")) ? "1" : "0");
        }
        return ReplacementServer.ok("data", new JSONObject(true).fluentPut("info", info)
                .fluentPut("game", Catalog.page(req, Catalog.hottest(companyGames(company.getString("id"))))));
    }

    /** Collects the company, or gives it up when it is collected; the user's crc must match. */
    private Object companyCollect(Req req) {
        Users.User user = Users.store().checked(req.param("userid"), req.param("crc"));
        String id = req.param("changshang_id");
        if (user == null) {
            return ReplacementServer.error(2, "请先登录");
        }
        if (companyById(id) == null) {
            return ReplacementServer.error(1, "没有这个厂商");
        }
        synchronized (Users.store()) {
            boolean wasCollected = user.collectedCompanies.remove(id);
            if (!wasCollected) {
                user.collectedCompanies.add(id);
            }
            return ReplacementServer.ok("collect", wasCollected ? "0" : "1");
        }
    }

    private List<JSONObject> collectedCompanies(Users.User user) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (Users.store()) {
            for (String id : user.collectedCompanies) {
                found.add(companyById(id));
            }
        }
        return found;
    }

    private Object collectedCompanies(Req req) {
        Users.User user = Users.store().byId(req.param("userid"));
        if (user == null) {
            return ReplacementServer.error(2, "请先登录");
        }
        return ReplacementServer.ok("data", companies(req, Data.page(collectedCompanies(user), req.intParam("page", 1), Catalog.pageSize())));
    }

    /** A user's collected games (one page, those the game page collects) and collected companies. */
    private Object collections(Req req) {
        Users.User user = Users.store().byId(req.param("userid"));
        if (user == null) {
            return ReplacementServer.error(2, "没有这个用户");
        }
        List<JSONObject> games = new ArrayList<>();
        for (String id : new ArrayList<>(DetailEndpoints.collections(user.id))) {
            games.add(Catalog.game(id));
        }
        JSONArray page = Catalog.page(req, games);
        return orEnd(req, page, ReplacementServer.ok("data", page, "changshang", companies(req, collectedCompanies(user))));
    }

    // ---- compilations, featured and new-game lists

    private List<JSONObject> topicGameList(List<JSONObject> topics) {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject topic : topics) {
            for (Object id : topic.getJSONArray("games")) {
                JSONObject game = Catalog.game((String) id);
                if (!games.contains(game)) {
                    games.add(game);
                }
            }
        }
        return games;
    }

    /** The topics the topic list shows (one set for the list and the content). */
    private static JSONArray topics() {
        return Data.file("oldmain").getJSONArray("topics");
    }

    private Object topicContent(Req req) {
        List<JSONObject> found = Data.where(topics(), "id", req.param("id"));
        if (found.isEmpty()) {
            return ReplacementServer.error(1, "没有这个合集");
        }
        JSONObject topic = found.get(0);
        JSONObject info = new JSONObject(true).fluentPut("title", topic.getString("title"))
                .fluentPut("description", topic.getString("brief"))
                .fluentPut("icon", Catalog.image(req, "topic" + topic.getString("id"), 720, 300));
        return ReplacementServer.ok("data", new JSONObject(true).fluentPut("info", info)
                .fluentPut("game", Catalog.appInfos(req, topicGameList(found))));
    }

    /** The games of every compilation of a type ("type" 1 or 2), one page. */
    private Object topicGames(Req req) {
        List<JSONObject> typed = new ArrayList<>();
        JSONArray ids = data.getJSONObject("topic_types").getJSONArray(req.param("type"));
        for (int i = 0; ids != null && i < ids.size(); i++) {
            typed.addAll(Data.where(topics(), "id", ids.getString(i)));
        }
        JSONArray page = Catalog.page(req, topicGameList(typed));
        return orEnd(req, page, ReplacementServer.ok("data", new JSONObject(true).fluentPut("game", page)));
    }

    /** Games in open test, most downloaded first, with the list's banner and brief. */
    private Object newGame(Req req) {
        List<JSONObject> games = Catalog.hottest(Catalog.games(g -> "1".equals(g.getString("test"))));
        return ReplacementServer.ok("data", Catalog.page(req, games), "hengtu", Catalog.image(req, "newgame.banner", 360, 150),
                "brief", "本周开测新游 " + games.size() + " 款");
    }

    private List<JSONObject> boxGames() {
        List<JSONObject> games = new ArrayList<>();
        for (Object id : data.getJSONArray("box_games")) {
            games.add(Catalog.game((String) id));
        }
        return games;
    }

    // ---- reservations

    /**
     * Games that take reservations, one page; each says whether the user reserved it, and counts
     * the reservations made while the server runs. An empty page is an error (no next page).
     */
    private Object bespeak(Req req) {
        JSONObject reservations = data.getJSONObject("reservations");
        List<JSONObject> page = Data.page(Catalog.games(g -> reservations.containsKey(g.getString("id"))),
                req.intParam("page", 1), Catalog.pageSize());
        if (page.isEmpty()) {
            return ReplacementServer.noMore("没有更多了");
        }
        Users.User user = Users.store().byId(req.param("userid"));
        JSONArray items = new JSONArray();
        for (JSONObject game : page) {
            String id = game.getString("id");
            JSONObject reservation = reservations.getJSONObject(id);
            JSONObject app = Catalog.appInfo(req, game);
            StringBuilder shots = new StringBuilder();
            for (int i = 1; i <= reservation.getIntValue("shots"); i++) {
                shots.append(i > 1 ? "," : "").append(Catalog.image(req, game.getString("packName") + ".shot" + i, 180, 320));
            }
            synchronized (Users.store()) {
                app.put("user_yuyue", user != null && user.reservedGames.contains(id) ? "1" : "0");
            }
            app.put("yuyue_num", reservation.getIntValue("yuyue_num") + Users.store().reservations(id));
            app.put("kaice_zhuangtai", reservation.getString("kaice_zhuangtai"));
            app.put("kaice_time", reservation.getString("kaice_time"));
            app.put("gift", reservation.getString("gift"));
            app.put("thwartwise", reservation.getString("thwartwise"));
            app.put("img", shots.toString());
            items.add(app);
        }
        return ReplacementServer.ok("data", items);
    }

    // ---- articles

    private JSONObject articleItem(Req req, JSONObject article) {
        String id = article.getString("newsid");
        JSONObject game = Catalog.game(article.getString("game"));
        return new JSONObject(true).fluentPut("newsid", id).fluentPut("catid", article.getString("catid"))
                .fluentPut("title", article.getString("title"))
                .fluentPut("updatetime", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(article.getLongValue("updatetime") * 1000)))
                .fluentPut("icon", Catalog.image(req, "news" + id, 240, 135))
                .fluentPut("views", String.valueOf(article.getIntValue("views") + VIEWS.getOrDefault(id, 0)))
                .fluentPut("bianjipingfen", article.getString("bianjipingfen"))
                .fluentPut("bianjidianping", article.getString("bianjidianping"))
                .fluentPut("relation_game", game.getString("title"));
    }

    private JSONArray articleItems(Req req, List<JSONObject> articles) {
        articles.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("updatetime")).reversed());
        JSONArray items = new JSONArray();
        for (JSONObject article : Data.page(articles, req.intParam("page", 1), Catalog.pageSize())) {
            items.add(articleItem(req, article));
        }
        return items;
    }

    /** The news of one game ("id"); none is an error. */
    private Object news(Req req) {
        List<JSONObject> articles = Data.where(data.getJSONArray("articles"), "game", req.param("id"));
        articles.removeIf(a -> !"1".equals(a.getString("catid")));
        JSONArray items = articleItems(req, articles);
        return items.isEmpty() ? ReplacementServer.error(1, "暂无资讯") : ReplacementServer.ok("data", items);
    }

    /** A game's newest news as its game page's entry shows it (zixun_*), or null when it has none. */
    static JSONObject newsEntryOf(Req req, String gameId) {
        List<JSONObject> articles = Data.where(Data.file("catalogscreens").getJSONArray("articles"), "game", gameId);
        articles.removeIf(a -> !"1".equals(a.getString("catid")));
        if (articles.isEmpty()) {
            return null;
        }
        JSONObject article = Collections.max(articles, Comparator.comparingLong((JSONObject a) -> a.getLongValue("updatetime")));
        String id = article.getString("newsid");
        return new JSONObject(true).fluentPut("zixun_id", id).fluentPut("zixun_title", article.getString("title"))
                .fluentPut("zixun_thumb", Catalog.image(req, "news" + id, 240, 135))
                .fluentPut("zixun_views", String.valueOf(article.getIntValue("views") + VIEWS.getOrDefault(id, 0)));
    }

    private Object reviews(Req req) {
        return ReplacementServer.ok("data", articleItems(req, Data.where(data.getJSONArray("articles"), "catid", "2")));
    }

    private JSONObject article(String id) {
        List<JSONObject> found = Data.where(data.getJSONArray("articles"), "newsid", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** An article with its page address, share link and the game it is about; counts a view. */
    private Object article(Req req) {
        JSONObject article = article(req.param("id"));
        if (article == null) {
            return ReplacementServer.error(1, "没有这篇文章");
        }
        String id = article.getString("newsid");
        VIEWS.merge(id, 1, Integer::sum);
        String page = req.baseUrl + "/news/page?id=" + id;
        return ReplacementServer.ok("data", new JSONObject(true).fluentPut("title", article.getString("title"))
                .fluentPut("icon", Catalog.image(req, "news" + id, 240, 135))
                .fluentPut("briefContent", article.getString("bianjidianping"))
                .fluentPut("murl", page).fluentPut("url", page)
                .fluentPut("app", Catalog.appInfo(req, Catalog.game(article.getString("game")))));
    }

    private Object articlePage(Req req) {
        JSONObject article = article(req.param("id"));
        if (article == null) {
            return Reply.status(404, Reply.html("<html><body>没有这篇文章</body></html>"));
        }
        return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + article.getString("title") + "</title></head><body><h3>"
                + article.getString("title") + "</h3>" + article.getString("body") + "</body></html>");
    }

    // ---- game zones

    /** The zone's master (the account with the phone the zone data names), or null. */
    static Users.User zoneMaster(String hubId) {
        JSONObject zone = Data.file("catalogscreens").getJSONObject("zones").getJSONObject(hubId);
        return zone == null ? null : Users.store().byMobile(zone.getString("master"));
    }

    /**
     * A zone (one of the zones the zone list shows) with its posts, one page, newest first: the
     * community's posts written to it; those liked at least essence_support times are its essence.
     */
    private Object zone(Req req) {
        String hubId = req.param("hub_id");
        List<JSONObject> hubs = Data.where(Data.file("oldmain").getJSONArray("hubs"), "id", hubId);
        if (hubs.isEmpty()) {
            return ReplacementServer.error(1, "没有这个圈子");
        }
        JSONObject zone = data.getJSONObject("zones").getJSONObject(hubId);
        List<CommunityEndpoints.Post> posts = CommunityEndpoints.posts(p -> p.hubId.equals(hubId));
        JSONArray cards = new JSONArray();
        for (CommunityEndpoints.Post post : Data.page(posts, req.intParam("page", 1), Catalog.pageSize())) {
            JSONObject card = CommunityEndpoints.postJson(req, post);
            JSONArray comments = new JSONArray();
            for (CommunityEndpoints.Answer reply : new ArrayList<>(post.replies)) {
                comments.add(CommunityEndpoints.commentJson(reply));
                for (CommunityEndpoints.Answer comment : new ArrayList<>(reply.comments)) {
                    comments.add(CommunityEndpoints.commentJson(comment));
                }
            }
            cards.add(card.fluentPut("comment", comments));
        }
        JSONArray essence = new JSONArray();
        for (CommunityEndpoints.Post post : posts) {
            if (post.support >= data.getIntValue("essence_support")) {
                essence.add(CommunityEndpoints.postJson(req, post).fluentPut("card_style", "1"));
            }
        }
        JSONObject game = Catalog.game(hubs.get(0).getString("game"));
        Users.User master = zoneMaster(hubId);
        JSONObject hub = new JSONObject(true).fluentPut("id", hubId).fluentPut("hub_name", hubs.get(0).getString("hub_name"))
                .fluentPut("card_num", String.valueOf(posts.size()))
                .fluentPut("hub_img", Catalog.image(req, game.getString("packName"), 96, 96))
                .fluentPut("master", master == null ? "" : master.id).fluentPut("is_post", "0")
                .fluentPut("master_name", master == null ? "" : master.nickname)
                .fluentPut("back_img", Catalog.image(req, game.getString("packName") + ".thumb", 360, 180))
                .fluentPut("description", zone.getString("description"));
        return orEnd(req, cards, ReplacementServer.ok("card", cards, "jingtie", essence, "hub", new JSONArray().fluentAdd(hub)));
    }

    private static JSONObject listed(Req req, JSONArray page) {
        return orEnd(req, page, ReplacementServer.ok("data", page));
    }

    /**
     * The answer, or past the list's end the refusal that the lists which page on by themselves
     * while their footer shows (the category lists, a crack group's or category's hottest and
     * newest, GameTopActivity, LatestRankActivity, the collection, a zone's posts) read as their end.
     */
    private static JSONObject orEnd(Req req, JSONArray page, JSONObject answer) {
        return ReplacementServer.pastTheEnd(req, page) ? ReplacementServer.noMore("没有更多了") : answer;
    }
}
