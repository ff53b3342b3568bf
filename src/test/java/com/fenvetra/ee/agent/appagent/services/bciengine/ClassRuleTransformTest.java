/*
 * Compiles a small set of sources at setup, loads their class bytes through a loader that sees
 * only the temporary folder, and feeds them to a started engine's transformer after registering an
 * interface or annotation rule, then checks which classes come back rewritten. The engine is
 * started once and shared by both tests.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.InstrumentingClassVisitorTest.Recording;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.util.org.apache.log4j.Logger;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Set;
import javax.tools.ToolProvider;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Interface and annotation rules, built as a caller builds them, pick their classes when the classes load. */
public class ClassRuleTransformTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static BciEngineService bci;
    private static ClassLoader app;

    @BeforeClass
    public static void start() throws Exception {
        File src = tmp.newFile("Rules.java");
        // Plain declares the same b and d methods as the matching classes, so it separates a
        // method-name match from a rule match.
        Files.writeString(src.toPath(), "interface Iface { int b(); } class Impl implements Iface { public int b() { return 2; } }"
                + " @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) @interface Mark {}"
                + " @Mark class Annotated { int d() { return 4; } } class Plain { int b() { return 1; } int d() { return 3; } }");
        // Compiled to Java 8 class files in the folder root; the compiler returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", tmp.getRoot().getPath(), src.getPath()));
        // The null parent leaves only the bootstrap classes and the compiled ones visible.
        app = new URLClassLoader(new URL[] {tmp.getRoot().toURI().toURL()}, null);
        bci = EngineMetricsTest.startEngine(new KernelServiceProvider(false));
    }

    /** The engine's transformer as the JVM calls it for a class being loaded: its rewritten bytes, or null. */
    private static byte[] load(String name) throws Exception {
        return bci.getTransformerConfig().transformClass(app, name, null, app.getResourceAsStream(name + ".class").readAllBytes());
    }

    private static void register(POJOMatchType type, String className, String method) throws Exception {
        // A single point: a simple matcher for the given rule type, class name and method, with
        // Recording as the interceptor.
        bci.updateInstrumentation(Set.of(new InstrumentationPoint(MatchFactory.createSimpleMatcher(type, className, method,
                Logger.getLogger(ClassRuleTransformTest.class)), Recording.class)), null, false);
    }

    @Test
    public void interfaceRuleInstrumentsTheImplementors() throws Exception {
        register(POJOMatchType.IMPLEMENTS_INTERFACE, "Iface", "b");
        // Impl implements Iface, so its b is instrumented; Plain's b alone does not match.
        assertNotNull(load("Impl"));
        assertNull(load("Plain"));
    }

    @Test
    public void annotationRuleInstrumentsTheAnnotatedClasses() throws Exception {
        register(POJOMatchType.HAS_CLASS_ANNOTATION, "Mark", "d");
        // Annotated carries Mark, so its d is instrumented; Plain has a d but no Mark.
        assertNotNull(load("Annotated"));
        assertNull(load("Plain"));
    }
}
