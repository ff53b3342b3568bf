package com.fenvetra.ee.util.reflect;

/** Java access level of a member. */
public enum AccessLevel {
    PUBLIC, PROTECTED, PACKAGE, PRIVATE
}
