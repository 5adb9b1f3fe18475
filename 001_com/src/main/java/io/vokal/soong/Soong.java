/*
 * Reflection-based object store on SQLite: model classes are registered into static maps shared by
 * every instance, which tie each class to a table, its unique columns and a cached column list.
 * onCreate and onUpgrade build tables from those maps, so register must run before the database is
 * first opened. Column types come from TYPE_MAP; valuesFrom turns an object's fields into
 * ContentValues for bulkInsert and bulkUpsert, fromCursor turns a row back into an object, and
 * query returns a QueryBuilder for reads.
 */
package io.vokal.soong;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.lanravo.util.Timber;

import io.vokal.soong.annotation.Unique;
import io.vokal.soong.migration.Migrator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

//TODO: Deal with cursor leaks
public class Soong extends SQLiteOpenHelper {
    /**
     * Registered table names; a name already here makes a later register call a no-op.
     */
    static final ArrayList<String> TABLE_NAMES = new ArrayList<>();
	/**
	 * Class to table name; table creation, clearing and all reads and writes look tables up here,
	 * and writes use the object's exact class.
	 */
	protected static final HashMap<Class, String> TABLE_MAP = new HashMap<>();
	static final HashMap<String, Class> CLASS_MAP = new HashMap<>();
	/**
	 * Per class, the names of columns marked unique on a field plus those listed by a class-level
	 * Unique annotation; bulkUpsert matches existing rows on these.
	 */
	static final HashMap<Class, String[]> UNIQUE = new HashMap<>();
	static final HashMap<Class, Column[]> COLUMNS = new HashMap<>();
	private static boolean isOpen;

	/**
	 * Column metadata for one field: name is the field name, and type is a SQL type from TYPE_MAP
	 * or null when the field type has none.
	 */
	public static class Column {
		public String name;
		public String type;
		public boolean isUnique;
		public String defaultValue;

		@Override
		public int hashCode() {
			return this.name.hashCode() + this.type.hashCode();
		}

        @Override
        public boolean equals(Object rhs) {
            if (rhs == this) {
                return true;
            } else if (!(rhs instanceof Column)) {
                return false;
            } else {
                return this.hashCode() == rhs.hashCode();
            }
        }

		@Override
		public String toString() {
			return String.format("%s: %s default=%s, unique=%b", type, name, defaultValue, isUnique);
		}

	}

	public Soong(Context aContext, String aName, int aVersion) {
		super(aContext, aName, null, aVersion);
	}

	/**
	 * Runs only when the database file is new, creating a table for each class registered so far.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for(Map.Entry<Class, String> entry : TABLE_MAP.entrySet()) {
			create(db, entry.getValue(), entry.getKey());
		}
	}

	/**
	 * Example: a class implementing BaseColumns with fields _id and a field-level Unique String
	 * name, registered as user, yields "CREATE TABLE IF NOT EXISTS user ( _id integer primary key
	 * autoincrement, name TEXT  UNIQUE);". Without BaseColumns, _id becomes an ordinary typed
	 * column.
	 */
	private static void create(SQLiteDatabase db, String name, Class clazz) {
		StringBuilder builder = new StringBuilder(String.format(
				"CREATE TABLE IF NOT EXISTS %s (", name));
		try {
			List<Column> columns = Soong.columns(clazz);
			for (Column c : columns) {
				if ("_id".equals(c.name)
						&& BaseColumns.class.isAssignableFrom(clazz)) {
					builder.append(" _id integer primary key autoincrement,");
				} else {
					String constraint = "";
					if (c.isUnique) {
						constraint = new StringBuilder(" ").append(" UNIQUE")
								.toString();
					}
					builder.append(String.format(" %s %s%s,", c.name, c.type,
							constraint));
				}
			}
			// When columns were written, removes the comma after the last one before a table
			// constraint or the closing parenthesis.
			if ((columns.size() > 0) || clazz.isAssignableFrom(BaseColumns.class)) {
				builder.deleteCharAt(builder.length() - 1);
			}
		} catch (Exception e) {
			// A failure while reading columns is only printed, and the statement is still run with
			// whatever was built.
			e.printStackTrace();
		}
		// A class-level Unique annotation adds one composite constraint; columns {a, b} give ",
		// UNIQUE (a,b)".
		if (clazz.isAnnotationPresent(Unique.class)) {
			String[] fields = ((Unique) clazz.getAnnotation(Unique.class))
					.columns();
			builder.append(String.format(", UNIQUE (%s)",
					TextUtils.join(",", fields)));
		}
		builder.append(");");
		String sql = builder.toString();
		db.execSQL(builder.toString());
		Timber.v(sql);
	}

	/**
	 * Reads the existing table names from sqlite_master, then creates each registered table that
	 * is missing and hands each existing one to Migrator.migrate. Tables that are not registered
	 * are not visited.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Cursor tables = db.query("sqlite_master", null, "type='table'", null,
				null, null, null);
		ArrayList<String> tableNames = new ArrayList<>();

        if (tables != null) {
			for (int i = 0; i < tables.getCount(); i++) {
				tables.moveToPosition(i);
				tableNames.add(tables.getString(tables.getColumnIndex("name")));
			}
		}
		// Close tables
		if (tables != null) {
			tables.close();
		}

		for (Map.Entry<Class, String> entry : TABLE_MAP.entrySet()) {
			// Create missing tables, migrate existing ones
			String tableName = entry.getValue();

			if (!tableNames.contains(tableName)) {
				create(db, tableName, entry.getKey());
			} else {
				Migrator.migrate(db, tableName, entry.getKey());
			}
		}
	}

	/**
	 * Deletes every row of every registered table in one transaction and keeps the tables. If a
	 * delete fails, the error is printed, not rethrown, and the transaction ends without being
	 * marked successful, so all the deletions roll back.
	 */
	public void clearDB() {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();

		try {
			for (Map.Entry<Class, String> entry : TABLE_MAP.entrySet()) {
				String sql = String.format("delete from %s ;", entry.getValue());
				db.execSQL(sql);
				Timber.v(sql);
			}

			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        isOpen = true;
    }

    /**
     * Each class takes its simple name, lowercased in the default locale, as its table name;
     * UserScore becomes userscore.
     */
    @SafeVarargs
    public static void register(Class<?>... aModelClass) {
        if(aModelClass != null) {
            for (Class<?> clazz : aModelClass) {
                Soong.register(clazz, clazz.getSimpleName().toLowerCase(Locale.getDefault()));
            }
        }
    }

	/**
	 * A table name that is already registered is ignored entirely, so a second class with the same
	 * name gets no mapping. Otherwise the class enters both maps, and collecting its unique
	 * columns also fills the column cache.
	 */
	public static void register(Class<?> aModelClass, String aTableName) {
		if (!Soong.TABLE_NAMES.contains(aTableName)) {
			Soong.TABLE_NAMES.size();
			Soong.TABLE_NAMES.add(aTableName);
			Soong.TABLE_MAP.put(aModelClass, aTableName);
			Soong.CLASS_MAP.put(aTableName, aModelClass);
			try {
				List<Column> columns = Soong.columns(aModelClass);
				List<String> unique = new ArrayList<String>();
				for (Column c : columns) {
					if (c.isUnique) {
						unique.add(c.name);
					}
				}

				// Add columns from a class-level @Unique annotation
				if (aModelClass.isAnnotationPresent(Unique.class)) {
					String[] fields = aModelClass.getAnnotation(Unique.class)
							.columns();
					unique.addAll(Arrays.asList(fields));
				}

				Soong.UNIQUE.put(aModelClass, unique.toArray(new String[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps a Java field type to a SQL column type. Booleans are stored as the TEXT "true" or
	 * "false", and Dates as TEXT in the yyyy-MM-dd HH:mm:ss form that valuesFrom writes and
	 * fromCursor reads. Fields whose type has no entry are never stored.
	 */
	public static Map<Class, String> TYPE_MAP = new HashMap<Class, String>() {
		{
			put(Long.class, "INTEGER");
			put(Long.TYPE, "INTEGER");
			put(Integer.class, "INTEGER");
			put(Integer.TYPE, "INTEGER");
			put(Short.class, "INTEGER");
			put(Short.TYPE, "INTEGER");
			put(Boolean.class, "TEXT");
			put(Boolean.TYPE, "TEXT");
			put(Date.class, "TEXT");
			put(String.class, "TEXT");
			put(Double.class, "REAL");
			put(Double.TYPE, "REAL");
			put(Float.class, "REAL");
			put(Float.TYPE, "REAL");
		}
	};

	/**
	 * Declared fields, private ones included, come first; then public fields, inherited ones
	 * included, skipping any name already seen regardless of case. Static and final fields and
	 * unmapped types are left out. The first call caches the result as an array, and each call
	 * returns a new list, so callers may change it.
	 */
	public static List<Column> columns(Class clazz) throws IllegalAccessException {
		List<Column> columns = new ArrayList<>();
		Column c;
		if(Soong.COLUMNS.get(clazz) == null) {
			Field[] fields;
			Set<String> names = new HashSet<String>();
			fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				int mods = field.getModifiers();
				if (Modifier.isStatic(mods) || Modifier.isFinal(mods)) {
					// Skip static and final fields
					continue;
				}
				c = Soong.columnForField(field);
				if ((c.type != null)) {
					names.add(c.name.toLowerCase());
					columns.add(c);
				}
			}
			fields = clazz.getFields();
			for (Field field : fields) {
				int mods = field.getModifiers();
				if (Modifier.isStatic(mods) || Modifier.isFinal(mods)) {
					// Skip static and final fields
					continue;
				}
				c = Soong.columnForField(field);
				if (!names.contains(c.name.toLowerCase())) {
					if ((c.type != null)) {
						names.add(c.name.toLowerCase());
						columns.add(c);
					}
				}
			}
			Soong.COLUMNS.put(clazz, columns.toArray(new Column[0]));
		} else {
			columns.addAll(Arrays.asList(COLUMNS.get(clazz)));
		}
		return columns;
	}

	/**
	 * The first TYPE_MAP key assignable from the field type wins, so a subclass of Date also maps
	 * to TEXT; isUnique is set only when a type matched.
	 */
	private static Column columnForField(Field field) {
		Column c = new Column();
		c.name = field.getName();
		for (Map.Entry<Class, String> entry : Soong.TYPE_MAP.entrySet()) {
			if (entry.getKey().isAssignableFrom(field.getType())) {
				c.type = entry.getValue();
				c.isUnique = field.isAnnotationPresent(Unique.class);
				break;
			}
		}
		return c;
	}

	/**
	 * Inserts every object into its class's table in one transaction, replacing any row that
	 * clashes on a unique constraint, and stores the returned row id in a Model's _id. Any
	 * exception rolls back the whole batch and is rethrown wrapped in a RuntimeException.
	 */
	public void bulkInsert(Object[] objects) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();

		try {
			for (Object o : objects) {
                long id = db.insertWithOnConflict(
						Soong.TABLE_MAP.get(o.getClass()), null,
                        Soong.valuesFrom(o), SQLiteDatabase.CONFLICT_REPLACE);
				if (o instanceof Model) {
					((Model) o)._id = id;
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * For each object, in one transaction: if any unique column holds a non-null value, the rows
	 * matching all those values are updated and the id is read back; otherwise a Model whose _id
	 * is not -1 is updated by _id. If no row was updated, the object is inserted with
	 * CONFLICT_IGNORE, which returns -1 when the row is skipped, and _id is overwritten only with
	 * a real id.
	 */
	public void bulkUpsert(Object[] objects) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();

		try {
			long id;
			for (Object o : objects) {
				id = -1;
				String table = TABLE_MAP.get(o.getClass());
				ContentValues values = valuesFrom(o);
				String[] unique = UNIQUE.get(o.getClass());
				Pair<String, String[]> select = selectFrom(unique, o);
				// When unique values exist, the _id route is not tried even if no row matched, so
				// the object falls through to the insert.
				if (select.first.length() != 0) {
					int update = db.update(table, values, select.first,
							select.second);
					if (update > 0) {
						id = queryId(db, table, select.first, select.second);
					}
				} else if ((o instanceof Model)
						&& (((Model) o)._id != -1)) {
					int update = db.update(table, values, "_id = ?",
							new String[] { String.valueOf(((Model) o)._id) });
					if (update > 0) {
						id = ((Model) o)._id;
					}
				}
				if (id == -1) {
					id = db.insertWithOnConflict(table, null, values,
							SQLiteDatabase.CONFLICT_IGNORE);
				}
				if ((o instanceof Model) && (id != -1)) {
					((Model) o)._id = id;
				}
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			// Any failure rolls back the whole batch, including objects already written in this
			// call, and is rethrown.
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the _id of the first matching row, or -1 when no row matches or the query fails; the
	 * cursor is closed in every case.
	 */
	private long queryId(SQLiteDatabase db, String table, String where, String[] args) {
		long id = -1L;

		Cursor c = null;

		try {
			c = db.query(table, new String[] { "_id" }, where, args, null,
					null, null, null);
			if (c.moveToFirst()) {
				id = c.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return id;
	}

	/**
	 * Builds an AND-joined equality clause from the named fields that are declared on the object's
	 * own class and are not null. Fields {code, kind} with code = 7 and kind null give "code = ? "
	 * and ["7"]; a name not declared on the class is logged and skipped.
	 */
	private Pair<String, String[]> selectFrom(String[] fields, Object obj) {
		List<String> objs = new ArrayList<>(fields.length);
		StringBuilder builder = new StringBuilder();
		for (String f : fields) {
			try {
				Field field = obj.getClass().getDeclaredField(f);
				field.setAccessible(true);
				Object val = field.get(obj);
				if (val != null) {
					builder.append(f).append(" = ? AND ");
					objs.add(String.valueOf(val));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (builder.length() > 0) {
			// Removes the "AND " left after the last field; the space before it stays.
			builder.delete(builder.length() - 4, builder.length());
		}

		return new Pair<>(builder.toString(),
				objs.toArray(new String[objs.size()]));
	}

	//TODO: This may not be the absolute best. Look for better implementation
	public <T> T fromCursor(Cursor cursor, Class<?> clazz) {
		// Builds a T with its no-arg constructor, then sets each field named like a result column,
		// trying declared fields before public ones. SQL NULL leaves the field at its default
		// value, and for boxed types so does the text "null". A column with no matching field or a
		// value that cannot be converted is logged and skipped, so the object can come back partly
		// filled.
		String[] columnNames = cursor.getColumnNames();

		T obj = null;

		try {
			obj = (T)clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Class " + clazz.getSimpleName()
					+ " should have a public default constructor");
		}

		for (int i = 0; i < columnNames.length; i++) {
			try {
				Field field;
				try {
					field = obj.getClass().getDeclaredField(columnNames[i]);
				} catch (NoSuchFieldException e) {
					field = obj.getClass().getField(columnNames[i]);
				}
				field.setAccessible(true);

                Object objectValue = null;
				String str = cursor.getString(i);
				if (str != null) {
					Type t = field.getType();
					// Like valuesFrom, the parsing uses the default locale and time zone.
					if (t.equals(Date.class)) {
						// Dates are parsed in the format valuesFrom writes
						objectValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
					} else if (t.equals(Long.class)) {
						if (!"null".equals(str))
							objectValue = cursor.getLong(i);
					} else if (t.equals(Long.TYPE)) {
						objectValue = cursor.getLong(i);
					} else if (t.equals(Integer.class)) {
						if (!"null".equals(str))
							objectValue = cursor.getInt(i);
					} else if (t.equals(Integer.TYPE)) {
						objectValue = cursor.getInt(i);
					} else if (t.equals(Float.class)) {
						if (!"null".equals(str))
							objectValue = cursor.getFloat(i);
					} else if (t.equals(Float.TYPE)) {
						objectValue = cursor.getFloat(i);
					} else if (t.equals(Double.class)) {
						if (!"null".equals(str))
							objectValue = cursor.getDouble(i);
					} else if (t.equals(Double.TYPE)) {
						objectValue = cursor.getDouble(i);
					} else if (t.equals(Boolean.class)) {
						// Boolean.parseBoolean returns true only for "true", in any case, so any
						// other text reads as false.
						if (!"null".equals(str))
							objectValue = Boolean.parseBoolean(cursor
									.getString(i));
					} else if (t.equals(Boolean.TYPE)) {
						objectValue = Boolean.parseBoolean(cursor.getString(i));
					} else if (t.equals(Short.class)) {
						if (!"null".equals(str))
							objectValue = cursor.getShort(i);
					} else if (t.equals(Short.TYPE)) {
						objectValue = cursor.getShort(i);
					} else {
						objectValue = str;
					}
					field.set(obj, objectValue);
				}
			} catch (Exception e) {
                Timber.w(e, "%s: %s", e.getClass().getSimpleName(), e.getMessage());
			}
		}

		return obj;
	}

	/**
	 * Reads only the fields declared on the object's own class, skipping static and final ones.
	 * Dates are formatted as text, and values of other TYPE_MAP types are put under the field
	 * name. Null values are left out, so an update keeps the stored value and an insert uses the
	 * column default, and an _id of -1 is left out so that the autoincrement key assigns one.
	 */
	public static ContentValues valuesFrom(Object o) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		Field[] fields = o.getClass().getDeclaredFields();

        for (Field field : fields) {
            if (field.getName() == "serialVersionUID") {
                Timber.d("Skipped serialVersionUID");
            } else if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                // Skip static and final fields
            } else {
                field.setAccessible(true);

				Object value = field.get(o);
				if (value instanceof Date) {
					SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					cv.put(field.getName(), iso.format((Date) value));
				} else {
					for (Map.Entry<Class, String> entry : Soong.TYPE_MAP.entrySet()) {
						if (entry.getKey().isAssignableFrom(field.getType())) {
							// Every value goes in as a string; INTEGER and REAL columns convert
							// numeric text through SQLite's type affinity.
							if ((value != null) && (!"_id".equals(field.getName()) || ((Long) value != -1))) {
								cv.put(field.getName(), value.toString());
							}
							break;
						}
					}
				}
			}
		}

		Timber.d("Inserting ", cv.toString());
		return cv;
	}

    //region Query^
    public QueryBuilder query(Class clazz) {
        // Nothing runs until cursor, iterable, count or list is called on the returned builder.
        return new QueryBuilder(this, clazz);
    }
    //endregion Query^

    //region Debug v
    public String describeSchema() {
        // Debug text in three parts: the class-to-table map, the column lists cached by columns(),
        // and what sqlite_master and the tables actually hold.
        StringBuilder builder = new StringBuilder();
        builder.append("Known Tables: ");
        builder.append(TABLE_MAP.toString());
        builder.append("\nKnown Columns: ");
        builder.append(describeCachedColumns());
        builder.append("\nActual: ");
        builder.append(describeActualDatabase());
        return builder.toString();
    }

    private String describeCachedColumns() {
        // Lists only classes whose columns have already been computed; each column prints through
        // Column.toString.
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<Class, Column[]> entry : COLUMNS.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(entry.getKey());
            stringBuilder.append(":");
            for (Column column : entry.getValue()) {
                stringBuilder.append("\n    ");
                stringBuilder.append(column);
            }
        }
        return stringBuilder.toString();
    }

    private String describeActualDatabase() {
        // Reads all table names from sqlite_master, then appends a description of each table.
        StringBuilder stringBuilder = new StringBuilder();
        SQLiteDatabase database = getReadableDatabase();
        List<String> tableNames = new ArrayList<>();
        Cursor cursor = database.query("sqlite_master", new String[]{"name"}, "type='table'", null, null, null, null);
        if (cursor.moveToFirst()) {
            stringBuilder.append("Actual Tables:");
            do {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(cursor.getString(0));
                tableNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        stringBuilder.append("\n");
        describeActualTables(database, tableNames, stringBuilder);
        return stringBuilder.toString();
    }

    private void describeActualTables(SQLiteDatabase database, List<String> tableNames, StringBuilder stringBuilder) {
        /*
            TODO: What if there are 1000+ tables?
            TODO: Query includes things like sqlite_sequence, android_metadata, and geometry_columns.
         */
        for (String table : tableNames) {
            // Loads each table's rows and, if there is at least one, prints every column with the
            // type code from Cursor.getType and the first row's value; an empty table prints only
            // its name.
            stringBuilder.append("\n");
            stringBuilder.append("    "); // Indent a little
            stringBuilder.append(table);
            stringBuilder.append(":\n");
            Cursor cursor = database.query(table, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int i = 0;
                for (String column : cursor.getColumnNames()) {
                    if (i > 0) {
                        stringBuilder.append("\n");
                    }
                    stringBuilder.append("        "); // Indent a little more
                    stringBuilder.append(column);
                    stringBuilder.append(", type = ");
                    stringBuilder.append(cursor.getType(i));
                    stringBuilder.append(", example data = ");
                    stringBuilder.append(cursor.getString(i));
                    i++;
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    //endregion Debug^
}
