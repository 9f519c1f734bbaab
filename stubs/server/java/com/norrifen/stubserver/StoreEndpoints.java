/*
 * Part of the replacement for the app-store servers the app's SDKs call, which can't be had:
 * Baidu's app API (/api), the Wandoujia search (/wdj/search) and the Tencent app-store SDK's server
 * (/supersdk). One catalogue of apps (resources/stubserver/store.json) is served in each store's
 * shape, with the files those stores hand out (/store/apk) and placeholder icons (/store/icon).
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class StoreEndpoints implements ReplacementServer.Endpoints {
    private final JSONObject data = Data.file("store");
    private final List<JSONObject> apps = data.getJSONArray("apps").toJavaList(JSONObject.class);
    /** Downloads per package, counted on from the catalogue's figure. */
    private final Map<String, Long> downloads = new ConcurrentHashMap<>();
    /** Baidu download-complete callbacks per docid (or refid). */
    private final Map<String, Integer> completions = new ConcurrentHashMap<>();
    /** Tickets of the Tencent SDK's starts. */
    private final Set<String> tickets = ConcurrentHashMap.newKeySet();
    /** Statistics records the Tencent SDK uploaded. */
    private static final List<JSONObject> STAT_RECORDS = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> md5s = new ConcurrentHashMap<>();
    private final AtomicInteger answers = new AtomicInteger();

    public StoreEndpoints() {
        for (JSONObject app : apps) {
            downloads.put(app.getString("package"), app.getLongValue("downloads"));
        }
    }

    /** The statistics records (type, content, time) the Tencent SDK uploaded, in order. */
    public static List<JSONObject> statRecords() {
        return STAT_RECORDS;
    }

    @Override
    public void register(ReplacementServer server) {
        server.on("/api", this::baidu);
        server.on("baidu/category", req -> baiduOk(new JSONObject(true).fluentPut("categories",
                data.getJSONObject("baidu").getJSONArray("categories"))));
        server.on("/wdj/search", this::wdjSearch);
        server.on("/supersdk", this::tencent);
        server.on("/store/apk", this::apk);
        server.on("/store/icon", this::icon);
    }

    // ---- Baidu's app API: one endpoint, the call named by "action"; pages are 0-based (pn)

    private Object baidu(Req req) {
        int size = req.intParam("rn", 6);
        int page = req.intParam("pn", 0) + 1;
        switch (req.param("action")) {
            case "board":
                JSONObject boards = new JSONObject(true).fluentPut("board", data.getJSONObject("baidu").getJSONArray("boards"));
                return new JSONObject(true).fluentPut("statuscode", 0).fluentPut("boards", boards);
            case "boarddetail":
                return baiduApps(req, popular(a -> store(a, "baidu").getJSONArray("boards").contains(req.param("boardid"))), size, page);
            case "category":
                return baiduApps(req, popular(a -> req.param("cateid").equals(store(a, "baidu").getString("cate"))), size, page);
            case "search":
                List<JSONObject> found = popular(matching(req.param("word")));
                JSONObject answer = baiduApps(req, found, size, page);
                answer.getJSONObject("result").put("disp_num", found.size());
                return answer;
            case "appdetail":
                for (JSONObject app : apps) {
                    if (app.getString("package").equals(req.param("package"))
                            || store(app, "baidu").getString("docid").equals(req.param("docid"))) {
                        return baiduOk(new JSONObject(true).fluentPut("app", baiduApp(req, app)));
                    }
                }
                return baiduError(1, "no such app");
            case "sign":
                JSONObject app = byPackage(queryParam(req.param("url"), "pkg"));
                if (app == null || !req.param("url").startsWith(req.baseUrl + "/store/apk?")) {
                    return baiduError(1, "not a download url of this store");
                }
                return baiduOk(new JSONObject(true).fluentPut("url", req.param("url") + "&sign=" + sign(app.getString("package"))));
            case "dlcomplete":
                String key = req.param("docid").isEmpty() ? req.param("refid") : req.param("docid");
                return baiduOk(new JSONObject(true).fluentPut("count", completions.merge(key, 1, Integer::sum)));
            default:
                return baiduError(2, "unknown action " + req.param("action"));
        }
    }

    private JSONObject baiduApps(Req req, List<JSONObject> found, int size, int page) {
        JSONArray list = new JSONArray();
        for (JSONObject app : Data.page(found, page, size)) {
            list.add(baiduApp(req, app));
        }
        return baiduOk(new JSONObject(true).fluentPut("apps", list));
    }

    private JSONObject baiduApp(Req req, JSONObject app) {
        JSONObject baidu = store(app, "baidu");
        String pkg = app.getString("package");
        JSONObject o = new JSONObject(true);
        o.put("docid", baidu.getString("docid"));
        o.put("sname", app.getString("name"));
        o.put("package", pkg);
        o.put("packageid", baidu.getString("docid") + app.getString("versionCode"));
        o.put("size", app.getString("size"));
        o.put("icon_source", icon(req, pkg));
        o.put("brief", app.getString("brief"));
        o.put("authorName", app.getString("author"));
        o.put("versionname", app.getString("versionName"));
        o.put("versionName", app.getString("versionName"));
        o.put("versioncode", app.getString("versionCode"));
        o.put("changelog", app.getString("changelog"));
        o.put("updatetime", app.getString("updated"));
        o.put("all_download_pid", String.valueOf(downloads.get(pkg)));
        o.put("screenshot", screenshot(req, pkg, 1) + ";" + screenshot(req, pkg, 2));
        o.put("md5", md5(pkg));
        o.put("download_url", apkUrl(req, "baidu", pkg));
        o.put("dl_callback", req.baseUrl + "/api?action=dlcomplete&docid=" + baidu.getString("docid"));
        return o;
    }

    private static JSONObject baiduOk(JSONObject result) {
        return new JSONObject(true).fluentPut("statuscode", 0).fluentPut("statusmsg", "").fluentPut("result", result);
    }

    private static JSONObject baiduError(int code, String msg) {
        return new JSONObject(true).fluentPut("statuscode", code).fluentPut("statusmsg", msg);
    }

    // ---- Wandoujia search: a JSON array of the matching apps

    private Object wdjSearch(Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject app : popular(matching(req.param("keyword")))) {
            String pkg = app.getString("package");
            String id = store(app, "wdj").getString("id");
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("title", app.getString("name"));
            o.put("packageName", pkg);
            o.put("description", app.getString("brief"));
            o.put("icon", icon(req, pkg));
            o.put("img", screenshot(req, pkg, 1));
            o.put("url", apkUrl(req, "wdj", pkg));
            o.put("FileSize", app.getString("size"));
            o.put("downloadCount", String.valueOf(downloads.get(pkg)));
            o.put("md5", md5(pkg));
            o.put("wdj_ad", "false");
            o.put("detailParam", "pos=search&bid=" + id + "&vc=" + app.getString("versionCode"));
            list.add(o);
        }
        return list;
    }

    // ---- the Tencent SDK's server: a form (requestId, body = the Request's JSON) in, a gzipped
    // Response's JSON out, its MD5 in the Content-Type. Command ids: 0 AuthReq, 1 StatReportReq,
    // 2 InitializeReq, 3 GetConfigReq, 4 DataReq. Only the start (2) and the certificate check (0)
    // go without the ticket a start gives.

    private Object tencent(Req req) throws IOException {
        JSONObject request = JSON.parseObject(req.param("body"));
        JSONObject head = request.getJSONObject("head");
        JSONObject mpReq = request.getJSONObject("mpReq");
        JSONObject rspHead = new JSONObject(true).fluentPut("ret", 0).fluentPut("csTicketState", 0);
        JSONObject mpRsp = new JSONObject(true);
        boolean certified = tickets.contains(String.valueOf(head.getString("ticket")));
        if (mpReq.containsKey("2")) {
            JSONObject init = JSON.parseObject(mpReq.getString("2"));
            String key = data.getJSONObject("tencent").getJSONObject("apps").getString(init.getString("appId"));
            if (key != null && key.equals(init.getString("appKey"))) {
                String ticket = UUID.randomUUID().toString();
                tickets.add(ticket);
                certified = true;
                mpRsp.put("2", JSON.toJSONString(new JSONObject(true).fluentPut("ret", 0).fluentPut("ticket", ticket)));
            } else {
                mpRsp.put("2", JSON.toJSONString(new JSONObject().fluentPut("ret", -4)));
            }
        }
        if (mpReq.containsKey("0")) {
            mpRsp.put("0", JSON.toJSONString(new JSONObject().fluentPut("ret", certified ? 0 : -4)));
        }
        for (String cmd : mpReq.keySet()) {
            if (cmd.equals("0") || cmd.equals("2")) {
                continue;
            }
            if (!certified) {
                rspHead.put("ret", -3);
                break;
            }
            JSONObject sub = JSON.parseObject(mpReq.getString(cmd));
            JSONObject answer = new JSONObject(true).fluentPut("ret", 0);
            if (cmd.equals("1")) {
                JSONArray records = sub.getJSONArray("records");
                STAT_RECORDS.addAll(records.toJavaList(JSONObject.class));
                answer.put("accepted", records.size());
            } else if (cmd.equals("3")) {
                JSONObject tencent = data.getJSONObject("tencent");
                answer.put("codeMap", tencent.getJSONObject("codeMap"));
                answer.put("simulatorInfoConfig", tencent.getJSONObject("simulatorInfoConfig"));
            } else if (cmd.equals("4")) {
                tencentData(req, head, sub.getIntValue("reqType"), JSON.parseObject(sub.getString("param")), answer);
            } else {
                answer.put("ret", -1);
            }
            mpRsp.put(cmd, JSON.toJSONString(answer));
        }
        rspHead.put("csTicketState", certified ? 0 : (mpReq.containsKey("2") ? -4 : -3));
        rspHead.put("svrTimestamp", System.currentTimeMillis());
        JSONObject response = new JSONObject(true).fluentPut("head", rspHead).fluentPut("mpRsp", mpRsp);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
            gzip.write(JSON.toJSONString(response).getBytes(StandardCharsets.UTF_8));
        }
        return Reply.bytes(body.toByteArray(), "application/octet-stream; md5=" + hex(body.toByteArray()));
    }

    /**
     * Data requests: 12 categories; 1 a category's apps (categoryKey), 13 a tag's (tagId),
     * 5 a search (keyword), 7 recommendations, each paged by pageContext (the next offset).
     */
    private void tencentData(Req req, JSONObject head, int reqType, JSONObject param, JSONObject answer) {
        List<JSONObject> found;
        switch (reqType) {
            case 12:
                answer.put("data", JSON.toJSONString(new JSONObject().fluentPut("categoryList",
                        data.getJSONObject("tencent").getJSONArray("categories"))));
                return;
            case 1:
                found = popular(a -> param.getString("categoryKey").equals(store(a, "tencent").getString("category")));
                break;
            case 13:
                found = popular(a -> store(a, "tencent").getJSONArray("tags").contains(param.getInteger("tagId")));
                break;
            case 5:
                found = popular(matching(param.getString("keyword")));
                break;
            case 7:
                found = popular(a -> true);
                break;
            default:
                answer.put("ret", -1);
                return;
        }
        int from = 0;
        try {
            from = Integer.parseInt(param.getString("pageContext"));
        } catch (NumberFormatException e) {
            // "" asks for the first page
        }
        int size = param.getIntValue("pageSize") > 0 ? param.getIntValue("pageSize") : 10;
        int to = Math.min(found.size(), from + size);
        String recommendId = "r" + reqType + "-" + answers.incrementAndGet();
        JSONArray list = new JSONArray();
        for (JSONObject app : found.subList(Math.min(from, to), to)) {
            JSONObject tencent = store(app, "tencent");
            String pkg = app.getString("package");
            JSONObject o = new JSONObject(true);
            o.put("appId", tencent.getLongValue("appId"));
            o.put("apkId", tencent.getLongValue("apkId"));
            o.put("packageName", pkg);
            o.put("appName", app.getString("name"));
            o.put("iconUrl", icon(req, pkg));
            o.put("apkUrl", apkUrl(req, "tencent", pkg));
            o.put("apkMd5", md5(pkg));
            o.put("fileSize", app.getLongValue("size"));
            o.put("versionCode", app.getIntValue("versionCode"));
            o.put("versionName", app.getString("versionName"));
            o.put("description", app.getString("brief"));
            o.put("downloadCount", downloads.get(pkg));
            o.put("categoryName", tencent.getString("category"));
            o.put("recommendId", recommendId);
            o.put("channelId", head.getString("channelId") == null ? "" : head.getString("channelId"));
            o.put("source", reqType);
            o.put("dataAnalysisId", recommendId + "-" + tencent.getString("appId"));
            list.add(o);
        }
        JSONObject result = new JSONObject(true).fluentPut("appList", list).fluentPut("hasNext", to < found.size())
                .fluentPut("pageContext", String.valueOf(to)).fluentPut("ret", 0);
        answer.put("data", JSON.toJSONString(result));
    }

    // ---- files and icons

    /** An app's file; Baidu's need the sign the "sign" call gives. Each download is counted. */
    private Object apk(Req req) {
        JSONObject app = byPackage(req.param("pkg"));
        if (app == null) {
            return Reply.status(404, Reply.json(ReplacementServer.error(404, "no such app")));
        }
        String pkg = app.getString("package");
        if ("baidu".equals(req.param("store")) && !sign(pkg).equals(req.param("sign"))) {
            return Reply.status(403, Reply.json(ReplacementServer.error(403, "bad sign")));
        }
        downloads.merge(pkg, 1L, Long::sum);
        return Reply.bytes(apkBytes(app), "application/vnd.android.package-archive");
    }

    /** The file's bytes: the package's name repeated to the catalogue's size. */
    private static byte[] apkBytes(JSONObject app) {
        byte[] name = (app.getString("package") + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[app.getIntValue("size")];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = name[i % name.length];
        }
        return bytes;
    }

    /** A solid block in the app's own colour: square for an icon, darker per screenshot. */
    private Object icon(Req req) throws IOException {
        int width = req.intParam("w", 96);
        int height = req.intParam("h", width);
        float hue = (req.param("pkg").hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.9f - 0.2f * req.intParam("n", 0)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.bytes(png.toByteArray(), "image/png");
    }

    // ---- helpers

    private static JSONObject store(JSONObject app, String store) {
        return app.getJSONObject(store);
    }

    private JSONObject byPackage(String pkg) {
        for (JSONObject app : apps) {
            if (app.getString("package").equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    /** Name, brief, author or package holds the keyword (any case); an empty one matches none. */
    private static Predicate<JSONObject> matching(String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        return a -> !k.isEmpty() && (a.getString("name") + "\n" + a.getString("brief") + "\n" + a.getString("author")
                + "\n" + a.getString("package")).toLowerCase(Locale.ROOT).contains(k);
    }

    /** The apps that pass, most downloaded first. */
    private List<JSONObject> popular(Predicate<JSONObject> filter) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject app : apps) {
            if (filter.test(app)) {
                found.add(app);
            }
        }
        found.sort(Comparator.comparing((JSONObject a) -> downloads.get(a.getString("package"))).reversed());
        return found;
    }

    private static String apkUrl(Req req, String store, String pkg) {
        return req.baseUrl + "/store/apk?store=" + store + "&pkg=" + pkg;
    }

    private static String icon(Req req, String pkg) {
        return req.baseUrl + "/store/icon?pkg=" + pkg;
    }

    private static String screenshot(Req req, String pkg, int n) {
        return req.baseUrl + "/store/icon?pkg=" + pkg + "&w=180&h=320&n=" + n;
    }

    private String md5(String pkg) {
        return md5s.computeIfAbsent(pkg, p -> hex(apkBytes(byPackage(p))));
    }

    private String sign(String pkg) {
        return hex((data.getString("secret") + ":" + pkg).getBytes(StandardCharsets.UTF_8));
    }

    private static String queryParam(String url, String name) {
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String hex(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
