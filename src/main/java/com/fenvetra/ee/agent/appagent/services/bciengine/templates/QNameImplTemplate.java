/*
 * Implements IQName with a getLocalPart that always returns null.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.templates;

public class QNameImplTemplate implements IQName {
    public String getLocalPart() {
        return null;
    }
}
