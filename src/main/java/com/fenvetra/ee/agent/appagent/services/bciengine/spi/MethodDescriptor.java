package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * What the method rules see of the class being transformed: its super type (getName), its interfaces (getTypes)
 * and its annotations (getParameters).
 */
public class MethodDescriptor {
    private final String superName;
    private final String[] interfaces;
    private final AnnotationSpec[] annotations;

    public MethodDescriptor(String superName, String[] interfaces, AnnotationSpec[] annotations, ClassContext context) {
        this.superName = superName;
        this.interfaces = interfaces == null ? new String[0] : interfaces;
        this.annotations = annotations;
    }

    public String getName() {
        return superName;
    }

    public String[] getTypes() {
        return interfaces;
    }

    public AnnotationSpec[] getParameters() {
        return annotations;
    }
}
