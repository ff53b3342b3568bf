/*
 * Method-only annotation with SOURCE retention, so it is not kept for runtime and reflection never
 * sees it.
 */
package com.fenvetra.ee.util.javaspecific;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.SOURCE)
@Target(value={ElementType.METHOD})
public @interface MethodNameTag {
    public String value();
}
