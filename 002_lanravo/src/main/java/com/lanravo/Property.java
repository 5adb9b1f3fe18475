/*
 * Named accessor for a value of type V on objects of type T; it is read-only unless a subclass
 * overrides set.
 */
package com.lanravo;

public abstract class Property<T, V> {

    public final String name;

    public Property(Class<V> type, String name) {
        this.name = name;
    }

    public abstract V get(T object);

    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + name + " is read-only");
    }

}
