package com.norrifen.modifysbapp.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.callback.TextConsumer;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.EmojiItem;
import com.norrifen.modifysbapp.emoji.EmojiParser;
import com.norrifen.modifysbapp.imgscann.ImageItem;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.stat.AppBean;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The list screens' shared helpers: list set-up and states, status bar, keyboard, drawables,
 * image preview, emoji input, store-app conversion and a few account requests.
 * <p>
 * An instance is a reply target: which post (position) and which of its comments (itemIndex) is
 * answered, by whom (replyUser), and whether it is a comment on the post (PUBLIC) or a reply to
 * a comment (REPLY). The adapters fill it and util/CommentOperator sends the reply it describes.
 */
public class ListViewUtil {

    public enum ActionType {
        PUBLIC, REPLY
    }

    public int position;
    public int itemIndex;
    public ActionType actionType;
    public UserInfo replyUser;

    /** The pictures picked in the album (at most 4), until the screen that uses them clears them. */
    public static ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
    /** The same list under the name the publish screen uses. */
    public static ArrayList<ImageItem> selectedItems = selectedImages;

    /** The emoji of the input panels; each name is also the tag text [e]name[/e]. */
    public static final String[] emojiNames = EmojiParser.EMOJI_NAMES;
    public static final int[] emojiResIds = {
            R.drawable.emoji_smile, R.drawable.emoji_laugh, R.drawable.emoji_grin, R.drawable.emoji_wink,
            R.drawable.emoji_shy, R.drawable.emoji_love, R.drawable.emoji_kiss, R.drawable.emoji_tongue,
            R.drawable.emoji_cool, R.drawable.emoji_sweat, R.drawable.emoji_cry, R.drawable.emoji_angry,
            R.drawable.emoji_surprise, R.drawable.emoji_sleep, R.drawable.emoji_like, R.drawable.emoji_heart};

    // ---------------------------------------------------------------- list set-up and states

    /** Pull-down refresh (not on a list without header), tap or scroll-to-end load-more. */
    public static void initListView(RefreshListview listView) {
        listView.setPullRefreshEnable(!(listView instanceof WithoutHeaderListview));
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
    }

    public static void setupListView(RefreshListview listView) {
        initListView(listView);
    }

    public static void setupRefreshListview(RefreshListview listView) {
        initListView(listView);
    }

    public static void setupRefreshListView(RefreshListview listView) {
        initListView(listView);
    }

    public static void initRefreshListView(RefreshListview listView) {
        initListView(listView);
    }

    public static void setupWithoutHeaderListview(RefreshListview listView) {
        initListView(listView);
    }

    public static void setupWithoutHeaderListView(RefreshListview listView) {
        initListView(listView);
    }

    public static void applyListStyle(RefreshListview listView) {
        initListView(listView);
    }

    public static void applyStyle(RefreshListview listView) {
        initListView(listView);
    }

    public static void styleListView(RefreshListview listView) {
        initListView(listView);
    }

    public static void setup(RefreshListview listView) {
        initListView(listView);
    }

    public static void enableRefresh(RefreshListview listView) {
        initListView(listView);
    }

    public static void bindLoadMore(RefreshListview listView) {
        initListView(listView);
    }

    /** A page arrived (or failed): the refresh header closes and a running load-more ends. */
    public static void stopLoading(RefreshListview listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public static void finishLoading(RefreshListview listView) {
        stopLoading(listView);
    }

    public static void stopRefresh(RefreshListview listView) {
        stopLoading(listView);
    }

    public static void finishRefresh(RefreshListview listView) {
        stopLoading(listView);
    }

    /** The list starts again from page 1: loading stops and the footer offers more again. */
    public static void resetListView(RefreshListview listView) {
        stopLoading(listView);
        listView.getFrooterLayout().showLoadMore();
    }

    public static void beginRefresh(RefreshListview listView) {
        resetListView(listView);
    }

    /** The list has nothing to show: loading stops and the footer folds away. */
    public static void showEmptyView(Context context, RefreshListview listView) {
        stopLoading(listView);
        listView.getFrooterLayout().hide();
    }

    public static void showEmptyState(Context context, RefreshListview listView) {
        showEmptyView(context, listView);
    }

    public static void showLoadFailed(Context context, RefreshListview listView) {
        showEmptyView(context, listView);
    }

    public static void bindListView(Context context, RefreshListview listView) {
        showEmptyView(context, listView);
    }

    public static void updateListView(Context context, RefreshListview listView) {
        showEmptyView(context, listView);
    }

    public static void setupListView(Context context, RefreshListview listView) {
        showEmptyView(context, listView);
    }

    public static void fitListHeight(Context context, RefreshListview listView) {
        showEmptyView(context, listView);
    }

    /** An empty header row of the given height in dp, on top of the list. */
    public static void addSpacer(Context context, ListView listView, int sizeDp) {
        ViewUtil.addHeaderSpacer(context, listView, sizeDp);
    }

    public static void addHeaderSpacer(Context context, ListView listView) {
        addSpacer(context, listView, 100);
    }

    // ---------------------------------------------------------------- screen and views

    public static int getStatusBarHeight(Context context) {
        return ViewUtil.getStatusBarHeight(context);
    }

    public static int getBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    /** True when the device draws its navigation keys on the screen. */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static boolean shouldHideSystemUi(Activity activity) {
        return hasNavigationBar(activity);
    }

    /** Lets the screen's content run under a translucent status bar. */
    public static void setupStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setupListView(Activity activity) {
        setupStatusBar(activity);
    }

    public static int dpToPx(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    /** Margins in pixels, on a view whose parent lays out margins. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    public static void updateLayout(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    public static void setupInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public static void setupEditText(EditText editText) {
        setupInput(editText);
    }

    public static void hideSoftInput(View view) {
        KeyboardUtil.hideSoftInput(view);
    }

    public static void showSoftInput(View view) {
        KeyboardUtil.showSoftInput(view);
    }

    public static void hideKeyboard(View view) {
        KeyboardUtil.hideSoftInput(view);
    }

    public static void showKeyboard(View view) {
        KeyboardUtil.showSoftInput(view);
    }

    // ---------------------------------------------------------------- drawables

    /**
     * A TextView gets the drawable as its left icon (0 takes the icon away); any other view gets it
     * as its background.
     */
    public static void setDrawable(Context context, View view, int resId) {
        if (view instanceof TextView) {
            Drawable drawable = null;
            if (resId != 0) {
                drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            ((TextView) view).setCompoundDrawables(drawable, null, null, null);
        } else {
            ViewUtil.setBackgroundResource(view, resId);
        }
    }

    public static void setButtonDrawable(Context context, TextView view, int resId) {
        setDrawable(context, view, resId);
    }

    public static void setBackground(Context context, View view, int resId) {
        ViewUtil.setBackgroundResource(view, resId);
    }

    public static void setBackgroundResource(Context context, View view, int resId) {
        setBackground(context, view, resId);
    }

    public static void setBackgroundRes(Context context, View view, int resId) {
        setBackground(context, view, resId);
    }

    public static void setViewBackground(Context context, View view, int resId) {
        setBackground(context, view, resId);
    }

    public static void applyBackground(Context context, View view, int resId) {
        setBackground(context, view, resId);
    }

    public static void setCommentBubble(Context context, View view, int resId) {
        setBackground(context, view, resId);
    }

    public static void setImageResource(Context context, ImageView view, int resId) {
        ViewUtil.setImageResource(view, resId);
    }

    /** The id of the app's drawable of that name (a honour, a comment bubble), 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getBubbleResId(String name) {
        return getDrawableId(null, name);
    }

    public static int parseMargin(String name) {
        return getDrawableId(null, name);
    }

    /** The icon of a category row; the app ships one icon for every category. */
    public static int getCategoryIcon(String categoryName) {
        return R.drawable.category_default;
    }

    public static int getIconResId(String categoryName) {
        return getCategoryIcon(categoryName);
    }

    public static boolean isUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    // ---------------------------------------------------------------- text and time

    /**
     * A server time (seconds since 1970, as text) as the post lists show it: "刚刚" within a
     * minute, then minutes, hours and days ago up to a week, then the date. Text that is not a
     * number is shown as it is.
     */
    public static String formatTime(String seconds) {
        long time;
        try {
            time = Long.parseLong(seconds.trim()) * 1000;
        } catch (RuntimeException e) {
            return seconds;
        }
        long ago = (System.currentTimeMillis() - time) / 1000;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 24 * 3600) {
            return ago / 3600 + "小时前";
        } else if (ago < 7 * 24 * 3600) {
            return ago / (24 * 3600) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static String formatDate(String seconds) {
        return formatTime(seconds);
    }

    /** Now, in the server's time format (seconds since 1970). */
    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** A byte count given as text, formatted as FileSizeUtils does; other text as it is. */
    public static String formatSize(String bytes) {
        try {
            return FileSizeUtils.formatSize(Long.parseLong(bytes.trim()));
        } catch (RuntimeException e) {
            return bytes;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }

    // ---------------------------------------------------------------- image preview

    /** Opens the image viewer on the pictures (urls or file paths), at index. */
    public static void previewImages(Context context, int index, List<String> urls) {
        // The screens are named, not referenced, so these helpers build without them.
        Intent intent = new Intent().setClassName(context, "com.norrifen.modifysbapp.activity.ImgScannActivity");
        intent.putStringArrayListExtra("imageUrls", new ArrayList<String>(urls));
        intent.putExtra("imageIndex", index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void previewImage(Context context, int index, List<String> urls) {
        previewImages(context, index, urls);
    }

    public static void showImagePreview(Context context, int index, List<String> urls) {
        previewImages(context, index, urls);
    }

    public static void openImageViewer(Context context, int index, List<String> urls) {
        previewImages(context, index, urls);
    }

    public static void openImagePreview(Context context, int index, List<String> urls) {
        previewImages(context, index, urls);
    }

    public static void showImages(Context context, int index, List<String> urls) {
        previewImages(context, index, urls);
    }

    public static void startPreview(Context context, int index, List<String> urls) {
        previewImages(context, index, urls);
    }

    // ---------------------------------------------------------------- emoji input

    /** Puts the emoji's tag at the cursor, drawn as its picture. */
    public static void insertEmoji(Context context, EditText editText, EmojiItem emoji) {
        String tag = "[e]" + emoji.getName() + "[/e]";
        SpannableString text = new SpannableString(tag);
        Drawable drawable = context.getResources().getDrawable(emoji.getResId());
        int size = (int) (editText.getTextSize() * 1.2f);
        drawable.setBounds(0, 0, size, size);
        text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, tag.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int cursor = Math.max(editText.getSelectionStart(), 0);
        editText.getText().insert(cursor, text);
    }

    /** Deletes what stands before the cursor: a whole emoji tag, or one character. */
    public static void deleteEmoji(EditText editText) {
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        if (end <= 0) {
            return;
        }
        String before = text.subSequence(0, end).toString();
        int start = end - 1;
        if (before.endsWith("[/e]") && before.lastIndexOf("[e]") >= 0) {
            start = before.lastIndexOf("[e]");
        } else if (end >= 2 && Character.isLowSurrogate(before.charAt(end - 1))
                && Character.isHighSurrogate(before.charAt(end - 2))) {
            start = end - 2;
        }
        text.delete(start, end);
    }

    // ---------------------------------------------------------------- store apps

    /** A home or banner entry as the app entry it stands for (the fields of the same name). */
    public static AppInfo toAppInfo(AppInfo3 info) {
        return JSON.parseObject(JSON.toJSONString(info), AppInfo.class);
    }

    public static AppInfo convertToAppInfo(AppInfo3 info) {
        return toAppInfo(info);
    }

    /** Tencent store apps as app entries; they open the channel detail page. */
    public static List<AppInfo> toAppInfoList(List<AppBean> beans) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (beans == null) {
            return apps;
        }
        for (AppBean bean : beans) {
            AppInfo app = new AppInfo();
            app.setAppID(bean.getAppId());
            app.setTitle(bean.getAppName());
            app.setPackName(bean.getPackageName());
            app.setIcon(bean.getIconUrl());
            app.setDownUrl(bean.getApkUrl());
            app.setDownUrl_arr(JSON.toJSONString(new String[]{bean.getApkUrl()}));
            app.setMd5(bean.getApkMd5());
            app.setVersionName(bean.getVersionName());
            app.setVersionCode(bean.getVersionCode());
            app.setShowFileSize(FileSizeUtils.formatSize(bean.getFileSize()));
            app.setDownSize(String.valueOf(bean.getDownloadCount()));
            app.setBriefContent(bean.getDescription());
            app.setApkid(bean.getApkId());
            app.setChannelId(bean.getChannelId());
            app.setRecommendId(bean.getRecommendId());
            app.setSource(bean.getSource());
            app.setDataAnalysisId(bean.getDataAnalysisId());
            app.setIsTencentApp("1");
            app.setModelid("12");
            apps.add(app);
        }
        return apps;
    }

    public static List<AppInfo> convertBeans(List<AppBean> beans) {
        return toAppInfoList(beans);
    }

    /** The Baidu store's "apps" array as app entries; they open the channel detail page. */
    public static List<AppInfo> parseAppList(String appsJson) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        try {
            JSONArray array = new JSONArray(appsJson);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject item = array.getJSONObject(i);
                AppInfo app = new AppInfo();
                app.setTitle(item.getString("sname"));
                app.setAppID(item.getString("docid"));
                app.setShowFileSize(formatSize(item.getString("size")));
                app.setDownUrl(item.getString("download_url"));
                app.setDownUrl_arr(JSON.toJSONString(new String[]{item.getString("download_url")}));
                app.setIcon(item.getString("icon_source"));
                app.setPackName(item.getString("package"));
                app.setBriefContent(item.getString("brief"));
                app.setVersionName(item.getString("versionname"));
                app.setVersion(item.getString("versioncode"));
                app.setIntro(item.optString("changelog"));
                app.setDownSize(item.optString("all_download_pid"));
                app.setImg(item.optString("screenshot"));
                app.setMd5(item.optString("md5"));
                app.setApkid(item.optString("packageid"));
                if (!item.isNull("dl_callback")) {
                    app.setDl_callback(item.getString("dl_callback"));
                }
                app.setModelid("12");
                app.setIsBaiduApp("y");
                apps.add(app);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /** Keeps the home banner entries, as JSON, under the "banner_list" preference. */
    public static void saveAppList(List<AppInfo3> banners) {
        PrefsUtils.putString2("banner_list", JSON.toJSONString(banners));
    }

    /** The downloads not yet finished, or null when there are none. */
    public static List<DownloadInfo> filterDownloads(List<DownloadInfo> downloads) {
        List<DownloadInfo> pending = new ArrayList<DownloadInfo>();
        for (DownloadInfo download : downloads) {
            if (download.getStatevalue() < DownloadStatus.FINISHED.value()) {
                pending.add(download);
            }
        }
        return pending.isEmpty() ? null : pending;
    }

    public static List<DownloadInfo> filterDownloadList(List<DownloadInfo> downloads) {
        return filterDownloads(downloads);
    }

    public static List<DownloadInfo> getPendingDownloads(List<DownloadInfo> downloads) {
        return filterDownloads(downloads);
    }

    public static DownloadInfo getFirstItem(List<DownloadInfo> downloads) {
        List<DownloadInfo> pending = filterDownloads(downloads);
        return pending == null ? null : pending.get(0);
    }

    /** The install watcher of each package, until it sees the install or a newer one replaces it. */
    private static final Map<String, BroadcastReceiver> installWatchers = new HashMap<String, BroadcastReceiver>();

    /**
     * Waits for the package to be installed (its download has just started) and then opens it,
     * once.
     */
    public static void watchAppOpen(Context context, final String packageName, final String appId) {
        final Context app = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        BroadcastReceiver previous = installWatchers.remove(packageName);
        if (previous != null) {
            app.unregisterReceiver(previous);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() == null || !packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                app.unregisterReceiver(this);
                if (installWatchers.get(packageName) == this) {
                    installWatchers.remove(packageName);
                }
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(packageName);
                LogUtil.log("watchAppOpen", appId + " installed as " + packageName);
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(launch);
                }
            }
        };
        installWatchers.put(packageName, receiver);
        app.registerReceiver(receiver, filter);
    }

    public static void recordClick(Context context, String packageName, String appId) {
        watchAppOpen(context, packageName, appId);
    }

    public static void openApp(Context context, String packageName, String appId) {
        watchAppOpen(context, packageName, appId);
    }

    public static void reportContentDownload(Context context, String packageName, String appId) {
        watchAppOpen(context, packageName, appId);
    }

    public static void recordDownload(Context context, String packageName, String appId) {
        watchAppOpen(context, packageName, appId);
    }

    public static void recordContentOpen(Context context, String packageName, String appId) {
        watchAppOpen(context, packageName, appId);
    }

    // ---------------------------------------------------------------- account requests

    /** Sends an invite code; a good one earns coins and is not asked for again. */
    public static void submitInviteCode(final Context context, String code, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("num", code);
        params.put("crc", PrefsUtils.getString("crc"));
        HttpUtil.post(AppConstants.inviteNumPath, params, new TextCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                if (object.getIntValue("error") == 0) {
                    PrefsUtils.putBoolean2("iswrite", true);
                    ToastUtils.showToast(context, context.getString(R.string.invite_code_reward, object.getString("amount")));
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.invite_code_wrong));
                }
            }
        });
    }

    /** Asks the server to text a binding code to the phone; its id is kept as "msgid". */
    public static void sendSmsCode(String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        params.put("style", 4);
        HttpUtil.post(AppConstants.mobileCodePath, params, new TextCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                if (object.getIntValue("error") == 0) {
                    PrefsUtils.putString2("msgid", JSON.parseObject(object.getString("data")).getString("codeid"));
                }
            }
        });
    }

    /**
     * Binds the phone to the signed-in user with the texted code and a password; the server's
     * answer goes to result.
     */
    public static void bindAccount(Context context, String userName, String password, String codeId, String code,
                                   String phone, final TextConsumer result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", AppConstants.appVersion);
        params.put("qudao", AppConstants.channelId);
        params.put("code", code);
        params.put("codeid", codeId);
        params.put("mobile", phone);
        params.put("password", password);
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("style_password", 2);
        HttpUtil.post(AppConstants.wjPasswordPath, params, new TextCallback() {
            @Override
            public void onSuccess(String body) {
                result.accept(body);
            }
        });
    }

    /**
     * Signs in with a QQ ("2") or WeChat ("1") account id after the platform's sign-in, then opens
     * the comment page of the game (hubId as the comment page takes it); gameId "comment" means the
     * caller is a comment page already.
     */
    public static void bindAccount(final Context context, final String gameId, String token, String type,
                                   final String hubId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isRoot", PackageUtil.isRooted() ? 1 : 0);
        params.put("models", DeviceUtils.getBrand() + DeviceUtils.getModel());
        params.put("username", PackageUtil.encodeString(
                PackageUtil.hashString(DeviceUtils.getImei(context) + DeviceUtils.getAndroidId(context))));
        params.put("nickname", "");
        params.put("facepic", "");
        params.put("register_type", type);
        params.put("token", token);
        HttpUtils.post(AppConstants.vxqqRegisterPath, params, new TextCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject object = JSON.parseObject(body);
                if (object.getIntValue("error") != 0) {
                    ToastUtils.showToast(context, context.getString(R.string.third_login_failed));
                    return;
                }
                UserInfo user = JSON.parseObject(object.getString("data"), UserInfo.class);
                PrefsUtils.putString2("uid", user.getUserid());
                PrefsUtils.putString2("token", user.getToken());
                PrefsUtils.putString2("level", user.getLevel());
                PrefsUtils.putString2("crc", user.getCrc());
                PrefsUtils.putString2("un", user.getNickname());
                PrefsUtils.putString2("ua", user.getAvatar());
                PrefsUtils.putString2("mobile", user.getMobile());
                context.sendBroadcast(new Intent("login"));
                if (!"comment".equals(gameId)) {
                    Intent intent = new Intent().setClassName(context, "com.norrifen.modifysbapp.activity.CommentActivity");
                    intent.putExtra("gameId", gameId);
                    intent.putExtra("hub_id", hubId);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    public static void bindThirdParty(Context context, String gameId, String token, String type, String hubId) {
        bindAccount(context, gameId, token, type, hubId);
    }

    public static void bindThirdPartyAccount(Context context, String gameId, String token, String type, String hubId) {
        bindAccount(context, gameId, token, type, hubId);
    }

    public static void bindThirdAccount(Context context, String gameId, String token, String type, String hubId) {
        bindAccount(context, gameId, token, type, hubId);
    }

    public static void requestThirdPartyLogin(Context context, String gameId, String token, String type, String hubId) {
        bindAccount(context, gameId, token, type, hubId);
    }

    /** A request callback that only needs the answer; a failed request is logged. */
    private abstract static class TextCallback extends BaseCallback<String> {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtil.log("ListViewUtil", String.valueOf(ex));
        }
    }
}
