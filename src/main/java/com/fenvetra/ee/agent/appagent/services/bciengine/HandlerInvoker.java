package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Rule;
import com.fenvetra.ee.util.javaspecific.ManagedResource;

/** Tells a listener rule, on the scheduler, of a class being transformed, with what is known of it. */
class HandlerInvoker implements ManagedResource {
    private final ClassIdentity identity;
    private final Rule rule;

    HandlerInvoker(ClassIdentity identity, ClassContext context, MethodDescriptor descriptor, Rule rule, Object unused) {
        this.identity = identity;
        this.rule = rule;
    }

    public void run() {
        ListenerNotifier.notifyRule(identity, rule);
    }
}
