/*
 * Gathers class-level attributes from class bytes by letting an ASM ClassReader drive this
 * visitor: the enclosing method, inner class entries, the source file and any unrecognised
 * attribute types. readAttributes must run before getAttributes or any visit method, because it
 * creates the set they fill. Each call starts a fresh set, so results do not build up across
 * calls. The class also updates counters held in AgentRuntimeFlags.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.Attribute;
import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.ClassVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.AttributeHandle;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.ClassAttributeEntry;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.EnclosingMethodAttribute;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.InnerClassAttribute;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.SourceAttribute;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.UnknownAttribute;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.HashSet;
import java.util.Set;

public class AttributeCollector
    extends ClassVisitor
    implements AttributeHandle
{
    /**
     * Stays null until readAttributes runs; duplicates are merged according to each entry's
     * equals.
     */
    private Set<ClassAttributeEntry> attributes;

    private final String className;

    public AttributeCollector(String className) {
        super(Opcodes.ASM5);
        this.className = className;
    }

    public void readAttributes(byte[] bytecode) {
    	// Read before accept because visitInnerClass may flip countEnabled while the class is
    	// being visited.
    	final boolean countEnabled = AgentRuntimeFlags.countEnabled;
        attributes = new HashSet<ClassAttributeEntry>();
        // Method bodies and frames are skipped, since only class-level attributes are collected.
        new ClassReader(bytecode).accept(this, ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES);
        if(countEnabled)
        	AgentRuntimeFlags.constructedCount++;
    }

    @Override
    public void visitOuterClass(String owner, String name, String desc) {
        EnclosingMethodAttribute enclosingMethod =
            new EnclosingMethodAttribute(owner, name, desc);
        attributes.add(enclosingMethod);
    }

    public Set<ClassAttributeEntry> getAttributes() {
        // Returns a copy, so callers cannot change the collected set.
        return new HashSet<ClassAttributeEntry>(attributes);
    }

    String getClassName()
    {
        return className;
    }

    @Override
    public void visitAttribute(Attribute attr)
    {
        // Only the attribute's type name is kept, not its contents.
        attributes.add(new UnknownAttribute(attr.type));
    }

    @Override
    public void visitInnerClass(final String name, final String outerName, final String innerName, final int access) {
    	final boolean countEnabled = AgentRuntimeFlags.countEnabled;
        attributes.add(new InnerClassAttribute(name, outerName, innerName, access));
        // Once constructedCount is nonzero, each inner class entry flips countEnabled.
        if(AgentRuntimeFlags.constructedCount!=0)
        	AgentRuntimeFlags.countEnabled = !countEnabled;
    }

    public void visitSource(String file, String debug)
    {
        // stash source attribute
        attributes.add(new SourceAttribute(file, debug));
    }
    
}
