/*
 * Declares a view of a qualified name exposing only its local part.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.templates;

public interface IQName {

    String getLocalPart();
}
