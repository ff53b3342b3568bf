package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import javax.tools.ToolProvider;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassMetadataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ClassMetadataCache cache;
    private File classes;
    private URLClassLoader loader;

    @Before
    public void setUp() throws Exception {
        EngineApi engine = (EngineApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EngineApi.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        cache = ClassMetadataCache.getInstance(engine);
        File src = tmp.newFolder("src", "p");
        write(src, "Marker", "@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface Marker {}");
        write(src, "Shape", "public interface Shape extends java.io.Serializable {}");
        write(src, "Base", "@Marker public abstract class Base implements Shape {}");
        write(src, "Circle", "public class Circle extends Base implements Comparable<Circle> { public int compareTo(Circle o) { return 0; } }");
        classes = tmp.newFolder("classes");
        String[] args = {"--release", "8", "-d", classes.getPath(), new File(src, "Marker.java").getPath(),
            new File(src, "Shape.java").getPath(), new File(src, "Base.java").getPath(), new File(src, "Circle.java").getPath()};
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        loader = new URLClassLoader(new URL[] {classes.toURI().toURL()}, getClass().getClassLoader());
    }

    private static void write(File dir, String name, String body) throws Exception {
        Files.write(new File(dir, name + ".java").toPath(), ("package p; " + body).getBytes(StandardCharsets.UTF_8));
    }

    private byte[] bytes(String simpleName) throws Exception {
        return Files.readAllBytes(new File(classes, "p/" + simpleName + ".class").toPath());
    }

    @Test
    public void classBytesAnswerSuperTypesThroughTheLoader() throws Exception {
        AnnotatedClassNode circle = cache.transformBytes("p/Circle", bytes("Circle"), loader);
        assertEquals("p.Circle", circle.getName());
        assertEquals("p.Base", circle.getSuperName());
        assertFalse(circle.isInterface());
        assertEquals(new HashSet<>(Arrays.asList("java.lang.Comparable", "p.Shape", "java.io.Serializable")),
                new HashSet<>(Arrays.asList(circle.getInterfaceNames())));
        assertSame(circle, cache.lookupEntry("p.Circle", loader));

        // the super class is not loaded: its metadata comes from p/Base.class read through the loader
        AnnotatedClassNode base = cache.lookupEntry("p.Base", loader);
        assertArrayEquals(new String[] {"p.Marker"}, base.getAnnotationNames());
        assertTrue(cache.resolveEntry("p.Shape", loader, false).isInterface());
        assertTrue(circle.isSubtypeOf(base));
        assertFalse(base.isSubtypeOf(circle));
        assertTrue(circle.isSupertypeOf(cache.lookupEntry("p.Shape", loader)));
        assertTrue(circle.isSupertypeOf(cache.lookupEntry("java.io.Serializable", loader)));
        assertFalse(base.isSupertypeOf(cache.lookupEntry("java.lang.Comparable", loader)));
        assertTrue(base.isSameAs(circle));
    }

    @Test
    public void loadedClassAnswersFromReflectionAndItsClassFile() throws Exception {
        Class<?> circleClass = loader.loadClass("p.Circle");
        AnnotatedClassNode circle = cache.transformClass(circleClass, bytes("Circle"));
        assertEquals("p.Base", circle.getSuperName());
        assertEquals(0, circle.getAnnotationNames().length);
        AnnotatedClassNode base = cache.fromClass(circleClass.getSuperclass());
        assertSame(base, circle.getOuter());
        // no bytes given: the annotations are read lazily from the class file behind the loader
        assertArrayEquals(new String[] {"p.Marker"}, base.getAnnotationNames());
        assertTrue(circle.isSubtypeOf(cache.fromClass(Object.class)));
        assertTrue(circle.isSupertypeOf(cache.fromClass(java.io.Serializable.class)));
        assertTrue(circle.matchesDescriptor("compareTo", "(Lp/Circle;)I"));
        assertFalse(circle.matchesDescriptor("compareTo", "(Ljava/lang/Object;)V"));
    }

    @Test
    public void entriesAreKeyedByDefiningLoaderAndMissingClassesShareOnePlaceholder() throws Exception {
        // a JDK class asked for through a child loader is the entry of the boot loader
        assertSame(cache.fromClass(java.io.Serializable.class), cache.lookupEntry("java.io.Serializable", loader));
        AnnotatedClassNode circle = cache.lookupEntry("p.Circle", loader);
        URLClassLoader sibling = new URLClassLoader(new URL[] {classes.toURI().toURL()}, getClass().getClassLoader());
        AnnotatedClassNode other = cache.lookupEntry("p.Circle", sibling);
        assertNotSame(circle, other);
        assertSame(sibling, other.getLoader());
        assertEquals(circle, other);

        AnnotatedClassNode missing = cache.lookupEntry("p.Missing", loader);
        assertNotNull(missing);
        assertSame(missing, cache.lookupEntry("p.Absent", sibling));
        assertFalse(circle.isSubtypeOf(missing));
        sibling.close();
    }
}
