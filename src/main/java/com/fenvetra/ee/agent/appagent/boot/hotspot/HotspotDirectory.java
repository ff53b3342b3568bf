package com.fenvetra.ee.agent.appagent.boot.hotspot;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Numbers the methods hotspot templates are inlined into; isExitArray flags those that are exit points. */
public class HotspotDirectory {
    public static volatile boolean[] isExitArray = new boolean[0];
    private static final Map<String, Integer> indexes = new HashMap<String, Integer>();

    public static synchronized int getHotspotMethodIndex(String className, String methodName) {
        String key = className + '.' + methodName;
        Integer index = indexes.get(key);
        if (index == null) {
            index = indexes.size();
            indexes.put(key, index);
            isExitArray = Arrays.copyOf(isExitArray, index + 1);
        }
        return index;
    }
}
