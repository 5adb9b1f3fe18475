/*
 * Adapts an Integer property to a primitive int setter: set unboxes through setUnboxed and calls
 * setValue, so a null value throws NullPointerException.
 */
package com.lanravo;

public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T object, Integer value) {
        setUnboxed(object, value);
    }

    private void setUnboxed(T object, Integer value) {
        setValue(object, value.intValue());
    }

    public abstract void setValue(T object, int value);

}
