/*
 * Holds an annotation's descriptor name and, when built from explicit values, an enabled flag and
 * attribute map. Instances built from a live Annotation carry only the name, and their other
 * getters throw.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.TypeConstants;

import java.lang.annotation.Annotation;
import java.util.Map;

public class AnnotationSpec {

    private String name;
    private Map<String, ?> attributes;
    private boolean fromAnnotation;

    private boolean enabled;

    public AnnotationSpec(String name, boolean enabled, Map<String, ?> attributes) {
        this.name = name;
        this.enabled = enabled;
        this.attributes = attributes;
    }

    public AnnotationSpec(Annotation annotation) {

        fromAnnotation = true;

        // Only the name is set here; attributes stays null and enabled stays false, so the getters
        // below throw for this form.
        name = TypeConstants.getInstance().descriptor(annotation.annotationType());
    }

    public String getName() {
        return name;
    }

    public Map<String, ?> getAttributes() {
        // Guards against handing back the unset map of an annotation-built instance.
        if (this.fromAnnotation) {
            throw new UnsupportedOperationException();
        }
        return this.attributes;
    }

    public boolean isEnabled() {
        if (this.fromAnnotation) {
            throw new UnsupportedOperationException();
        }
        return enabled;
    }
}
