package com.lanravo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of StoredRecord rows: table LANRAVO_DATA, one row per KEY with the record's JSON text
 * and the CLASS name to rebuild it with. database holds the connection opened last.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	public SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		super(context, "lanravo_data.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE LANRAVO_DATA (KEY TEXT PRIMARY KEY, JSON TEXT, CLASS TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void openReadable() {
		database = getReadableDatabase();
	}

	public void openWritable() {
		database = getWritableDatabase();
	}
}
