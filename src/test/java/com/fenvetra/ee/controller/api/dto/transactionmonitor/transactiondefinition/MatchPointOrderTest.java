/*
 * Checks that TransactionMatchPointConfig returns custom match-point definitions highest rule
 * priority first, even when they arrive in an unordered HashSet. It also checks that lookup and
 * deletion go by definition id rather than by list position.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;

public class MatchPointOrderTest
{
    /**
     * Builds a named definition whose rule carries the given priority and sets its id, which is
     * the key that get and delete use.
     */
    static CustomMatchPointDefinition def(String name, int priority, long id)
    {
        CustomMatchPointDefinition def = new CustomMatchPointDefinition(name, DeepCopyTest.rule(priority));
        def.setId(id);
        return def;
    }

    @Test
    public void customDefinitionsAreKeptHighestPriorityFirst()
    {
        TransactionMatchPointConfig config = new TransactionMatchPointConfig(true, null,
                new HashSet<CustomMatchPointDefinition>(Arrays.asList(def("low", 1, 1), def("high", 5, 2), def("mid", 3, 3))));
        List<CustomMatchPointDefinition> defs = config.getCustomMatchPointDefinitionsAsArrayList();
        assertEquals("high", defs.get(0).getName());
        assertEquals("mid", defs.get(1).getName());
        assertEquals("low", defs.get(2).getName());
        // Id 3 belongs to "mid", which also sits at index 1, so this shows lookup uses the id.
        assertEquals("mid", config.getCustomMatchPointDefinitions(3).getName());
        // The first delete of id 2 ("high") reports true; the second reports false because it is
        // already gone, and lookup then yields null.
        assertTrue(config.deleteCustomMatchPointDefinitions(2));
        assertFalse(config.deleteCustomMatchPointDefinitions(2));
        assertNull(config.getCustomMatchPointDefinitions(2));
    }
}
