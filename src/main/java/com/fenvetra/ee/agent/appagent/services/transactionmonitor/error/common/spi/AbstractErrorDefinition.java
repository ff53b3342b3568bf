/*
 * Base class for error definitions reported as TransactionDetails, each identified by a non-null
 * key. equals and hashCode depend only on that key and the exact runtime class. It keeps mutable
 * timestamp, errored and flagged state, while subclasses supply the error type, names, source and
 * message. Count stays zero and depth one unless a subclass overrides them.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionDetails;
import com.fenvetra.ee.util.javaspecific.DefaultTimeMarker;
import com.fenvetra.ee.util.spi.TimestampHolder;

public abstract class AbstractErrorDefinition implements TransactionDetails {
    /**
     * Decoded once when the class is initialised and shared as an interned string.
     */
    public static final String PREFIX = decode("");

    private static final int DEFAULT_LEVEL = 1;

    /**
     * Created with -1L; getTimestamp and setTimestamp read and write its offset.
     */
    private final TimestampHolder timestampHolder = new DefaultTimeMarker(-1L);
    private boolean errored;
    private final Object key;
    /**
     * Definitions start flagged until setFlagged(false) is called.
     */
    private boolean flagged = true;

    protected AbstractErrorDefinition(Object key) {
        // A null key is refused because equals and hashCode call methods on it.
        if (key == null) {
            throw new IllegalArgumentException(NULL_KEY_MESSAGE);
        }
        this.key = key;
    }

    public abstract ErrorType getErrorType();

    public abstract boolean matches(String nameOrPattern);

    public abstract String getOperationName();

    public abstract String getHost();

    /**
     * Defaults to the host, so a subclass that doesn't override it reports the same value for
     * both.
     */
    public String getPath() {
        return getHost();
    }

    public abstract ErrorIdentity getErrorDetails();

    public abstract String getMessage();

    public abstract String getSourceClass();

    public abstract String getSourceMethod();

    public abstract String getThreadName();

    public long getTimestamp() {
        return timestampHolder.getOffset();
    }

    public void setTimestamp(long timestamp) {
        timestampHolder.setOffset(timestamp);
    }

    public boolean isErrored() {
        return errored;
    }

    public void setErrored(boolean errored) {
        this.errored = errored;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public int getCount() {
        return 0;
    }

    /**
     * Ignores its argument, so getCount still returns 0 after a call.
     */
    public void setCount(int count) {
        // do nothing
    }

    public int getDepth() {
        return DEFAULT_LEVEL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison means two different subclasses with equal keys are still unequal;
        // hashCode uses only the key, which stays consistent because equal objects have equal
        // keys.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbstractErrorDefinition that = (AbstractErrorDefinition) o;

        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    private static final String NULL_KEY_MESSAGE = decode("");

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 82;
                    break;
            }
            // Index 9 uses 82 because 9 % 5 = 4 falls to the default case.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
