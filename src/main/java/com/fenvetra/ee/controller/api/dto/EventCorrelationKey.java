/*
 * Pairs an EventCorrelationType with a string value and gives the pair value semantics, so keys
 * can be compared, hashed and grouped. equals and hashCode both use the two fields and handle
 * nulls, so equal keys land in the same hash bucket. convertCorrelationKeysToMap groups an array
 * of keys into a map from each type to the set of its distinct values.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EventCorrelationType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventCorrelationKey implements Serializable {
    private static final long serialVersionUID = 1L;
	private EventCorrelationType correlationType;
    private String correlationValue;

    /**
     * Built once when the class loads; toString places index 1 before the type and index 0 between
     * the type and the value.
     */
    private static final String[] TEXT = {
        decode(""), decode("")
    };

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with the key chosen by its position mod 5; for example, position
        // 8 gives 8 % 5 = 3 and key 108. Because XOR is its own inverse, applying the same key
        // again restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public EventCorrelationType getCorrelationType() {
        return correlationType;
    }

    public void setCorrelationType(EventCorrelationType correlationType) {
        this.correlationType = correlationType;
    }

    public String getCorrelationValue() {
        return correlationValue;
    }

    public void setCorrelationValue(String correlationValue) {
        this.correlationValue = correlationValue;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) { return true; }
        if (o instanceof EventCorrelationKey) {
            EventCorrelationKey key = (EventCorrelationKey) o;
            // The type is compared by reference identity and the value by equals, and two null
            // values count as equal. A subclass instance passes the instanceof test, so it can
            // equal a base key.
            return this.getCorrelationType() == key.getCorrelationType() && (getCorrelationValue() == null ? key.getCorrelationValue() == null : getCorrelationValue().equals(key.getCorrelationValue()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses a 17/37 fold; with both fields null the result is 37 * (37 * 17 + 0) + 0 = 23273.
        int result = 17;
        result = 37 * result + (getCorrelationType() == null ? 0 : getCorrelationType().hashCode());
        result = 37 * result + (getCorrelationValue() == null ? 0 : getCorrelationValue().hashCode());
        return result;
    }

    @Override
    public String toString() {
        return TEXT[1] + getCorrelationType() + TEXT[0] + getCorrelationValue();
    }

    public static Map<EventCorrelationType, Set<String>> convertCorrelationKeysToMap (EventCorrelationKey[] keys) {
    	// A null array yields an empty map. Duplicate values of one type collapse in the HashSet,
    	// so keys {A,x}, {A,x}, {B,y} give {A=[x], B=[y]}.
    	Map<EventCorrelationType, Set<String>> map = new HashMap<EventCorrelationType, Set<String>>();
    	if (keys != null) {
	    	// Elements are dereferenced without a check, so every element must be non-null.
	    	for (EventCorrelationKey key : keys) {
	    		// HashMap accepts a null key, so keys with no type are grouped together under
	    		// null.
	    		Set<String> values = map.get(key.getCorrelationType());
	    		if (values == null) {
	    			values = new HashSet<String>();
	    			map.put(key.getCorrelationType(), values);
	    		}
	    		values.add(key.getCorrelationValue());
	    	}
    	}
    	return map;
    }
}
