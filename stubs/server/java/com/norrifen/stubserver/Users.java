/*
 * Part of the replacement for the app's own backend: its users, kept in memory. A device logs in
 * silently and gets a user of its own; the areas that register phones, edit profiles or pay coins
 * keep their state on these users too.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One store for the JVM (there is one server). Every method is synchronized on the store; code
 * that changes a User's fields does it inside {@code synchronized (Users.store())}.
 */
public class Users {

    private static final Users STORE = new Users();

    public static Users store() {
        return STORE;
    }

    public static class User {
        public final String id;
        /** The device hash ("imie") the user was made for, or "". */
        public String device = "";
        public String token;
        /** The session checksum that write requests send with the user id. */
        public String crc;
        public String nickname;
        public String avatar = "";
        public String mobile = "";
        public String password = "";
        public String gender = "0";
        public String sign = "";
        public String backpic = "";
        public String honor = "";
        public int level = 1;
        public int coins;
        public int point;
        public int attentionCount;
        public int fansCount;
        public int collectionGames;
        /** Successful logins so far. */
        public int logins;
        /** Ids of the companies the user collected, and of the games the user reserved. */
        public final Set<String> collectedCompanies = new LinkedHashSet<>();
        public final Set<String> reservedGames = new LinkedHashSet<>();
        /** The ids of the users this user follows, in the order followed. */
        public final Set<String> follows = new LinkedHashSet<>();

        User(String id) {
            this.id = id;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byId = new HashMap<>();
    private final Map<String, User> byDevice = new HashMap<>();
    /** SMS codes the server sent, by code id: {mobile, code, style}. */
    private final Map<Integer, String[]> codes = new HashMap<>();
    private int nextId = 10001;
    private int nextCodeId = 4001;

    /** A new user with a fresh id, token and crc; the nickname is the prefix and the id. */
    public synchronized User create(String nicknamePrefix) {
        User user = new User(String.valueOf(nextId++));
        user.token = randomHex();
        user.crc = randomHex();
        user.nickname = nicknamePrefix + user.id;
        byId.put(user.id, user);
        return user;
    }

    /** The device's user, made on its first login; counts the login. */
    public synchronized User deviceLogin(String device, String nicknamePrefix) {
        User user = byDevice.get(device);
        if (user == null) {
            user = create(nicknamePrefix);
            user.device = device;
            byDevice.put(device, user);
        }
        user.logins++;
        return user;
    }

    /** How many users reserved the game. */
    public synchronized int reservations(String gameId) {
        int count = 0;
        for (User user : byId.values()) {
            count += user.reservedGames.contains(gameId) ? 1 : 0;
        }
        return count;
    }

    /** The user with this id, or null. */
    public synchronized User byId(String id) {
        return byId.get(id);
    }

    /** The user whose phone number this is, or null. */
    public synchronized User byMobile(String mobile) {
        for (User user : byId.values()) {
            if (!mobile.isEmpty() && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user when the crc is the one of this user's session, else null. */
    public synchronized User checked(String userid, String crc) {
        User user = byId.get(userid);
        return user != null && user.crc.equals(crc) ? user : null;
    }

    /**
     * Sends a new random six-digit code for the phone and purpose and keeps it; returns its id.
     * There is no phone network here: the SMS is printed on this process's output.
     */
    public synchronized int issueCode(String mobile, String style) {
        int codeId = nextCodeId++;
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(codeId, new String[]{mobile, code, style});
        System.out.println("SMS to " + mobile + ": " + code);
        return codeId;
    }

    /** The code sent under this id (what the phone shows), or null. */
    public synchronized String sentCode(int codeId) {
        String[] sent = codes.get(codeId);
        return sent == null ? null : sent[1];
    }

    /** Whether the code is the one sent to this phone under this id; a matching code is used up. */
    public synchronized boolean useCode(String codeId, String mobile, String code) {
        String[] sent;
        try {
            sent = codes.get(Integer.parseInt(codeId.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
        if (sent == null || !sent[0].equals(mobile) || !sent[1].equals(code)) {
            return false;
        }
        codes.remove(Integer.parseInt(codeId.trim()));
        return true;
    }

    /** The follower follows (true) or stops following (false) the user; counts kept on both. */
    public synchronized boolean follow(User follower, User followed, boolean on) {
        if (follower == followed || follower.follows.contains(followed.id) == on) {
            return false;
        }
        if (on) {
            follower.follows.add(followed.id);
        } else {
            follower.follows.remove(followed.id);
        }
        follower.attentionCount += on ? 1 : -1;
        followed.fansCount += on ? 1 : -1;
        return true;
    }

    /** The users who follow this user, in id order. */
    public synchronized java.util.List<User> fans(User user) {
        java.util.List<User> fans = new java.util.ArrayList<>();
        for (User u : byId.values()) {
            if (u.follows.contains(user.id)) {
                fans.add(u);
            }
        }
        fans.sort((a, b) -> Integer.compare(Integer.parseInt(a.id), Integer.parseInt(b.id)));
        return fans;
    }

    /** A new token and crc: the sessions that used the old ones are over. */
    public synchronized void newSession(User user) {
        user.token = randomHex();
        user.crc = randomHex();
    }

    /** The user as the app's UserInfo reads it (the "data" of a login or a profile). */
    public synchronized JSONObject json(User user) {
        JSONObject o = new JSONObject(true);
        o.put("userid", user.id);
        o.put("crc", user.crc);
        o.put("token", user.token);
        o.put("nickname", user.nickname);
        o.put("avatar", user.avatar);
        o.put("mobile", user.mobile);
        // "1" once a phone number is bound
        o.put("bind_token", user.mobile.isEmpty() ? "0" : "1");
        o.put("level", String.valueOf(user.level));
        o.put("gender", user.gender);
        o.put("point", String.valueOf(user.point));
        // the points the next level needs (community.json levelPoints, by level)
        JSONArray levels = Data.file("community").getJSONArray("levelPoints");
        o.put("point_next", levels.getString(Math.min(Math.max(user.level, 1), levels.size()) - 1));
        o.put("amount", String.valueOf(user.coins));
        o.put("attentionCount", String.valueOf(user.attentionCount));
        o.put("fansCount", String.valueOf(user.fansCount));
        o.put("CollectionGames", String.valueOf(user.collectionGames));
        o.put("sign", user.sign);
        o.put("backpic", user.backpic);
        o.put("honor", user.honor);
        return o;
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
