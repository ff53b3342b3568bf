/*
 * Named int constants for collection limits, millisecond durations and sizes, plus the default
 * policy, which BoundsGuard uses when no policy is given. Many names hold the same value, but none
 * is derived from another, so each must be changed on its own.
 */
package com.fenvetra.ee.util.collections.bounded;

/**
 * Default definitions for bounds.
 */
public class BoundsConstants {

    /**
     * Element counts usable as a collection limit; the guard's warning threshold is 80 percent, so
     * 200 warns from 160.
     */
    public static final int SMALL_LIMIT = 200;
    
    public static final int MEDIUM_LIMIT = 500;
    public static final int MEDIUM_LIMIT_2 = 500;    
    public static final int MEDIUM_LIMIT_3 = 500;
    public static final int MEDIUM_LIMIT_4 = 500;
    
    public static final int LARGE_LIMIT = 2000;
    /**
     * A duration in milliseconds, not an element count, though it sits among the limits.
     */
    public static final int ONE_SECOND_MS = 1000;    
    public static final int LARGE_LIMIT_2 = 2000;
    public static final int LARGE_LIMIT_3 = 2000;
    public static final int LARGE_LIMIT_4 = 2000;
    public static final int LARGE_LIMIT_5 = 2000;
    public static final int LARGE_LIMIT_6 = 2000;
    
    public static final int HUGE_LIMIT = 10000;
    public static final int HUGE_LIMIT_2 = 10000;
        public static final int HUGE_LIMIT_3 = 10000;
        public static final int HUGE_LIMIT_4 = 10000;
    
    /**
     * With limit 1, reserve(1) passes only on an empty collection: 0 + 1 > 1 is false, 1 + 1 > 1
     * is true.
     */
    public static final int UNIT_LIMIT = 1;
    
    public static final int FIVE_SECOND_MS = 5000;    
    public static final int FIVE_SECOND_MS_2 = 5000;    
    public static final int FIVE_SECOND_MS_3 = 5000;    
    
    public static final int TEN_SECOND_MS = 10000;
    
         public static final int TEN_SECOND_MS_2 = 10000; 
    
    public static final int TWO_SECOND_MS = 2000;        
    
    public static final int SMALL_SIZE = 40;

    public   static final int SMALL_SIZE_2 = 40;
        public   static final int SMALL_SIZE_3 = 40;

        public static final int ONE_SECOND_MS_2 = 1000;

    public static final int MEDIUM_LIMIT_5 = 500;
    
    /**
     * The default policy for bounded collections.
     */
    public static final BoundsPolicy DEFAULT_POLICY = BoundsPolicy.WARN_IF_BOUND_EXCEEDED;

    public static final int FIVE_SECOND_MS_4 = 5000;
    /**
     * 2500 milliseconds is two and a half seconds.
     */
    public static final int TWO_AND_HALF_SECOND_MS = 2500;

    public static final int TWO_SECOND_MS_2 = 2000;

    public static final int LARGE_LIMIT_7 = 2000;
    
    public static final int BATCH_SIZE = 50;

    public static final int SMALL_COUNT = 5;


    public  static final int ONE_SECOND_MS_3 = 1000;


    public static final int MEDIUM_LIMIT_6 = 500;
}
