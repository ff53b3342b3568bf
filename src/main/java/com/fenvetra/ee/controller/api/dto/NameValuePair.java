/*
 * Holds a nullable name and string value pair, and offers static helpers that convert between pair
 * arrays, maps and lists. The map conversions keep the last value for a repeated name. The ordered
 * variants sort by name through a TreeMap or a natural sort, while the others follow input or map
 * iteration order. Null or empty input yields the shared zero-length array or an empty map.
 * getByName and safeGetValueByName search linearly, and truncateTo shortens both strings in place.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.util.collections.CollectionUtils2;
import com.fenvetra.ee.util.collections.ObjectEquality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@DtoDescriptor(displayName="DtoBase.proto", internal=true, description=".pb.Common.NameValuePair", category="Common.proto")
public class NameValuePair
extends APersistentObject
implements SingularitySerializable {
    @DtoMarker2
    private static final long serialVersionUID = 1L;
    /**
     * Text fragments for toString and the exception messages, referenced by index.
     */
    private static final String[] TEXTS = new String[]{
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };
    /**
     * Shared result for empty input; having no elements, it cannot be changed by the callers that
     * receive it.
     */
    @DtoMarker2
    public static final NameValuePair[] EMPTY_NAME_VALUE_PAIR_ARRAY = new NameValuePair[0];
    @FieldOrder(value=2)
    private String name;
    @FieldOrder(value=3)
    private String value;

    // Restores an encoded string literal by XOR-ing each character with a repeating five-value sequence.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Position 8 falls in slot 3 (8 % 5), so it is XOR-ed with 107.
            switch (i % 5) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 107;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * A non-null object is stored as its toString text, and a null object stays null rather than
     * becoming text.
     */
    public NameValuePair(String name, Object value) {
        this(name, value == null ? null : value.toString());
    }

    /**
     * Writes into the given target instead of returning a new object, and sets only name and value
     * on it.
     */
    public void deepCopy(NameValuePair deepCopy) {
        deepCopy.setName(this.name);
        deepCopy.setValue(this.value);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return TEXTS[3] + this.name + TEXTS[2] + this.value;
    }

    public boolean equals(Object obj) {
        if (ObjectEquality.isSame(obj, this)) {
            return true;
        }
        if (obj instanceof NameValuePair) {
            NameValuePair rhs = (NameValuePair)obj;
            // Names are compared null-safely: two null names match, but null against a non-null
            // name does not.
            if (this.getName() == null ? rhs.getName() != null : !this.getName().equals(rhs.getName())) {
                return false;
            }
            if (this.getValue() == null) {
                return rhs.getValue() == null;
            }
            return this.getValue().equals(rhs.getValue());
        }
        return false;
    }

    /**
     * Starts at 17, multiplies by 37 and counts a null field as 0, which agrees with equals
     * treating two nulls as equal.
     */
    public int hashCode() {
        int hash = 17;
        hash = 37 * hash + (this.getName() == null ? 0 : this.getName().hashCode());
        hash = 37 * hash + (this.getValue() == null ? 0 : this.getValue().hashCode());
        return hash;
    }

    public void truncateTo(int maxLength) {
        // A negative limit throws. Zero empties both non-null strings; for example, maxLength 3
        // turns name abcdef into abc and leaves value ab unchanged.
        if (maxLength < 0) {
            throw new IllegalStateException(TEXTS[1] + maxLength);
        }
        if (this.name != null) {
            this.name = this.name.substring(0, Math.min(maxLength, this.name.length()));
        }
        if (this.value != null) {
            this.value = this.value.substring(0, Math.min(maxLength, this.value.length()));
        }
    }

    /**
     * A later pair overwrites an earlier one with the same name, and HashMap gives no iteration
     * order.
     */
    public static Map<String, String> convertNameValuePairsToMap(NameValuePair[] nameValuePairs) {
        HashMap<String, String> retVal = new HashMap<String, String>();
        if (nameValuePairs == null) {
            return retVal;
        }
        for (NameValuePair pair : nameValuePairs) {
            retVal.put(pair.getName(), pair.getValue());
        }
        return retVal;
    }

    /**
     * LinkedHashMap keeps the position where each name was first inserted but holds the last value
     * put for it.
     */
    public static Map<String, String> convertNameValuePairsToOrderedMap(NameValuePair[] nameValuePairs) {
        LinkedHashMap<String, String> retVal = new LinkedHashMap<String, String>();
        if (nameValuePairs == null) {
            return retVal;
        }
        for (NameValuePair pair : nameValuePairs) {
            retVal.put(pair.getName(), pair.getValue());
        }
        return retVal;
    }

    /**
     * The array length equals the map size, and pairs follow the map's key iteration order, so a
     * sorted map gives sorted pairs.
     */
    public static NameValuePair[] convertMap(Map<String, String> aMap) {
        if (aMap == null || aMap.size() == 0) {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        NameValuePair[] retVal = new NameValuePair[aMap.size()];
        int i = 0;
        Set<String> keys = aMap.keySet();
        for (String key : keys) {
            retVal[i++] = new NameValuePair(key, aMap.get(key));
        }
        return retVal;
    }

    public static NameValuePair[] convertMapToOrderedNameValuePairs(Map<String, String> aMap) {
        if (aMap == null || aMap.isEmpty()) {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        // Copying into a TreeMap sorts the names in natural order before they are converted.
        TreeMap<String, String> sortedMap = new TreeMap<String, String>(aMap);
        return NameValuePair.convertMap(sortedMap);
    }

    public static NameValuePair[] orderNameValuePairs(NameValuePair[] unorderedNVPairs) {
        if (unorderedNVPairs == null || unorderedNVPairs.length == 0) {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        // Keyed by name, so duplicates collapse to the last pair seen; for example, names b, a, b
        // give two pairs, a and then the second b.
        TreeMap<String, NameValuePair> uniqueNVPairs = new TreeMap<String, NameValuePair>();
        for (NameValuePair nvp : unorderedNVPairs) {
            if (nvp.getName() == null) {
                throw new IllegalArgumentException(TEXTS[0]);
            }
            uniqueNVPairs.put(nvp.getName(), nvp);
        }
        // The target array is sized to the TreeMap, which holds one pair per distinct name.
        return CollectionUtils2.toArrayOf(uniqueNVPairs.values(), new NameValuePair[uniqueNVPairs.size()]);
    }

    /**
     * Each string becomes the name of a pair whose value is null; a null element throws.
     */
    public static NameValuePair[] convertListToOrderedNameValuePairs(List<String> aList) {
        if (aList == null || aList.isEmpty()) {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        // A single element skips the copy and sort but is still checked for null.
        if (aList.size() == 1) {
            String value = aList.get(0);
            if (value == null) {
                throw new IllegalArgumentException(TEXTS[0]);
            }
            return new NameValuePair[]{new NameValuePair(value, (String)null)};
        }
        // A copy is sorted so the caller's list keeps its own order.
        ArrayList<String> sortedList = new ArrayList<String>(aList);
        CollectionUtils2.sortNaturally(sortedList);
        NameValuePair[] retVal = new NameValuePair[sortedList.size()];
        for (int i = 0; i < retVal.length; ++i) {
            String value = sortedList.get(i);
            if (value == null) {
                throw new IllegalArgumentException(TEXTS[0]);
            }
            retVal[i] = new NameValuePair(value, (String)null);
        }
        return retVal;
    }

    public static NameValuePair getByName(NameValuePair[] values, String aName) {
        if (values == null) {
            return null;
        }
        for (NameValuePair value : values) {
            // Returns the first pair whose name equals aName, so later duplicates are never
            // reached.
            if (!value.getName().equals(aName)) continue;
            return value;
        }
        return null;
    }

    /**
     * Null input gives an empty string; otherwise each name and value is appended, and the index
     * check puts the separator only between pairs, never after the last one.
     */
    public static String convertNVPToCSV(NameValuePair[] nvp) {
        if (nvp == null) {
            return "";
        }
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < nvp.length; ++i) {
            NameValuePair aValue = nvp[i];
            buff.append(aValue.getName()).append("").append(aValue.getValue());
            if (i == nvp.length - 1) continue;
            buff.append("");
        }
        return buff.toString();
    }

    /**
     * Returns null both when no pair matches and when the matching pair's value is null, so
     * callers cannot tell those two cases apart.
     */
    public static String safeGetValueByName(NameValuePair[] values, String aName) {
        NameValuePair result = NameValuePair.getByName(values, aName);
        if (result == null) {
            return null;
        }
        return result.getValue();
    }
}
