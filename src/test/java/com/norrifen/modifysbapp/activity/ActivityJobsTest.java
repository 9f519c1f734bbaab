package com.norrifen.modifysbapp.activity;

import static com.norrifen.modifysbapp.activity.GiftJobsTest.newUser;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.open;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.text;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.config.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

/** Hot activities and a platform activity's page, replies and share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The phone's media store, holding one photo. */
    private void photoOnThePhone() throws IOException {
        final File photo = new File(folder.newFolder("DCIM"), "shot.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 140, 0));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{photo.getAbsolutePath()});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    @Test
    public void anActivityFromTheListTakesAReplyWithAPhotoAndItsSharePays() throws Exception {
        photoOnThePhone();
        AppDriver app = newUser();
        open(app, HotActivityActivity.class);
        assertEquals("晒截图赢Q币", text(app, "hot_title"));
        assertEquals("进行中", text(app, "hot_state"));
        app.pick("pull_refresh_list", 1);
        assertEquals(SysActivityActivity.class, app.current().getClass());
        WebView page = (WebView) app.find("sys_activity_webwiew");
        assertEquals(AppConstants.activityShowUrl + "4", shadowOf(page).getLastLoadedUrl());

        app.tap("emoji_content_keyboardIv");
        app.pick("emoji_content_gridview", 0);
        assertEquals(com.norrifen.modifysbapp.imgscann.AlbumActivity.class, app.current().getClass());
        app.tap("album_toggleBtn");
        app.tap("album__sureselectTv");
        app.type("emoji_content_Et", "我的最高分");
        app.tap("emoji_content_sendBtn");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("回复成功")));
        String html;
        try (Scanner in = new Scanner(new URL(AppConstants.activityShowUrl + "4").openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        assertTrue(html.contains("我的最高分"));
        assertTrue(html.contains("/activity/picture?id="));

        int coins = user().coins;
        app.tap("title_layout_share_iv");
        app.tap("share_to_weixin");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("分享成功，金币+5")));
        assertEquals(coins + 5, user().coins);
    }
}
