package com.fenvetra.ee.agent.appagent.services.bciengine.templates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a template's field or abstract method that AbstractClassRemapper renames; it reads the annotation's values from the class bytes. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface TemplateClassTypeChanger {
}
