/*
 * Hash key pairing a name with an optional MethodCorruptor.CorruptionType. Only the name decides
 * equality and hashing, so two keys for the same name but different corruption types count as
 * duplicates.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

class CorruptibleName {
    String name;
    MethodCorruptor.CorruptionType corruption;
    int hash;
    CorruptibleName(String name) {
        this(name, null);
    }
    CorruptibleName(String name, MethodCorruptor.CorruptionType corruption) {
        this.name = name;
        this.corruption = corruption;
        // The hash is cached once here; a null name throws NullPointerException at this point.
        this.hash = name.hashCode();
    }

    public int hashCode() {
        return this.hash;
    }

    public boolean equals(Object o) {
        boolean ret = this == o;
        if(!ret) {
            if(o instanceof CorruptibleName) {
                CorruptibleName that = (CorruptibleName) o;
                // Comparing the cached hashes first rejects most unequal names before the string
                // comparison.
                ret = (hash == that.hash) && this.name.equals(that.name);
            }
        }
        return ret;
    }
}
