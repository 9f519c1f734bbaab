/*
 * Builds one merged icon from several apps' icons and asks the home screen to add a shortcut
 * titled 我的游戏 that opens WinActivity. createGroupIcon turns each app icon into a bitmap, pads the
 * list with bundled images up to four, merges them with IconLoader.combineIcons and passes the
 * result to installShortcut. installShortcut first calls hasShortcut, which queries the launcher's
 * favorites provider for that title, and sends the install broadcast only when no matching row is
 * found.
 */
package com.norrifen.modifysbapp.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.WinActivity;
import com.norrifen.modifysbapp.model.AppInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 快捷方式
 */
public class ShortcutHelper {

    /**
     * 创建桌面快捷方式
     */
    public static void createGroupIcon(List<AppInfo2> opar, Context context) {

        //获取传入的列表中的应用图标
        List<Bitmap> list = new ArrayList<>();
        // If loading any icon throws, the loop and the padding are both skipped, so combineIcons
        // may receive fewer than four bitmaps.
        try {
            for (int i = 0; i < opar.size(); i++) {
                // Icons that are not a BitmapDrawable, such as adaptive icons, are drawn into a bitmap.
                list.add(toBitmap(IconLoader.getAppIcon(opar.get(i).getPkgName(), context)));
            }

            //如果传入的列表中的图标个数少于4个,用默认图标填充
            if (opar.size() < 4) {
                // Each case adds four minus the list size, so the list ends with exactly four
                // bitmaps. For example, two apps get two copies of ccc, while sizes 0 and 1 start
                // the padding with icon.
                switch (opar.size()) {
                    case 0:
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ccc));
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ccc));
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ccc));
                        break;
                    case 1:
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ccc));
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ccc));
                        break;
                    case 2:
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ccc));
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ccc));
                        break;
                    case 3:
                        list.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.ccc));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The merged bitmap is wrapped in a BitmapDrawable, and installShortcut takes the bitmap
        // back out of it for the intent extra.
        BitmapDrawable bit = new BitmapDrawable(IconLoader.combineIcons(list, context));
        installShortcut(bit, context);
    }

    /**
     * 检查桌面上是否已经存在"我的游戏"快捷方式
     */
    public static boolean hasShortcut(Context mContext) {
        boolean isInstallShortcut = false;
        try {
            ContentResolver cr = mContext.getContentResolver();
            final String uriStr;
            // The authority is looked up in order: ShortcutImageUtils first, then the provider
            // that guards the launcher package's READ_SETTINGS permission, and finally a built-in
            // default.
            String authority = ShortcutImageUtils.getLauncherAuthority(mContext);
            if (authority == null || authority.trim().equals("")) {
                authority = LauncherUtils.getAuthorityFromPermission(mContext, LauncherUtils.getLauncherPackageName(mContext) + ".permission.READ_SETTINGS");
            }
            StringBuilder builder = new StringBuilder();
            builder.append("content://");
            // If no authority was found, the default is picked by SDK level: below FROYO, below
            // KITKAT, or KITKAT and above.
            if (TextUtils.isEmpty(authority)) {
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion < Build.VERSION_CODES.FROYO) {
                    builder.append("com.android.launcher.settings");
                } else if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                    builder.append("com.android.launcher2.settings");
                } else {
                    builder.append("com.android.launcher3.settings");
                }
            } else {
                builder.append(authority);
            }
            builder.append("/favorites?notify=true");
            uriStr = builder.toString();
            final Uri CONTENT_URI = Uri.parse(uriStr);
            // Only the title column is read, and any row whose title equals 我的游戏 counts as an
            // installed shortcut.
            Cursor c = cr.query(CONTENT_URI, new String[]{"title"}, "title=? ", new String[]{"我的游戏"}, null);
            if (c != null && c.getCount() > 0) {
                isInstallShortcut = true;
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a missing provider or a refused query, reports false, so
            // installShortcut still sends the broadcast.
            isInstallShortcut = false;
        }
        return isInstallShortcut;
    }

    public static void installShortcut(BitmapDrawable bit, Context context) {
        // The shortcut opens WinActivity through an explicit component with ACTION_INSERT and the
        // default category, and the duplicate extra set to false asks the launcher not to add a
        // second copy.
        if (!hasShortcut(context)) {
            Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bit.getBitmap());
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "我的游戏");
            // 不允许重复创建
            shortcutintent.putExtra("duplicate", false);
            //指定WinActivity为快捷方式启动的对象
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_INSERT);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setComponent(new ComponentName(context, WinActivity.class));
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            //发送广播
            context.sendBroadcast(shortcutintent);
        }
    }

    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is painted onto a new
     * ARGB_8888 canvas at its intrinsic size.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size reports -1, and Bitmap.createBitmap rejects sizes
        // below 1, so -1 becomes 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
