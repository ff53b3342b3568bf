/*
 * Method matcher accepting methods whose descriptor mentions the given internal class name as an
 * object type.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** Matches the methods whose descriptor names the given internal class name. */
public class StringMatcher extends AbstractMatcher {
    private final String internalName;

    public StringMatcher(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public boolean matches(MethodInfo info) {
        // "java/lang/String" matches "(Ljava/lang/String;)V" and also the array form
        // "[Ljava/lang/String;"; a null descriptor never matches.
        return info.getDescriptor() != null && info.getDescriptor().contains("L" + internalName + ";");
    }

    public boolean equals(Object o) {
        return o instanceof StringMatcher && ((StringMatcher) o).internalName.equals(internalName);
    }

    public int hashCode() {
        return internalName.hashCode();
    }
}
