package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A rule as configured: which class and method (and parameter types) an interceptor class is bound to. */
public class ClassMatchRule {
    private final POJOMatchType matchType;
    private final String classMatch;
    private final String methodMatch;
    private final List<String> parameterMatch;
    private final String interceptorClassName;
    private Class<?> interceptorClass;
    private Map<String, String> attributes;
    private Object dataGatherer;

    public ClassMatchRule(POJOMatchType matchType, String classMatch, String methodMatch, String[] parameterMatch, String interceptorClassName) {
        this.matchType = matchType;
        this.classMatch = classMatch;
        this.methodMatch = methodMatch;
        this.parameterMatch = parameterMatch != null ? Arrays.asList(parameterMatch) : null;
        this.interceptorClassName = interceptorClassName;
    }

    public POJOMatchType getMatchType() { return matchType; }
    public String getClassMatch() { return classMatch; }
    public String getMethodMatch() { return methodMatch; }
    public List<String> getParameterMatch() { return parameterMatch; }
    /** @return whether the parameter types are left out of the match (none were given). */
    public boolean getMatchCondition() { return parameterMatch == null; }
    /** @return the suffix of the parameter match; rules built here have none. */
    public String getMatchOptions() { return null; }
    public String getInterceptorClassName() { return interceptorClassName; }
    public Class<?> getInterceptorClass() { return interceptorClass; }
    public Map<String, String> getAttributes() { return attributes; }
    public void setDataGatherer(Object dataGatherer) { this.dataGatherer = dataGatherer; }

    @Override
    public String toString() {
        return matchType + " " + classMatch + "." + methodMatch + (parameterMatch != null ? parameterMatch : "") + " -> " + interceptorClassName;
    }
}
