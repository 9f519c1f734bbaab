/*
 * Part of the replacement for the app's own backend: accounts (phone register and login with the
 * SMS codes the server sends, passwords, profiles, avatars, follows) and the community (posts,
 * game reviews, replies and nested comments, likes, collections, reports, replies-to-me and system
 * messages, reward tasks), kept in memory on top of Users, seeded from stubserver/community.json.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class CommunityEndpoints implements ReplacementServer.Endpoints {

    /** A post (card): a forum post, or a game review with a score. */
    public static class Post {
        public final String id;
        public final String userId;
        public String hubId = "0";
        public String gameId = "";
        public String score = "";
        public String content;
        public String pics = "";
        /** A video post's file (under /video/file), or "". */
        public String video = "";
        public final long time;
        public int support;
        /** Sent by the server's staff: listed as a system message. */
        public boolean system;
        public final List<Answer> replies = new ArrayList<>();

        Post(String id, String userId, String content, long time) {
            this.id = id;
            this.userId = userId;
            this.content = content;
            this.time = time;
        }
    }

    /** A floor of a post, or (parent set) a comment on a floor. */
    public static class Answer {
        public final String id;
        public final Post post;
        public final Answer parent;
        public final String userId;
        /** The user a comment answers, or "". */
        public final String toUserId;
        public final String content;
        public String pics = "";
        public final long time;
        public int support;
        public final int floor;
        public final List<Answer> comments = new ArrayList<>();
        /** Seen by the user it was written to. */
        public boolean read;

        Answer(String id, Post post, Answer parent, String userId, String toUserId, String content, long time, int floor) {
            this.id = id;
            this.post = post;
            this.parent = parent;
            this.userId = userId;
            this.toUserId = toUserId;
            this.content = content;
            this.time = time;
            this.floor = floor;
        }
    }

    private static final List<Post> POSTS = new ArrayList<>();
    private static int nextPostId = 501;
    private static int nextReplyId = 8001;

    private final JSONObject data = Data.file("community");
    /** Uploaded pictures by name. */
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    /** "userid/cardid" of collected posts. */
    private final Set<String> collected = ConcurrentHashMap.newKeySet();
    private final List<String> reports = new ArrayList<>();
    /** "userid/day" of days a user was rewarded for a first post. */
    private final Set<String> rewarded = ConcurrentHashMap.newKeySet();

    public CommunityEndpoints() {
        synchronized (POSTS) {
            if (POSTS.isEmpty()) {
                seed();
            }
        }
    }

    /** The users, posts and replies of the data file, made once for the JVM. */
    private void seed() {
        List<Users.User> users = new ArrayList<>();
        Users store = Users.store();
        synchronized (store) {
            for (Object o : data.getJSONArray("users")) {
                JSONObject u = (JSONObject) o;
                Users.User user = store.create("");
                user.nickname = u.getString("nickname");
                user.gender = u.getString("gender");
                user.sign = u.getString("sign");
                user.mobile = u.getString("mobile");
                user.password = u.getString("password");
                user.level = u.getIntValue("level");
                users.add(user);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (Object o : data.getJSONArray("posts")) {
            JSONObject p = (JSONObject) o;
            Post post = new Post(String.valueOf(nextPostId++), users.get(p.getIntValue("user")).id,
                    p.getString("content"), now - p.getLongValue("ago"));
            post.hubId = p.getString("hub_id");
            post.gameId = p.getString("gameid");
            post.score = p.getString("score");
            post.support = p.getIntValue("support");
            post.system = p.getBooleanValue("system");
            post.video = p.getString("video") == null ? "" : p.getString("video");
            for (Object r : p.getJSONArray("replies")) {
                JSONObject rj = (JSONObject) r;
                Answer reply = addReply(post, null, users.get(rj.getIntValue("user")).id, "", rj.getString("content"));
                for (Object c : rj.getJSONArray("comments")) {
                    JSONObject cj = (JSONObject) c;
                    addReply(post, reply, users.get(cj.getIntValue("user")).id, reply.userId, cj.getString("content"));
                }
            }
            POSTS.add(0, post);
        }
        for (Object o : data.getJSONArray("follows")) {
            JSONArray pair = (JSONArray) o;
            store.follow(users.get(pair.getIntValue(0)), users.get(pair.getIntValue(1)), true);
        }
    }

    /** The posts that pass the filter, newest first (a game's reviews are read from here too). */
    public static List<Post> posts(Predicate<Post> filter) {
        List<Post> found = new ArrayList<>();
        synchronized (POSTS) {
            for (Post post : POSTS) {
                if (filter.test(post)) {
                    found.add(post);
                }
            }
        }
        return found;
    }

    static Post post(String id) {
        List<Post> found = posts(p -> p.id.equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private static Answer addReply(Post post, Answer parent, String userId, String toUserId, String content) {
        synchronized (POSTS) {
            Answer reply = new Answer(String.valueOf(nextReplyId++), post, parent, userId, toUserId, content,
                    System.currentTimeMillis() / 1000, parent == null ? post.replies.size() + 1 : 0);
            (parent == null ? post.replies : parent.comments).add(reply);
            return reply;
        }
    }

    @Override
    public void register(ReplacementServer server) {
        // account
        server.on("user/mobileCode", this::mobileCode);
        server.on("user/telRegister", this::telRegister);
        server.on("user/mobileLogin", this::mobileLogin);
        server.on("user/wjPassword", this::wjPassword);
        server.on("user/vxqqRegister", this::vxqqRegister);
        server.on("user/userOut", req -> {
            Users.User user = Users.store().byId(req.param("userid"));
            if (user == null) {
                return ReplacementServer.error(1, "用户不存在");
            }
            Users.store().newSession(user);
            return ReplacementServer.ok();
        });
        // profiles
        server.on("user/userInfo", this::userInfo);
        server.on("user/info", this::userInfo);
        server.on("user/user_game", this::userGame);
        server.on("score/amountLog", req -> ReplacementServer.ok("amount", String.valueOf(user(req.param("userId")).coins)));
        server.on("user/saveUser", this::saveUser);
        server.on("user/uploadFace", req -> upload(req, "uploadFace", "avatar"));
        server.on("user/backPic", req -> upload(req, "backpicFile", "backpic"));
        server.on("card/pic", this::picture);
        server.on("user/attentionConcern", req -> follow(req, true));
        server.on("user/attentionNoCare", req -> follow(req, false));
        server.on("user/attentionItems", req -> followList(req, false));
        server.on("user/attentionFans", req -> followList(req, true));
        // posts
        server.on("card/cardDetails", this::cardDetails);
        server.on("card/cardCommentList", this::cardCommentList);
        server.on("card/cardReply", this::cardReply);
        server.on("card/cardPost", this::cardPost);
        server.on("card/commentHPost", this::cardPost);
        server.on("card/cardDigg", this::cardDigg);
        server.on("card/deleteCardComment", this::deleteCardComment);
        server.on("card/cardReport", req -> {
            synchronized (reports) {
                reports.add(req.param("card_id"));
            }
            return ReplacementServer.ok("msg", "举报成功，我们会尽快处理");
        });
        server.on("card/concernCard", req -> {
            String key = req.param("userid") + "/" + req.param("card_id");
            boolean on = collected.add(key) || !collected.remove(key);
            return ReplacementServer.ok("msg", on ? "收藏成功" : "已取消收藏");
        });
        server.on("user/userConcern", req -> ReplacementServer.ok("concernHub", 0,
                "concernCard", collected.contains(req.param("userid") + "/" + req.param("card_id")) ? 1 : 0));
        // lists
        server.on("card/myCard", req -> feed(req, p -> p.userId.equals(req.param("userid"))));
        server.on("user/userCard", req -> feed(req, p -> collected.contains(req.param("userid") + "/" + p.id)));
        server.on("user/attentionCard", req -> feed(req, p -> user(req.param("userid")).follows.contains(p.userId)));
        server.on("user/systemMessage", req -> feed(req, p -> p.system));
        server.on("user/myNews", this::myNews);
        server.on("user/myNewsMessage", req -> ReplacementServer.ok("messageCount", repliesTo(req.param("userid"), true).size()));
    }

    // ---- account

    /** Sends a code: style 1 (register) and 4 (bind) need a new number, 2 and 3 a registered one. */
    private Object mobileCode(Req req) {
        String mobile = req.param("mobile");
        String style = req.param("style");
        if (!mobile.matches("1\\d{10}")) {
            return ReplacementServer.error(1, "手机号码不合法");
        }
        boolean registered = Users.store().byMobile(mobile) != null;
        if (registered && ("1".equals(style) || "4".equals(style))) {
            return ReplacementServer.error(2, "该手机号已被注册");
        }
        if (!registered && ("2".equals(style) || "3".equals(style))) {
            return ReplacementServer.error(3, "该手机号未注册");
        }
        JSONObject codeId = new JSONObject();
        codeId.put("codeid", Users.store().issueCode(mobile, style));
        return ReplacementServer.ok("data", codeId.toJSONString());
    }

    private Object telRegister(Req req) {
        String mobile = req.param("mobile");
        Users store = Users.store();
        synchronized (store) {
            if (store.byMobile(mobile) != null) {
                return ReplacementServer.error(2, "该手机号已被注册");
            }
            if (!store.useCode(req.param("codeid"), mobile, req.param("code"))) {
                return ReplacementServer.error(3, "验证码错误");
            }
            Users.User user = store.create("");
            user.nickname = req.param("nickname");
            user.mobile = mobile;
            user.password = req.param("password");
            user.device = req.param("username");
            return ReplacementServer.ok("data", user.id);
        }
    }

    private Object mobileLogin(Req req) {
        Users.User user = Users.store().byMobile(req.param("mobile"));
        if (user == null || user.password.isEmpty() || !user.password.equals(req.param("password"))) {
            return ReplacementServer.error(1, "手机号或密码错误");
        }
        return loggedIn(user);
    }

    private JSONObject loggedIn(Users.User user) {
        JSONObject json;
        synchronized (Users.store()) {
            user.logins++;
            json = Users.store().json(user);
        }
        json.put("system_lock_jianchi", Data.file("shell").getJSONObject("newUser").getString("system_lock_jianchi"));
        return ReplacementServer.ok("data", json);
    }

    /** QQ/WeChat: the platform's user id ("token") and type name one user. */
    private Object vxqqRegister(Req req) {
        String key = req.param("register_type") + ":" + req.param("token");
        if (req.param("token").isEmpty()) {
            return ReplacementServer.error(1, "授权失败");
        }
        Users.User user = Users.store().deviceLogin(key, "");
        if (user.logins == 1) {
            user.nickname = req.param("nickname");
            user.avatar = req.param("facepic");
        }
        return loggedIn(user);
    }

    /** A new password after a code (forgot: "1", change: userid too), or a bound phone (style_password 2). */
    private Object wjPassword(Req req) {
        String mobile = req.param("mobile");
        Users store = Users.store();
        synchronized (store) {
            if (!store.useCode(req.param("codeid"), mobile, req.param("code"))) {
                return ReplacementServer.error(3, "验证码错误");
            }
            Users.User user = store.byMobile(mobile);
            if ("2".equals(req.param("style_password"))) {
                Users.User me = store.byId(req.param("userid"));
                if (me == null || user != null) {
                    return ReplacementServer.error(2, "该手机号已被绑定");
                }
                me.mobile = mobile;
                me.password = req.param("password");
                return ReplacementServer.ok();
            }
            if (user == null || !req.param("userid").isEmpty() && !req.param("userid").equals(user.id)) {
                return ReplacementServer.error(2, "该手机号未注册");
            }
            user.password = req.param("password");
            return ReplacementServer.ok("data", "1");
        }
    }

    // ---- profiles

    private static Users.User user(String id) {
        Users.User user = Users.store().byId(id);
        if (user == null) {
            throw new IllegalArgumentException("no user " + id);
        }
        return user;
    }

    private static JSONObject profile(Req req, Users.User user, String viewerId) {
        JSONObject json;
        int cards = posts(p -> p.userId.equals(user.id)).size();
        synchronized (Users.store()) {
            json = Users.store().json(user);
            Users.User viewer = Users.store().byId(viewerId);
            json.put("is_attention", viewer != null && viewer.follows.contains(user.id) ? "1" : "0");
        }
        if (user.avatar.isEmpty()) {
            json.put("avatar", Catalog.image(req, "user" + user.id, 96, 96));
        }
        json.put("card_num", String.valueOf(cards));
        // a profile tells only whether a phone is bound ("1"), not its number
        json.put("mobile", user.mobile.isEmpty() ? "" : "1");
        json.put("honor_icon", "");
        json.put("level_icon", "");
        return json;
    }

    /** My profile (userId), or another's (otherUserId) as I see it. */
    private Object userInfo(Req req) {
        String other = req.param("otherUserId");
        Users.User user = user(other.isEmpty() ? req.param("userId") : other);
        return ReplacementServer.ok("data", profile(req, user, req.param("userId")));
    }

    /** Another user's page: profile, the games they like (collected), their posts. */
    private Object userGame(Req req) {
        Users.User user = user(req.param("userid"));
        JSONObject o = ReplacementServer.ok("user", profile(req, user, req.param("myid")));
        List<JSONObject> liked = new ArrayList<>();
        for (Post post : posts(p -> p.userId.equals(user.id) && !p.gameId.isEmpty())) {
            JSONObject game = Catalog.game(post.gameId);
            if (game != null && !liked.contains(game)) {
                liked.add(game);
            }
        }
        o.put("game", Catalog.appInfos(req, liked));
        o.put("card", postsJson(req, posts(p -> p.userId.equals(user.id)), 1));
        return o;
    }

    private Object saveUser(Req req) {
        Users.User user = user(req.param("userId"));
        synchronized (Users.store()) {
            if (!req.param("userPhone").isEmpty()) {
                Users.User owner = Users.store().byMobile(req.param("userPhone"));
                if (owner != null && owner != user) {
                    return ReplacementServer.error(2, "该手机号已被绑定");
                }
                user.mobile = req.param("userPhone");
            }
            if (!req.param("userNickName").isEmpty()) {
                user.nickname = req.param("userNickName");
            }
            if (!req.param("userGender").isEmpty()) {
                user.gender = "1".equals(req.param("userGender")) ? "boy" : "girl";
            }
            if (!req.param("userSign").isEmpty()) {
                user.sign = req.param("userSign");
            }
        }
        return ReplacementServer.ok();
    }

    /** Keeps an uploaded picture and serves it at a card/pic address; returns that address. */
    private String keep(Req req, String field) {
        String name = Long.toString(System.nanoTime(), 36) + "_" + req.fileNames.get(field).replaceAll("[^\\w.]", "");
        pictures.put(name, req.files.get(field));
        return req.baseUrl + "/index.php?m=apiNew&c=card&a=pic&name=" + name;
    }

    private Object upload(Req req, String field, String key) {
        Users.User user = user(req.param("userId"));
        if (!req.files.containsKey(field)) {
            return ReplacementServer.error(1, "没有图片");
        }
        String url = keep(req, field);
        synchronized (Users.store()) {
            if ("avatar".equals(key)) {
                user.avatar = url;
            } else {
                user.backpic = url;
            }
        }
        JSONObject o = new JSONObject();
        o.put(key, url);
        return ReplacementServer.ok("data", o);
    }

    /** A picture, or its thumbnail ("<name without extension>200x200.jpg"). */
    private Object picture(Req req) {
        String name = req.param("name");
        byte[] bytes = pictures.get(name);
        for (String kept : pictures.keySet()) {
            if (bytes == null && name.equals(kept.substring(0, Math.max(0, kept.lastIndexOf('.'))) + "200x200.jpg")) {
                bytes = pictures.get(kept);
            }
        }
        return bytes == null ? Reply.status(404, Reply.text("no such picture")) : Reply.bytes(bytes, "image/jpeg");
    }

    private Object follow(Req req, boolean on) {
        Users.User me = user(req.param("userId"));
        Users.User other = user(req.param("attention_userId"));
        if (me == other) {
            return ReplacementServer.error(1, "不能关注自己");
        }
        Users.store().follow(me, other, on);
        return ReplacementServer.ok();
    }

    /** Whom a user follows, or their fans, a page at a time, with whether the viewer follows each. */
    private Object followList(Req req, boolean fans) {
        Users.User owner = user(req.param("userId"));
        String viewerId = req.param("other_user").isEmpty() ? owner.id : req.param("other_user");
        List<Users.User> all = new ArrayList<>();
        synchronized (Users.store()) {
            if (fans) {
                all.addAll(Users.store().fans(owner));
            } else {
                for (String id : owner.follows) {
                    all.add(Users.store().byId(id));
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (Users.User user : Data.page(all, req.intParam("page", 1), pageSize())) {
            JSONObject p = profile(req, user, viewerId);
            JSONObject row = new JSONObject(true);
            for (String key : new String[]{"userid", "nickname", "avatar", "CollectionGames", "gender", "is_attention"}) {
                row.put(key, p.getString(key));
            }
            rows.add(row);
        }
        return ReplacementServer.ok("member", String.valueOf(all.size()), "data", rows);
    }

    private int pageSize() {
        return data.getIntValue("pageSize");
    }

    // ---- posts

    private static String nickname(String userId) {
        Users.User user = Users.store().byId(userId);
        return user == null ? "" : user.nickname;
    }

    private static String avatar(Req req, String userId) {
        Users.User user = Users.store().byId(userId);
        return user == null || user.avatar.isEmpty() ? Catalog.image(req, "user" + userId, 96, 96) : user.avatar;
    }

    private static int replyCount(Post post) {
        int n = 0;
        for (Answer reply : post.replies) {
            n += 1 + reply.comments.size();
        }
        return n;
    }

    /** A post as the detail header and the feed parsers read it. */
    static JSONObject postJson(Req req, Post post) {
        Users.User author = Users.store().byId(post.userId);
        JSONObject game = post.gameId.isEmpty() ? null : Catalog.game(post.gameId);
        JSONObject o = new JSONObject(true);
        o.put("id", post.id);
        o.put("from", "");
        o.put("hub_id", post.hubId);
        o.put("support", String.valueOf(post.support));
        o.put("content", post.content);
        o.put("creat_at", String.valueOf(post.time));
        o.put("user_id", post.userId);
        o.put("user_avatar", avatar(req, post.userId));
        o.put("user_nickname", nickname(post.userId));
        o.put("user_honor", author == null ? "" : author.honor);
        o.put("user_gender", author == null ? "" : author.gender);
        o.put("user_level", author == null ? "1" : String.valueOf(author.level));
        o.put("user_level_icon", "");
        o.put("user_honor_icon", "");
        o.put("gameid", post.gameId);
        o.put("game_icon", game == null ? "" : Catalog.image(req, game.getString("packName"), 96, 96));
        o.put("game_title", game == null ? "" : game.getString("title"));
        o.put("game_briefContent", game == null ? "" : game.getString("brief"));
        o.put("content_url", post.video.isEmpty() ? "" : req.baseUrl + "/video/file?id=" + post.video);
        o.put("pic", post.pics);
        o.put("video_height", "");
        o.put("video_weight", "");
        o.put("score", post.score);
        o.put("replyCount", String.valueOf(replyCount(post)));
        o.put("murl", req.baseUrl + "/web/card?id=" + post.id);
        o.put("equipment", "");
        o.put("pinglunkuang", "");
        o.put("xunzhang", new JSONArray());
        return o;
    }

    /** A comment line as the lists read it; comment_id is the floor it belongs to, or "0" for a floor. */
    static JSONObject commentJson(Answer c) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.id);
        o.put("user_id", c.userId);
        o.put("user_name", nickname(c.userId));
        o.put("nickname", nickname(c.userId));
        o.put("content", c.content);
        o.put("com_user_id", c.toUserId);
        o.put("com_user_name", c.toUserId.isEmpty() ? "" : nickname(c.toUserId));
        o.put("comment_id", c.parent == null ? "0" : c.parent.id);
        return o;
    }

    private JSONArray postsJson(Req req, List<Post> posts, int page) {
        JSONArray array = new JSONArray();
        for (Post post : Data.page(posts, page, pageSize())) {
            JSONObject o = postJson(req, post);
            JSONArray comments = new JSONArray();
            synchronized (POSTS) {
                for (Answer reply : post.replies) {
                    comments.add(commentJson(reply));
                    for (Answer c : reply.comments) {
                        comments.add(commentJson(c));
                    }
                }
            }
            o.put("comment", comments);
            array.add(o);
        }
        return array;
    }

    private Object feed(Req req, Predicate<Post> filter) {
        return ReplacementServer.ok("data", postsJson(req, posts(filter), req.intParam("page", 1)));
    }

    private static JSONObject replyJson(Req req, Answer reply) {
        Users.User author = Users.store().byId(reply.userId);
        JSONObject o = new JSONObject(true);
        o.put("id", reply.id);
        o.put("content", reply.content);
        o.put("creat_at", String.valueOf(reply.time));
        o.put("nickname", nickname(reply.userId));
        o.put("user_id", reply.userId);
        o.put("avatar", avatar(req, reply.userId));
        o.put("support", String.valueOf(reply.support));
        o.put("equipment", "");
        o.put("floor", String.valueOf(reply.floor));
        o.put("card_id", reply.post.id);
        o.put("pic_url", reply.pics);
        o.put("honor", author == null ? "" : author.honor);
        o.put("comment_reply_count", String.valueOf(reply.comments.size()));
        JSONArray comments = new JSONArray();
        for (Answer c : reply.comments.subList(0, Math.min(10, reply.comments.size()))) {
            comments.add(commentJson(c));
        }
        o.put("comment_list", comments);
        o.put("level", author == null ? "1" : String.valueOf(author.level));
        o.put("level_icon", "");
        o.put("honor_icon", "");
        return o;
    }

    private Object cardDetails(Req req) {
        Post post = post(req.param("id"));
        if (post == null) {
            return ReplacementServer.error(1, "帖子不存在或已删除");
        }
        JSONArray replies = new JSONArray();
        synchronized (POSTS) {
            for (Answer reply : Data.page(post.replies, req.intParam("page", 1), 10)) {
                replies.add(replyJson(req, reply));
            }
            return ReplacementServer.ok("data", postJson(req, post), "reply", replies);
        }
    }

    /** More comments of a floor: ten a page, the first page being the ones the floor carries. */
    private Object cardCommentList(Req req) {
        Answer floor = null;
        synchronized (POSTS) {
            for (Post post : POSTS) {
                for (Answer reply : post.replies) {
                    floor = reply.id.equals(req.param("id")) ? reply : floor;
                }
            }
            if (floor == null) {
                return ReplacementServer.error(1, "回复不存在");
            }
            JSONArray rows = new JSONArray();
            for (Answer c : Data.page(floor.comments, req.intParam("page", 2), 10)) {
                rows.add(commentJson(c));
            }
            return ReplacementServer.ok("data", rows, "total_page", String.valueOf((floor.comments.size() + 9) / 10));
        }
    }

    /** The pictures uploaded with a request, as a comma list of their addresses. */
    private String pictures(Req req) {
        StringBuilder urls = new StringBuilder();
        for (String field : req.files.keySet()) {
            urls.append(urls.length() == 0 ? "" : ",").append(keep(req, field));
        }
        return urls.toString();
    }

    /** A floor on a post (comment_id empty), or a comment on a floor (comment_id = the floor or one of its comments). */
    private Object cardReply(Req req) {
        Users.User user = Users.store().checked(req.param("userid"), req.param("crc"));
        Post post = post(req.param("commentid"));
        if (user == null || post == null || req.param("content").trim().isEmpty()) {
            return ReplacementServer.error(1, "回复失败");
        }
        Answer parent = null;
        synchronized (POSTS) {
            for (Answer reply : post.replies) {
                for (Answer c : reply.comments) {
                    parent = c.id.equals(req.param("comment_id")) ? reply : parent;
                }
                parent = reply.id.equals(req.param("comment_id")) ? reply : parent;
            }
        }
        if (!req.param("comment_id").isEmpty() && parent == null) {
            return ReplacementServer.error(1, "回复失败");
        }
        String to = parent == null ? "" : req.param("com_user_id").isEmpty() ? parent.userId : req.param("com_user_id");
        Answer reply = addReply(post, parent, user.id, to, req.param("content"));
        reply.pics = pictures(req);
        return ReplacementServer.ok("commentid", reply.id);
    }

    /** A new post (hub "0", or a game's review hub), with a score and pictures; the first of a day earns coins. */
    private Object cardPost(Req req) {
        Users.User user = Users.store().checked(req.param("userid"), req.param("crc"));
        if (user == null) {
            return ReplacementServer.error(1, "发表失败");
        }
        if (req.param("content").trim().length() < data.getIntValue("minLength")) {
            return ReplacementServer.error(2, "内容太短");
        }
        Post post;
        synchronized (POSTS) {
            post = new Post(String.valueOf(nextPostId++), user.id, req.param("content"), System.currentTimeMillis() / 1000);
            post.hubId = req.param("hub_id").isEmpty() ? "0" : req.param("hub_id");
            post.gameId = req.param("commentid");
            post.score = req.param("score");
            post.pics = pictures(req);
            POSTS.add(0, post);
        }
        int amount = 0;
        if (rewarded.add(user.id + "/" + post.time / 86400)) {
            amount = data.getIntValue("firstPostCoins");
            synchronized (Users.store()) {
                user.coins += amount;
            }
        }
        return ReplacementServer.ok("point", "0", "amount", String.valueOf(amount), "msg", "发表成功");
    }

    /** A like of a post (card_id) or of one of its floors (reply). */
    private Object cardDigg(Req req) {
        Post post = post(req.param("card_id").isEmpty() ? req.param("id") : req.param("card_id"));
        if (post == null) {
            return ReplacementServer.error(1, "帖子不存在");
        }
        synchronized (POSTS) {
            if (req.param("reply").isEmpty()) {
                post.support++;
            }
            for (Answer reply : post.replies) {
                reply.support += reply.id.equals(req.param("reply")) ? 1 : 0;
            }
        }
        return ReplacementServer.ok();
    }

    /** Deletes a post (is_delete 1, its author or its zone's master) or a floor or comment (2, its author or the post's). */
    private Object deleteCardComment(Req req) {
        Post post = post(req.param("card_id"));
        String userId = req.param("user_id");
        if (post == null || !req.param("crc").isEmpty() && Users.store().checked(userId, req.param("crc")) == null) {
            return ReplacementServer.error(1, "删除失败");
        }
        Users.User master = CatalogEndpoints.zoneMaster(post.hubId);
        synchronized (POSTS) {
            if ("1".equals(req.param("is_delete"))) {
                boolean allowed = post.userId.equals(userId) || master != null && master.id.equals(userId);
                return allowed && POSTS.remove(post) ? ReplacementServer.ok("msg", "删除成功")
                        : ReplacementServer.error(1, "只能删除自己的帖子");
            }
            for (Answer reply : post.replies) {
                List<Answer> from = reply.id.equals(req.param("comment_id")) ? post.replies : reply.comments;
                for (Answer r : new ArrayList<>(from)) {
                    if (r.id.equals(req.param("comment_id")) && (r.userId.equals(userId) || post.userId.equals(userId))) {
                        from.remove(r);
                        return ReplacementServer.ok("msg", "删除成功");
                    }
                }
            }
        }
        return ReplacementServer.error(1, "只能删除自己的回复");
    }

    // ---- messages, tasks

    /** The floors and comments others wrote to the user (on their posts, or answering them), newest first. */
    private static List<Answer> repliesTo(String userId, boolean unreadOnly) {
        List<Answer> found = new ArrayList<>();
        synchronized (POSTS) {
            for (Post post : POSTS) {
                for (Answer reply : post.replies) {
                    List<Answer> all = new ArrayList<>(reply.comments);
                    all.add(0, reply);
                    for (Answer r : all) {
                        boolean toMe = r.parent == null ? post.userId.equals(userId) : r.toUserId.equals(userId);
                        if (toMe && !r.userId.equals(userId) && !(unreadOnly && r.read)) {
                            found.add(r);
                        }
                    }
                }
            }
        }
        found.sort((a, b) -> b.id.compareTo(a.id));
        return found;
    }

    private Object myNews(Req req) {
        List<Answer> replies = repliesTo(req.param("userid"), false);
        JSONArray rows = new JSONArray();
        for (Answer r : Data.page(replies, req.intParam("page", 1), pageSize())) {
            r.read = true;
            Users.User author = Users.store().byId(r.userId);
            JSONObject o = new JSONObject(true);
            o.put("id", r.id);
            o.put("content", r.content);
            o.put("creat_at", String.valueOf(r.time));
            o.put("user_nickname", nickname(r.userId));
            o.put("card_id", r.post.id);
            o.put("user_avatar", avatar(req, r.userId));
            o.put("support", String.valueOf(r.support));
            o.put("user_equipment", "");
            o.put("user_honor", author == null ? "" : author.honor);
            o.put("user_id", r.userId);
            o.put("pic_url", r.pics);
            rows.add(o);
        }
        return ReplacementServer.ok("data", rows);
    }
}
