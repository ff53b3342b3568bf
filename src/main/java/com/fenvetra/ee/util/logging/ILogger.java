package com.fenvetra.ee.util.logging;

/** A Logger2 that the kernel can be given as its log target. */
public interface ILogger extends Logger2 {
}
