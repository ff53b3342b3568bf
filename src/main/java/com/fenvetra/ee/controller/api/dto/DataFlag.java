package com.fenvetra.ee.controller.api.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Flags that can be attached to a DTO.
 * <p/>Classes, fields and methods of a DTO can be annotated
 */

@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DataFlag {
    /**
     * Whether the object is enabled or not.
     * @return whether the object is enabled or not
     */
    boolean enabled() default false;

    /**
     * Whether the object or field is hidden or not.
     * @return whether the object or field is hidden or not
     */
    boolean hidden() default false;
}
