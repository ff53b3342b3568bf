package com.fenvetra.ee.agent.appagent;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The agent's start state, set by the premain before the delegators are loaded and read on the boot path. */
public final class AgentEntryPoint {
    public static volatile boolean reTransformSupported;
    public static volatile boolean useASM501 = true;
    private static volatile boolean inPreMain;
    private static final List<URL> librariesAddedToBootClassPath = new CopyOnWriteArrayList<>();

    private AgentEntryPoint() {
    }

    public static boolean isInPreMain() {
        return inPreMain;
    }

    public static void setInPreMain(boolean value) {
        inPreMain = value;
    }

    public static List<URL> getLibrariesAddedToBootClassPath() {
        return librariesAddedToBootClassPath;
    }
}
