/*
 * Holds one match condition that pairs a method-invocation data gatherer config with a
 * StringMatch, as a persistent DTO tied to the TransactionMonitor proto. equals compares both
 * fields through ObjectEquality, and hashCode hashes the same two fields once, then keeps the
 * value in transient volatile fields. deepCopy deep-copies each non-null field, while copy shares
 * the match reference and copies only the config. toString joins three constants, decoded when the
 * class loads, with both fields and a closing brace.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.util.collections.ObjectEquality;
import com.fenvetra.ee.util.collections.HashUtils;

@DtoDescriptor(protoFile = "TransactionMonitor.proto")
public class MethodInvocationDataMatchCondition extends APersistentObject implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1L;
    /**
     * Serialized at field position 2; with match, it is one of the two fields that decide equals
     * and hashCode.
     */
    @FieldOrder(2)
    private MethodInvocationDataGathererConfig methodDataGathererConfig;

    @FieldOrder(3)
    private StringMatch match;

    /**
     * Holds the cached hash. Because it is transient, a deserialized instance comes back with
     * hashValueDetermined false and recomputes the hash on its first hashCode call.
     */
    @DtoMarker2
    private transient volatile int hashValue;

    @DtoMarker2
    private transient volatile boolean hashValueDetermined;

    private static final String[] STRINGS;

    static {
        // The order here matters: toString appends index 2 first, then 1, then 0.
        STRINGS = new String[] { decode(""), decode(""), decode("") };
    }

    // Decodes the string constants used by toString()
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each char is XORed with a key chosen by index % 5, so the keys repeat every five
        // characters; for example, index 7 takes the case-2 key.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded constants share one String.
        return new String(chars).intern();
    }

    public MethodInvocationDataMatchCondition deepCopy() {
        // A field that is null in the source stays null here, because the new instance starts with
        // both fields unset; the cached hash is not carried over.
        MethodInvocationDataMatchCondition cpy = new MethodInvocationDataMatchCondition();
        StringMatch copyMatch = getMatch();
        if (copyMatch != null) {
            cpy.setMatch(copyMatch.deepCopy());
        }
        MethodInvocationDataGathererConfig copyConfig = getMethodDataGathererConfig();
        if (copyConfig != null) {
            cpy.setMethodDataGathererConfig(copyConfig.deepCopy());
        }
        return cpy;
  }

    public MethodInvocationDataGathererConfig getMethodDataGathererConfig() {
        return methodDataGathererConfig;
    }

    public void setMethodDataGathererConfig(
            MethodInvocationDataGathererConfig methodDataGathererConfig) {
        this.methodDataGathererConfig = methodDataGathererConfig;
    }

    public StringMatch getMatch() {
        return match;
    }

    public void setMatch(StringMatch match) {
        this.match = match;
    }


    @Override
    public MethodInvocationDataMatchCondition copy() {
        final MethodInvocationDataMatchCondition result = new MethodInvocationDataMatchCondition();
        result.setMatch(match);
        result.setMethodDataGathererConfig(methodDataGathererConfig.copy());
        return result;
    }

    /**
     * @return Returns the hashValue.
     */
    public int getHashValue() {
        return hashValue;
    }

    /**
     * @param hashValue The hashValue to set.
     */
    public void setHashValue(int hashValue) {
        this.hashValue = hashValue;
    }

    /**
     * @return Returns the hashValueDetermined.
     */
    public boolean isHashValueDetermined() {
        return hashValueDetermined;
    }

    /**
     * @param hashValueDetermined The hashValueDetermined to set.
     */
    public void setHashValueDetermined(boolean hashValueDetermined) {
        this.hashValueDetermined = hashValueDetermined;
    }

    @Override
    public int hashCode() {
        // The hash is computed on the first call and reused afterwards. hashValue is written
        // before the volatile flag, so a thread that sees the flag as true also sees the stored
        // value.
        if (!hashValueDetermined) {
            hashValue = HashUtils.hash(methodDataGathererConfig, match);
            hashValueDetermined = true;
        }
        return hashValue;
    }

    @Override
    public boolean equals(Object o) {
        // The identity check skips field comparison. A null argument fails instanceof, so the
        // result stays false.
        boolean result = this == o;

        if (!result && o instanceof MethodInvocationDataMatchCondition) {
            MethodInvocationDataMatchCondition md = (MethodInvocationDataMatchCondition) o;
            result =
                ObjectEquality.areEqual(methodDataGathererConfig,
                    md.methodDataGathererConfig)
                    && ObjectEquality.areEqual(match, md.match);
        }

        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Gives STRINGS[2] + STRINGS[1] + config + STRINGS[0] + match + '}'; string concatenation
        // prints a null field as "null".
        sb.append(STRINGS[2]);

        sb.append(STRINGS[1]
                + methodDataGathererConfig);
        sb.append(STRINGS[0] + match);

        sb.append('}');
        return sb.toString();
    }
}
