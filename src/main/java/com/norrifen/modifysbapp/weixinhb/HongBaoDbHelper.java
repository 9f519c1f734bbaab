/*
 * Creates and opens the local SQLite database HongBao.db at schema version 1, with one table of
 * key/value string pairs keyed by an autoincrementing id; upgrading changes nothing.
 */
package com.norrifen.modifysbapp.weixinhb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HongBaoDbHelper extends SQLiteOpenHelper {

	public HongBaoDbHelper(Context context) {
		super(context, "HongBao.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table hongbao (id integer primary key autoincrement, "
				+ "key varchar(20), value varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
