package io.vokal.soong.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a field: its column is UNIQUE. On a model class: the columns named together form a UNIQUE
 * constraint of the table. Either way, Soong matches existing rows on them when upserting.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface Unique {
    String[] columns() default {};
}
