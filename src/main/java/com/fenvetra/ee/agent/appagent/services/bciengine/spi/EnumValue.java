package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** An enum constant read from an annotation: the enum's type descriptor and the constant's name. */
public class EnumValue {
    private final String desc;
    private final String value;

    public EnumValue(String desc, String value) {
        this.desc = desc;
        this.value = value;
    }

    public String toString() {
        return desc + "." + value;
    }
}
