package com.fenvetra.ee.util.collections.bounded;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.DateMath;
import com.fenvetra.ee.util.EnumUtil;
import com.fenvetra.ee.util.SystemInfo;
import com.fenvetra.ee.util.javaspecific.DefaultTimeMarker;
import com.fenvetra.ee.util.logging.DefaultLogger;
import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.ee.util.reflect.ClassNames;
import com.fenvetra.ee.util.spi.TimestampHolder;

/**
 * A guard class used to manage the bounds placed on a bounded collection type.
 */
public class BoundsGuard {

    /** Key used to decode the message strings. */
    private static final int unsigned[] = {
           77, 57, 12, 90, 100
    };

    /** The minimum interval between two exceeded warnings. */
    private static final long WARN_INTERVAL_MS = 2 * 60 * 1000;

    /** The number of overflows between two replenish checks. */
    private static final int CHECK_INTERVAL = 5;

    /** Initialize to the default logger. */
    private static final Logger2 DEFAULT_LOGGER = new DefaultLogger();

    /** The warning logger for the bounds class. */
    private Logger2 logger = DEFAULT_LOGGER;

    /** The global bounds listener. */
    private static BoundsListener globalListener;

    /** The default limit for bounded collections. */
    public static final int DEFAULT_LIMIT = 500;

    /** Initialize to the default provided in BoundsConstants. */
    public static final BoundsPolicy DEFAULT_POLICY = BoundsConstants.DEFAULT_POLICY;

    /** Global bounds policy, if set, override anything else. */
    private static BoundsPolicy globalPolicy;

    /** All of the policies as an array. */
    private static final BoundsPolicy POLICIES[] = EnumUtil.valuesOf(BoundsPolicy.class);

    /** The name of the property holding a global policy. */
    private final static String POLICY_PROPERTY = S("");

    static {
        // check to see if there is a global policy to be set
        String p = SystemInfo.getProperty(POLICY_PROPERTY);
        if (p != null) {
            globalPolicy = policyByName(p);
        }
    }

    /**
     * Set the global bounds listener.
     *
     * @param listener the listener.
     */
    public static void setGlobalListener(BoundsListener listener) {
        globalListener = listener;
    }

    /** The computed limit value for the collection, may be different from the requested limit. */
    protected volatile int limit;

    /** The warning threshold, 80 percent of the limit. */
    protected volatile int threshold;

    /** The requested limit for this collection. */
    protected volatile int requestedLimit;

    /** The number of reservations that exceeded the limit. */
    protected volatile int overflowCount;

    /** The number of overflows to trigger a check. */
    protected volatile int overflowCheckEvery = CHECK_INTERVAL;

    /** the policy for this collection. */
    protected BoundsPolicy policy;

    /** A flag indicating a warning has been issued. */
    private volatile boolean warned;

    /** A flag indicating a threshold warning has been issued. */
    private volatile boolean warnedOnce;

    /**
     * The flag indicating if non exceeding the limit threshold warnings should be displayed in the log. The default is
     * false.
     */
    private volatile boolean warnEnabled;

    /** The reference to the collection that this guard is responsible for bounding. */
    protected final Boundable collection;

    /** The handler that is called if the bounds are exceeded and CALL_ACTION_IF_BOUND_EXCEEDED is set. */
    protected final BoundsExceededHandler handler;

    /** The load factor. When 0 it doesn't change the limit size. */
    private float loadFactor = 0.0F;

    /** The last time marker that was taken, compared to a new time mark to see when the last warning was issued. */
    private TimestampHolder timeMarker = new DefaultTimeMarker();

    /** The exception thrown when the bounds are exceeded and an exception is required. */
    private RuntimeException pendingException = null;

    /**
     * Create a new bounds guard.
     *
     * @param collection the collection.
     * @param limit the size of the collection.
     */
    protected BoundsGuard(Boundable collection, int limit) {
        this(collection, limit, DEFAULT_POLICY, null);
    }

    /**
     * Create a new bounds guard.
     *
     * @param collection the collection.
     * @param limit the size of the collection.
     * @param policy the enforcement policy for the collection size.
     */
    protected BoundsGuard(Boundable collection, int limit, BoundsPolicy policy) {
        this(collection, limit, policy, null);
    }

    /**
     * Create a new bounds guard.
     *
     * @param collection the collection.
     * @param limit the size of the collection.
     * @param policy the enforcement policy for the collection size.
     * @param handler the handler to be invoked if the policy is set to CALL_ACTION_IF_BOUND_EXCEEDED.
     */
    protected BoundsGuard(Boundable collection, int limit, BoundsPolicy policy, BoundsExceededHandler handler) {
        // the limit as requested by the user
        this.requestedLimit = limit;
        // compute the limit after adding the load factor. the default is 0, so by default there is no change.
        this.limit = computeLimit(limit);
        this.policy = policy;
        this.collection = collection;
        this.handler = handler;
        // by default the warning is not enabled
        this.warnEnabled = false;
        if (policy.equals(BoundsPolicy.CALL_ACTION_IF_BOUND_EXCEEDED) && this.handler == null) {
            // the action policy requires a handler
            throw new IllegalArgumentException(M(10) + BoundsPolicy.CALL_ACTION_IF_BOUND_EXCEEDED);
        }
        updateThreshold();
        notifyListener(this);
    }

    /**
     * Set a logger instance to be used for logging warnings. If logger is null, the default logger is silently set.
     *
     * @param logger the new logger.
     */
    protected void setLogger(Logger2 logger) {
        if (logger != null) {
            this.logger = logger;
        } else {
            this.logger = DEFAULT_LOGGER;
        }
    }

    /**
     * Return the current bound.
     *
     * @return limit to which the collection will grow.
     */
    public int getLimit() {
        return this.limit;
    }

    /**
     * Get the policy.
     *
     * @return The policy currently in force.
     */
    public BoundsPolicy getPolicy() {
        return this.policy;
    }

    /**
     * Get the handler so it can be configured.
     *
     * @return the handler.
     */
    public BoundsExceededHandler getListener() {
        return this.handler;
    }

    /**
     * Return the collection that this guards.
     *
     * @return The collection.
     */
    public Boundable getCollection() {
        return this.collection;
    }

    /**
     * Set the policy for handling the bounded collection when bounds are exceeded.
     *
     * @param policy The new policy to use.
     */
    public void setPolicy(BoundsPolicy policy) {
        // ignore a null or unchanged policy
        if (policy != null && policy != this.policy) {
            this.policy = policy;
        }
    }

    /**
     * Set the requested limit of the collection.
     *
     * @param limit the new limit.
     */
    public void setLimit(int limit) {
        if (limit != this.requestedLimit) {
            this.requestedLimit = limit;
            applyLimit(computeLimit(limit));
        }
    }

    private void applyLimit(int newLimit) {
        if (newLimit < this.limit) {
            if (policy != BoundsPolicy.WARN_IF_BOUND_EXCEEDED) {
                collection.onLimitReduced(newLimit);
            } else if (collection.getCount() > newLimit) {
                warnExceeded(getEffectivePolicy());
            }
        } else {
            // reset warning here
            this.warned = false;
        }
        this.limit = newLimit;
        updateThreshold();
    }

    /**
     * Set the load factor. <br />
     * 0 means no change, 1 means that the limit will extend to twice the value.
     *
     * @param multiplier the new load factor multiplier.
     */
    public void setLoadFactor(float multiplier) {
        this.loadFactor = multiplier;
        applyLimit(computeLimit(requestedLimit));
    }

    /**
     * If the warning has not been issued as yet, issue one.
     *
     * @param policy The policy that was applied at the time of the warning.
     * @return true if the warning was actually logged.
     */
    protected boolean warnExceeded(BoundsPolicy policy) {
        boolean warningLogged = false;
        // first of all, only warn once
        if (!this.warned) {
            // the logger is not null
            if (this.logger != null) {
                // get current time
                long now = DateMath.currentMillis();
                // do not warn again within this time period (2 min)
                if (now - timeMarker.getOffset() > WARN_INTERVAL_MS) {
                    // now, log it
                    logger.warn(toString() + M(9) + Integer.toString(limit) + M(4) + (getEffectivePolicy() != BoundsPolicy.WARN_IF_BOUND_EXCEEDED ? M(8) : ""));
                    warningLogged = true;
                    this.warned = true;
                    // reset the warning to the current time
                    timeMarker.setOffset(now);
                }
            }
        }
        return warningLogged;
    }

    /**
     * Called when the collection is ready to accept a specific number of items. This is a no-op if the collection is
     * still underneath the bounds limit. If the bounds have been exceeded, it applies the requested policy.
     *
     * @param needs The requested allocation size.
     * @return true when the collection has enough capacity, false indicating a silent fail.
     */
    public boolean reserve(int needs) {
        // snapshot of the runtime tracking flag
        boolean trackingWildlyOn = AgentRuntimeFlags.trackingEnabled;

        boolean returnValue = true;
        BoundsPolicy currentPolicy = getEffectivePolicy();
        boolean eventHandled = false;
        int size = collection.getCount();

        // check if we exceed the size
        if (size + needs > limit) {
            // counter
            overflowCount++;
            // see if it is time to perform an update
            if (overflowCount % overflowCheckEvery == 0) {
                // only fill up to 80% of the limit for a replenish check
                int replentishLimit = limit * 80 / 100;
                // ask the collection to shrink to the replenish limit
                collection.onLimitReduced(replentishLimit - needs);
                // get its updated size
                size = collection.getCount();
                if (logger != null && logger.isDebugEnabled()) {
                    logger.debug(M(0) + toString() + M(6) + collection.toString() + M(5) + Integer.toString(size));
                }
            }
            // now, check again to see if we still exceed
            if (size + needs > limit) {
                // regardless of the policy, warn if the threshold has been exceeded
                warnExceeded(currentPolicy);
                switch (currentPolicy) {
                    // silent fail
                    case SILENT_FAIL_BOUND_EXCEEDED:
                        returnValue = false;
                        if (!trackingWildlyOn) {
                            eventHandled = true;
                            break;
                        }
                        AgentRuntimeFlags.constructedCount++;
                        // with tracking on, continue with the exception below

                        // exception
                    case EXCEPTION_IF_BOUND_EXCEEDED:
                        if (pendingException == null) {
                            Exception baseException = new BoundedCollectionException(M(3));
                            pendingException = new RuntimeException(baseException.getMessage(), baseException);
                        }
                        throw pendingException;

                        // call the handler
                    case CALL_ACTION_IF_BOUND_EXCEEDED:
                        handler.onBoundsExceeded(collection);
                        eventHandled = true;
                        break;

                        // warning only, do the add below
                    default:
                        eventHandled = true;
                }
            }
        }

        // if the size is still below limit and it is time to warn if the warning function is active
        if (!eventHandled && warnEnabled && limit >= MIN_WARN_LIMIT && collection.getCount() + needs >= threshold) {
            // warn only once, and keep the flags while above the threshold
            if (warnedOnce || logger == null) {
                return returnValue;
            }
            logger.warn(M(1) + toString() + M(2) + Integer.toString(limit) + M(4));
            warnedOnce = true;
            if (!trackingWildlyOn) return returnValue;
        }
        // reset the warning flags
        warnedOnce = warned = false;

        return returnValue;
    }

    
    public BoundsPolicy getEffectivePolicy() {
           return (globalPolicy != null) ? globalPolicy : policy;
    }

    /**
     * Get a policy from its name.
     *
     * @param name Name of one of the enum members declared off BoundPolicy.
     * @return the policy with exactly that name, or null if there is none.
     *
     */
    protected static BoundsPolicy policyByName(String name) {
        BoundsPolicy result = null;
        // compare
        for (BoundsPolicy p : POLICIES) {
            if (name.equals(p.toString())) {
                result = p;
                break;
            }
        }
        return result;
    }

    /**
     * Update the load limit at which the warning will be raised.
     */
    private void updateThreshold() {
        // update the threshold
        this.threshold = limit * 80 / 100;
    }

    /**
     * The global notification.
     *
     * @param guard the guard that is changing.
     */
    private static void notifyListener(BoundsGuard guard) {
        if (globalListener != null) {
            globalListener.onBoundsChanged(guard);
        }
    }

    /**
     * Set the warning enable flag. When true, warnings are issued when limits are approached. When false, warnings are
     * only issued when limits are exceeded.
     *
     * @param warnEnabled the flag.
     */
    public void setWarnEnabled(boolean warnEnabled) {
        this.warnEnabled = warnEnabled;
    }

    /**
     * The status data of the guard.
     *
     * @return the status.
     */
    public String getStatus() {
        return null;
    }

    /**
     * The description of the guard.
     *
     * @return the description.
     */
    public String getDescription() {
        return null;
    }

    /**
     * Compute the limit according to the load factor.
     *
     * @param limit the requested limit.
     * @return the new limit.
     */
    private int computeLimit(int limit) {
        return limit + (int) (limit * loadFactor);
    }

    /** How many entries must exist before we issue a warning. */
    private static final int MIN_WARN_LIMIT = 10;

    /** Set the global policy for bounds. */
    protected static void setGlobalPolicy(BoundsPolicy policy) {
        BoundsGuard.globalPolicy = policy;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(M(7));
        sb.append(ClassNames.shortName(collection.getClass()));
        return sb.toString();
    }

    private static final String[] messages = new String[] {
        S(""),  // 0
        S(""), // 1
        S(""),  // 2
        S(""),  // 3
        S(""), // 4
        S(""),  // 5
        S(""), // 6
        S(""),  // 7
        S(""),  // 8
        S(""),  // 9
        S("") // 10
    };
  
    private static String M( int i ){
      return messages[ i ];
    } 

    private static String  S(String s0) {
        char ac[] = s0.toCharArray();
        int l = ac.length;
        char ac1[] = ac;
        for (int i = 0; l > i; i++) {
            ac1[i] = (char) (ac1[i] ^ unsigned[i % unsigned.length]);
        }
        return (new String(ac1)).intern();
    }
}
