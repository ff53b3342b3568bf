/*
 * Records an annotation's contents while forwarding every visit event to a wrapped ASM
 * AnnotationVisitor. The four constructors set up four roles: a top-level annotation added to a
 * shared list, a nested annotation stored in its parent's value map, an array stored in the parent
 * map as Object[], and an annotation inside an array appended to that array's element list.
 * visitAnnotation and visitArray create child recorders that write into this recorder's
 * collections. Each recorder publishes its result only in visitEnd, so nested values appear in the
 * parent only once their visitEnd has run.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.AnnotationVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EnumValue;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AnnotationSpec;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnnotationRecorder
    extends AnnotationVisitor
{
    /**
     * Maps member name to value: plain values as passed, enums as EnumValue, nested annotations as
     * AnnotationSpec and arrays as Object[].
     */
    private Map<String, Object> values;
    /**
     * Set only in array mode, where it holds elements in visit order.
     */
    private List<Object> arrayValues;
    private AnnotationVisitor delegate;
    private String descriptor;
    private boolean visible;
    private List<AnnotationSpec> annotations;
    private boolean isArrayValue;
    private boolean isListValue;
    private boolean isMapValue;
    private String name;
    private List<Object> annotationList;
    private Map<String, Object> parentValues;

    /**
     * Only this constructor sets visible and the shared output list; the nested recorders leave
     * visible false.
     */
    public AnnotationRecorder(AnnotationVisitor where, String desc, boolean isVisible, List<AnnotationSpec> annotations)
    {
        super(Opcodes.ASM5);
        this.delegate = where;
        this.descriptor = desc;
        this.visible = isVisible;
        this.annotations = annotations;
        this.values = new HashMap<String, Object>();
    }

    public AnnotationRecorder(AnnotationVisitor delegate, String name, String descriptor, Map<String, Object> parentValues)
    {
        super(Opcodes.ASM5);
        isMapValue = true;
        this.delegate = delegate;
        this.name = name;
        this.descriptor = descriptor;
        this.parentValues = parentValues;
        this.values = new HashMap<String, Object>();
    }

    public AnnotationRecorder(AnnotationVisitor delegate, String name, Map<String, Object> parentValues)
    {
        super(Opcodes.ASM5);
        isArrayValue = true;
        this.delegate = delegate;
        this.name = name;
        this.parentValues = parentValues;
        this.arrayValues = new ArrayList<Object>();
    }

    public AnnotationRecorder(AnnotationVisitor delegate, String name, String descriptor, List<Object> annotationList)
    {
        super(Opcodes.ASM5);
        isListValue = true;
        this.delegate = delegate;
        this.name = name;
        this.descriptor = descriptor;
        this.annotationList = annotationList;
        this.values = new HashMap<String, Object>();
    }

    @Override
    public void visit(String name, Object o) {
        delegate.visit(name, o);
        // In array mode the value is an element without its own member name, so it goes to the
        // element list.
        if (isArrayValue) {
            arrayValues.add(o);
            if(!AgentRuntimeFlags.fallThrough)
                return;
        }
        values.put(name, o);
    }

    @Override
    public AnnotationVisitor visitAnnotation(String name, String desc) {
        if (isArrayValue) {
            // An annotation that is an array element is appended to the element list instead of
            // being keyed in a map.
            return new AnnotationRecorder(delegate.visitAnnotation(name, desc), name, desc, arrayValues);
        }
        return new AnnotationRecorder(delegate.visitAnnotation(name, desc), name, desc, values);
    }

    @Override
    public AnnotationVisitor visitArray(String name) {
        return new AnnotationRecorder(delegate.visitArray(name), name, values);
    }

    @Override
    public void visitEnd() {
    	final boolean fallThrough = AgentRuntimeFlags.fallThrough;
        // The delegate is closed first, before the recorded result is published.
        delegate.visitEnd();
        if (isArrayValue) {
            // Elements are copied into an Object[] stored under the array's member name.
            parentValues.put(name, arrayValues.toArray());
            if(!fallThrough)
                return;
        }
        if (isMapValue) {
            AnnotationSpec annotation = new AnnotationSpec(descriptor, visible, values);
            parentValues.put(name, annotation);
            if(!fallThrough)
                return;
        }
        if (isListValue) {
            AnnotationSpec annotation = new AnnotationSpec(descriptor, visible, values);
            annotationList.add(annotation);
            if(!fallThrough)
                return;
        }
        // Reached by the top-level recorder, which adds the finished annotation to the list given
        // to its constructor.
        AnnotationSpec annotation = new AnnotationSpec(descriptor, visible, values);
        annotations.add(annotation);
    }

    @Override
    public void visitEnum(String name, String desc, String value) {
        delegate.visitEnum(name, desc, value);
        if (isArrayValue) {
            arrayValues.add(new EnumValue(desc, value));
            if(!AgentRuntimeFlags.fallThrough)
                return;
        }
        values.put(name, new EnumValue(desc, value));
    }
}
