/*
 * Implements IAxisOperation by returning the QName held in its private name field.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.templates;

import javax.xml.namespace.QName;

public class AxisOperationImplTemplate implements IAxisOperation {
    private QName name;

    @Override
    public QName getName() {
        return name;
    }
}
