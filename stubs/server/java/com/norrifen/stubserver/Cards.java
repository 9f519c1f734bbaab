/*
 * Part of the replacement for the app's own backend: the game zones ("hubs") and their posts
 * ("cards") with likes and comments, kept in memory from stubserver/cards.json. Every area that
 * lists, writes, likes or reports posts works on this one store.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** One store for the JVM; every method is synchronized on it. */
public final class Cards {

    private static final Cards STORE = new Cards();

    public static Cards store() {
        return STORE;
    }

    public static class Card {
        public String id;
        public String hubId;
        public String userId;
        public String nickname;
        public String title = "";
        public String content;
        public String pic = "";
        public long createdAt;
        /** Pinned at the top of its zone, with a style mark when card_style is set. */
        public boolean essence;
        public String style = "";
        public int support;
        /** Each as the app reads it: id, comment_id, user_id, user_name, content, com_user_id, com_user_name. */
        public final List<JSONObject> comments = new ArrayList<>();
        public int reports;
    }

    private final JSONArray hubs;
    private final List<Card> cards = new ArrayList<>();

    private Cards() {
        JSONObject data = Data.file("cards");
        hubs = data.getJSONArray("hubs");
        for (Object o : data.getJSONArray("cards")) {
            JSONObject c = (JSONObject) o;
            Card card = new Card();
            card.id = c.getString("id");
            card.hubId = c.getString("hub_id");
            card.userId = c.getString("user_id");
            card.nickname = c.getString("user_nickname");
            card.title = c.getString("title") == null ? "" : c.getString("title");
            card.content = c.getString("content");
            card.createdAt = c.getLongValue("creat_at");
            card.essence = c.getBooleanValue("essence");
            card.style = c.getString("card_style") == null ? "" : c.getString("card_style");
            card.support = c.getIntValue("support");
            JSONArray comments = c.getJSONArray("comments");
            for (int i = 0; comments != null && i < comments.size(); i++) {
                JSONObject comment = (JSONObject) comments.getJSONObject(i).clone();
                comment.put("id", card.id + "-" + (i + 1));
                card.comments.add(comment);
            }
            cards.add(card);
        }
    }

    /** The zone with this id, or null. */
    public synchronized JSONObject hub(String id) {
        List<JSONObject> found = Data.where(hubs, "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The zone's posts, essence or not, newest first. */
    public synchronized List<Card> cards(String hubId, boolean essence) {
        List<Card> found = new ArrayList<>();
        for (Card card : cards) {
            if (card.hubId.equals(hubId) && card.essence == essence) {
                found.add(card);
            }
        }
        found.sort(Comparator.comparingLong((Card c) -> c.createdAt).reversed());
        return found;
    }

    /** The post with this id, or null. */
    public synchronized Card card(String id) {
        for (Card card : cards) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        return null;
    }

    /** The post as the app's feed parser reads it. */
    public synchronized JSONObject json(Req req, Card card) {
        JSONObject o = new JSONObject(true);
        o.put("id", card.id);
        o.put("from", "0");
        o.put("hub_id", card.hubId);
        o.put("title", card.title);
        o.put("card_style", card.style);
        o.put("support", String.valueOf(card.support));
        o.put("content", card.content);
        o.put("creat_at", String.valueOf(card.createdAt));
        o.put("user_id", card.userId);
        o.put("user_avatar", Catalog.image(req, "user" + card.userId, 64, 64));
        o.put("user_nickname", card.nickname);
        o.put("user_honor", "");
        o.put("content_url", "");
        o.put("pic", card.pic);
        o.put("video_height", "");
        o.put("video_weight", "");
        o.put("replyCount", String.valueOf(card.comments.size()));
        o.put("murl", req.baseUrl + "/web/card?id=" + card.id);
        o.put("equipment", "");
        o.put("user_gender", "0");
        o.put("user_honor_icon", "");
        o.put("user_level_icon", "");
        o.put("user_level", "1");
        o.put("pinglunkuang", "");
        o.put("xunzhang", new JSONArray());
        o.put("comment", new JSONArray(new ArrayList<Object>(card.comments)));
        return o;
    }
}
