/*
 * Holds a URL together with node, BT and timestamp values as an operation result, plus two session
 * identifiers that are marked transient. Standard Java serialization skips those two, so they come
 * back null after a round trip. toString joins every field with labels from a static array, which
 * decode fills once when the class loads.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

public class TransientBTURLDataItem implements ITransientOperationResult {

    private static final long serialVersionUID = 1L;

    private String url;
    private long nodeId;
    private long btId;
    private long timestamp;

    /**
     * Transient fields are left out by default Java serialization; code that reads a deserialized
     * instance must set these again.
     */
    private transient String transientSessionOpId;
    private transient String transientSessionId;

    // Encoded labels used by toString()
    private static final String[] strings;

    static {
        // The array is filled once during class initialisation, before any toString call. toString
        // reads indexes 0 to 5, so all six slots must stay filled.
        String[] values = new String[6];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        values[4] = decode("");
        values[5] = decode("");
        strings = values;
    }

    /**
     * XORs each character with a key picked by its position modulo 5, cycling through 48, 1, 20,
     * 8, 41. For example, index 7 gives 7 % 5 = 2, so that character is XORed with 20. Applying
     * the same keys again restores the input. The result is interned, so equal labels share one
     * instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 48;
                    break;
                case 1:
                    chars[i] ^= 1;
                    break;
                case 2:
                    chars[i] ^= 20;
                    break;
                case 3:
                    chars[i] ^= 8;
                    break;
                default:
                    chars[i] ^= 41;
                    break;
            }
        }
        return new String(chars).intern();
    }

    public String getTransientSessionOpId() {
        return transientSessionOpId;
    }

    public void setTransientSessionOpId(String transientSessionOpId) {
        this.transientSessionOpId = transientSessionOpId;
    }

    public String getTransientSessionId() {
        return transientSessionId;
    }

    public void setTransientSessionId(String transientSessionId) {
        this.transientSessionId = transientSessionId;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getBtId() {
        return btId;
    }

    public void setBtId(long btId) {
        this.btId = btId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Labels go in the order 5, 2, 1, 4, 0, 3 of the array. Null string fields print as "null"
        // through string concatenation.
        return strings[5] + url + '\'' + strings[2] + nodeId + strings[1] + btId + strings[4] + timestamp + strings[0]
                + transientSessionOpId + '\'' + strings[3] + transientSessionId + '\'' + '}';
    }
}
