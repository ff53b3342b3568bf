/*
 * Checks deepCopy on transaction definition types: the copy equals its source, nested rules,
 * points and gatherer configs become separate objects, and the copy's application component id and
 * a nested rule id are 0 while the source keeps its own values.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.dto.InstrumentationPoint;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import org.junit.Test;

import static org.junit.Assert.*;

public class DeepCopyTest
{
    /**
     * Builds a class rule that matches "a.B" by EQUALS, with no further string matches and the
     * given priority.
     */
    static POJOMatchRule rule(int priority)
    {
        POJOMatchRule rule = new POJOMatchRule(POJOMatchType.MATCHES_CLASS, new StringMatch(StringMatchType.EQUALS, "a.B"), new StringMatch[0]);
        rule.setPriority(priority);
        return rule;
    }

    @Test
    public void matchPointCopyEqualsSourceAndResetsOnlyItsOwnComponentId()
    {
        // The source has component id 7; the copy equals it yet has id 0, so equals does not
        // compare that id.
        CustomMatchPointDefinition source = new CustomMatchPointDefinition("checkout", rule(2));
        source.setApplicationComponentId(7);
        CustomMatchPointDefinition copy = new CustomMatchPointDefinition();
        source.deepCopy(copy);
        assertEquals(source, copy);
        assertEquals(0, copy.getApplicationComponentId());
        assertEquals(7, source.getApplicationComponentId());
    }

    @Test
    public void matchPointConfigCopyGetsItsOwnDiscoveryRules()
    {
        ExcludeRule exclude = new ExcludeRule();
        exclude.setId(5);
        MatchPointDiscoveryConfig discovery = new MatchPointDiscoveryConfig();
        discovery.setExcludes(new ExcludeRule[] { exclude });
        TransactionMatchPointConfig source = new TransactionMatchPointConfig(true, discovery, null);
        source.setApplicationComponentId(3);
        TransactionMatchPointConfig copy = new TransactionMatchPointConfig();
        source.deepCopy(copy);
        assertTrue(copy.isEnabled());
        // The copied exclude rule has id 0 while the original keeps 5, so the rule is copied and
        // not shared.
        assertEquals(0, copy.getDiscoveryConfig().getExcludes()[0].getId());
        assertEquals(5, exclude.getId());
        assertEquals(3, source.getApplicationComponentId());
        // The discovery config itself is a new object in the copy.
        assertNotSame(discovery, copy.getDiscoveryConfig());
    }

    @Test
    public void exitPointCopyCopiesItsInstrumentationPoint()
    {
        InstrumentationPoint point = new InstrumentationPoint();
        POJOMethodDefinition method = new POJOMethodDefinition(POJOMatchType.IMPLEMENTS_INTERFACE, "a.I", "call", "int");
        method.setMatchConditions();
        point.setMethodDefinition(method);
        point.setCustomMetricDefinitions(new InfoPointMetricDefinition[0]);
        point.setDataGathererConfigurations();
        MethodInvocationDataGathererConfig id = new MethodInvocationDataGathererConfig();
        id.setName("url");
        CustomExitPointDefinition source = new CustomExitPointDefinition();
        source.setInstrumentationPoint(point);
        source.setExitPointIdentifiers(new MethodInvocationDataGathererConfig[] { id });
        source.setApplicationComponentId(9);
        CustomExitPointDefinition copy = new CustomExitPointDefinition();
        source.deepCopy(copy);
        // The method definition is copied: equal to the source's but not the same object.
        assertEquals(point.getMethodDefinition(), copy.getInstrumentationPoint().getMethodDefinition());
        assertNotSame(point.getMethodDefinition(), copy.getInstrumentationPoint().getMethodDefinition());
        assertEquals("url", copy.getExitPointIdentifiers()[0].getName());
        // Exit point identifiers are copied too, keeping their name.
        assertNotSame(id, copy.getExitPointIdentifiers()[0]);
        assertEquals(9, source.getApplicationComponentId());
        assertEquals(0, copy.getApplicationComponentId());
        // a point with nothing set copies as such
        assertNull(new InstrumentationPoint().copy().getCustomMetricDefinitions());
    }

    @Test
    public void httpGathererCopyKeepsItsPrincipalExpression()
    {
        HTTPRequestDataGathererConfig source = new HTTPRequestDataGathererConfig();
        source.setUserPrincipalEvalExpression("getUserPrincipal().getName()");
        // This deepCopy takes an Application and returns the copy, which keeps the principal
        // expression.
        HTTPRequestDataGathererConfig copy = (HTTPRequestDataGathererConfig) source.deepCopy(new Application());
        assertEquals("getUserPrincipal().getName()", copy.getUserPrincipalEvalExpression());
    }
}
