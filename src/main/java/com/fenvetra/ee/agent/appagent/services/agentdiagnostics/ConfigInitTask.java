/*
 * Runs the one-shot configuration load that DiagnosticsConfigManager.scheduleReload queues. It
 * commits the manager's interceptor registry, reloads the XML configuration, then applies the
 * registry. Any exception is logged with the class's fixed message and stops the manager, which
 * commits and applies the registry again and cancels any repeating reload.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.util.javaspecific.ManagedResource;

@SuppressWarnings({"UnusedDeclaration"})
class ConfigInitTask implements ManagedResource {
    final DiagnosticsConfigManager owner;
    // Built once at class initialisation by the decode helper, which XORs each character with a
    // key picked by its index mod 5.
    private static final String errorMessage = decode("".toCharArray());

    ConfigInitTask(final DiagnosticsConfigManager owner) {
        this.owner = owner;
    }

    public void run() {

        try {
            // loadConfig registers its points on this same registry, between this commit and the
            // apply call below.
            DiagnosticsConfigManager.getRegistry(owner).commit();
            owner.loadConfig();
            DiagnosticsConfigManager.getRegistry(owner).apply();
        } catch (Exception e) {

            DiagnosticsConfigManager.log.error(errorMessage, e);
            owner.stop();
        }
    }

    // reverses the XOR encoding of the message
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 103; break;
                case 1: key = 78; break;
                case 2: key = 125; break;
                case 3: key = 119; break;
                default: key = 1; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
