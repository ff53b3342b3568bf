/*
 * Checks which classes ClassExclusions keeps out of instrumentation, switching the global boot
 * extension to an agent core that reports Java 18 or not, and restoring the saved extension
 * afterwards.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgentCore;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import org.junit.Test;

public class ClassExclusionsTest {

    /**
     * Installs a fresh global extension whose agent core answers only isJava18, with the given
     * flag.
     */
    private static void onJava18(boolean java18) {
        JavaAgentBootExtension ext = new JavaAgentBootExtension();
        ext.setJavaAgent((JavaAgentCore) Proxy.newProxyInstance(JavaAgentCore.class.getClassLoader(),
                new Class<?>[] {JavaAgentCore.class}, (p, m, a) -> m.getName().equals("isJava18") ? java18 : null));
        JavaAgentBootExtension.setInstance(ext);
    }

    @Test
    public void keepsAnnotationsEnumsPrimitivesAndOldJvmInterfacesOut() {
        AgentBootExtension saved = JavaAgentBootExtension.getInstance();
        try {
            onJava18(false);
            assertTrue(ClassExclusions.isExcluded(Override.class));
            assertTrue(ClassExclusions.isExcluded(Thread.State.class));
            assertTrue(ClassExclusions.isExcluded(int.class));
            // Interfaces are excluded only while the agent core does not report Java 18, as the
            // check after the switch shows.
            assertTrue(ClassExclusions.isExcluded(Runnable.class));
            assertFalse(ClassExclusions.isExcluded(ArrayList.class));
            onJava18(true);
            assertFalse(ClassExclusions.isExcluded(Runnable.class));
        } finally {
            JavaAgentBootExtension.setInstance(saved);
        }
    }
}
