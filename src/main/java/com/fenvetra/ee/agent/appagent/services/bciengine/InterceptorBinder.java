/*
 * Turns class-match rules into instrumentation points and registers them with the inherited rule
 * set. MatchFactory turns a rule's match fields into a matcher. buildPoint pairs that matcher with
 * an interceptor class to form a point, and registerPoint hands the point on. During premain,
 * unless forced, the point is also added to the engine's hook registry. A rule whose interceptor
 * class cannot be found is logged and dropped.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRule;
import com.fenvetra.util.org.apache.log4j.Logger;

public class InterceptorBinder extends AbstractRuleSet
{
    /**
     * Log message fragments looked up by index in the warnings and debug output below; the static
     * block fills them once, at class load.
     */
    private static final String[] strings;
    
    static {
        final String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        strings = decoded;
    }
    
    // XOR-decodes a literal with a rolling five-value key
    private static String decode(final String encoded) {
        // Each character at index i is XORed with the key chosen by i mod 5, so index 7 uses the
        // case-2 key. The result is interned, so equal decoded texts share one String instance.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public InterceptorBinder(final Logger logger, final EngineApi engine) {
        super(logger, engine);
    }
    
    public InterceptorBinder(final Logger logger, final EngineApi engine, final boolean force) {
        super(logger, engine, force);
    }
    
    /**
     * A rule that yields no point (null) is skipped here without further logging, because
     * buildPoint has already logged a warning.
     */
    public void registerRule(final ClassMatchRule classMatchRule) {
        final InstrumentationPoint instrumentationPoint = this.createPoint(classMatchRule);
        if (instrumentationPoint != null) {
            this.registerPoint(instrumentationPoint);
        }
    }
    
    public InstrumentationPoint createPoint(final ClassMatchRule classMatchRule) {
        final POJOMatchType matchType = classMatchRule.getMatchType();
        if (this.logger.isDebugEnabled()) {
            this.logger.debug(InterceptorBinder.strings[3] + matchType + "");
        }
        // Every match field of the rule goes to MatchFactory along with the logger. The matcher it
        // returns goes to buildPoint, which may return null.
        return this.buildPoint(classMatchRule, MatchFactory.createMatcher(classMatchRule.getMatchType(), classMatchRule.getClassMatch(), classMatchRule.getMethodMatch(), classMatchRule.getParameterMatch(), classMatchRule.getMatchCondition(), classMatchRule.getMatchOptions(), this.logger));
    }
    
    private InstrumentationPoint buildPoint(final ClassMatchRule classMatchRule, final InstrumentationRule instrumentationRule) {
        // A class set directly on the rule takes priority; the class name is used only when no
        // class is set.
        Class<?> interceptorClass = classMatchRule.getInterceptorClass();
        if (interceptorClass == null) {
            final String className = classMatchRule.getInterceptorClassName();
            if (className == null) {
                this.logger.warn(InterceptorBinder.strings[2] + classMatchRule + "");
                return null;
            }
            interceptorClass = MatchFactory.findInterceptorClass(className);
            if (interceptorClass == null) {
                this.logger.warn(InterceptorBinder.strings[1] + className + InterceptorBinder.strings[0]);
                return null;
            }
        }
        final InstrumentationPoint instrumentationPoint = new InstrumentationPoint(instrumentationRule, interceptorClass);
        // Attributes are copied only when the rule has them, so a rule without attributes leaves
        // the point's attributes untouched.
        if (classMatchRule.getAttributes() != null) {
            instrumentationPoint.setAttributes(classMatchRule.getAttributes());
        }
        return instrumentationPoint;
    }
    
    public void registerPoint(final InstrumentationPoint instrumentationPoint) {
        // Every point reaches register(); the hook registry receives it only when inPreMain() is
        // true and force is false.
        if (this.inPreMain() && !this.force) {
            this.engine.getHookRegistry().addTarget(instrumentationPoint);
        }
        this.register(instrumentationPoint);
    }
}
