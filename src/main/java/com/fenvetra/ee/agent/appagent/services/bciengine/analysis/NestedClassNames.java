package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

/** Names of nested classes: an outer class name, '$', the inner name. */
final class NestedClassNames {
    private NestedClassNames() {
    }

    static boolean isNested(String className) {
        return className != null && className.indexOf('$') > 0;
    }
}
