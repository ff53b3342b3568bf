package com.fenvetra.ee.util.memory;

import com.fenvetra.ee.util.logging.Logger2;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Measures the size of objects with the JVM's Instrumentation: the object alone (SIMPLE) or the graph reachable
 * from it (ADVANCED), visiting at most capacity objects. Listeners hear of each result and of sizes at or over the
 * threshold (when alerts are on).
 */
public class MemoryInfo {
    private final Instrumentation inst;
    private final Logger2 log;
    volatile MemoryCalculatorFactory.CalculatorType type;
    private volatile int capacity = Integer.MAX_VALUE;
    private volatile long threshold = Long.MAX_VALUE;
    private volatile boolean alerted;
    private volatile boolean disabled;
    private volatile boolean excluded;
    private final List<MemoryStatusListener> statusListeners = new CopyOnWriteArrayList<MemoryStatusListener>();
    private final List<MemoryAlertListener> alertListeners = new CopyOnWriteArrayList<MemoryAlertListener>();

    MemoryInfo(Instrumentation inst, Logger2 log, MemoryCalculatorFactory.CalculatorType type) {
        this.inst = inst;
        this.log = log;
        this.type = type;
    }

    public void addStatusListener(MemoryStatusListener l) {
        statusListeners.add(l);
    }

    public void addAlertListener(MemoryAlertListener l) {
        alertListeners.add(l);
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    public void setAlerted(boolean alerted) {
        this.alerted = alerted;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Whether the next measurements are skipped (they give 0). */
    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    /**
     * @param limit stop once this many bytes are counted; -1 for no limit
     * @return the size in bytes, 0 when excluded or disabled or without Instrumentation
     */
    public long measureSize(Object root, String name, long limit) {
        if (root == null || excluded || disabled || inst == null) {
            return 0;
        }
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        ArrayDeque<Object> todo = new ArrayDeque<Object>();
        todo.push(root);
        long bytes = 0;
        int objects = 0;
        while (!todo.isEmpty() && objects < capacity && (limit < 0 || bytes < limit)) {
            Object o = todo.pop();
            if (!seen.add(o)) {
                continue;
            }
            bytes += inst.getObjectSize(o);
            objects++;
            if (type == MemoryCalculatorFactory.CalculatorType.ADVANCED) {
                pushReferences(o, todo);
            }
        }
        for (MemoryStatusListener l : statusListeners) {
            l.onMeasured(name, bytes, objects);
        }
        if (alerted && bytes >= threshold) {
            for (MemoryAlertListener l : alertListeners) {
                l.onThresholdReached(name, bytes, threshold);
            }
        }
        return bytes;
    }

    private void pushReferences(Object o, ArrayDeque<Object> todo) {
        Class<?> c = o.getClass();
        if (c.isArray()) {
            if (!c.getComponentType().isPrimitive()) {
                for (int i = Array.getLength(o) - 1; i >= 0; i--) {
                    Object e = Array.get(o, i);
                    if (e != null) {
                        todo.push(e);
                    }
                }
            }
            return;
        }
        for (; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(o);
                    if (v != null) {
                        todo.push(v);
                    }
                } catch (RuntimeException | IllegalAccessException e) {
                    // a JDK-internal field that is not open to us: its size stays uncounted
                    if (log != null && log.isTraceEnabled()) {
                        log.trace(f + ": " + e);
                    }
                }
            }
        }
    }
}
