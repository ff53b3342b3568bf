/*
 * Gives each thread its own Counter, created on its first get.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

final class CounterLocal extends ThreadLocal<Counter> {
    @Override
    protected Counter initialValue() {
        return new Counter();
    }
}
