/*
 * Declares two abstract checks on a class and its context: a plain one, and matchAndRecord.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** A condition on a class alone. */
public abstract class ClassCondition {
    public abstract boolean matches(ClassIdentity classIdentity, ClassContext classContext);

    public abstract boolean matchAndRecord(ClassIdentity classIdentity, ClassContext classContext);
}
