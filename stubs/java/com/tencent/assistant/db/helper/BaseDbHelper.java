/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the SDK's database
 * helper, which creates the tables its subclass names and rebuilds them on a version change.
 */
package com.tencent.assistant.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDbHelper extends SQLiteOpenHelper {

    /** One table of the database. */
    public interface Table {
        String name();

        String createSql();
    }

    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public abstract Class<?>[] getTableClasses();

    public abstract int getDbVersion();

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> tableClass : getTableClasses()) {
            db.execSQL(table(tableClass).createSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> tableClass : getTableClasses()) {
            db.execSQL("DROP TABLE IF EXISTS " + table(tableClass).name());
        }
        onCreate(db);
    }

    private static Table table(Class<?> tableClass) {
        try {
            return (Table) tableClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no table class " + tableClass, e);
        }
    }
}
