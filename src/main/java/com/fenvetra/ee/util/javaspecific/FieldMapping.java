package com.fenvetra.ee.util.javaspecific;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks static fields whose string values are collected into a mapping by {@link FieldMappings}.
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.FIELD)
public @interface FieldMapping {
    public String value();

    public boolean enabled() default true;

    /**
     * Stored as the mapped value by {@link FieldMappings#collectMapping}.
     */
    public String name();
}
