/*
 * Runs one TaskRunner's execute method on its own named daemon thread.
 */
package com.fenvetra.ee.agent.util;

class TaskThread extends Thread {
    private static final String strings = decode("");

    final TaskRunner task;

    TaskThread(TaskRunner task) {
        // The thread name comes from the decoded constant, so every instance shares the same name.
        super(strings);
        this.task = task;
        // Daemon status lets the JVM exit while a task is still running. It must be set here,
        // before start, or setDaemon throws.
        setDaemon(true);
    }

    public void run() {
        task.execute();
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
