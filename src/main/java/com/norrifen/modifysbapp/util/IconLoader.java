package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import org.xutils.x;

import java.util.List;

/**
 * 应用图标：从 apk 文件、已安装的包或资源读取图标，以及把几个图标拼成一个。
 */
public class IconLoader {

    /**
     * 读取 apk 文件里的应用图标；文件不是可解析的 apk 时返回 null
     */
    public static Drawable loadIcon(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        PackageManager pm = x.app().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // 图标从 apk 本身读取
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo.loadIcon(pm);
    }

    public static Drawable loadIcon(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * 已安装应用的图标；没有安装时返回 null
     */
    public static Drawable getAppIcon(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 把前 4 个图标按 2x2 排进一个桌面图标大小的图里
     */
    public static Bitmap combineIcons(List<Bitmap> icons, Context context) {
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int gap = size / 16;
        int cell = (size - gap * 3) / 2;
        for (int i = 0; i < icons.size() && i < 4; i++) {
            Bitmap icon = icons.get(i);
            if (icon == null) {
                continue;
            }
            int left = gap + (i % 2) * (cell + gap);
            int top = gap + (i / 2) * (cell + gap);
            canvas.drawBitmap(icon, null, new Rect(left, top, left + cell, top + cell), paint);
        }
        return result;
    }
}
