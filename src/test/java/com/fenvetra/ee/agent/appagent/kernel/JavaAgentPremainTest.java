/*
 * Integration tests that compile a tiny Java 8 program, package an empty jar whose manifest names
 * JavaAgent as the premain class, and launch a child JVM with -javaagent pointing at it. The class
 * path gathers the app, the agent classes and the jars of its dependencies, each found through a
 * class's code source. The tests then read the agent's log file to check that the services
 * started, that Main was transformed and that interceptors saw greet and bye with their arguments.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.tools.ToolProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts a fresh JVM with -javaagent (a manifest-only jar naming the premain class) on a Java 8 application. */
public class JavaAgentPremainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String codeSource(String className) throws Exception {
        // Converting through a URI decodes escapes such as %20, so a directory with spaces yields
        // a real file path.
        return new File(Class.forName(className).getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /** Runs Main (greet, bye) with the agent, JavaAgent's classes taken from the given class path. */
    private void runApp(String agentClasses, String options) throws Exception {
        File app = tmp.newFolder("app");
        File src = new File(app, "Main.java");
        // Main prints "hello world, bye", giving one intercepted method with an argument and one
        // without.
        Files.writeString(src.toPath(), "public class Main { public static void main(String[] a) { System.out.println(greet(\"world\") + bye()); }"
                + " static String greet(String w) { return \"hello \" + w; } static String bye() { return \", bye\"; } }");
        // Exit code 0 means the compile succeeded; --release 8 produces class files at the Java 8
        // level.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", app.getPath(), src.getPath()));
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Premain-Class", JavaAgent.class.getName());
        manifest.getMainAttributes().putValue("Can-Retransform-Classes", "true");
        File jar = tmp.newFile("agent.jar");
        // The jar holds only the manifest, so the premain class must be found on the -cp class
        // path built below.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        String cp = String.join(File.pathSeparator, app.getPath(), agentClasses,
                codeSource("com.fenvetra.ee.agent.appagent.stubs.StubConfigurationChannel"),
                codeSource("com.fenvetra.util.org.apache.log4j.Logger"), codeSource("org.apache.xerces.impl.Version"),
                codeSource("org.apache.commons.io.IOUtils"));
        // Uses the java launcher of the running JVM; agent options follow the "=" after the jar
        // path.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-javaagent:" + jar + "=" + options, "-cp", cp, "Main").redirectErrorStream(true).start();
        // Stderr is merged into stdout, and all output is read before waitFor so the child cannot
        // block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        // The child's output is the failure message, so a crash shows what it printed.
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("hello world"));
    }

    @Test
    public void premainStartsTheAgent() throws Exception {
        File logs = new File(tmp.getRoot(), "logs");
        // Options are comma separated; "Main#bye" has no "=", so it continues the rule value
        // instead of starting a new option.
        runApp(codeSource(JavaAgent.class.getName()), "logs=" + logs + ",rule=Main#greet,Main#bye");
        String log = Files.readString(new File(logs, "agent.log").toPath());
        for (String service : new String[] {"JMXService", "bciengine", "transactionmonitor", "events", "agentdiagnostics"}) {
            assertTrue(log, log.contains("service started: " + service));
        }
        assertTrue(log, log.contains("agent started"));
        // Interceptor lines name Class.method and the arguments in brackets, which stay empty for
        // bye.
        assertTrue(log, log.contains("class transformed: Main"));
        assertTrue(log, log.contains("interceptor called: Main.greet[world]"));
        assertTrue(log, log.contains("interceptor called: Main.bye[]"));
    }

    @Test
    public void defaultLogDirectoryIsBesideTheAgentInAPathWithSpaces() throws Exception {
        // The folder name contains a space to exercise decoding of the agent's location.
        File home = tmp.newFolder("agent home");
        String classFile = JavaAgent.class.getName().replace('.', '/') + ".class";
        File copy = new File(home, "classes/" + classFile);
        copy.getParentFile().mkdirs();
        Files.copy(new File(codeSource(JavaAgent.class.getName()), classFile).toPath(), copy.toPath());
        // The copied JavaAgent class comes first on the class path, so it is loaded from the
        // spaced folder, and the test expects the default logs directory under home, beside
        // classes.
        runApp(new File(home, "classes") + File.pathSeparator + codeSource(JavaAgent.class.getName()), "rule=Main#greet");
        assertTrue(Files.readString(new File(home, "logs/agent.log").toPath()).contains("agent started"));
    }
}
