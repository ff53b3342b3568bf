/*
 * Implements IAxisService by returning the String held in its name field.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.templates;

public class AxisServiceIntfTemplate implements IAxisService {
    private String name;

    @Override
    public String getName() {
        return name;
    }
}
