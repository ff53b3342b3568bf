/*
 * Marks template methods with the method types they implement, so ClassTemplate can find them.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention places it in ASM's visibleAnnotations, the only list ClassTemplate scans.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TemplateAnnotation {

	TemplateMethod.MethodType[] methodTypes();
}
