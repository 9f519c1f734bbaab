/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the statistics records
 * waiting to be uploaded.
 */
package com.tencent.assistant.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.db.helper.BaseDbHelper;
import com.tencent.assistant.db.helper.SuperSdkDbHelper;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem;

import java.util.ArrayList;
import java.util.List;

public class DbTableOne implements BaseDbHelper.Table {
    private static final String NAME = "stat_report";

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content TEXT, time INTEGER)";
    }

    private static SQLiteDatabase db() {
        return SuperSdkDbHelper.getInstance(AppSdkManager.getInstance().getContext()).getWritableDatabase();
    }

    public static synchronized void add(StatItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.type);
        values.put("content", item.content);
        values.put("time", item.time);
        db().insert(NAME, null, values);
    }

    /** Removes and returns the oldest records, at most limit of them. */
    public static synchronized List<StatItem> take(int limit) {
        List<StatItem> items = new ArrayList<>();
        SQLiteDatabase db = db();
        long lastId = -1;
        Cursor cursor = db.query(NAME, new String[]{"_id", "type", "content", "time"}, null, null, null, null,
                "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                StatItem item = new StatItem();
                lastId = cursor.getLong(0);
                item.type = cursor.getInt(1);
                item.content = cursor.getString(2);
                item.time = cursor.getLong(3);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        db.delete(NAME, "_id <= ?", new String[]{String.valueOf(lastId)});
        return items;
    }
}
