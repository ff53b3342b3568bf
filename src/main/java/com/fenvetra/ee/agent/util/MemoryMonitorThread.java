/*
 * Runs a loop that allocates a ScratchBuffer every 2 ms and keeps only a weak reference to each
 * one in a list. About every 2000 passes it prints the heap's total and maximum size in mebibytes.
 * The loop has no exit of its own; it ends only when the thread is interrupted or an exception
 * escapes.
 */
package com.fenvetra.ee.agent.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class MemoryMonitorThread extends Thread {
    private static final String[] strings = {decode(""), decode(""), decode("")};

    final WorkerHandle owner;

    MemoryMonitorThread(WorkerHandle owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            int count = 0;
            List nondeadList = new ArrayList();

            while (true) {
                count++;
                // count is reset to 0 after each report. With a 2 ms sleep per pass, 2000 passes
                // take at least 4 seconds.
                if (count >= 2000) {
                    // Dividing bytes by 1048576 gives mebibytes, e.g. 268435456 bytes prints as
                    // 256.0.
                    double totalMemory = Runtime.getRuntime().totalMemory() / 1048576d;
                    double maxMemory = Runtime.getRuntime().maxMemory() / 1048576d;
                    System.out.println(strings[2] + totalMemory + strings[1] + maxMemory);
                    count = 0;
                }

                nondeadList.add(new WeakReference(new ScratchBuffer()));

                Thread.sleep(2);
            }
        } catch (Exception e) {
            // An interrupt during sleep stops the thread quietly. Any other exception prints
            // strings[0] and its stack trace.
            if (!(e instanceof InterruptedException)) {
                System.out.println(strings[0]);
                e.printStackTrace();
            }
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
