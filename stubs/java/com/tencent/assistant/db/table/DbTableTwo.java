/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the SDK's saved
 * settings, one text value per key.
 */
package com.tencent.assistant.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.db.helper.BaseDbHelper;
import com.tencent.assistant.db.helper.SuperSdkDbHelper;

public class DbTableTwo implements BaseDbHelper.Table {
    private static final String NAME = "sdk_config";

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + NAME + " (key TEXT PRIMARY KEY, value TEXT)";
    }

    private static SQLiteDatabase db() {
        return SuperSdkDbHelper.getInstance(AppSdkManager.getInstance().getContext()).getWritableDatabase();
    }

    /** Null when the key was never saved. */
    public static synchronized String get(String key) {
        Cursor cursor = db().query(NAME, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static synchronized void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db().insertWithOnConflict(NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
