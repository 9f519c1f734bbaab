package com.norrifen.modifysbapp.imgscann;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取手机上的图片，按所在文件夹分成相册。
 * 每次打开相册（init）重新读取；同一路径的图片始终是同一个 ImageItem，已选图片的列表因此在各页面间一致。
 */
public class AlbumLoader {

    private static AlbumLoader instance;

    private ContentResolver resolver;
    private List<AlbumInfo> albums;
    private final Map<String, ImageItem> items = new HashMap<String, ImageItem>();

    public static synchronized AlbumLoader getInstance() {
        if (instance == null) {
            instance = new AlbumLoader();
        }
        return instance;
    }

    public void init(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
        albums = null;
    }

    /**
     * 相册列表，最新的图片在前；refresh 为 false 时返回上次读到的结果
     */
    public List<AlbumInfo> getAlbums(boolean refresh) {
        if (albums != null && !refresh) {
            return albums;
        }
        Map<String, AlbumInfo> folders = new LinkedHashMap<String, AlbumInfo>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File folder = new File(path).getParentFile();
                String key = folder == null ? "" : folder.getAbsolutePath();
                AlbumInfo album = folders.get(key);
                if (album == null) {
                    album = new AlbumInfo();
                    album.name = folder == null ? "" : folder.getName();
                    album.images = new ArrayList<ImageItem>();
                    folders.put(key, album);
                }
                ImageItem item = items.get(path);
                if (item == null) {
                    item = new ImageItem();
                    item.imagePath = path;
                    items.put(path, item);
                }
                album.images.add(item);
                album.count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        albums = new ArrayList<AlbumInfo>(folders.values());
        return albums;
    }
}
