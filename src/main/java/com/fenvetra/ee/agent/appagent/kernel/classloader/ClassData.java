package com.fenvetra.ee.agent.appagent.kernel.classloader;

import java.security.ProtectionDomain;

/** A generated class kept until it is looked up: its bytes and protection domain. */
final class ClassData {
    private final byte[] classBytes;
    private final ProtectionDomain protectionDomain;

    ClassData(byte[] classBytes, ProtectionDomain protectionDomain) {
        this.classBytes = classBytes;
        this.protectionDomain = protectionDomain;
    }

    byte[] getClassBytes() {
        return classBytes;
    }

    ProtectionDomain getProtectionDomain() {
        return protectionDomain;
    }
}
