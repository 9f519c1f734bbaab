/*
 * Part of the replacement for the app's own backend: gift codes, the coin shop (goods, comment-box
 * skins, medals), daily and special tasks, invite codes and awards, the scratch-card lottery,
 * platform activities with their replies, and the "worth playing" news, from the data file
 * stubserver/welfare.json. Coins are the users' own counters in Users: claims and exchanges debit
 * them, tasks, shares, invitations, awards and prizes credit them.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WelfareEndpoints implements ReplacementServer.Endpoints {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger IDS = new AtomicInteger(1);
    /** Gift codes handed out: gift id to user id to code. */
    private static final Map<String, Map<String, Taken>> CLAIMS = new ConcurrentHashMap<>();
    /** Goods exchanged, newest last (codes, posted goods, skins and medals). */
    private static final List<Taken> ORDERS = Collections.synchronizedList(new ArrayList<>());
    /** Skins and medals a user owns: goods id to "0" (owned) or "1" (skin in use). */
    private static final Map<String, Map<String, String>> OWNED = new ConcurrentHashMap<>();
    /** Tasks done: "day/task" for daily tasks, "task" for the once-only ones and awards. */
    private static final Map<String, Set<String>> DONE = new ConcurrentHashMap<>();
    /** Invited user id to the user whose code they entered. */
    private static final Map<String, String> INVITED = new ConcurrentHashMap<>();
    /** The scratch card waiting for each user: token and prize. */
    private static final Map<String, String[]> DRAWS = new ConcurrentHashMap<>();
    private static final List<Taken> WINS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, List<JSONObject>> REPLIES = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();

    /** A code, an exchange or a prize one user took. */
    static class Taken {
        final String id = String.valueOf(IDS.getAndIncrement());
        final long time = System.currentTimeMillis() / 1000;
        String userId, nickname, avatar, itemId, name, code = "", password = "", phone = "", weixin = "", qq = "";
    }

    private static JSONObject data() {
        return Data.file("welfare");
    }

    @Override
    public void register(ReplacementServer server) {
        server.on("gift/gift", req -> ReplacementServer.ok("data", giftsOf(req, req.param("id"))));
        server.on("gift/gameGift", req -> ReplacementServer.ok("data", gifts(req, Data.page(
                list("gifts"), req.intParam("page", 1), data().getIntValue("page_size")))));
        server.on("gift/giftGet", this::giftGet);
        server.on("user/userGifts", this::userGifts);
        server.on("welfare/goodsSee", this::giftDetail);
        server.on("welfare/fuli", this::shop);
        server.on("welfare/goodsUse", this::goodsUse);
        server.on("welfare/goodsSeeRecord", this::goodsDetail);
        server.on("welfare/convertFuli", this::convert);
        server.on("welfare/fuliGet", this::post);
        server.on("welfare/task", this::taskHub);
        server.on("welfare/taskStatus", this::taskStatus);
        server.on("welfare/specialTask", this::specialTasks);
        server.on("user/inviteNum", this::inviteNum);
        server.on("user/award", this::award);
        server.on("user/awardInfo", this::awardInfo);
        server.on("welfare/prize", this::prize);
        server.on("welfare/getPrize", this::getPrize);
        server.on("welfare/prizeUserMsg", this::prizeContact);
        server.on("welfare/myPrize", this::myPrizes);
        server.on("/prize/page", this::lotteryPage);
        server.on("welfare/activityItems", this::activities);
        server.on("welfare/activityShare", req -> {
            JSONObject activity = byId("activities", "id", req.param("activity_id"));
            return activity == null ? ReplacementServer.error(1, "没有这个活动") : ReplacementServer.ok("data",
                    new JSONObject(true).fluentPut("title", activity.getString("title")).fluentPut("icon", icon(req, activity))
                            .fluentPut("content", activity.getString("award")).fluentPut("murl", activityUrl(req, activity)));
        });
        server.on("welfare/activityReply", this::activityReply);
        server.on("/activity/picture", req -> PICTURES.containsKey(req.param("id"))
                ? Reply.bytes(PICTURES.get(req.param("id")), "image/jpeg") : Reply.status(404, Reply.text("no picture")));
        server.on("index/worthNews", this::worthNews);
        server.on("/web/activity", this::activityPage);
        server.on("system/status", this::awards);
        server.on("welfare/discoverShare", this::shareReward);
    }

    // ---- helpers

    /** The user of the request's userid (or userId), when the crc it sends (if any) is the user's. */
    static Users.User user(Req req) {
        String id = req.params.containsKey("userid") ? req.param("userid") : req.param("userId");
        Users.User user = Users.store().byId(id);
        if (user == null || req.params.containsKey("crc") && !req.param("crc").equals(user.crc)) {
            return null;
        }
        return user;
    }

    private static List<JSONObject> list(String name) {
        return data().getJSONArray(name).toJavaList(JSONObject.class);
    }

    private static JSONObject byId(String list, String key, String id) {
        List<JSONObject> found = Data.where(data().getJSONArray(list), key, id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Takes the coins when the user has them; says whether it did. */
    private static boolean debit(Users.User user, int coins) {
        synchronized (Users.store()) {
            if (user.coins < coins) {
                return false;
            }
            user.coins -= coins;
            return true;
        }
    }

    private static void credit(Users.User user, int coins) {
        synchronized (Users.store()) {
            user.coins += coins;
        }
    }

    private static Taken taken(Users.User user, String itemId, String name) {
        Taken taken = new Taken();
        synchronized (Users.store()) {
            taken.userId = user.id;
            taken.nickname = user.nickname;
            taken.avatar = user.avatar;
        }
        taken.itemId = itemId;
        taken.name = name;
        return taken;
    }

    private static String code(String prefix) {
        return prefix + String.format("%08X", RANDOM.nextInt());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static String text(int number) {
        return String.valueOf(number);
    }

    private static Set<String> done(String userId) {
        return DONE.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet());
    }

    /**
     * A daily task done by the user today (other areas call this where the user does it: the
     * device login signs in); its coins are paid the first time each day.
     */
    public static void taskDone(String userId, String task) {
        Users.User user = Users.store().byId(userId);
        Integer coins = data().getJSONObject("daily_tasks").getInteger(task);
        if (user != null && coins != null && done(userId).add(today() + "/" + task)) {
            credit(user, coins);
        }
    }

    // ---- gift codes

    /** A game's gifts in the GiftItem/GiftInfo shape, "get" for the request's user. */
    public static JSONArray giftsOf(Req req, String gameId) {
        return gifts(req, Data.where(data().getJSONArray("gifts"), "gameid", gameId));
    }

    private static JSONArray gifts(Req req, List<JSONObject> gifts) {
        JSONArray array = new JSONArray();
        for (JSONObject gift : gifts) {
            array.add(gift(req, gift));
        }
        return array;
    }

    private static Map<String, Taken> claims(String giftId) {
        return CLAIMS.computeIfAbsent(giftId, id -> new LinkedHashMap<>());
    }

    private static JSONObject gift(Req req, JSONObject gift) {
        JSONObject game = Catalog.game(gift.getString("gameid"));
        Users.User user = user(req);
        Map<String, Taken> claims = claims(gift.getString("haoid"));
        JSONObject o = new JSONObject(true);
        o.put("haoid", gift.getString("haoid"));
        o.put("gameid", gift.getString("gameid"));
        o.put("haoname", gift.getString("haoname"));
        o.put("hao_pic", Catalog.image(req, game.getString("packName"), 96, 96));
        o.put("game_icon", o.getString("hao_pic"));
        o.put("game_package", game.getString("packName"));
        synchronized (claims) {
            o.put("get", user != null && claims.containsKey(user.id) ? "0" : "1");
            o.put("remain", text(gift.getIntValue("total") - claims.size()));
        }
        o.put("total", text(gift.getIntValue("total")));
        o.put("amount", text(gift.getIntValue("amount")));
        for (String key : new String[]{"content", "instruction", "remark", "endtime"}) {
            o.put(key, gift.getString(key));
        }
        o.put("murl", req.baseUrl + "/web/game?id=" + gift.getString("gameid"));
        StringBuilder others = new StringBuilder();
        for (JSONObject other : Data.where(data().getJSONArray("gifts"), "gameid", gift.getString("gameid"))) {
            if (other != gift) {
                others.append(others.length() == 0 ? "" : "、").append(other.getString("haoname"));
            }
        }
        o.put("gift", others.toString());
        return o;
    }

    /** One gift with its game, as the gift detail reads it. */
    private Object giftDetail(Req req) {
        JSONObject gift = byId("gifts", "haoid", req.param("id"));
        if (gift == null) {
            return ReplacementServer.ok("data", new JSONArray(), "game", new JSONArray());
        }
        JSONArray games = new JSONArray();
        games.add(Catalog.appInfo(req, Catalog.game(gift.getString("gameid"))));
        JSONArray one = new JSONArray();
        one.add(gift(req, gift));
        return ReplacementServer.ok("data", one, "game", games);
    }

    /** Hands the user one code of the gift for its coins, once per user while codes remain. */
    private Object giftGet(Req req) {
        Users.User user = user(req);
        JSONObject gift = byId("gifts", "haoid", req.param("haoid"));
        if (user == null || gift == null) {
            return ReplacementServer.error(1, "请先登录");
        }
        Map<String, Taken> claims = claims(gift.getString("haoid"));
        Taken claim;
        synchronized (claims) {
            if (claims.containsKey(user.id)) {
                return ReplacementServer.error(2, "您已经领取过了");
            }
            if (claims.size() >= gift.getIntValue("total")) {
                return ReplacementServer.error(3, "礼包已领完");
            }
            if (!debit(user, gift.getIntValue("amount"))) {
                return ReplacementServer.error(4, "金币不足");
            }
            claim = taken(user, gift.getString("haoid"), gift.getString("haoname"));
            claim.code = code(gift.getString("prefix"));
            claims.put(user.id, claim);
        }
        return ReplacementServer.ok("data", new JSONObject(true).fluentPut("code", claim.code));
    }

    /** The user's codes, newest first. */
    private Object userGifts(Req req) {
        Users.User user = user(req);
        if (user == null) {
            return ReplacementServer.error(1, "用户不存在");
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject gift : list("gifts")) {
            Map<String, Taken> claims = claims(gift.getString("haoid"));
            Taken claim;
            synchronized (claims) {
                claim = claims.get(user.id);
            }
            if (claim != null) {
                JSONObject game = Catalog.game(gift.getString("gameid"));
                JSONObject o = new JSONObject(true);
                o.put("id", gift.getString("haoid"));
                o.put("pic", Catalog.image(req, game.getString("packName"), 96, 96));
                o.put("name", gift.getString("haoname"));
                o.put("content", gift.getString("content"));
                o.put("content_name", "激活码:" + claim.code);
                o.put("is_end", today().compareTo(gift.getString("endtime")) > 0 ? "1" : "0");
                o.put("is_gift", "1");
                o.put("time", claim.time);
                mine.add(o);
            }
        }
        mine.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        mine.forEach(o -> o.remove("time"));
        return ReplacementServer.ok("data", Data.page(mine, req.intParam("page", 1), data().getIntValue("page_size")));
    }

    // ---- the coin shop

    private static int remain(JSONObject goods) {
        int taken = 0;
        synchronized (ORDERS) {
            for (Taken order : ORDERS) {
                taken += order.itemId.equals(goods.getString("goods_id")) ? 1 : 0;
            }
        }
        return goods.getIntValue("remain") - taken;
    }

    private static String picture(Req req, String goodsId, int n) {
        return Catalog.image(req, "goods" + goodsId + (n == 0 ? "" : "-" + n), 240, 240);
    }

    private static Map<String, String> owned(String userId) {
        return OWNED.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    private Object shop(Req req) {
        Users.User user = user(req);
        JSONArray goods = new JSONArray();
        for (JSONObject g : Data.page(list("goods"), req.intParam("page", 1), data().getIntValue("page_size"))) {
            goods.add(new JSONObject(true).fluentPut("goods_id", g.getString("goods_id"))
                    .fluentPut("goods_pic", picture(req, g.getString("goods_id"), 0)).fluentPut("goods_name", g.getString("goods_name"))
                    .fluentPut("amount", text(g.getIntValue("amount"))).fluentPut("remain", text(remain(g))));
        }
        JSONObject result = new JSONObject(true);
        result.put("fuli", goods);
        result.put("pinglunkuang", owned(req, user, "skins"));
        result.put("xunzhang", owned(req, user, "medals"));
        result.put("user", new JSONObject(true).fluentPut("amount", text(user == null ? 0 : user.coins)));
        return ReplacementServer.ok("data", result);
    }

    /** Skins or medals with the user's state: "" not owned, "0" owned, "1" in use. */
    private static JSONArray owned(Req req, Users.User user, String list) {
        JSONArray array = new JSONArray();
        for (JSONObject item : list(list)) {
            String state = user == null ? null : owned(user.id).get(item.getString("goods_id"));
            array.add(new JSONObject(true).fluentPut("goods_id", item.getString("goods_id"))
                    .fluentPut("goods_picture", picture(req, item.getString("goods_id"), 0))
                    .fluentPut("goods_name", item.getString("goods_name")).fluentPut("amount", text(item.getIntValue("amount")))
                    .fluentPut("is_use", state == null ? "" : state));
        }
        return array;
    }

    /** Buys a skin or medal (data 1), or puts an owned skin in use (use=1, data 2). */
    private Object goodsUse(Req req) {
        Users.User user = user(req);
        String id = req.param("goods_id");
        JSONObject item = byId("skins", "goods_id", id);
        boolean skin = item != null;
        item = skin ? item : byId("medals", "goods_id", id);
        if (user == null || item == null) {
            return ReplacementServer.error(1, "没有这个商品");
        }
        Map<String, String> owned = owned(user.id);
        synchronized (owned) {
            if ("1".equals(req.param("use"))) {
                if (!skin || !owned.containsKey(id)) {
                    return ReplacementServer.error(2, "请先兑换");
                }
                for (JSONObject other : list("skins")) {
                    owned.computeIfPresent(other.getString("goods_id"), (k, v) -> "0");
                }
                owned.put(id, "1");
                return ReplacementServer.ok("data", 2);
            }
            if (owned.containsKey(id)) {
                return ReplacementServer.error(3, "已经拥有");
            }
            if (!debit(user, item.getIntValue("amount"))) {
                return ReplacementServer.error(4, "金币不足");
            }
            owned.put(id, "0");
        }
        ORDERS.add(taken(user, id, item.getString("goods_name")));
        return ReplacementServer.ok("data", 1);
    }

    private Object goodsDetail(Req req) {
        JSONObject g = byId("goods", "goods_id", req.param("id"));
        if (g == null) {
            return ReplacementServer.error(1, "没有这个商品");
        }
        StringBuilder pictures = new StringBuilder();
        for (int n = 1; n <= g.getIntValue("pictures"); n++) {
            pictures.append(n == 1 ? "" : ",").append(picture(req, g.getString("goods_id"), n));
        }
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"goods_id", "type", "goods_name", "goods_content", "goods_introduce", "end_time"}) {
            o.put(key, g.getString(key));
        }
        o.put("goods_picture", picture(req, g.getString("goods_id"), 0));
        o.put("amount", text(g.getIntValue("amount")));
        o.put("remain", text(remain(g)));
        o.put("murl", req.baseUrl + data().getString("share_page") + req.param("userid") + "&goods=" + g.getString("goods_id"));
        o.put("goods_show", pictures.toString());
        JSONArray one = new JSONArray();
        one.add(o);
        return ReplacementServer.ok("data", one);
    }

    /** Takes the goods for its coins; null and the order when it could, else the refusal. */
    private static Object take(Users.User user, JSONObject g, Taken[] order) {
        if (user == null || g == null) {
            return ReplacementServer.error(1, "没有这个商品");
        }
        synchronized (ORDERS) {
            if (remain(g) <= 0) {
                return ReplacementServer.error(2, "已经兑换完了");
            }
            if (!debit(user, g.getIntValue("amount"))) {
                return ReplacementServer.error(3, "金币不足");
            }
            order[0] = taken(user, g.getString("goods_id"), g.getString("goods_name"));
            ORDERS.add(order[0]);
        }
        return null;
    }

    /** Goods with a code (not type 1): the code and password. */
    private Object convert(Req req) {
        JSONObject g = byId("goods", "goods_id", req.param("goods_id"));
        if (g != null && "1".equals(g.getString("type"))) {
            return ReplacementServer.error(5, "请填写联系方式领取");
        }
        Taken[] order = new Taken[1];
        Object refused = take(user(req), g, order);
        if (refused != null) {
            return refused;
        }
        order[0].code = code("QS");
        order[0].password = String.format("%06d", RANDOM.nextInt(1000000));
        return ReplacementServer.ok("amount", text(g.getIntValue("amount")), "data", new JSONObject(true)
                .fluentPut("type", g.getString("type")).fluentPut("content_name", order[0].code)
                .fluentPut("content_password", order[0].password).fluentPut("goods_name", g.getString("goods_name"))
                .fluentPut("goods_log_id", order[0].id));
    }

    /** Posted goods (type 1): taken with the contact the user gave. */
    private Object post(Req req) {
        if (!req.param("phone").matches("1\\d{10}")) {
            return ReplacementServer.error(4, "手机号码有误");
        }
        Taken[] order = new Taken[1];
        Object refused = take(user(req), byId("goods", "goods_id", req.param("goods_id")), order);
        if (refused != null) {
            return refused;
        }
        order[0].phone = req.param("phone");
        order[0].weixin = req.param("weixin");
        order[0].qq = req.param("qq");
        return ReplacementServer.ok();
    }

    // ---- tasks, invitations, awards

    /** The earn-coins hub: games to play, the latest exchanges, what each task pays. */
    private Object taskHub(Req req) {
        List<JSONObject> games = Catalog.hottest(Catalog.games());
        JSONArray goods = new JSONArray();
        synchronized (ORDERS) {
            for (int i = ORDERS.size() - 1; i >= 0 && goods.size() < 10; i--) {
                Taken order = ORDERS.get(i);
                goods.add(new JSONObject(true).fluentPut("avatar", order.avatar).fluentPut("nickname", order.nickname)
                        .fluentPut("get_time", String.valueOf(order.time)).fluentPut("goods_name", order.name));
            }
        }
        JSONObject invite = data().getJSONObject("invite");
        JSONArray nums = new JSONArray();
        nums.add(invite.getString("text"));
        nums.add(invite.getString("download_text"));
        nums.add("分享+" + data().getIntValue("share_coins") + "金币");
        nums.add(data().getJSONObject("daily_tasks").size() + "个任务");
        nums.add(data().getJSONArray("special_tasks").size() + "个任务");
        return ReplacementServer.ok("top", Catalog.appInfos(req, games.subList(0, 5)), "goods", goods, "nums", nums);
    }

    private Object taskStatus(Req req) {
        Users.User user = user(req);
        if (user == null) {
            return ReplacementServer.error(1, "用户不存在");
        }
        JSONObject status = ReplacementServer.ok();
        for (String task : data().getJSONObject("daily_tasks").keySet()) {
            status.put(task, done(user.id).contains(today() + "/" + task) ? "1" : "0");
        }
        return status;
    }

    /** Special tasks, done from what the user has (paid once, when first seen done). */
    private Object specialTasks(Req req) {
        Users.User user = user(req);
        if (user == null) {
            return ReplacementServer.error(1, "用户不存在");
        }
        JSONArray tasks = new JSONArray();
        for (JSONObject task : list("special_tasks")) {
            String check = task.getString("check");
            boolean doneNow;
            synchronized (Users.store()) {
                doneNow = "collect".equals(check) ? user.collectionGames > 0 : "register".equals(check) ? !user.mobile.isEmpty()
                        : "profile".equals(check) ? !user.avatar.isEmpty() && !user.sign.isEmpty() : done(user.id).contains(check);
            }
            if (doneNow && done(user.id).add("paid/" + check)) {
                credit(user, task.getIntValue("amount"));
            }
            tasks.add(new JSONObject(true).fluentPut("name", task.getString("name")).fluentPut("info", task.getString("info"))
                    .fluentPut("amount", text(task.getIntValue("amount"))).fluentPut("or_user", doneNow ? "1" : "0"));
        }
        return ReplacementServer.ok("data", tasks);
    }

    /** A share of a game, gift, goods, article, activity or the app: its coins once a day per thing shared. */
    private Object shareReward(Req req) {
        Users.User user = user(req);
        if (user == null || req.param("id").isEmpty()) {
            return ReplacementServer.error(1, "请先登录");
        }
        int coins = 0;
        if (done(user.id).add(today() + "/share/" + req.param("catid") + "/" + req.param("id"))) {
            coins = data().getIntValue("share_coins");
            credit(user, coins);
        }
        return ReplacementServer.ok("amount", text(coins));
    }

    private static int inviteBase() {
        return data().getJSONObject("invite").getIntValue("base");
    }

    /** Another user's invite code, entered once: coins to both. */
    private Object inviteNum(Req req) {
        Users.User user = user(req);
        Users.User inviter = null;
        try {
            inviter = Users.store().byId(String.valueOf(Integer.parseInt(req.param("num").trim()) - inviteBase()));
        } catch (NumberFormatException e) {
            // not a code
        }
        if (user == null || inviter == null || inviter == user || INVITED.putIfAbsent(user.id, inviter.id) != null) {
            return ReplacementServer.error(1, "邀请码错误");
        }
        JSONObject invite = data().getJSONObject("invite");
        credit(user, invite.getIntValue("coins"));
        credit(inviter, invite.getIntValue("inviter_coins"));
        return ReplacementServer.ok("amount", text(invite.getIntValue("coins")));
    }

    private static int invitedBy(String userId) {
        int count = 0;
        for (String inviter : INVITED.values()) {
            count += inviter.equals(userId) ? 1 : 0;
        }
        return count;
    }

    private static JSONObject award(Req req, JSONObject award, Users.User user) {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"award_id", "award_type", "award_title", "award_description", "award_content", "award_get"}) {
            o.put(key, award.getString(key));
        }
        int demand = award.getIntValue("demand_num");
        o.put("award_icon", Catalog.image(req, "award" + award.getString("award_id"), 96, 96));
        o.put("award_pic", Catalog.image(req, "award" + award.getString("award_id") + "-pic", 360, 180));
        o.put("demand_num", text(demand));
        o.put("done_num", text(Math.min(demand, invitedBy(user.id))));
        o.put("is_award", done(user.id).contains("award/" + award.getString("award_id")) ? "1" : "0");
        return o;
    }

    private Object awards(Req req) {
        Users.User user = user(req);
        if (user == null) {
            return ReplacementServer.error(1, "用户不存在");
        }
        JSONArray awards = new JSONArray();
        for (JSONObject award : list("awards")) {
            awards.add(award(req, award, user));
        }
        return ReplacementServer.ok("invite_code", inviteBase() + Integer.parseInt(user.id), "data", awards);
    }

    private Object awardInfo(Req req) {
        Users.User user = user(req);
        JSONObject award = byId("awards", "award_id", req.param("award_id"));
        if (user == null || award == null) {
            return ReplacementServer.error(1, "没有这个奖励");
        }
        return ReplacementServer.ok("data", new JSONObject(true).fluentPut("invite_code", text(inviteBase() + Integer.parseInt(user.id)))
                .fluentPut("award", award(req, award, user)));
    }

    /** An award whose invitations are all in: its coins, once. */
    private Object award(Req req) {
        Users.User user = user(req);
        JSONObject award = byId("awards", "award_id", req.param("award_id"));
        if (user == null || award == null || invitedBy(user.id) < award.getIntValue("demand_num")
                || !done(user.id).add("award/" + award.getString("award_id"))) {
            return ReplacementServer.error(1, "领取失败");
        }
        credit(user, award.getIntValue("coins"));
        return ReplacementServer.ok("msg", "恭喜获得<font color='#ff6600'>" + award.getString("award_content") + "</font>");
    }

    // ---- the lottery

    private static int chancesLeft(Users.User user) {
        int used = 0;
        synchronized (WINS) {
            for (Taken win : WINS) {
                used += win.userId.equals(user.id) && win.itemId.equals(today()) ? 1 : 0;
            }
        }
        return Math.max(0, data().getJSONObject("prize").getIntValue("chances_per_day") - used);
    }

    /**
     * The chances left and the card drawn for the next scratch (kept until it is scratched; with
     * no chances left it is shown but can't be scratched).
     */
    private Object prize(Req req) {
        Users.User user = user(req);
        if (user == null) {
            return ReplacementServer.error(1, "用户不存在");
        }
        JSONArray log = new JSONArray();
        synchronized (WINS) {
            for (int i = WINS.size() - 1; i >= 0 && log.size() < 10; i--) {
                log.add(new JSONObject(true).fluentPut("user_nickname", WINS.get(i).nickname).fluentPut("prize_name", WINS.get(i).name));
            }
        }
        int chances = chancesLeft(user);
        String[] draw = DRAWS.computeIfAbsent(user.id, id -> {
            List<JSONObject> prizes = data().getJSONObject("prize").getJSONArray("prizes").toJavaList(JSONObject.class);
            int total = prizes.stream().mapToInt(p -> p.getIntValue("weight")).sum();
            int pick = RANDOM.nextInt(total);
            for (JSONObject p : prizes) {
                pick -= p.getIntValue("weight");
                if (pick < 0) {
                    return new String[]{code("P"), p.getString("name")};
                }
            }
            throw new IllegalStateException("no prizes");
        });
        JSONObject card = new JSONObject(true).fluentPut("a", draw[0]).fluentPut("b", draw[1]);
        return ReplacementServer.ok("prize_log", log, "num", chances, "status", chances > 0 ? "1" : "0", "prize", card);
    }

    /** The scratched card: the prize is the user's (coins paid now), the answer names the record. */
    private Object getPrize(Req req) {
        Users.User user = user(req);
        String[] draw = user == null ? null : DRAWS.get(user.id);
        if (draw == null || !draw[0].equals(req.param("a")) || chancesLeft(user) == 0 || !DRAWS.remove(user.id, draw)) {
            return ReplacementServer.error(1, "没有抽奖机会");
        }
        Taken win = taken(user, today(), draw[1]);
        for (Object p : data().getJSONObject("prize").getJSONArray("prizes")) {
            if (((JSONObject) p).getString("name").equals(draw[1])) {
                credit(user, ((JSONObject) p).getIntValue("coins"));
            }
        }
        WINS.add(win);
        return ReplacementServer.ok("a", win.id);
    }

    private static Taken win(Users.User user, String id) {
        synchronized (WINS) {
            for (Taken win : WINS) {
                if (user != null && win.userId.equals(user.id) && win.id.equals(id)) {
                    return win;
                }
            }
        }
        return null;
    }

    /** Phone and QQ for a prize of the user's. */
    private Object prizeContact(Req req) {
        Taken win = win(user(req), req.param("a"));
        if (win == null || req.param("phone").trim().isEmpty() || req.param("qq").trim().isEmpty()) {
            return ReplacementServer.error(1, "信息提交失败");
        }
        win.phone = req.param("phone").trim();
        win.qq = req.param("qq").trim();
        return ReplacementServer.ok();
    }

    /** The user's prizes, newest first; phone and qq say whether they were given, handle "0" waits. */
    private Object myPrizes(Req req) {
        Users.User user = user(req);
        if (user == null) {
            return ReplacementServer.error(1, "用户不存在");
        }
        List<JSONObject> mine = new ArrayList<>();
        synchronized (WINS) {
            for (Taken win : WINS) {
                if (win.userId.equals(user.id)) {
                    mine.add(0, new JSONObject(true).fluentPut("prize_icon", Catalog.image(req, "prize-" + win.name, 96, 96))
                            .fluentPut("prize_name", win.name).fluentPut("create_time", String.valueOf(win.time))
                            .fluentPut("phone", win.phone.isEmpty() ? "0" : "1").fluentPut("qq", win.qq.isEmpty() ? "0" : "1")
                            .fluentPut("handle", "0").fluentPut("a", win.id));
                }
            }
        }
        return ReplacementServer.ok("data", Data.page(mine, req.intParam("page", 1), data().getIntValue("page_size")));
    }

    /** The lottery's web page: what a card may win and who won lately. */
    private Object lotteryPage(Req req) {
        StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'><title>每日刮刮乐</title></head><body>"
                + "<h3>每日刮刮乐</h3><p>每天").append(data().getJSONObject("prize").getIntValue("chances_per_day"))
                .append("次机会，100%中奖。</p><h4>奖品</h4><ul>");
        for (Object p : data().getJSONObject("prize").getJSONArray("prizes")) {
            html.append("<li>").append(escape(((JSONObject) p).getString("name"))).append("</li>");
        }
        html.append("</ul><h4>最近中奖</h4><ul>");
        synchronized (WINS) {
            for (int i = WINS.size() - 1; i >= 0 && i >= WINS.size() - 10; i--) {
                html.append("<li>").append(escape(WINS.get(i).nickname)).append(" 获得 ").append(escape(WINS.get(i).name)).append("</li>");
            }
        }
        return Reply.html(html.append("</ul></body></html>").toString());
    }

    // ---- activities and news

    private static String icon(Req req, JSONObject activity) {
        return Catalog.image(req, Catalog.game(activity.getString("gameid")).getString("packName"), 96, 96);
    }

    private static String activityUrl(Req req, JSONObject activity) {
        return req.baseUrl + "/web/activity?id=" + activity.getString("id");
    }

    /** A game's activity that runs, as its game page's banner shows it (activity_*), or null when none runs. */
    static JSONObject runningActivityOf(Req req, String gameId) {
        for (JSONObject activity : Data.where(data().getJSONArray("activities"), "gameid", gameId)) {
            if (today().compareTo(activity.getString("endtime")) <= 0) {
                return new JSONObject(true).fluentPut("activity_id", activity.getString("id")).fluentPut("activity_icon", icon(req, activity));
            }
        }
        return null;
    }

    /** The activity that runs longest: where the community page's new posts go. */
    static String longestActivityId() {
        List<JSONObject> all = list("activities");
        all.sort((a, b) -> b.getString("endtime").compareTo(a.getString("endtime")));
        return all.get(0).getString("id");
    }

    /** The activities, running ones first, each "end" "0" while it runs. */
    private Object activities(Req req) {
        List<JSONObject> all = list("activities");
        all.sort((a, b) -> b.getString("endtime").compareTo(a.getString("endtime")));
        JSONArray page = new JSONArray();
        for (JSONObject activity : Data.page(all, req.intParam("page", 1), data().getIntValue("page_size"))) {
            JSONObject o = new JSONObject(true);
            for (String key : new String[]{"id", "title", "starttime", "endtime", "award"}) {
                o.put(key, activity.getString(key));
            }
            o.put("icon", icon(req, activity));
            o.put("end", today().compareTo(activity.getString("endtime")) > 0 ? "1" : "0");
            page.add(o);
        }
        return ReplacementServer.ok("data", page);
    }

    /** A reply with up to 4 pictures, from a known user, to an activity that runs. */
    private Object activityReply(Req req) {
        Users.User user = user(req);
        JSONObject activity = byId("activities", "id", req.param("activity_id"));
        if (user == null || activity == null) {
            return ReplacementServer.error(1, "回复失败");
        }
        if (today().compareTo(activity.getString("endtime")) > 0) {
            return ReplacementServer.error(4, "活动已结束");
        }
        if (req.param("content").trim().isEmpty() || req.files.size() > 4) {
            return ReplacementServer.error(4, "请输入内容，最多4张图片");
        }
        JSONArray pictures = new JSONArray();
        for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
            String id = String.valueOf(IDS.getAndIncrement());
            PICTURES.put(id, file.getValue());
            pictures.add(req.baseUrl + "/activity/picture?id=" + id + "&name=" + id + ".jpg");
        }
        Taken reply = taken(user, activity.getString("id"), req.param("content").trim());
        REPLIES.computeIfAbsent(activity.getString("id"), id -> Collections.synchronizedList(new ArrayList<>()))
                .add(new JSONObject(true).fluentPut("userid", reply.userId).fluentPut("nickname", reply.nickname)
                        .fluentPut("content", reply.name).fluentPut("pictures", pictures).fluentPut("time", reply.time));
        return ReplacementServer.ok();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    /** The activity page: its text, its game and the replies, newest first. */
    private Object activityPage(Req req) {
        JSONObject activity = byId("activities", "id", req.param("id"));
        if (activity == null) {
            return Reply.status(404, Reply.html("<html><body><p>活动不存在</p></body></html>"));
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'><title>")
                .append(escape(activity.getString("title"))).append("</title></head><body><h3>")
                .append(escape(activity.getString("title"))).append("</h3><p>").append(escape(activity.getString("starttime")))
                .append(" 到 ").append(escape(activity.getString("endtime"))).append("</p>").append(activity.getString("content"))
                .append("<p>奖励：").append(escape(activity.getString("award"))).append("</p><p><a href='#' onclick=\"activity.JumpToApp('")
                .append(activity.getString("gameid")).append("')\">").append(escape(Catalog.game(activity.getString("gameid")).getString("title")))
                .append("</a></p><h4>回复</h4>");
        List<JSONObject> replies = new ArrayList<>(REPLIES.getOrDefault(activity.getString("id"), Collections.emptyList()));
        Collections.reverse(replies);
        for (JSONObject reply : replies) {
            html.append("<div class='reply'><a href='#' onclick=\"activity.Jump2Person('").append(reply.getString("userid"))
                    .append("')\">").append(escape(reply.getString("nickname"))).append("</a><p>")
                    .append(escape(reply.getString("content"))).append("</p>");
            for (Object picture : reply.getJSONArray("pictures")) {
                html.append("<img src='").append(picture).append("' width='80' onclick=\"activity.ImgBrowser('")
                        .append(picture).append("')\"/>");
            }
            html.append("</div>");
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    /** News worth playing of one column (catid): articles of the catalogue screens, with their likes. */
    private Object worthNews(Req req) {
        List<JSONObject> page = Data.page(Data.where(data().getJSONArray("worth_news"), "catid", req.param("catid")),
                req.intParam("page", 1), data().getIntValue("page_size"));
        if (page.isEmpty()) {
            return ReplacementServer.noMore("没有更多了");
        }
        JSONArray news = new JSONArray();
        for (JSONObject n : page) {
            for (JSONObject article : Data.where(Data.file("catalogscreens").getJSONArray("articles"), "newsid", n.getString("newsid"))) {
                String pack = Catalog.game(article.getString("game")).getString("packName");
                news.add(new JSONObject(true).fluentPut("newsid", n.getString("newsid"))
                        .fluentPut("icon", Catalog.image(req, pack, 96, 96)).fluentPut("second_title", article.getString("title"))
                        .fluentPut("third_title", article.getString("bianjidianping")).fluentPut("goods", text(n.getIntValue("goods")))
                        .fluentPut("thumb", Catalog.image(req, "news" + n.getString("newsid"), 360, 180)));
            }
        }
        return ReplacementServer.ok("data", news);
    }
}
