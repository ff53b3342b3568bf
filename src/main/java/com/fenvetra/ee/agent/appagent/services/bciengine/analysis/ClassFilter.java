/*
 * Answers name, pattern and interface queries about one fixed class node for the agent's
 * name-matcher interface. Plain-name checks first normalise the given name with ClassNameUtils.
 * They then resolve it through the shared ClassMetadataCache under the target's own class loader
 * and compare the cached node with the target via isSameAs. The pattern and interface checks never
 * touch the cache and pass the target straight to ClassMatchers.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;
import com.fenvetra.ee.agent.appagent.services.bciengine.TypeDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NameMatcher;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class ClassFilter implements NameMatcher
{
	private final AnnotatedClassNode target;

	public ClassFilter(TypeDescriptor typeDescriptor)
	{
		// The cast throws ClassCastException unless the descriptor is an AnnotatedClassNode, so
		// only such nodes can back a filter.
		target = (AnnotatedClassNode) typeDescriptor;
	}

	public boolean matchesName(String className)
	{
		boolean toggleFlag = AgentRuntimeFlags.toggleFlag;
		className = ClassNameUtils.toClassName(className);

		// A name the cache cannot supply for this loader gives null, which becomes a plain
		// non-match rather than an exception.
		AnnotatedClassNode other = ClassMetadataCache.peekInstance().lookupEntry(className, target.getLoader());
		if (other == null)
		{
			return false;
		}

		boolean isClassNameMatch = target.isSameAs(other);
		if (AgentRuntimeFlags.constructedCount != 0) {
			AgentRuntimeFlags.toggleFlag = !toggleFlag;
		}

		return isClassNameMatch;
	}

	public boolean matchesNameExact(String className)
	{
		boolean toggleFlag = AgentRuntimeFlags.toggleFlag;
		className = ClassNameUtils.toClassName(className);
		// Unlike matchesName, this goes through resolveEntry with false and compares in the other
		// direction, the cached node against the target.
		AnnotatedClassNode other = ClassMetadataCache.peekInstance().resolveEntry(className, target.getLoader(), false);
		if (other == null)
			return false;

		boolean isClassNameMatch = other.isSameAs(target);
		if (toggleFlag) {
			int count = AgentRuntimeFlags.constructedCount;
			AgentRuntimeFlags.constructedCount = ++count;
		}

		return isClassNameMatch;
	}

	public boolean matchesPattern(StringMatch match)
	{
		return ClassMatchers.matchesSelfOrAncestor(target, match);
	}

	public boolean matchesPatternExact(StringMatch match)
	{
		// Same check as matchesPattern; the exact variant adds no stricter rule here.
		return ClassMatchers.matchesSelfOrAncestor(target, match);
	}

	public boolean matchesSuffixPattern(StringMatch match)
	{
		return ClassMatchers.matchesAncestor(target, match);
	}

	public boolean matchesPrefixPattern(StringMatch match)
	{
		return ClassMatchers.matchesInterface(target, match);
	}

	public boolean matchesSuffix(String interfaceName)
	{
		return ClassMatchers.hasInterfaceNamed(target, interfaceName);
	}

	public boolean matchesAnyPattern(StringMatch match)
	{
		// Tests only the target's own name, with no ancestors or interfaces consulted.
		return match.matchString(target.getName());
	}

	public String getPattern()
	{
		return target.getName();
	}

	public boolean matchesPrefix(String typeName)
	{
		return ClassMatchers.hasTypeNamed(target, typeName);
	}

	public String[] filterNames(String[] classNames)
	{
		// The argument is ignored; the result is the target's own interface names.
		return target.getInterfaceNames();
	}
}
