package com.fenvetra.ee.util.collections.bounded;

/**
 * An interface used for the bounded collection classes.
 */
public interface Boundable {

    /**
     * Return the current count for this collection.
     *
     * @return the count.
     */
    public int getCount();

    /**
     * Called when the collection should be reduced to a lower limit.
     *
     * @param newLimit the new limit after reduction.
     */
    public void onLimitReduced(int newLimit);

    /**
     * Set the new limit for this collection.
     * @param limit the new limit.
     */
    public void setLimit(int limit);

    /**
     * Set the new policy for this collection.
     * @param policy the new policy.
     */
    public void setPolicy(BoundsPolicy policy);

    /**
     * Get the bounds guard object for this collection.
     *
     * @return The guard.
     */
    public BoundsGuard getBounds();

    /**
     * Set the warnings enabled.
     *
     * @param warnEnabled the warning enable flag.
     */
    public void setWarnEnabled(boolean warnEnabled);
}
