package io.vokal.soong.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanravo.util.Timber;

import io.vokal.soong.Soong;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Brings an existing table up to date with its model class on a database upgrade.
 */
public final class Migrator {

    private Migrator() {
    }

    /**
     * Adds a column for every field of the model that the table lacks. Existing columns and rows
     * are kept. SQLite cannot add a UNIQUE column to a table, so an added column has no UNIQUE
     * constraint of its own.
     */
    public static void migrate(SQLiteDatabase db, String tableName, Class clazz) {
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }

        List<Soong.Column> columns;
        try {
            columns = Soong.columns(clazz);
        } catch (IllegalAccessException e) {
            Timber.e(e, "Could not read the columns of %s", clazz.getName());
            return;
        }
        for (Soong.Column column : columns) {
            if (!existing.contains(column.name.toLowerCase(Locale.US))) {
                String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s;", tableName, column.name, column.type);
                db.execSQL(sql);
                Timber.v(sql);
            }
        }
    }
}
