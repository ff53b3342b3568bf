/*
 * Interceptor that does no work at method begin or end and only supplies an identity. Its name,
 * which also serves as its description, and its id from a registry enum ordinal are both fixed
 * once in the static initializer.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;

public class BciEngineInitInterceptor extends AbstractBciMethodInterceptor {

	private static final String interceptorName;

	private static final int interceptorId;

	public BciEngineInitInterceptor() {

	}

	@Override
	public Object onMethodBeginTracked( Object objToBeInstrumented,
			String className, String methodName, Object[] params,
			int classTypeId) {
		return null;
	}

	@Override
	public void onMethodEndTracked( Object objToBeInstrumented, Object returnValue,
			String className, String methodName, Object[] params,
			Throwable thrownException, Object startReturnValue, int classTypeId) {

	}

	@Override
	public int getInterceptorId() {
		return interceptorId;
	}

	@Override
	public String getName() {
		return interceptorName;
	}

	@Override
	public String getDescription() {
		return interceptorName;
	}

	static {
		// Decodes the obfuscated name with a rotating XOR key
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 107;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 38;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning makes the name the canonical String instance, so equal strings built elsewhere
		// are the same object.
		interceptorName = new String(chars).intern();
		// The id is the position of BCIEngineInitInterceptor in the registry's Id enum, so
		// reordering that enum changes this value.
		interceptorId = FastInterceptorClassRegistry.Id.BCIEngineInitInterceptor.ordinal();
	}

}
