package com.fenvetra.ee.agent.util;

/** The owner of derived long predicates. */
class LongPredicates {
}
