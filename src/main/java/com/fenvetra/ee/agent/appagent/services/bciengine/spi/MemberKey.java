package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** A method of an indexed class: name and VM signature (the access flags do not take part in equality). */
class MemberKey {
    private final String name;
    private final String signature;
    private final int access;

    MemberKey(String name, String signature) {
        this(name, signature, 0);
    }

    MemberKey(String name, String signature, int access) {
        this.name = name;
        this.signature = signature;
        this.access = access;
    }

    int getAccess() {
        return access;
    }

    public boolean equals(Object o) {
        if (!(o instanceof MemberKey)) return false;
        MemberKey k = (MemberKey) o;
        return k.name.equals(name) && k.signature.equals(signature);
    }

    public int hashCode() {
        return 37 * name.hashCode() + signature.hashCode();
    }
}
