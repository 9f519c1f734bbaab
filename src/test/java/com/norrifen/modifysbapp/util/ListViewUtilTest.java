package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.EditText;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.emoji.EmojiItem;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.AppBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The list helpers' rules: post times, emoji deletion, store apps, pending downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListViewUtilTest {

    @Test
    public void postTimesReadAsAgoThenAsDate() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", ListViewUtil.formatTime(String.valueOf(now - 30)));
        assertEquals("5分钟前", ListViewUtil.formatTime(String.valueOf(now - 5 * 60)));
        assertEquals("3小时前", ListViewUtil.formatTime(String.valueOf(now - 3 * 3600)));
        assertEquals("2天前", ListViewUtil.formatTime(String.valueOf(now - 2 * 86400)));
        assertEquals(10, ListViewUtil.formatTime(String.valueOf(now - 30 * 86400)).length());
        assertEquals("2024-05-01 10:00", ListViewUtil.formatTime("2024-05-01 10:00"));
        assertEquals("刚刚", ListViewUtil.formatTime(ListViewUtil.currentTime()));
    }

    @Test
    public void deleteTakesAWholeEmojiTagOrOneCharacter() {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setText("a");
        input.setSelection(1);
        EmojiItem smile = new EmojiItem();
        smile.setName("smile");
        smile.setResId(R.drawable.emoji_smile);
        ListViewUtil.insertEmoji(RuntimeEnvironment.getApplication(), input, smile);
        assertEquals("a[e]smile[/e]", input.getText().toString());
        ListViewUtil.deleteEmoji(input);
        assertEquals("a", input.getText().toString());
        ListViewUtil.deleteEmoji(input);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void tencentAppsOpenAsChannelApps() {
        AppBean bean = new AppBean();
        bean.setAppId("42");
        bean.setAppName("Game");
        bean.setPackageName("com.example.game");
        bean.setApkUrl("http://host/game.apk");
        bean.setFileSize(1536);
        AppInfo app = ListViewUtil.toAppInfoList(Collections.singletonList(bean)).get(0);
        assertEquals("42", app.getAppID());
        assertEquals("com.example.game", app.getPackName());
        assertEquals("[\"http://host/game.apk\"]", app.getDownUrl_arr());
        assertEquals("1.5K", app.getShowFileSize());
        assertEquals("1", app.getIsTencentApp());
        assertEquals("12", app.getModelid());
    }

    @Test
    public void onlyUnfinishedDownloadsArePending() {
        DownloadInfo done = download(DownloadStatus.INSTALLED);
        DownloadInfo running = download(DownloadStatus.STARTED);
        assertNull(ListViewUtil.filterDownloads(Collections.singletonList(done)));
        assertSame(running, ListViewUtil.getFirstItem(Arrays.asList(done, running)));
    }

    private static DownloadInfo download(DownloadStatus status) {
        DownloadInfo info = new DownloadInfo();
        info.setStatevalue(status.value());
        return info;
    }
}
