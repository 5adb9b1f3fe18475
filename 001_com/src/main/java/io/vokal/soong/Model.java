package io.vokal.soong;

import android.provider.BaseColumns;

/**
 * Base class of the stored models. Its _id is the row's autoincrement primary key; -1 means the
 * object has no row yet, and Soong sets it when the object is inserted or matched.
 */
public abstract class Model implements BaseColumns {
    public long _id = -1;
}
