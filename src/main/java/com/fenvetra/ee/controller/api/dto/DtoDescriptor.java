/*
 * Runtime-retained annotation for classes only; all five elements have defaults, so a bare
 * @DtoDescriptor, as on ItemContainer, is valid.
 */
package com.fenvetra.ee.controller.api.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a DTO class.
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DtoDescriptor
{
    String displayName() default "";
	String description() default "";
    String category() default "";
    boolean internal() default false;
    String protoFile() default "";
}
