/*
 * Keeps the engine's registry in copy-on-write collections, so code iterating them sees a snapshot
 * while points, rules, handlers and filters change. Adding a point also appends an interceptor
 * descriptor, which findBinding looks up by index. While a class loads, filterTargets checks the
 * off flag, then the class filters (exact names first, then the match filters), then each point's
 * matcher. applyRules passes listener rules to an asynchronous dispatcher, which exists only when
 * an executor was supplied.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassTransformer;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRegistry2;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Rule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StringMatchFilter;
import com.fenvetra.ee.agent.util.Logger2;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine's registry: the instrumentation points, the listener rules, the class filters (classes left alone)
 * and the handlers. The flag behind setEnabled/isEnabled switches the transformer off (false by default).
 */
public class AgentContext implements InstrumentationRegistry2 {
    private static final Logger LOG = Logger.getLogger(AgentContext.class);
    private final InstrumentationLog instrumentationLog;
    private final Logger2 logger;
    private final AsyncEventDispatcher dispatcher;
    private final Set<InstrumentationPoint> targets = new CopyOnWriteArraySet<>();
    private final Set<Rule> listeners = new CopyOnWriteArraySet<>();
    private final Set<ClassTransformer> handlers = new CopyOnWriteArraySet<>();
    private final Set<StringMatchFilter> observers = new CopyOnWriteArraySet<>();
    private final List<InterceptorDescriptor> bindings = new CopyOnWriteArrayList<>();
    /**
     * The set is replaced as a whole and never changed in place: writers build a new set and swap
     * the volatile reference, so isExcluded reads a complete set without locking.
     */
    private volatile Set<String> classFilters = Collections.emptySet();
    /**
     * True means off: while it is set, filterTargets returns no points.
     */
    private volatile boolean transformerDisabled;
    private volatile EngineApi service;

    public AgentContext(InstrumentationLog instrumentationLog, Logger2 logger, TimedExecutor executor) {
        this.instrumentationLog = instrumentationLog;
        this.logger = logger;
        // Without an executor there is no dispatcher, and applyRules then does nothing.
        this.dispatcher = executor != null ? new AsyncEventDispatcher(executor) : null;
    }

    void setEngineService(EngineApi service) {
        this.service = service;
    }

    public void setConfig(EngineApi service) {
        this.service = service;
    }

    public Logger2 getContext() {
        return logger;
    }

    /** The key the log names a method by: its class name, dotted, and its name. */
    public String getMethodInfo(String owner, String name) {
        // Example: owner com/acme/Foo and name run give com.acme.Foo.run.
        return owner.replace('/', '.') + '.' + name;
    }

    public void addTargets(Set<InstrumentationPoint> points) {
        // Points already present are skipped, so unlike addTarget a duplicate raises no exception
        // and adds no second descriptor.
        for (InstrumentationPoint point : points) if (!targets.contains(point)) addTarget(point);
    }

    public void removeTargets(Set<InstrumentationPoint> points) {
        // Points that are not present are ignored without error; the interceptor descriptors
        // already in bindings remain.
        targets.removeAll(points);
    }

    public void addTarget(InstrumentationPoint point) throws IllegalArgumentException {
        // A point equal to one already registered is rejected, and the set is left unchanged.
        if (!targets.add(point)) throw new IllegalArgumentException(String.valueOf(point));
        // The descriptor's index is the list size before the append: the first point gets 0, the
        // next 1, and so on. findBinding(i) then returns the descriptor at position i.
        bindings.add(new InterceptorDescriptor(bindings.size(), point.getInterceptorClass(), Collections.singletonList(point), 0,
                point.getInterceptorClass().getName(), null));
    }

    public void removeTarget(InstrumentationPoint point) throws IllegalArgumentException {
        // Unlike removeTargets, an absent point is an error here.
        if (!targets.remove(point)) throw new IllegalArgumentException(String.valueOf(point));
    }

    public void updateTarget(InstrumentationPoint point) throws IllegalArgumentException {
        // Removing first matters because add on a set keeps an existing equal element; without the
        // removal, the new instance and its settings would not be stored. A point that was absent
        // is simply added.
        targets.remove(point);
        targets.add(point);
    }

    public InterceptorDescriptor findBinding(int index) {
        // Out-of-range indexes, including negative ones, give null instead of an exception.
        return index >= 0 && index < bindings.size() ? bindings.get(index) : null;
    }

    public boolean containsTarget(InstrumentationPoint point) {
        return targets.contains(point);
    }

    public Set<InstrumentationPoint> getTargets() {
        // Returns a copy, so changes made to it do not reach the registry.
        return new HashSet<>(targets);
    }

    /** Replaces each pair's first point by its second. */
    void registerClassRules(Class<?> type, List<InstrumentationPoint[]> rules) {
        for (InstrumentationPoint[] pair : rules) {
            // A replacement is added only if its original was registered, so pairs for unknown
            // points are ignored.
            if (targets.remove(pair[0])) targets.add(pair[1]);
        }
    }

    public void addListener(Rule rule) {
        listeners.add(rule);
    }

    public void removeListener(Rule rule) {
        listeners.remove(rule);
    }

    public Set<Rule> getListeners() {
        return new HashSet<>(listeners);
    }

    public void addHandler(ClassTransformer transformer) {
        handlers.add(transformer);
    }

    public void setHandlers(Set<ClassTransformer> transformers) {
        handlers.clear();
        handlers.addAll(transformers);
    }

    public void removeHandler(ClassTransformer transformer) {
        handlers.remove(transformer);
    }

    public void clearHandlers(Set<ClassTransformer> transformers) {
        handlers.removeAll(transformers);
    }

    public boolean hasHandler(ClassTransformer transformer) {
        return handlers.contains(transformer);
    }

    public void addObserver(StringMatchFilter observer) {
        observers.add(observer);
    }

    public void removeObserver(StringMatchFilter observer) {
        observers.remove(observer);
    }

    /** Sets the class filters (class names, dots or slashes): classes the engine leaves alone. */
    void updateClassFilters(List<String> names) {
        Set<String> filters = new HashSet<>();
        // A null list clears all filters. Names are stored dotted so that isExcluded can compare
        // them against dotted names.
        if (names != null) for (String name : names) filters.add(name.replace('/', '.'));
        classFilters = filters;
    }

    /** Adds class filters; returns the names that were not filtered before. */
    String[] addClassFilters(List<String> names) {
        // Copies the current set and publishes the copy, following the replace-as-a-whole rule;
        // LinkedHashSet keeps the insertion order.
        Set<String> filters = new LinkedHashSet<>(classFilters);
        List<String> added = new ArrayList<>();
        if (names != null) for (String name : names) {
            // Example: with a.B already filtered, the names a/B and c/D return only c.D. A name
            // repeated in the list is returned once.
            if (filters.add(name.replace('/', '.'))) added.add(name.replace('/', '.'));
        }
        classFilters = filters;
        return added.toArray(new String[0]);
    }

    public boolean isExcluded(String name) {
        String dotted = name.replace('/', '.');
        // Exact names are checked first, as a single set lookup, before any match filter runs.
        if (classFilters.contains(dotted)) return true;
        for (StringMatchFilter observer : observers) {
            if (observer.getMatch().matchString(dotted)) return true;
        }
        return false;
    }

    public boolean isLoaded(String name, ClassLoader loader) {
        // The class name is not used: the answer depends only on the loader, and it is false until
        // an engine service is set.
        return service != null && service.isLoaderExcluded(loader);
    }

    public void setEnabled(boolean disabled) {
        this.transformerDisabled = disabled;
    }

    public boolean isEnabled() {
        // Returns the stored flag as it is: true here means the transformer is off, which is how
        // filterTargets reads it.
        return transformerDisabled;
    }

    /** @return the points whose class rule matches the class, none while the transformer is off or the class filtered. */
    public InstrumentationPoint[] filterTargets(ClassIdentity clazz, ClassContext classContext, MethodDescriptor method, InstrumentationPoint[] points) {
        // Returns a fresh empty array when the transformer is off or the class is filtered; the
        // matchers are not consulted in that case.
        if (transformerDisabled || isExcluded(clazz.getClassName())) return new InstrumentationPoint[0];
        List<InstrumentationPoint> matched = new ArrayList<>();
        for (InstrumentationPoint point : points) {
            try {
                // A matcher that throws is logged and its point skipped, so one failing matcher
                // does not stop the others from being checked.
                if (point.getMatcher().getSettings().matches(clazz, classContext)) matched.add(point);
            } catch (RuntimeException e) {
                LOG.warn(clazz.getClassName() + ": " + point, e);
            }
        }
        InstrumentationPoint[] result = matched.toArray(new InstrumentationPoint[0]);
        // The log hears only of classes that matched at least one point.
        if (result.length > 0 && instrumentationLog != null) instrumentationLog.matched(clazz.getClassName(), result);
        return result;
    }

    /** Tells the listener rules, on the scheduler, of a class being transformed. */
    public void applyRules(ClassIdentity clazz, ClassContext classContext, MethodDescriptor method, Rule[] rules) {
        if (dispatcher == null) return;
        // Each rule is handed to the dispatcher as a separate event.
        for (Rule rule : rules) dispatcher.scheduleDetailedEvent(clazz, classContext, method, rule);
    }
}
