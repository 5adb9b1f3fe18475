package com.lanravo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanravo.android.client.Analytics;

import org.json.JSONObject;

public abstract class StoredRecord {

	public abstract JSONObject toJson();
	public abstract void fromJson(JSONObject json);
	public abstract String getKey();

	// Inserts the record into LANRAVO_DATA, or updates it when a row with the same key exists
	public final void save(final Context context) {
		if(context == null || this == null) return;

		boolean has = false;
		if(context != null && this != null) {
			DatabaseHelper db = Analytics.getDatabaseHelper(context);
			db.openReadable();
			// Only row existence matters; the selected columns are not read.
			Cursor cursor = db.database.query("LANRAVO_DATA", new String[] {"JSON","CLASS"}, "KEY=?", new String[] {getKey()},	null,null,null);
			has = cursor.moveToFirst();
			cursor.close();
			db.close();
		}
		if(has) {		    
			if(context != null && this != null) {
				DatabaseHelper db = Analytics.getDatabaseHelper(context);
				db.openWritable();
				ContentValues values = new ContentValues();
				values.put("KEY", getKey());
				values.put("JSON", toJson().toString());
				values.put("CLASS", getClass().getName());		    
				db.database.update("LANRAVO_DATA", values, "KEY=?", new String[]{getKey()});
				db.database.close();
				db.close();
			}
		} else {
			DatabaseHelper db = Analytics.getDatabaseHelper(context);
			db.openWritable();
			ContentValues values = new ContentValues();
			values.put("KEY", getKey());
			values.put("JSON", toJson().toString());
			values.put("CLASS", getClass().getName());		    
			db.database.insert("LANRAVO_DATA", null, values);
			db.database.close();
			db.close();
		}
	}
}
