package com.norrifen.modifysbapp.weixinhb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 抢红包设置（"sound"、"jump" 等 key/value 行）的内容提供者，
 * 地址 content://com.norrifen.modifysbapp.hongbao/query|insert|update，数据在 HongBaoDbHelper 的 hongbao 表。
 * 设置页写入，抢红包的辅助功能服务读取。
 */
public class HongBaoProvider extends ContentProvider {

    public static final Uri QUERY_URI = Uri.parse("content://com.norrifen.modifysbapp.hongbao/query");

    private HongBaoDbHelper helper;

    @Override
    public boolean onCreate() {
        helper = new HongBaoDbHelper(getContext());
        return true;
    }

    /** 全部设置行，按写入顺序 */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"query".equals(uri.getLastPathSegment())) {
            return null;
        }
        return helper.getReadableDatabase().query("hongbao", projection, selection, selectionArgs, null, null,
                sortOrder == null ? "id" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"insert".equals(uri.getLastPathSegment())) {
            return null;
        }
        long id = helper.getWritableDatabase().insert("hongbao", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"update".equals(uri.getLastPathSegment())) {
            return 0;
        }
        return helper.getWritableDatabase().update("hongbao", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** 某个设置是否为 "yes"；还没有这一行时按开启算（设置页首次打开时写入的默认值） */
    static boolean isOn(android.content.Context context, String key) {
        Cursor cursor = context.getContentResolver().query(QUERY_URI, new String[]{"value"}, "key=?", new String[]{key}, null);
        try {
            return cursor == null || !cursor.moveToFirst() || "yes".equals(cursor.getString(0));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
