/*
 * Wraps a Cursor so that a for-each loop can walk its rows, turning each row into a T through
 * Soong.fromCursor. iterator returns this same object, so the rows can be walked only once, and
 * the caller must call close when done.
 */
package io.vokal.soong;

import android.database.Cursor;

import java.io.Closeable;
import java.util.Iterator;

/**
 * Iterator to wrap a SQLite cursor and provide Object methods.
 *
 * @param <T> the class of items being iterated through.
 */
public class CursorObjectIterator<T> implements Iterable<T>, Iterator<T>,
        Closeable {
    Cursor mCursor;
    Class<T> mClazz;
    Soong mDB;

    public CursorObjectIterator(Soong db, Cursor aCursor, Class<T> clazz) {
        mDB = db;
        mCursor = aCursor;
        mClazz = clazz;
    }

    @Override
    public Iterator<T> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        // A cursor starts before the first row at position -1, so with 3 rows this holds at
        // positions -1, 0 and 1 and fails at 2; a null or closed cursor reports no more rows.
        return mCursor != null && !mCursor.isClosed() && mCursor.getPosition()+ 1 < mCursor.getCount();
    }

    @Override
    public T next() {
        mCursor.moveToNext();
        return mDB.fromCursor(mCursor, mClazz);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException(
                "Cannot delete from a Soong CursorObjectIterator");
    }

    @Override
    public void close() {
        try {
            mCursor.close();
        } catch (Exception ignored) { }
    }
}
