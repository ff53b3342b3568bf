/*
 * Hands a loading class's name and loader to a rule, but only when the rule is a
 * ClassLoaderListener, and passes null as the third argument. run does this as a scheduled
 * resource; notifyRule can also be called directly.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassLoaderListener;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Rule;
import com.fenvetra.ee.util.javaspecific.ManagedResource;

/** Tells a listener rule, on the scheduler, that a class is being loaded. */
class ListenerNotifier implements ManagedResource {
    private final ClassIdentity identity;
    private final Rule rule;

    ListenerNotifier(ClassIdentity identity, Rule rule, Object unused) {
        this.identity = identity;
        this.rule = rule;
    }

    public void run() {
        notifyRule(identity, rule);
    }

    static void notifyRule(ClassIdentity identity, Rule rule) {
        // Rules of any other kind are skipped without a message.
        if (!(rule instanceof ClassLoaderListener)) return;
        try {
            ((ClassLoaderListener) rule).onLoad(identity.getClassName(), identity.getClassLoader(), null);
        } catch (Exception e) {
            // A failing listener is logged as a warning under the class name and not rethrown, so
            // the exception reaches neither the caller nor the scheduler.
            AsyncEventDispatcher.getLogger().warn(identity.getClassName(), e);
        }
    }
}
