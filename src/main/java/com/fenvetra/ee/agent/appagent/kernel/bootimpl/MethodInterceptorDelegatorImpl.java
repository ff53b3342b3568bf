package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.AgentEntryPoint;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BreakTracker;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IMethodInterceptorDelegator;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastMethodInterceptorDelegatorImpl.CallType;

import java.security.AccessController;

public class MethodInterceptorDelegatorImpl extends BaseMethodInterceptorDelegatorImpl implements IMethodInterceptorDelegator {

	/**
	 * The BreakTracker is only consulted when retransformation is not supported
	 */
	private static final boolean breakerEnabled = !AgentEntryPoint.reTransformSupported;

	private Object interceptor = null;

	private static ThreadLocal<Counter> threadGuards = new CounterLocal();

	public final int getTransformationId() {
		return threadGuards.get().getValue();
	}

	final ThreadLocal<InvocationAction> callContexts = new ThreadLocal<InvocationAction>();


	public MethodInterceptorDelegatorImpl() {
	}

	public MethodInterceptorDelegatorImpl(String[] methodInterceptorNames, int[] transformationIds) {
		try {
			// if the agent has been disabled, just return
			if (agentDisabled) {
				return;
			}

			if(disabled) {
				return;
			}
			
			// prevent unwanted recursion
			if (threadGuards.get().isNonZero()) {
				return;
			}
			threadGuards.get().setMax();
			try {
				// are we going to look up an instance of the interceptor, or a class and create them?
				// if there is only one interceptor name, then we are dispatching to a single interceptor
				if (methodInterceptorNames.length == 1) {
					interceptor = InterceptorClassRegistry.lookupInterceptor(methodInterceptorNames[0]);
					if (interceptor == null) {
						Class<? extends AMethodInterceptor> clazz = findInterceptorClass(methodInterceptorNames[0]);
						if (clazz != null) {
							try {
								interceptor = clazz.newInstance();
								((AMethodInterceptor) interceptor).setTransformationId(transformationIds[0]);
							} catch (Throwable ex) {
								safeWarn(strings[0] + methodInterceptorNames[0] + strings[3] + ex.getMessage(), ex);
							}
						}
					}
				} else {
					// otherwise it must be an array
					interceptor = new AMethodInterceptor[methodInterceptorNames.length];
					for (int i = 0; i < methodInterceptorNames.length; i++) {
						((AMethodInterceptor[]) interceptor)[i] = InterceptorClassRegistry.lookupInterceptor(methodInterceptorNames[i]);
						if (((AMethodInterceptor[]) interceptor)[i] == null) {
							Class<? extends AMethodInterceptor> clazz = findInterceptorClass(methodInterceptorNames[i]);
							if (clazz != null) {
								try {
									((AMethodInterceptor[]) interceptor)[i] = clazz.newInstance();
									((AMethodInterceptor[]) interceptor)[i].setTransformationId(transformationIds[i]);
								} catch (Throwable ex) {
									safeWarn(strings[0] + methodInterceptorNames[i] + strings[3] + ex.getMessage(), ex);
								}
							}
						}
					}
				}
			} finally {
				threadGuards.get().reset();
			}
		} catch (Throwable ignored) {
		}
	}
	
	private final Class<? extends AMethodInterceptor> findInterceptorClass(String name) {
		Class<? extends AMethodInterceptor> clazz = InterceptorClassRegistry.lookupClass(name);
		if (clazz == null) {
			safeWarn(strings[0] + name + strings[1], null);
		}
		return clazz;
	}

	
	
	public final void safeOnMethodBegin(MethodExecutionEnvironment execEnv) {
		try {
			// prevent unwanted recursion
			if (interceptor == null) {
				return;
			}
			if (threadGuards.get().isNonZero()) {
				return;
			}
			threadGuards.get().setMax();
			try {
				if (interceptor instanceof AMethodInterceptor) {
					if (usePrivilegedAction) {
						reportCall(CallType.SAFE_ON_METHOD_BEGIN, (AMethodInterceptor) interceptor, execEnv);
					} else {
						invokeOnMethodBegin(execEnv, (AMethodInterceptor) interceptor);
					}
				} else {
					// if we have multiple interceptors, then we must enter them all
					for (int i = 0; i < ((AMethodInterceptor[]) interceptor).length; i++) {
						if (usePrivilegedAction) {
							reportCall(CallType.SAFE_ON_METHOD_BEGIN, ((AMethodInterceptor[]) interceptor)[i], execEnv);
						} else {
							invokeOnMethodBegin(execEnv, ((AMethodInterceptor[]) interceptor)[i]);
						}
					}
				}
			} finally {
				threadGuards.get().reset();
			}
		} catch (Throwable ignored) {
		}
	}

	final void invokeOnMethodBegin(MethodExecutionEnvironment execEnv, AMethodInterceptor interceptor) {
		try {
			// invoke the interceptor
			if (interceptor != null) {
				// track the interceptor being called
				int interceptionId = interceptor.getTransformationId();
				// we want to continue if BreakTracker has failed
				try {
					// skip the interceptor if its breaker has tripped
					if (breakerEnabled && interceptionId < 5000 && (BreakTracker.BREAKER_ARRAY[interceptionId] == true)) {
						return;
					}
				} catch (Throwable exc) {
					// continue to call the interceptor
				}
				threadGuards.get().setValue(interceptionId);
				if (InterceptorStats.debugEnabled) {
					InterceptorStats.beginMethod(interceptionId);
				}
				if (usePrivilegedAction) {
					reportCall(CallType.METHOD_BEGIN, interceptor, execEnv);
					return;
				}
				long startTime = 0;
				long cpuStartTime = 0;
				CallTimingRecorder recorder = owner;
				// Will this invocation be sampled?
				if (recorder != null && recorder.isSampled(execEnv, interceptor)) {
					startTime = recorder.getStartTime();
					cpuStartTime = recorder.getStartCpuTime();
				}
				interceptor.onMethodBegin(execEnv);
				// tell the recorder if sampling is on for this
				if (startTime != 0) {
					recorder.recordCall(startTime, cpuStartTime, execEnv, interceptor, CallType.METHOD_BEGIN);
				}
			}
		} catch (Throwable ex) {
			if (interceptor != null) {
				safeWarn(strings[2] + interceptor.getClass().getName() + strings[3] + ex.getMessage(), ex);
			}
		} finally {
			// track the interceptor having been called
			if (InterceptorStats.debugEnabled && interceptor != null) {
				InterceptorStats.endMethod(interceptor.getTransformationId());
			}
		}
	}
	
	public final void safeOnMethodEndNormal(MethodExecutionEnvironment execEnv) {
		invokeEndInterceptors(execEnv);
	}

	public final void safeOnMethodEndException(MethodExecutionEnvironment execEnv) {
		invokeEndInterceptors(execEnv);
	}

	private void invokeEndInterceptors(MethodExecutionEnvironment execEnv) {
		try {
			// prevent unwanted recursion
			if (interceptor == null) {
				return;
			}
			if (threadGuards.get().isNonZero()) {
				return;
			}
			threadGuards.get().setMax();
			try {
				if (interceptor instanceof AMethodInterceptor) {
					if (usePrivilegedAction) {
						reportCall(CallType.SAFE_ON_METHOD_END, (AMethodInterceptor) interceptor, execEnv);
					} else {
						invokeOnMethodEnd(execEnv, (AMethodInterceptor) interceptor);
					}
				} else {
					// if we have multiple interceptors, then we must enter them all
					for (int i=((AMethodInterceptor[])interceptor).length-1;i>=0;i--) {
						if (usePrivilegedAction) {
							reportCall(CallType.SAFE_ON_METHOD_END, ((AMethodInterceptor[]) interceptor)[i], execEnv);
						} else {
							invokeOnMethodEnd(execEnv, ((AMethodInterceptor[]) interceptor)[i]);
						}
					}
				}
			} finally {
				threadGuards.get().reset();
			}
		} catch (Throwable ignored) {
		}
	}

	final void invokeOnMethodEnd(MethodExecutionEnvironment execEnv, AMethodInterceptor interceptor) {
		try {
			if (interceptor != null) {
				// track the interceptor being called
				int interceptionId = interceptor.getTransformationId();
				// we want to continue if BreakTracker has failed
				try {
					// skip the interceptor if its breaker has tripped
					if (breakerEnabled && interceptionId < 5000 && (BreakTracker.BREAKER_ARRAY[interceptionId] == true)) {
						return;
					}
				} catch (Throwable exc) {
					// continue to call the interceptor
				}
				threadGuards.get().setValue(interceptionId);
				if (InterceptorStats.debugEnabled) {
					InterceptorStats.beginSafeMethod(interceptionId);
				}
				if (usePrivilegedAction) {
					reportCall(CallType.METHOD_END, interceptor, execEnv);
					return;
				}
				long startTime = 0;
				long cpuStartTime = 0;
				CallTimingRecorder recorder = owner;
				// Will this invocation be sampled?
				if (recorder != null && recorder.isSampled(execEnv, interceptor)) {
					startTime = recorder.getStartTime();
					cpuStartTime = recorder.getStartCpuTime();
				}
				interceptor.onMethodEnd(execEnv);
				// tell the recorder if sampling is on for this
				if (startTime != 0) {
					recorder.recordCall(startTime, cpuStartTime, execEnv, interceptor, CallType.METHOD_END);
				}
			}
		} catch (Throwable ex) {
			if (interceptor != null) {
				safeWarn(strings[4] + interceptor.getClass().getName() + strings[3] + ex.getMessage(), ex);
			}
		} finally {
			// track the interceptor having been called
			if (InterceptorStats.debugEnabled && interceptor != null) {
				InterceptorStats.endSafeMethod(interceptor.getTransformationId());
			}
		}
	}

	final void reportCall(CallType type, AMethodInterceptor methodInterceptor, MethodExecutionEnvironment execEnv) {
		InvocationAction callAction = callContexts.get();
		if (callAction == null) {
			callAction = new InvocationAction();
			callContexts.set(callAction);
		}
		callAction.setup(type, methodInterceptor, execEnv, this);
		AccessController.doPrivileged(callAction);
		callAction.clear();
	}

	// strings are stored XOR-encoded with a key that repeats every five characters
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 83;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	private static final String[] strings={
		decode(""), /* 0 */
		decode(""), 
		decode(""), 
		decode(""), 
		decode("")
	};
}
