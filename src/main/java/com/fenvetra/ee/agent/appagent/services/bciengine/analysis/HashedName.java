/*
 * Wraps a name with its hash computed once at construction, so hash-based collections reuse it;
 * equality compares the hash first, then the string.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

class HashedName {
    String name;
    private final int hash;
    HashedName(String name) {
        this.name = name;
        this.hash = name.hashCode();
    }

    public int hashCode() {
        return hash;
    }

    public boolean equals(Object o) {
        boolean ret = (this == o);
        if (!ret) {
            if (o instanceof HashedName) {
                HashedName hn = (HashedName)o;
                ret = hash == hn.hash && name.equals(hn.name);
            }
        }
        return ret;
    }
}
