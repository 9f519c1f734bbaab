/*
 * Part of the replacement for the app's own backend: the data files it ships
 * (resources/stubserver/*.json), read once each.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Data {
    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();

    /** The data file resources/stubserver/NAME.json (an object). */
    public static JSONObject file(String name) {
        return FILES.computeIfAbsent(name, n -> {
            try (InputStream in = Data.class.getResourceAsStream("/stubserver/" + n + ".json")) {
                if (in == null) {
                    throw new IllegalStateException("no data file stubserver/" + n + ".json");
                }
                return JSON.parseObject(new String(ReplacementServer.readAll(in), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** One page (1-based) of a list. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The objects of an array whose key has the value. */
    public static List<JSONObject> where(JSONArray array, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (value.equals(o.getString(key))) {
                found.add(o);
            }
        }
        return found;
    }
}
