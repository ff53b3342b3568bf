package com.fenvetra.ee.util.collections.bounded;

public interface BoundsExceededHandler {

    /**
     * Called when the collection exceeds its bounds and the policy requires that an action be taken.
     *
     * @param collection the collection.
     */
    public void onBoundsExceeded(Boundable collection);

    /**
     * Reset the handler.
     */
    public void reset();

}
