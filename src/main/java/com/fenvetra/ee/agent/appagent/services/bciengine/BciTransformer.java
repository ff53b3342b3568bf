package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionClassScanner;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's ClassFileTransformer: hands each loaded class to the engine, which calls transformClass (directly or
 * on its background pool). A class loaded while this thread is already transforming one is queued on the hook and
 * retransformed later; listeners are told the names of the classes the JVM defined.
 */
public abstract class BciTransformer implements ClassFileTransformer {
    protected final AgentContext context;
    protected final BciEngineService engine;
    private final ThreadLocal<Boolean> transforming = new ThreadLocal<>();
    private final List<TransactionClassScanner> listeners = new CopyOnWriteArrayList<>();
    private volatile ClassTransformFilter hook;
    private volatile String writeClassDirectory;

    protected BciTransformer(AgentContext context, BciEngineService engine) {
        this.context = context;
        this.engine = engine;
    }

    public void registerHook(ClassTransformFilter hook) {
        this.hook = hook;
    }

    public void registerListener(TransactionClassScanner listener) {
        listeners.add(listener);
    }

    /** @return the directory transformed classes are written to, or null. */
    public String getTransformerName() {
        return writeClassDirectory;
    }

    public void setTransformerName(String writeClassDirectory) {
        this.writeClassDirectory = writeClassDirectory;
    }

    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain domain, byte[] classBytes) {
        if (transforming.get() != null) {
            if (hook != null && className != null) hook.shouldTransform(className, classBytes, loader);
            return null;
        }
        transforming.set(Boolean.TRUE);
        try {
            return engine.transform(this, loader, className, classBeingRedefined, classBytes);
        } finally {
            transforming.remove();
            if (className != null) onClassDefined(className, loader, classBeingRedefined);
        }
    }

    /** Transforms one class; null leaves it as it is. */
    public abstract byte[] transformClass(ClassLoader loader, String className, Class<?> classBeingRedefined, byte[] classBytes);

    public void onClassDefined(String className, ClassLoader loader, Class<?> classBeingRedefined) {
        for (TransactionClassScanner listener : listeners) {
            listener.noteClassName(className);
        }
    }
}
