/*
 * Combines two method rules so that a method matches only when both do. Each side is evaluated
 * through matchAndRecord, so its result is reported as well as returned.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class AndRule extends MethodRule {

    private MethodRule left;
    private MethodRule right;

    public AndRule(MethodRule left, MethodRule right) {
        // Both operands are required, because matches, equals and hashCode dereference them
        // without checks.
        if (left == null || right == null) throw new IllegalArgumentException(label);
        this.left = left;
        this.right = right;
    }

    private static final String label = ""
        .intern();

    @Override
    public boolean matches(ClassIdentity identity, ClassContext context, MethodDescriptor method) {
        // This short-circuits: when left fails, right is neither evaluated nor reported.
        return left.matchAndRecord(identity, context, method) && right.matchAndRecord(identity, context, method);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AndRule) {
            AndRule osr = ((AndRule) obj);
            // The operands may match in either order, so And(a, b) equals And(b, a).
            return ((osr.left.equals(left) && osr.right.equals(right)) || (osr.left.equals(right) && osr.right.equals(left)));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + left.hashCode();
        result += right.hashCode();
        return result;
    }
}
