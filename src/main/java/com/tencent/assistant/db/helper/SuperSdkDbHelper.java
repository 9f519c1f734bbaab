/*
 * Configures BaseDbHelper with a fixed database file name, database version 2 and the two table
 * classes it manages. getInstance creates a single shared helper on its first call and returns
 * that same helper afterwards.
 */
package com.tencent.assistant.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.assistant.db.table.DbTableOne;
import com.tencent.assistant.db.table.DbTableTwo;

public class SuperSdkDbHelper extends BaseDbHelper {
  private static final String DATABASE_NAME = "supersdk_main.db";
  private static final int DATABASE_VERSION = 2;
  private static volatile SuperSdkDbHelper mInstance = null;

  /* 数据库中的表定义类 */
  private static final Class<?>[] tableClasses = {DbTableOne.class, DbTableTwo.class};

  /**
   * Synchronized so that concurrent first calls cannot create two helpers.
   */
  public static synchronized SuperSdkDbHelper getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new SuperSdkDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    return mInstance;
  }

  @Override
  public Class<?>[] getTableClasses() {
    return tableClasses;
  }

  @Override
  public int getDbVersion() {
    return DATABASE_VERSION;
  }

  public SuperSdkDbHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
    // Only the version argument is passed through; the name and factory parameters are replaced by
    // DATABASE_NAME and null.
    super(context, DATABASE_NAME, null, version);
  }


}
