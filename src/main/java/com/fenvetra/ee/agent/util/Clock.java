package com.fenvetra.ee.agent.util;

/** The time source that long predicates over times belong to. */
class Clock {
}
