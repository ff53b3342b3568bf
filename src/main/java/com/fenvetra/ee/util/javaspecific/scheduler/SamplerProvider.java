package com.fenvetra.ee.util.javaspecific.scheduler;

/** A source of sampled tasks that a managed executor can be given as its task queue. */
public interface SamplerProvider {
}
