/*
 * Checks static conversion helpers on DTOs and their equality rules: entity definitions to a
 * type-to-ids map and back, correlation keys grouped by type, name-value pairs to sorted arrays
 * and maps with lookups, parsing of transaction entries, id-based identity of persistent objects,
 * and equals and hashCode agreement for several DTOs.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity.ActivityPojoMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity.InstrumentationPointValidatorConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import org.junit.Test;

import java.util.*;

import static org.junit.Assert.*;

public class ConversionsTest
{
    @Test
    public void entityDefinitionsConvertToAMapAndBack()
    {
        EntityDefinition[] defs = { new EntityDefinition(EntityType.BACKEND, 4), new EntityDefinition(EntityType.BACKEND, 5),
                new EntityDefinition(EntityType.APPLICATION_COMPONENT, 9) };
        // The two BACKEND entries merge into one set {4, 5} and APPLICATION_COMPONENT maps to {9};
        // turning the map back gives three definitions, equal as a set to the input.
        Map<EntityType, Set<Long>> map = EntityDefinition.convertEntityDefinitionsToMap(defs);
        assertEquals(new HashSet<Long>(Arrays.asList(4L, 5L)), map.get(EntityType.BACKEND));
        assertEquals(new HashSet<EntityDefinition>(Arrays.asList(defs)), EntityDefinition.convertEntityDefinitionToSet(map));
        assertEquals(3, EntityDefinition.convertEntityDefinitionFromMap(map).length);
        // A null array gives an empty map rather than null.
        assertTrue(EntityDefinition.convertEntityDefinitionsToMap(null).isEmpty());
    }

    @Test
    public void correlationKeysAreGroupedByType()
    {
        EventCorrelationKey a = new EventCorrelationKey(), b = new EventCorrelationKey();
        a.setCorrelationValue("x");
        b.setCorrelationValue("y");
        // Keys with no type set are grouped under the null key, so both values end up in
        // map.get(null).
        assertEquals(new HashSet<String>(Arrays.asList("x", "y")),
                EventCorrelationKey.convertCorrelationKeysToMap(new EventCorrelationKey[] { a, b }).get(null));
    }

    @Test
    public void nameValuePairsConvertAndAreFoundByName()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", "2");
        map.put("a", "1");
        // Pairs come out sorted by name, so "a" is first although "b" was put in first.
        NameValuePair[] ordered = NameValuePair.convertMapToOrderedNameValuePairs(map);
        assertEquals("a", ordered[0].getName());
        assertEquals(map, NameValuePair.convertNameValuePairsToMap(ordered));
        assertEquals("2", NameValuePair.getByName(ordered, "b").getValue());
        // Returns null when no pair has the given name.
        assertNull(NameValuePair.safeGetValueByName(ordered, "c"));
        NameValueHolder holder = new NameValueHolder();
        // findValues matches names exactly: "user.id" is skipped, and both "id" pairs are returned
        // in array order with duplicates kept.
        holder.setPairs(new NameValuePair[] { new NameValuePair("user.id", "7"), new NameValuePair("id", "8"), new NameValuePair("x", "9"), new NameValuePair("id", "10") });
        assertArrayEquals(new String[] { "8", "10" }, holder.findValues("id"));
    }

    @Test
    public void transactionEntryParsesOnlyTypeAndCount()
    {
        // A value of three ';'-separated parts gives null; only a type;count pair is parsed.
        assertNull(TransactionEntry.parse("t", "a;b;c"));
        try
        {
            // An unknown type name raises IllegalArgumentException.
            TransactionEntry.parse("t", "NO_SUCH_TYPE;3");
            fail();
        }
        catch (IllegalArgumentException expected)
        {
        }
        TransactionEntry entry = new TransactionEntry("t", null);
        entry.getCounter().setValue(4);
        // reset sets the counter from 4 back to 0.
        entry.reset();
        assertEquals(0, entry.getCounter().getValue());
    }

    @Test
    public void persistentObjectsWithTheSameIdAndVersionAreOneKey()
    {
        ErrorRedirectPage a = new ErrorRedirectPage(), b = new ErrorRedirectPage();
        // Two objects with the same id and untouched versions count as one element in a HashSet,
        // so equals and hashCode agree for them.
        a.setId(7);
        b.setId(7);
        assertEquals(1, new HashSet<Object>(Arrays.asList(a, b)).size());
    }

    @Test
    public void dtoEqualityIsSymmetricAndAgreesWithHashCode()
    {
        File unnamed = new File(), named = new File();
        named.setFileName("a.log");
        // Two default File objects are equal, while a named and an unnamed one differ in both
        // directions.
        assertEquals(unnamed, new File());
        assertFalse(unnamed.equals(named) || named.equals(unnamed));
        TransactionFlowItemIdentifier byId = new TransactionFlowItemIdentifier(4L);
        TransactionFlowItemIdentifier byEntity = new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION_COMPONENT, 4L));
        // Whatever the answer is for an id-only identifier and one built from an entity with the
        // same id, both directions of equals agree.
        assertEquals(byEntity.equals(byId), byId.equals(byEntity));
        assertEquals(byEntity, byEntity.copy());
        InstrumentationPointValidatorConfig hashedEarly = new InstrumentationPointValidatorConfig(), other = new InstrumentationPointValidatorConfig();
        // hashCode is called before the matches are set; afterwards it must equal the hash of an
        // object set up the same way, so an early hash is not kept.
        hashedEarly.hashCode();
        ActivityPojoMatch[] matches = { new ActivityPojoMatch(POJOMatchType.MATCHES_CLASS, "a.B") };
        hashedEarly.setPojoMatches(matches);
        other.setPojoMatches(matches);
        assertEquals(other.hashCode(), hashedEarly.hashCode());
        assertEquals(new ActivityTraceTarget("a.B", "run"), new ActivityTraceTarget("a.B", "run"));
        assertFalse(new ActivityTraceTarget("a.B", "run").equals(new ActivityTraceTarget("a.C", "run")));
        // Targets that differ in class or in method are distinct, giving a set of size 3.
        assertEquals(3, new HashSet<ActivityTraceTarget>(Arrays.asList(new ActivityTraceTarget("a.B", "run"), new ActivityTraceTarget("a.C", "run"), new ActivityTraceTarget("a.B", "stop"))).size());
    }
}
