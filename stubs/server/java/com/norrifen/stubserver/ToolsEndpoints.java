/*
 * Part of the replacement for the app's own backend: the device tools' endpoints (the home
 * icon-menu editor's list of columns, the red-packet helper's help page), from
 * stubserver/tools.json and the shared Catalog.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ToolsEndpoints implements ReplacementServer.Endpoints {

    private final JSONObject data = Data.file("tools");

    @Override
    public void register(ReplacementServer server) {
        server.on("index/categoryMenu", this::categoryMenu);
        server.on("/hb/help.html", req -> Reply.html(helpPage()));
    }

    /**
     * The columns a user may put on the home page: the app's feature pages (type 1, opened by
     * their type code), then each catalogue category (type 2) and tag (type 3) by its id.
     */
    private Object categoryMenu(Req req) {
        JSONArray menu = new JSONArray();
        for (Object f : data.getJSONArray("features")) {
            JSONObject feature = (JSONObject) f;
            menu.add(icon(req, feature.getString("title"), "1", feature.getString("type"), feature.getString("icon_key")));
        }
        for (Object c : Catalog.data().getJSONArray("categories")) {
            JSONObject category = (JSONObject) c;
            menu.add(icon(req, category.getString("title"), "2", category.getString("id"), category.getString("icon_key")));
        }
        for (Object t : Catalog.data().getJSONArray("tags")) {
            JSONObject tag = (JSONObject) t;
            menu.add(icon(req, tag.getString("name"), "3", tag.getString("id"), "tag" + tag.getString("id")));
        }
        return ReplacementServer.ok("data", menu);
    }

    /** The red-packet helper's steps, one paragraph each. */
    private String helpPage() {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(data.getString("help_title")).append("</title></head><body><h3>")
                .append(data.getString("help_title")).append("</h3>");
        for (Object step : data.getJSONArray("help_steps")) {
            page.append("<p>").append(step).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    private static JSONObject icon(Req req, String title, String type, String relationId, String iconKey) {
        JSONObject icon = new JSONObject(true);
        icon.put("title", title);
        icon.put("thumb", Catalog.image(req, iconKey, 96, 96));
        icon.put("type", type);
        icon.put("relation_id", relationId);
        return icon;
    }
}
