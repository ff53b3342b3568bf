package com.fenvetra.ee.util.collections.bounded;

/**
 * A callback listener that is notified when bounds guards are created.
 */
public interface BoundsListener {
    /**
     * A bounds notification.
     *
     * @param guard the bounds guard.
     */
    public void onBoundsChanged(BoundsGuard guard);
}
