/*
 * Wraps a BoundsState as an ErrorIdentity key. Hashing uses the key's hashCode, but equality
 * requires the very same BoundsState instance.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorIdentity;

class KeyWrapper implements ErrorIdentity {
    final BoundsViolationError owner;
final BoundsState key;

KeyWrapper(BoundsViolationError boundsViolationError, BoundsState key) {
	owner = boundsViolationError;
    this.key = key;
}

    @Override
public int hashCode() {
    return key.hashCode();
}

    @Override
public boolean equals(Object obj) {
    boolean retVal = this == obj;
    if (!retVal && obj instanceof KeyWrapper) {
        final KeyWrapper keyWrapper = (KeyWrapper) obj;
        // This is a reference comparison, so wrappers around two distinct but equal BoundsState
        // objects do not match.
        retVal = this.getKey() == keyWrapper.getKey();
    }
    return retVal;
}

private BoundsState getKey() {
    return key;
}
}
