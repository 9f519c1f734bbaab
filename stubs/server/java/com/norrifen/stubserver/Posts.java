/*
 * Part of the replacement for the app's own backend: the posts users write about a game, a
 * company or a zone (reviews with a score, pictures, replies, likes), kept in memory and seeded
 * from stubserver/detail.json. One store for the JVM, like Users: whatever posts or replies
 * writes here, and the lists read from here.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every method is synchronized on the store. */
public class Posts {

    private static final Posts STORE = new Posts();

    public static Posts store() {
        return STORE;
    }

    public static class Post {
        public final String id;
        /** The hub the post went to ("0" a game's own review, "15" a company, "99x" a channel app). */
        public final String hub;
        /** What the post is about: a game id, a company id. */
        public final String target;
        public final String userId;
        public final String content;
        /** 1..5, or "" without a score. */
        public final String score;
        /** Picture addresses, comma-separated. */
        public final String pic;
        /** Seconds since 1970. */
        public final long time;
        public int support;
        public final List<JSONObject> replies = new ArrayList<>();

        Post(String id, String hub, String target, String userId, String content, String score, String pic, long time) {
            this.id = id;
            this.hub = hub;
            this.target = target;
            this.userId = userId;
            this.content = content;
            this.score = score;
            this.pic = pic;
            this.time = time;
        }
    }

    private final Map<String, Post> posts = new LinkedHashMap<>();
    /** Authors of the seeded posts: user id to nickname. */
    private final Map<String, String> seedAuthors = new LinkedHashMap<>();
    private int nextId = 1;

    private Posts() {
        JSONObject seed = Data.file("detail");
        JSONObject authors = seed.getJSONObject("authors");
        for (String id : authors.keySet()) {
            seedAuthors.put(id, authors.getString(id));
        }
        long now = System.currentTimeMillis() / 1000;
        for (Object o : seed.getJSONArray("reviews")) {
            JSONObject r = (JSONObject) o;
            Post post = add(r.getString("hub"), r.getString("target"), r.getString("user"), r.getString("content"),
                    r.getString("score"), "", now - r.getLongValue("age"));
            post.support = r.getIntValue("support");
            for (Object reply : r.getJSONArray("replies") == null ? new JSONArray() : r.getJSONArray("replies")) {
                reply(post, ((JSONObject) reply).getString("user"), ((JSONObject) reply).getString("content"), "", "");
            }
        }
    }

    public synchronized Post add(String hub, String target, String userId, String content, String score, String pic, long time) {
        Post post = new Post(String.valueOf(nextId++), hub, target, userId, content, score, pic, time);
        posts.put(post.id, post);
        return post;
    }

    public synchronized Post get(String id) {
        return posts.get(id);
    }

    /** The posts about the target in one of the hubs, newest first. */
    public synchronized List<Post> about(String target, Collection<String> hubs) {
        List<Post> found = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.target.equals(target) && hubs.contains(post.hub)) {
                found.add(0, post);
            }
        }
        return found;
    }

    /** A reply to the post, to another user's reply when toUserId is set; returns its id. */
    public synchronized String reply(Post post, String userId, String content, String toUserId, String parentId) {
        JSONObject reply = new JSONObject(true);
        reply.put("id", String.valueOf(nextId++));
        reply.put("user_id", userId);
        reply.put("content", content);
        reply.put("com_user_id", toUserId);
        reply.put("comment_id", parentId);
        post.replies.add(reply);
        return reply.getString("id");
    }

    /** Deletes the post, or one of its replies; only its author may. */
    public synchronized boolean delete(String postId, String replyId, String userId) {
        Post post = posts.get(postId);
        if (post == null) {
            return false;
        }
        if (replyId == null) {
            return post.userId.equals(userId) && posts.remove(postId) != null;
        }
        for (JSONObject reply : post.replies) {
            if (reply.getString("id").equals(replyId) && reply.getString("user_id").equals(userId)) {
                return post.replies.remove(reply);
            }
        }
        return false;
    }

    public synchronized String nickname(String userId) {
        Users.User user = Users.store().byId(userId);
        if (user != null) {
            return user.nickname;
        }
        return seedAuthors.containsKey(userId) ? seedAuthors.get(userId) : "";
    }

    /** The post as the app's comment lists read it: every key present. */
    public synchronized JSONObject json(Req req, Post post) {
        Users.User user = Users.store().byId(post.userId);
        JSONObject o = new JSONObject(true);
        o.put("id", post.id);
        o.put("hub_id", post.hub);
        o.put("support", String.valueOf(post.support));
        o.put("content", post.content);
        o.put("creat_at", String.valueOf(post.time));
        o.put("user_id", post.userId);
        o.put("user_avatar", user != null && !user.avatar.isEmpty() ? user.avatar : Catalog.image(req, "user" + post.userId, 64, 64));
        o.put("user_nickname", nickname(post.userId));
        o.put("user_honor", user == null ? "" : user.honor);
        o.put("user_gender", user == null ? "" : user.gender);
        o.put("user_honor_icon", "");
        o.put("user_level_icon", "");
        o.put("user_level", String.valueOf(user == null ? 1 : user.level));
        o.put("pic", post.pic);
        o.put("score", post.score);
        o.put("replyCount", String.valueOf(post.replies.size()));
        o.put("murl", req.baseUrl + "/web/card?id=" + post.id);
        o.put("equipment", "");
        o.put("pinglunkuang", "");
        o.put("xunzhang", "");
        JSONArray replies = new JSONArray();
        for (JSONObject reply : post.replies) {
            JSONObject r = (JSONObject) reply.clone();
            r.put("user_name", nickname(r.getString("user_id")));
            r.put("com_user_name", r.getString("com_user_id").isEmpty() ? "" : nickname(r.getString("com_user_id")));
            replies.add(r);
        }
        o.put("comment", replies);
        return o;
    }
}
