package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

/**
 * The ways a method can be corrupted on purpose to test the error paths.
 */
final class MethodCorruptor {
    enum CorruptionType {
        INSERT_EXTRA_DUP, CORRUPT_CALL_TO_INTERCEPTOR, REMOVE_CREATE_PARM_ARRAY
    }

    private MethodCorruptor() {
    }
}
