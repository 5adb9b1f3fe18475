/*
 * Adapts a Float property to a primitive float setter: set unboxes the value and forwards it to
 * setValue.
 */
package com.lanravo;

public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public final void set(T object, Float value) {
        setValue(object, value.floatValue());
    }

    public abstract void setValue(T object, float value);

}
