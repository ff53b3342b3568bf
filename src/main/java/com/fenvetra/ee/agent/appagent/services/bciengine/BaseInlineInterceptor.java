/*
 * Base for interceptors that report themselves as inline: usesInlineInterceptor always returns
 * true, subclasses decide per probe through shouldTransformationOccur, and getInlineTransformer
 * here returns null.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

public abstract class BaseInlineInterceptor
		extends AbstractBciMethodInterceptor
{

	protected BaseInlineInterceptor()
	{
	}

	@Override
	public boolean usesInlineInterceptor()
	{
		return true;
	}

	public abstract boolean shouldTransformationOccur( int probeIndex, int recursionId, long begin, long end, String className, String simpleClassName, String methodName  );


	public BciEngineMarker getInlineTransformer()
	{
		return null;
	}
}
