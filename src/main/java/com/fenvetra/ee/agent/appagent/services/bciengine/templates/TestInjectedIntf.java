/*
 * Declares an int getter and a String getter for implementers to supply.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.templates;

public interface TestInjectedIntf {

    int getIntValue();

    String getStringValue();
}
