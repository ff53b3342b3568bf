/*
 * Declares a view of an operation that exposes its qualified name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.templates;

import javax.xml.namespace.QName;

public interface IAxisOperation {

    QName getName();
}
