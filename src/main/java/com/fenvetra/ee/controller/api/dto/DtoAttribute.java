/*
 * Annotation kept at runtime so reflection can read it, placeable on types, fields and methods;
 * every element has a default, so it can be applied with no arguments.
 */
package com.fenvetra.ee.controller.api.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes DTO classes, fields and methods.
 */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DtoAttribute {
    boolean required() default false;
    
    Class<?> type() default Object.class;

    Class<?> elementType() default Object.class;

    String label() default "";

    boolean hidden() default false;
}
