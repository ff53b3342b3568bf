/*
 * Declares a registry that holds instrumentation points as targets, rules as listeners, class
 * transformers as handlers and string filters as observers, with add, remove and bulk set or clear
 * operations for each group. It also exposes lookup queries, an enabled switch, configuration
 * through an engine service and a logger accessor, and leaves storage and thread safety to
 * implementations.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.ThreadDumpException;
import com.fenvetra.ee.agent.util.Logger2;

import java.util.Set;

/**
 * Registry of instrumentation points, listeners, handlers and observers.
 */
public interface InstrumentationRegistry2 {
    public void addTargets(Set<InstrumentationPoint> targets);
    public void removeTargets(Set<InstrumentationPoint> targets);
    /**
     * The three single-point mutators are the only members that declare IllegalArgumentException,
     * so implementations may reject an unsuitable point.
     */
    public void addTarget(InstrumentationPoint point)
            throws IllegalArgumentException;
    public void removeTarget(InstrumentationPoint point)
            throws IllegalArgumentException;
    public void updateTarget(InstrumentationPoint point)
            throws IllegalArgumentException;
    /**
     * Listeners are Rule instances and are kept apart from the InstrumentationPoint targets above.
     */
    public void addListener(Rule rule);
    public void removeListener(Rule rule);
    public boolean isLoaded(String name, ClassLoader loader);
	public void addHandler(ClassTransformer transformer);
    public void setHandlers(Set<ClassTransformer> handlers);
    public void removeHandler(ClassTransformer transformer);
    public void clearHandlers(Set<ClassTransformer> handlers);
    public void addObserver(StringMatchFilter observer);
	public void removeObserver(StringMatchFilter observer);
    public InterceptorDescriptor findBinding(int index);
    /**
     * Only this query and getTargets declare ThreadDumpException.
     */
    public boolean containsTarget(InstrumentationPoint point)
        throws ThreadDumpException;
    public Set<InstrumentationPoint> getTargets()
        throws ThreadDumpException;
    public Set<Rule> getListeners();
	public boolean isExcluded(String name);
	public boolean hasHandler(ClassTransformer transformer);
	public void setEnabled(boolean disabled);
	public InstrumentationPoint[] filterTargets(ClassIdentity clazz, ClassContext classContext,
			MethodDescriptor method, InstrumentationPoint[] points);
	public boolean isEnabled();
    public void setConfig(EngineApi service);
    public Logger2 getContext();
}
