/*
 * Holds the arguments of one fast interceptor call and runs it as a privileged action. A caller
 * first fills it with one of the two setup overloads, which choose the begin or end callback, and
 * then has run() invoke it. When the shared CallTimingRecorder samples the call, run() passes the
 * start wall and CPU times to it afterwards. Each run clears its object references afterwards.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastMethodInterceptorDelegatorImpl.CallType;

import java.security.PrivilegedAction;

final class MethodCallAction implements PrivilegedAction<Object> {
	private CallType callType;
	private int transformationId;
	private int fmiId;
	private Object target;
	private Object beginResult;
	private Object returnValue;
	private Throwable thrown;
	private String className;
	private String methodName;
	private Object[] params;
	private IFastMethodInterceptor interceptor;

	/**
	 * Begin variant: sets callType to METHOD_BEGIN and leaves beginResult, returnValue and thrown
	 * untouched, since only the end branch reads them.
	 */
	void setup(IFastMethodInterceptor methodInterceptor, int fmiId, int transformationId, Object target, String className, String methodName, Object[] params) {
		this.callType = CallType.METHOD_BEGIN;
		this.interceptor = methodInterceptor;
		this.fmiId = fmiId;
		this.transformationId = transformationId;
		this.target = target;
		this.className = className;
		this.methodName = methodName;
		this.params = params;
	}

	void setup(IFastMethodInterceptor methodInterceptor, int fmiId, int transformationId, Object target, String className, String methodName, Object[] params, Object beginResult,
			Object returnValue, Throwable thrown) {
		this.interceptor = methodInterceptor;
		this.callType = CallType.METHOD_END;
		this.fmiId = fmiId;
		this.transformationId = transformationId;
		this.target = target;
		this.className = className;
		this.methodName = methodName;
		this.params = params;
		this.beginResult = beginResult;
		this.returnValue = returnValue;
		this.thrown = thrown;
	}

	/**
	 * Returns the value from onMethodBegin for a begin call and null for an end call; an exception
	 * from the interceptor propagates to the caller.
	 */
	public Object run() {
		Object result = null;
		long startTime = 0;
		long startCpuTime = 0;
		CallTimingRecorder recorder = BaseMethodInterceptorDelegatorImpl.owner;
		// startTime stays 0 unless the recorder samples this call, so a non-zero startTime later
		// marks a sampled call.
		if (recorder != null && recorder.isSampled(fmiId, interceptor)) {
			startTime = recorder.getStartTime();
			startCpuTime = recorder.getStartCpuTime();
		}
		switch (callType) {
		case METHOD_BEGIN:
			try {
				result = interceptor.onMethodBegin(target, className, methodName, params, transformationId);
				// tell the recorder if sampling is on for this
				if (startTime != 0) {
					recorder.recordFastCall(startTime, startCpuTime, fmiId, interceptor, CallType.METHOD_BEGIN);
				}
			} finally {
				this.target = null;
				this.params = null;
			}
			break;
		case METHOD_END:
			try {
				interceptor.onMethodEnd(beginResult, target, className, methodName, params, thrown, this.returnValue, transformationId);
				// tell the recorder if sampling is on for this
				if (startTime != 0) {
					recorder.recordFastCall(startTime, startCpuTime, fmiId, interceptor, CallType.METHOD_END);
				}
			} finally {
				this.target = null;
				this.params = null;
				this.thrown = null;
				this.returnValue = null;
			}
			break;
		}
		return result;

	}
}
