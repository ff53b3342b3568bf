/*
 * Implements TestInjectedIntf by returning its two private fields. Before returning, getIntValue
 * also stores a one-element array in the array field and reads slot 0 through getNth.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.templates;

public class TestInjectedIntfTemplate implements TestInjectedIntf {

    private int intValue;

    private String stringValue;

    TestInjectedIntfTemplate[] array;

    public int getIntValue() {
        array = new TestInjectedIntfTemplate[1];
        getNth(array, 0);

        return this.intValue;
    }

    public String getStringValue() {
        return this.stringValue;
    }

    private TestInjectedIntfTemplate getNth(TestInjectedIntfTemplate[] array, int i) {
        // Throws ArrayIndexOutOfBoundsException when i is outside 0 to length minus 1.
        return array[i];
    }
}
