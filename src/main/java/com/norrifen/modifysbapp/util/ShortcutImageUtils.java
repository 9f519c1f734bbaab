/*
 * Provides two groups of image and shortcut helpers. The instance methods load images into
 * ImageViews through Glide, using the Context held by the shared singleton, and all of them show
 * the same gray placeholder while loading and on error. The static methods convert and round
 * bitmaps, bind images through xUtils, and manage launcher shortcuts. addShortcut and
 * removeShortcut send launcher broadcasts, while hasShortcut queries the launcher's favorites
 * provider, whose authority comes from getLauncherAuthority first. drawableToRoundedBitmap chains
 * drawableToBitmap and then toRoundedBitmap.
 */
package com.norrifen.modifysbapp.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.LoadActivity;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 图片加载与桌面快捷方式工具类
 */
public class ShortcutImageUtils {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ShortcutImageUtils instance;

    private Context context;

    public ShortcutImageUtils(Context context) {
        this.context = context;
    }

    /**
     * Only the Context from the first call is kept; later calls return the same instance even when
     * given a different Context. The constructor stays public, so separate instances can still be
     * created directly.
     */
    public static ShortcutImageUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ShortcutImageUtils.class) {
                if (instance == null) {
                    instance = new ShortcutImageUtils(context);
                }
            }
        }
        return instance;
    }

    public void loadImage(String url, ImageView imageView) {
        // Uses the Glide 3 request API; SOURCE caches the downloaded original, so different target
        // sizes reuse one disk entry.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                // 磁盘缓存原始图片
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                // 过渡动画
                .crossFade()
                .into(imageView);
    }

    /**
     * 带图片变换参数的图像加载方法
     *
     * @param imageUrl  图片地址
     * @param imageView 需要显示图片的 ImageView
     */
    public void loadTransformedImage(String imageUrl, ImageView imageView) {
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                // 应用图片变换
                .bitmapTransform(new CircleTransform(context))
                // 磁盘缓存原始图片
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                // 过渡动画
                .crossFade()
                .into(imageView);
    }

    /**
     * 带图片变换参数并居中裁剪的图像加载方法
     *
     * @param imageUrl  图片地址
     * @param imageView 需要显示图片的 ImageView
     */
    public void loadCroppedImage(String imageUrl, ImageView imageView) {
        // centerCrop is applied first, then CenterCrop and RoundedCornersTransformation run in the
        // given order, so corners are rounded on the already cropped bitmap.
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                // 应用图片变换
                .centerCrop()
                .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context))
                // 磁盘缓存原始图片
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                // 过渡动画
                .crossFade()
                .into(imageView);
    }

    /**
     * 本地加载
     */
    public void loadLocalImage(String localPath, ImageView imageView){
        Glide.with(context)
                .load("file://"+localPath)
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                .crossFade()
                .into(imageView);
    }

    /**
     * 显示缩略图
     */
    public void loadThumbnailImage(String url,ImageView imageView){
        // thumbnail(0.5f) first shows a copy at half the target size, which the full image then
        // replaces.
        Glide.with(context)
                .load("file://"+url)
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                .thumbnail(0.5f)
                .crossFade()
                .into(imageView);
    }

    /**
     * asBitmap makes animated GIFs display as a single still frame, and no cross-fade is applied.
     */
    public void loadBitmapImage(String imageUrl, ImageView imageView) {
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                .into(imageView);
    }

    /**
     * 通过url下载并解码图片
     */
    public static void cacheImageFromUrl(Context context, String type, String title, String photo_url, String reqId, String adId, String ad_description) {
        // A malformed URL is only logged and leaves url null, which the check below is meant to
        // catch.
        URL url = null;
        try {
            url = new URL(photo_url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection conn = null;
        try {
            if (!ValidationUtils.isEmptyValue(url)) {
                assert url != null;
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // This is just the way to get the picture via URLConnection
                try {
                    // The decoded Bitmap is discarded, so the method only performs the download
                    // and decode; the remaining parameters are not read here. Stream and
                    // connection are closed by the finally blocks even when decoding throws.
                    BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 将 drawable 转为圆角 bitmap
     *
     * @param drawable
     * @param roundPx
     * @return
     */
    public static Bitmap drawableToRoundedBitmap(Drawable drawable, float roundPx) {
        return toRoundedBitmap(drawableToBitmap(drawable), roundPx);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The intrinsic size is used directly, so a drawable that reports -1, such as a plain
        // color drawable, makes createBitmap throw.
        int width = drawable.getIntrinsicWidth(); // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();

        // 取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        // 建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        Canvas canvas = new Canvas(bitmap); // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas); // 把drawable内容画到画布中
        return bitmap;
    }

    /**
     * The output is always ARGB_8888 because the cut-off corners must be transparent.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float roundPx) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建一个和原始图片一样大小的位图

        Canvas canvas = new Canvas(output); // 创建画布

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height); // 设置四周的空隙为0
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent first, so only the rounded rectangle drawn
        // next is non-transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Only the alpha of this paint matters, because the gray color is fully covered by the
        // source bitmap drawn after it. For example, roundPx 20 on a 100x100 bitmap gives corners
        // with a 20 px radius.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the destination is already opaque, which clips the
        // bitmap to the rounded rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * 添加桌面快捷方式
     *
     * @param bitmap    icon
     * @param pkg       包名
     * @param allowLoop 是否检查是否已经添加过
     */
    public static void addShortcut(Context context, Bitmap bitmap, String appid, String picOpen, String title, String pkg, boolean allowLoop) {
        // When allowLoop is true and the flag for this package is already stored, nothing is sent.
        // The flag is written before the broadcast, so a launcher that ignores the broadcast still
        // blocks later checked calls.
        if (allowLoop && PrefsUtils.getBoolean(pkg + "vertual")) {
            return;
        }
        PrefsUtils.putBoolean2(pkg + "vertual", true);
        Intent shortcut = new Intent();
        shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的标题
        String shortcutName = title;
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        // 快捷方式启动的组件
        ComponentName comp = new ComponentName(context, LoadActivity.class);
        // This value is later replaced by the put of the same key below, so the shortcut launches
        // launchIntent.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent("gamegate").setComponent(comp));
        // 设置快捷方式图标
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

        // 快捷方式启动时发出的自定义intent【gamegate】
        Intent launchIntent = new Intent("gamegate");
        launchIntent.putExtra("pkg", pkg);
        // Empty picOpen or appid values are left out of the intent entirely, not sent as empty
        // strings.
        if (!ValidationUtils.isEmptyValue(picOpen)) {
            launchIntent.putExtra("pic_open", picOpen);
        }
        if (!ValidationUtils.isEmptyValue(appid)) {
            launchIntent.putExtra("appid", appid);
        }
        // The launcher stores this intent with the shortcut; tapping it fires the "gamegate"
        // action with the package and the optional extras.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

        // 发送广播
        context.sendBroadcast(shortcut);
    }


    /**
     * 删除桌面快捷方式
     *
     * @param name 快捷方式的名字
     */
    public static void removeShortcut(Context context, String name) {
        // Launchers match the shortcut to remove by both the name and this intent, so only
        // shortcuts created with an equal MAIN/LAUNCHER intent for the caller's own class match.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        Intent intent = new Intent();
        intent.setClass(context, context.getClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }

    /**
     * 判断桌面是否已有该名称的快捷方式
     *
     * @return
     */
    public static boolean hasShortcut(final Context context, String name) {
        boolean isInstallShortcut = false;
        try {
            ContentResolver cr = context.getContentResolver();
            StringBuilder stringBuilder = new StringBuilder();
            String authority = ShortcutImageUtils.getLauncherAuthority(context);
            // Lookup order: a provider exposed by the default home app, then a provider found from
            // the launcher's READ_SETTINGS permission, then a fixed authority chosen by SDK level.
            if (authority == null || authority.trim().equals("")) {
                authority = LauncherUtils.getAuthorityFromPermission(context, LauncherUtils.getLauncherPackageName(context) + ".permission.READ_SETTINGS");
            }
            stringBuilder.append("content://");
            if (TextUtils.isEmpty(authority)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    stringBuilder.append("com.android.launcher.settings");
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    stringBuilder.append("com.android.launcher2.settings");
                } else {
                    stringBuilder.append("com.android.launcher3.settings");
                }
                if ("QIKu".equals(Build.BRAND)) {
                    stringBuilder.replace("content://".length(), stringBuilder.length(), "com.yulong.android.launcher3");
                }
            } else {
                stringBuilder.append(authority);
            }
            stringBuilder.append("/favorites?notify=true");
            Uri CONTENT_URI = Uri.parse(stringBuilder.toString());
            // A match requires the title to equal name exactly; any row found counts as installed.
            Cursor c = cr.query(CONTENT_URI, new String[]{"title"}, "title=? ", new String[]{name}, null);

            if (c != null && c.getCount() > 0) {
                isInstallShortcut = true;
            }
            if (c != null && (!c.isClosed())) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isInstallShortcut = false;
        }
        return isInstallShortcut;
    }

    /**
     * 得到桌面的authority
     *
     * @return
     */
    public static String getLauncherAuthority(final Context context) {
        String authority = null;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        // Without a default home app this may resolve to the chooser activity, whose package then
        // offers no matching provider.
        ResolveInfo info = pm.resolveActivity(mainIntent, 0);
        if (info == null) {
            return authority;
        }
        List<ProviderInfo> providers = pm.queryContentProviders(info.activityInfo.packageName, info.activityInfo.applicationInfo.uid, PackageManager.GET_PROVIDERS);
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                ProviderInfo provider = providers.get(i);
                // Pattern.matches must match the whole permission string, case-sensitively; for
                // example "com.android.launcher3.permission.READ_SETTINGS" matches. The first
                // match wins, and null is returned when none matches.
                if (provider.readPermission != null && Pattern.matches(".*launcher.*READ_SETTINGS", provider.readPermission)) {
                    authority = provider.authority;
                    break;
                }
            }
        }
        return authority;
    }

    /**
     * 绑定图片带选项
     *
     * @param imageView   要绑定的imageview
     * @param imgUrl      图片地址
     * @param radiu_right 图片的圆角
     */
    public static void bindImageWithOptions(ImageView imageView, String imgUrl, int radiu_right) {
        // radiu_right is passed through dip2px with the application context from x.app(). GIFs are
        // shown as static images and cropped to fill the view with CENTER_CROP.
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(FileSizeUtils.dip2px(x.app(), radiu_right))
                .setIgnoreGif(true)
                .setCrop(true)
                .setFailureDrawableId(R.drawable.gray_bg_long)
                .setLoadingDrawableId(R.drawable.gray_bg_long)
                .build();
        x.image().bind(imageView, imgUrl, options);
    }

}
