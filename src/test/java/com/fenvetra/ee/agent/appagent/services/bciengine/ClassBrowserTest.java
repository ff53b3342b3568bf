/*
 * Checks ClassBrowser's searches over the classes an Instrumentation reports as loaded: class,
 * interface and annotation lookup by name prefix with an optional extra match, the method details
 * of one class, and classes related to a target interface. Each browser is built over proxies, so
 * the loaded set is exactly the classes passed in.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassMethodBrowserConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseInfo;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

/** ClassBrowser over the loaded classes an Instrumentation reports (a stand-in listing a few known classes). */
public class ClassBrowserTest {
    /**
     * Gives methods whose static, synchronized, public, abstract and protected flags the method
     * listing is checked for, plus an interface to show up among the class's keys.
     */
    static abstract class Sample implements Runnable {
        public static synchronized int count(String a, long b) { return 0; }
        protected abstract void run2();
    }

    private static ClassBrowser browser(Class<?>... loaded) {
        // Only getAllLoadedClasses and getInstrumentation are answered; every other call on either
        // proxy returns null.
        Instrumentation inst = (Instrumentation) Proxy.newProxyInstance(ClassBrowserTest.class.getClassLoader(),
                new Class<?>[] {Instrumentation.class}, (p, m, a) -> m.getName().equals("getAllLoadedClasses") ? loaded : null);
        EngineApi engine = (EngineApi) Proxy.newProxyInstance(ClassBrowserTest.class.getClassLoader(),
                new Class<?>[] {EngineApi.class}, (p, m, a) -> m.getName().equals("getInstrumentation") ? inst : null);
        return new ClassBrowser(engine);
    }

    @Test
    public void browsesLoadedClassesInterfacesAndAnnotationsByPrefix() {
        ClassBrowser b = browser(ArrayList.class, ArrayDeque.class, HashMap.class, Runnable.class, Deprecated.class, List.class);
        Map<String, Boolean> found = b.findClassesByPrefix("java.util.Array", null);
        // Only the two Array classes start with the prefix; java.util.List and HashMap do not.
        assertEquals(new HashSet<>(java.util.Arrays.asList("java.util.ArrayList", "java.util.ArrayDeque")), found.keySet());
        assertFalse(found.get("java.util.ArrayList"));
        // Of the java.util classes, only HashMap also ends with Map.
        assertEquals(1, b.findClassesByPrefix("java.util.", new StringMatch(StringMatchType.ENDSWITH, "Map")).size());
        // An empty prefix finds nothing rather than every loaded class.
        assertTrue(b.findClassesByPrefix("", null).isEmpty());
        // The annotation type Deprecated is listed among the interfaces too, while List falls
        // outside the java.lang prefix.
        assertEquals(Set.of("java.lang.Runnable", "java.lang.Deprecated"), b.findInterfaces("java.lang", null));
        assertEquals(Set.of("java.lang.Deprecated"), b.findAnnotations("java.lang", null));
    }

    @Test
    public void listsMethodsOfAClass() {
        MethodBrowseInfo[] methods = browser(Sample.class).browseMethods(Sample.class.getName()).getMethodsInfo();
        Map<String, MethodBrowseInfo> byName = new HashMap<>();
        // Methods are keyed by name, so methods sharing a name would overwrite one another;
        // Sample's names are distinct.
        for (MethodBrowseInfo m : methods) byName.put(m.getName(), m);
        MethodBrowseInfo count = byName.get("count");
        assertTrue(count.isStaticMethod() && count.isSynchronizedMethod() && count.isPublicMethod());
        // Parameter types come back as class names, with primitives given by their keyword.
        assertArrayEquals(new String[] {"java.lang.String", "long"}, count.getParams());
        assertEquals("int", count.getReturnType());
        assertFalse(count.isInstrumented());
        assertTrue(byName.get("run2").isAbstractMethod() && byName.get("run2").isProtectedMethod());
        // The key of the first entry names Sample's interface, Runnable.
        assertTrue(browser(Sample.class).collectMethodsByClass(Sample.class.getName()).keySet().iterator().next().contains("java.lang.Runnable"));
    }

    @Test
    public void browsesClassesRelatedToATarget() {
        KernelServiceProvider provider = new KernelServiceProvider(false);
        // The transaction monitor installed in the boot provider carries the agent id "app" that
        // each result reports.
        provider.setTransactionMonitor(new TransactionMonitor("app", "transactionmonitor", null, null));
        JavaAgentBootExtension.getInstance().setBootServiceProvider(provider);
        ClassBrowser b = browser(ArrayList.class, HashMap.class, List.class);
        ClassBrowseOperationResult r = b.browseClasses(new ClassMethodBrowserConfig(POJOMatchType.IMPLEMENTS_INTERFACE, "java.util.List",
                new StringMatch(StringMatchType.STARTSWITH, "java.util.A"), false));
        // ArrayList is the only loaded class that both implements List and starts with
        // java.util.A; HashMap implements no List, and List itself fails the prefix.
        assertEquals(1, r.getClassesInfo().length);
        assertEquals("java.util.ArrayList", r.getClassesInfo()[0].getClassName());
        assertEquals("app", r.getClassesInfo()[0].getAgentId());
        // With no name filter and the last flag set, no class info array is returned at all.
        assertNull(b.browseClasses(new ClassMethodBrowserConfig(POJOMatchType.IMPLEMENTS_INTERFACE, "java.util.List", null, true)).getClassesInfo());
    }
}
