package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IAgentBootLogger;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IBaseMethodInterceptorDelegator;

/**
 * A boot delegator implementation to be used by MethodInterceptors
 * into user programs.
 */
public class BaseMethodInterceptorDelegatorImpl implements IBaseMethodInterceptorDelegator {

	/**
	 * Set when interception is disabled at runtime.
	 */
	protected volatile boolean disabled;
	
	protected volatile boolean agentDisabled;

    /**
     * Whether privileged actions should be used.
     */
	protected volatile boolean usePrivilegedAction;
	
	/**
	 * The recorder set by the first successful call to claimOwner.
	 */
	protected static volatile CallTimingRecorder owner;
	
	
	/**
	 * Returns true if interception is disabled at runtime or the agent
	 * is disabled.
	 */
	public boolean isDisabled() {
		return disabled || this.agentDisabled;
	}
	
	
	public final void safeWarn(String warn, Throwable t) {
		try {
			logger.warn(warn, t);
		} catch (Throwable t2) {
			logger.warn(warn, t);
		}
	}

	private static final String prefix;
	
	public final void safeError(Throwable t) {
		try {
			logger.warn(prefix + t.toString());
		} catch (Throwable noLog) {
			logger.warn(prefix + t.toString(), t);
		}
	}
	
	
	/**
	 * Sets the owner if none is set yet.
	 * 
	 * @param owner
	 * @return true if this call set the owner
	 */
	public static final synchronized boolean claimOwner(CallTimingRecorder owner) {
		if (BaseMethodInterceptorDelegatorImpl.owner == null) {
			BaseMethodInterceptorDelegatorImpl.owner = owner;
			return true;
		}
		return false;
	}
	
	
	public void disable() {
		disabled = true;
	}

	
	public void enable() {
		disabled = false;
	}

	
	public void setAgentDisabled(boolean disabled) {
		this.agentDisabled = disabled;
	}
	
	
	public final void setUsePrivilegedAction(boolean on) {
		usePrivilegedAction = on;
	}
	
	
	private IAgentBootLogger logger = new DelegatorLogger(this);
	
	
	public final void setLogger(IAgentBootLogger logger) {
		this.logger = logger;
	}
	
static{
	String fmt="";
	char data[]=fmt.toCharArray();
	int i = 0;
	for(int length=data.length;i<length;i++){
		int mask=0;
		switch(i%5){
		case 0 :mask=117;break ;
		case 1 :mask=69;break ;
		case 2 :mask=44;break ;
		case 3 :mask=110;break ;
		default:mask=104;break ;
		}
		data[i]=(char)(data[i] ^ mask);
	}
	String s=new String(data).intern();
	prefix=s;
}
}
