/*
 * Keeps a registry of Injector objects under integer ids handed out by register, and routes header
 * and footer JS injection calls to the injector whose id the caller passes. A ConcurrentHashMap
 * and an AtomicInteger let registration and lookup run on different threads. An unknown id makes
 * each call a silent no-op, and the overloads without an encoding pass null for it.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.EUMMethodInterceptorDelegatorBoot.Injector;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IEUMMethodInterceptorDelegator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A boot delegator implementation to be used by EUM MethodInterceptors
 * into user programs.
 */
public final class EUMMethodInterceptorDelegatorImpl implements
		IEUMMethodInterceptorDelegator {

	/**
	 * incrementAndGet makes the first id 1, then 2 and so on, so 0 is never handed out.
	 */
	private AtomicInteger idCounter = new AtomicInteger(0);
	private Map<Integer,Injector> injectors = new ConcurrentHashMap<Integer,Injector>();
	
	public final void safeParseAndInjectHeaderJS(Object obj, String contentType, Object in, int id) {
		// The id is boxed to match the Integer keys, and a missing entry gives null, which is
		// skipped.
		Injector injector = injectors.get(Integer.valueOf(id));
		if (injector != null) {
			injector.injectHeader(obj, null, contentType, in);
		}
	}

	
	public final void safeParseAndInjectFooterJS(Object obj, String contentType, Object in, int id) {
		Injector injector = injectors.get(Integer.valueOf(id)); 
		if (injector != null) {
			injector.injectFooter(obj, null, contentType, in);
		}
	}
	
	
	public final void safeParseAndInjectHeaderJS(Object obj, byte[] contentEncoding, String contentType, Object in, int id) {
		Injector injector = injectors.get(Integer.valueOf(id));
		if (injector != null) {
			injector.injectHeader(obj, contentEncoding, contentType, in);
		}
	}

	
	public final void safeParseAndInjectFooterJS(Object obj, byte[] contentEncoding, String contentType, Object in, int id) {
		Injector injector = injectors.get(Integer.valueOf(id)); 
		if (injector != null) {
			injector.injectFooter(obj, contentEncoding, contentType, in);
		}
	}
	
	
	/**
	 * Returns the new id boxed as an Object. Callers are expected to pass the same int back as the
	 * id argument of the inject methods.
	 */
	public final Object register(Injector injector) {
		int id = idCounter.incrementAndGet();
		injectors.put(id, injector);
		return Integer.valueOf(id);
	}
}
