/*
 * Collects a WHERE clause with its bound arguments, plus GROUP BY, HAVING, ORDER BY and LIMIT
 * text, for one model class, then runs it against Soong's readable database. Calls chain: where,
 * and or or build the selection, and cursor, iterable, count or list execute it. The table is
 * found through Soong.TABLE_MAP and the column list comes from Soong.columns, so the class must be
 * registered with Soong first.
 */
package io.vokal.soong;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryBuilder {
    public Soong mDB;
    public Class mClazz;
    private StringBuilder mSelection = new StringBuilder();
    private ArrayList<String> mSelectionArgs = new ArrayList<>();
    public String mOrder;
    public String mHaving;
    public String mGroup;
    public String mLimit;

    public QueryBuilder(Soong aDB, Class aClass) {
        mDB = aDB;
        mClazz = aClass;
    }

    /**
     * Each selection is wrapped in parentheses and its arguments are appended in call order, so
     * placeholders match arguments left to right; where itself adds no connector.
     */
    public QueryBuilder where(String selection, String ... args) {
        if (TextUtils.isEmpty(selection)) {
            if ((args != null) && (args.length > 0)) {
                throw new IllegalArgumentException(
                        "Valid selection required when including arguments=");
            }

            /*
             * Empty selection without arguments is ignored.
             */
            return this;
        }
        mSelection.append("(").append(selection).append(")");
        if (args != null) {
            Collections.addAll(mSelectionArgs, args);
        }
        return this;
    }

    /**
     * where("a = ?", "1").and("b = ?", "2") gives "(a = ?) AND (b = ?)" with arguments ["1", "2"];
     * on an empty selection no connector is added.
     */
    public QueryBuilder and(String selection, String ... args){
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        return where(selection, args);
    }

    //TODO: What happens if this is called before any WHERE, AND?
    public QueryBuilder or(String selection, String ... args){
        // Mixed connectors are not regrouped, so where(a).or(b).and(c) yields "(a) OR (b) AND
        // (c)", which SQL reads as a OR (b AND c).
        if (mSelection.length() > 0) {
            mSelection.append(" OR ");
        }
        return where(selection, args);
    }

    /**
     * This setter and the three below replace any earlier value, so the last call wins; the
     * strings go as given to SQLiteDatabase.query.
     */
    public QueryBuilder groupBy(String group){
        this.mGroup = group;
        return this;
    }

    public QueryBuilder orderBy(String order) {
        this.mOrder = order;
        return this;
    }

    public QueryBuilder having(String having){
        this.mHaving = having;
        return this;
    }

    public QueryBuilder limit(String limit){
        this.mLimit = limit;
        return this;
    }

    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs
                .toArray(new String[mSelectionArgs.size()]);
    }

    @SuppressWarnings("unchecked")
    public CursorObjectIterator iterable(){
        return new CursorObjectIterator(mDB, cursor(), mClazz);
    }

    public Cursor cursor(){
        SQLiteDatabase db = mDB.getReadableDatabase();
        String[] cols = new String[0];

        try{
            cols = Soong.columns(mClazz).toArray(new String[0]);
        }catch (Exception e){ }

        return db.query(
                Soong.TABLE_MAP.get(mClazz),
                cols,
                getSelection(),
                getSelectionArgs(),
                mGroup, mHaving, mOrder, mLimit);
    }

    /**
     * Counts rows that match the selection only; group, having, order and limit are not applied.
     */
    public long count(){
        SQLiteDatabase db = mDB.getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db,
                Soong.TABLE_MAP.get(mClazz),
                getSelection(),
                getSelectionArgs());
    }

    /**
     * Drains the iterable into a list, then closes the cursor.
     */
    public <T> List<T> list(){
        List<T> list = new ArrayList<T>();
        CursorObjectIterator<T> cursor = iterable();
        for(T t : cursor){
            list.add(t);
        }
        try{
            cursor.close();
        }catch(Exception e){ }
        return list;
    }
}
