package com.fenvetra.ee.agent.util;

public final class HashMixer {

    // Final avalanche mix of the bits of an int hash.
    public static int mixInt(int h){
        h ^= h >>> 16;
          h *= 0x85ebca6b;
          h ^= h >>> 13;
          h *= 0xc2b2ae35;
          h ^= h >>> 16;
        return h;
    }

    // Final avalanche mix of the bits of a long hash.
    public static long mixLong(long k){
        k ^= k >>> 33;
          k *= 0xff51afd7ed558ccdL;
          k ^= k >>> 33;
          k *= 0xc4ceb9fe1a85ec53L;
          k ^= k >>> 33;
        return k;

    }

}
