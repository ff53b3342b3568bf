package com.fenvetra.ee.agent.util;

/**
 * Empty class.
 */
class ConstantsHolder {
}
