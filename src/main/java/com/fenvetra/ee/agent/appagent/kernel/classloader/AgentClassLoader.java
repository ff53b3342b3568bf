package com.fenvetra.ee.agent.appagent.kernel.classloader;

import com.fenvetra.ee.agent.appagent.AgentEntryPoint;
import com.fenvetra.ee.agent.appagent.IAgentClassLoader;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IAgentBootLogger;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.SysOutAgentBootLogger;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.text.Collator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The common parts of the agent class loader.
 */
public abstract class AgentClassLoader extends URLClassLoader implements IAgentClassLoader
{
    /**
     * Our copy of the boot log writer.
     */
    protected static IAgentBootLogger logger = new SysOutAgentBootLogger();
    /**
     * Prefixes of classes that we always preload.
     */
    private static final String[] preloadPrefixes = new String[]{
        xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
    };
    /**
     * Name of the jar file containing our list of known agent classes.
     */
    private static String classListFileName = xorDecode(toXorBuffer(""));
    /**
     * Marker of class names that are not preloaded when ASM 5.0.1 is in use.
     */
    public static final String asm501PackageMarker = xorDecode(toXorBuffer(""));
    /**
     * Marker of class names that are never preloaded.
     */
    public static final String internalPackageMarker = xorDecode(toXorBuffer(""));    
    /**
     * Marker of class names that are not preloaded unless ASM 5.0.1 is in use.
     */
    public static final String asmLegacyPackageMarker = xorDecode(toXorBuffer(""));
    /**
     * Whether we are in "preloading mode" to read in all the agent classes.
     */
    private volatile boolean preloading;
    /**
     * The actual preloaded classes, if we are preloading.
     */
    private Map<String, Class<?>> preloadedClasses;
    /**
     * The lock for the instance to grant one-thread-at-a-time access to <code>loadClass()</code>.
     */
    private final Lock lock;
    /**
     * The method (if supported by the JVM) that loads a class from the bootstrap loader.
     */
    private volatile Method bootstrapFindMethod;
    /**
     * The method (if supported by the JVM) that obtains a resource from the bootstrap loader.
     */
    private volatile Method bootstrapResourceMethod;
    /**
     * Whether <code>bootstrapFindMethod</code> is absent.
     */
    private volatile boolean bootstrapMethodUnavailable;
    /**
     * The bootstrap loader.
     */
    private volatile ClassLoader bootstrapLoader;
    /**
     * Whether <code>bootstrapLoader</code> is absent.
     */
    private volatile boolean bootstrapLoaderUnavailable;
    /**
     * Whether <code>bootstrapResourceMethod</code> is absent.
     */
    private volatile boolean bootstrapResourceUnavailable;
    /**
     * The directory where the agent's jars reside.
     */
    private final String agentDirectory;
    /**
     * The names of the classes listed in the class list jar. These classes are loaded from the bootstrap loader.
     */
    private Set<String> listedClassNames;
    /**
     * An alternate static method for loading bootstrap classes, used when no bootstrap find method is available.
     */
    private volatile Method alternateBootstrapMethod;
    /**
     * Whether <code>alternateBootstrapMethod</code> is absent.
     */
    private volatile boolean alternateMethodUnavailable;
    /**
     * Patterns, if any, of class names that are loaded from the parent (or bootstrap) loader first.
     */
    private static String[] classLoadPatterns;
    /**
     * Generated classes waiting to be defined, by dotted class name.
     */
    private final Map<String, ClassData> generatedClasses;

    /**
     * Table of interfaces defined in the parent loader, by slashed class name. An entry holding
     * <code>placeholderClass</code> is put here at the beginning of the attempt to define one of them.
     */
    private final ConcurrentHashMap<String, Class<?>> definedClasses;
    /**
     * The secure class define method, once looked up.
     */
    private volatile Method secureDefineClassMethod;
    /**
     * Placeholder for an interface whose definition has been started.
     */
    private static final Class<?> placeholderClass = AgentClassLoader.class;
    /**
     * Whether the premain check failed, in which case it is not tried again.
     */
    private volatile boolean preMainCheckFailed;
    private static final String testClassLoadsPropertyName = xorDecode(toXorBuffer(""));

    /**
     * Whether class loads during class transformation are rejected.
     */
    private volatile boolean testForClassLoads;
    /**
     * String table
     */
    private static final String[] stringTable = new String[]{
        xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
        , xorDecode(toXorBuffer(""))
    };
    /**
     * Per-thread depth of active class transformation.
     */
    private final ThreadLocal<Integer> transformDepth = new ThreadLocal<Integer>();

    /**
     * Constructor.
     *
     * @param urls               the URLs of the initial class path
     * @param parentLoader       the parent loader, or <code>null</code> to use the topmost ancestor of the system
     *                           class loader
     * @param agentInstalledPath the proposed agent installed directory. This may or may not exist at construction time
     */
    protected AgentClassLoader(URL[] urls, ClassLoader parentLoader, String agentInstalledPath) {
        super(urls, parentLoader != null ? parentLoader : findRootParentLoader());
        int flag = AgentRuntimeFlags.constructedCount;
        this.agentDirectory = agentInstalledPath;
        this.lock = new ReentrantLock();
        this.generatedClasses = new ConcurrentHashMap<String, ClassData>();
        this.definedClasses = new ConcurrentHashMap<String, Class<?>>();
        this.testForClassLoads = readTestClassLoadsFlag();
        if (flag != 0) {
            AgentRuntimeFlags.flowCounter++;
        }
    }

    /**
     * Obtains the parent class loader for this class loader to use if one is not explicitly specified in the
     * constructor: the topmost non-null ancestor of the system class loader's parent.
     * 
     * @return the root parent loader
     */
    private static ClassLoader findRootParentLoader() {
        int flag = AgentRuntimeFlags.constructedCount;
        ClassLoader parentLoader = ClassLoader.getSystemClassLoader().getParent();
        if (parentLoader != null) {
            for (;;) {
                if (parentLoader.getParent() == null) {
                    break;
                }
                parentLoader = parentLoader.getParent();
                if (flag != 0) {
                    break;
                }
            }
        }
        return parentLoader;
    }

    /**
     * Constructor.
     *
     * @param urls               the URLs of the initial class path
     * @param agentInstalledPath the proposed agent installed directory
     */
    protected AgentClassLoader(URL[] urls, String agentInstalledPath) {
        super(urls, null);
        int flag = AgentRuntimeFlags.constructedCount;
        this.agentDirectory = agentInstalledPath;
        this.lock = new ReentrantLock();
        this.generatedClasses = new ConcurrentHashMap<String, ClassData>();
        this.definedClasses = new ConcurrentHashMap<String, Class<?>>();
        this.testForClassLoads = readTestClassLoadsFlag();
        if (AgentRuntimeFlags.flowCounter != 0) {
            AgentRuntimeFlags.constructedCount = flag + 1;
        }
    }

    /**
     * Whether we are to test for class load attempts during class transformation. This is on unless the system
     * property says otherwise.
     */
    private boolean readTestClassLoadsFlag() {
        boolean testLoads = true;
        String enableTestPropertyValue = System.getProperty(testClassLoadsPropertyName);
        if (enableTestPropertyValue != null) {
            testLoads = Boolean.parseBoolean(enableTestPropertyValue);
        }

        return testLoads;
    }

    /**
     * The common parts of the class loading process:
     * <ul>
     * <li>rejects the load if the test for class loads in transforms is on and a transform is active on this
     * thread;</li>
     * <li>when not preloading, takes the class from the preloaded classes or the bootstrap loader;</li>
     * <li>takes interfaces already defined through <code>defineImplementedInterface()</code>;</li>
     * <li>otherwise delegates to <code>loadAgentClass()</code> while holding the lock.</li>
     * </ul>
     */
    @Override
    protected Class<?> loadClass(final String className, final boolean resolve) throws ClassNotFoundException {

        Class<?> returnClass = null;

        if (this.testForClassLoads && isTransformActive()) {
            logger.warn(stringTable[18] +
                className + stringTable[17]);
            throw new ClassNotFoundException(String.format(
                stringTable[19], className));
        }

        /**
         * Attempt to load it from the preloaded classes if we are doing normal operation. Do not bother with the
         * preloaded set while we are preloading it.
         */
        if (!this.preloading && this.preloadedClasses != null) {
            returnClass = loadPreloadedOrBootstrap(className, resolve);
        }
        /**
         * We were not able to load it.
         */
        if (returnClass == null) {

            /**
             * The class may have been defined previously in the parent as an implemented interface. The placeholder
             * only marks a definition in progress, so it does not count as a result.
             */
            String definitionKey = className.replace('.', '/');
            returnClass = this.definedClasses.get(definitionKey);
            if (returnClass == null || returnClass == AgentClassLoader.placeholderClass) {
                /**
                 * Load all other classes while holding the lock, so only one thread at a time loads through here.
                 */

                boolean syncRequired = lockIfNotHeld();

                try {
                    returnClass = loadAgentClass(className, resolve);
                } finally {
                    unlockIfLocked(syncRequired);
                }
            }
        }

        return returnClass;
    }

    /**
     * Attempts to load the named class from the bootstrap loader if it is to be loaded there, or otherwise from the
     * set of classes that have been preloaded.
     *
     * @param className    the name of the class
     * @param resolveClass whether to also resolve the class
     * @return the loaded class, or null
     * @throws ClassNotFoundException if a class to be loaded from the bootstrap loader was not found
     */
    private Class<?> loadPreloadedOrBootstrap(String className, boolean resolveClass) throws ClassNotFoundException {
        Class<?> loadedProduct = null;
        boolean useBootstrap = className.startsWith(stringTable[3])
            || listedClassNames != null && listedClassNames.contains(className);
        if (useBootstrap) {
            loadedProduct = findBootstrapClassWithReflection(className);
            if (loadedProduct == null) {
                throw new ClassNotFoundException(stringTable[2] +
                    className);
            }
        } else if (className.startsWith(stringTable[1])) {
            loadedProduct = this.preloadedClasses.get(className);
        }
        if (loadedProduct != null && resolveClass) {
            resolveClass(loadedProduct);
        }
        return loadedProduct;
    }
    
    /**
     * Implemented by subclasses to load agent classes found as part of this class loader's distribution.
     *
     * @param className    the name of the class
     * @param resolveClass whether to also resolve the class
     * @throws ClassNotFoundException if the class was not found
     */
    protected abstract Class<?> loadAgentClass(String className, boolean resolveClass) throws ClassNotFoundException;

    /**
     * Loads the class: classes with the bootstrap prefix go to the bootstrap loader when there is no parent, classes
     * matching the patterns go to the parent first, and all others are looked up locally first, then among the stored
     * generated classes, then in the parent.
     */
    protected Class<?> loadClassDelegating(String className, boolean resolveClass) throws ClassNotFoundException {
        int flag = AgentRuntimeFlags.constructedCount;

        Class<?> loadedProduct = null;

        loadedProduct = findLoadedClass(className);

        lookup:
        if (loadedProduct == null) {
            if (className.startsWith(stringTable[3])
                && this.getParent() == null) {
                loadedProduct = loadFromParentOrBootstrap(className);
                if (flag == 0) {
                    break lookup;
                }
            }
            boolean grabFromParent = matchesClassLoadPattern(className);

            if (grabFromParent) {
                try {
                    loadedProduct = loadFromParentOrBootstrap(className);
                    break lookup;
                } catch (ClassNotFoundException ex) {
                    /**
                     * Not found in the hierarchy, so load it locally if possible.
                     */
                    loadedProduct = findClass(className);
                    if (flag == 0) {
                        break lookup;
                    }
                }
            }
            try {
                loadedProduct = findClass(className);
            } catch (ClassNotFoundException ex) {
                /**
                 * Attempt to define a class that had been stored, if any, and otherwise ask the parent.
                 */
                try {
                    loadedProduct = defineStoredClass(className);
                    if (loadedProduct == null) {
                        loadedProduct = loadFromParentOrBootstrap(className);
                    }
                } catch (ClassNotFoundException ex2) {
                    throw ex;
                }
            }
        }
        if (resolveClass) {
            resolveClass(loadedProduct);
        }
        return loadedProduct;
    }

    /**
     * Load the class using the parent if there is one, or otherwise using the bootstrap loading machinery.
     *
     * @return the loaded class
     * @throws ClassNotFoundException if not found in any applicable location.
     */
    private Class<?> loadFromParentOrBootstrap(String className) throws ClassNotFoundException {
        Class<?> result = null;
        if (this.getParent() != null) {
            result = this.getParent().loadClass(className);

            if (AgentRuntimeFlags.constructedCount == 0) {
                return result;
            }
        }

        /**
         * No parent, so see if the bootstrap class loader can load it.
         */
        result = findBootstrapClassWithReflection(className);
        if (result == null) {
            throw new ClassNotFoundException(stringTable[2] + className);
        }

        return result;
    }

    /**
     * Attempts to locate a bootstrap class using a reflective bootstrap find method of <code>ClassLoader</code> if
     * the JVM has one, else an alternate bootstrap method, else the bootstrap loader itself.
     *
     * @param className the name of the class
     * @return the loaded class, or null
     * @throws ClassNotFoundException if the class was not found or no means of finding it is available
     */
    public Class<?> findBootstrapClassWithReflection(String className) throws ClassNotFoundException {
        Class<?> loadedProduct = null;
        try {
            if (this.bootstrapFindMethod == null && !this.bootstrapMethodUnavailable) {
                Method method = null;
                try {
                    method = ClassLoader.class.getDeclaredMethod(
                        stringTable[11],
                        String.class);
                } catch (NoSuchMethodException ex) {
                    try {
                        method = ClassLoader.class.getDeclaredMethod(stringTable[10],
                            String.class);
                    } catch (NoSuchMethodException e) {
                        method = null;
                        this.bootstrapMethodUnavailable = true;

                        /**
                         * Before attempting to find the bootstrap loader itself, see if we can use the alternate
                         * method instead.
                         */
                        if (!initAlternateBootstrapMethod()) {

                            this.locateBootstrapLoader();
                        }
                    }
                }

                if (method != null) {
                    method.setAccessible(true);
                    this.bootstrapFindMethod = method;
                }

            }

            if (this.bootstrapFindMethod != null) {
                loadedProduct = (Class<?>) this.bootstrapFindMethod.invoke(this, className);
            } else if (this.alternateBootstrapMethod != null) {
                loadedProduct = (Class<?>) this.alternateBootstrapMethod.invoke(null, className);
            } else if (this.bootstrapLoader != null) {
                loadedProduct = this.bootstrapLoader.loadClass(className);
            } else {
                throw new ClassNotFoundException(stringTable[9]
                    + className +
                    stringTable[8]);
            }
        } catch (ClassNotFoundException e) {
            throw e;
        } catch (InvocationTargetException ex) {
            // unwrap
            Throwable cause = ex.getCause();
            if (cause instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) cause;
            }
            throw new ClassNotFoundException(stringTable[9]
                + className, cause);
        } catch (Throwable e) {
            throw new ClassNotFoundException(stringTable[9]
                + className, e);
        }
        return loadedProduct;
    }

    /**
     * Attempts to locate the bootstrap loader by reading static fields of <code>ClassLoader</code>.
     *
     * @return the bootstrap loader if found, otherwise null
     */
    private final ClassLoader locateBootstrapLoader() {
        int flag = AgentRuntimeFlags.constructedCount;
        if (this.bootstrapLoader == null && !this.bootstrapLoaderUnavailable) {

            for (String bootLoaderFieldName : getBootstrapFieldNames()) {
                try {
                    Field f = null;
                    f = ClassLoader.class.getDeclaredField(bootLoaderFieldName);
                    f.setAccessible(true);
                    this.bootstrapLoader = (ClassLoader) f.get(null);
                    break;
                } catch (Throwable ex) {
                    Throwable cause = ex;
                    if (cause instanceof InvocationTargetException) {
                        cause = ((InvocationTargetException) cause).getCause();
                    }
                    if (!(cause instanceof NoSuchFieldException)) {
                        /**
                         * Any failure other than a missing field is logged and ends the search; a missing field
                         * moves on to the next name.
                         */
                        logger.warn(stringTable[5]
                            + cause.toString() + stringTable[23]
                            + bootLoaderFieldName, cause);
                        if (flag == 0) {
                            break;
                        }
                    }
                    if (flag != 0) {
                        break;
                    }
                }
            }
        }

        if (this.bootstrapLoader == null) {
            logger.warn(stringTable[22]);
            this.bootstrapLoaderUnavailable = true;
        }

        return this.bootstrapLoader;
    }

    /**
     * Gets an array of field names that we search for in the bootstrap loader lookup. The search will continue until one
     * is found or all are encountered.
     *
     * @return a list of field names used for discovering the bootstrap loader itself
     */
    protected abstract String[] getBootstrapFieldNames();

    /**
     * Obtains a resource from the system bootstrap loader.
     *
     * @param path the path of the resource
     * @return a stream that should be closed when the use is complete, or <code>null</code> if the resource was not
     *         found
     * @throws Throwable if the reflective call or opening the stream fails
     */
    public InputStream getBootstrapResource(String path) throws Throwable {
        InputStream retval = null;

        if (this.bootstrapResourceMethod == null && !this.bootstrapResourceUnavailable) {
            try {
                this.bootstrapResourceMethod = ClassLoader.class.getDeclaredMethod(
                    stringTable[0],
                    String.class);
                this.bootstrapResourceMethod.setAccessible(true);
            } catch (NoSuchMethodException ex) {
                this.bootstrapResourceUnavailable = true;

                this.locateBootstrapLoader();
            }
        }

        if (this.bootstrapResourceMethod != null) {
            // this call expects to be static, so set obj to null
            URL url = (URL) this.bootstrapResourceMethod.invoke(null, path);
            if (url != null) {
                retval = url.openStream();
            }
        } else if (this.bootstrapLoader != null) {
            retval = this.bootstrapLoader.getResourceAsStream(path);
        }

        return retval;
    }

    /**
     * Tries to lock this classloader.
     *
     * @return true if lock was acquired, otherwise false.
     */
    public boolean tryToLock() {
        return this.lock.tryLock();
    }

    /**
     * Releases the lock for this classloader.
     */
    public void releaseLock() {
        this.lock.unlock();
    }

    /**
     * Creates the agent class loader suitable for the running JVM.
     *
     * @param urls        the URLs that the class loader will use
     * @param parent      the parent class loader
     * @param agentInstalledPath the agent installed dir, for use in classes lists
     * @return the new agent class loader
     */
    public static AgentClassLoader getAgentClassLoader(URL[] urls, ClassLoader parent,
                                                       String agentInstalledPath) {
        AgentClassLoader loader = null;
        String version = System.getProperty(stringTable[12]);
        if (Collator.getInstance().compare(version, stringTable[13]) >= 0) {
            loader = new ReflectiveClassLoader(urls, parent, agentInstalledPath);
        } else {
            loader = new SynchronizedAgentClassLoader(urls, parent, agentInstalledPath);
        }
        return loader;
    }

    /**
     * Creates the agent class loader suitable for the running JVM.
     *
     * @param urls        the URLs that the class loader will use
     * @param agentInstalledPath the agent installed dir, for use in classes lists
     * @return the new agent class loader
     */
    public static AgentClassLoader getAgentClassLoader(URL[] urls, String agentInstalledPath) {
        AgentClassLoader loader = null;
        String version = System.getProperty(stringTable[12]);
        if (Collator.getInstance().compare(version, stringTable[13]) >= 0) {
            loader = new ReflectiveClassLoader(urls, agentInstalledPath);
        } else {
            loader = new SynchronizedAgentClassLoader(urls, agentInstalledPath);
        }
        return loader;
    }

    /**
     * Acquires the lock for this classloader if this thread does not hold this object's monitor.
     *
     * @return   <code>true</code> if the lock was acquired, otherwise false
     */
    protected boolean lockIfNotHeld() {
        boolean retval = false;
        if (!Thread.holdsLock(this)) {
            this.lock.lock();
            retval = true;
        }
        return retval;
    }

    /**
     * Releases this classloader's lock if it has been acquired.
     *
     * @param acquired   whether the lock was acquired
     */
    protected void unlockIfLocked(boolean acquired) {
        if (acquired) {
            this.lock.unlock();
        }
    }


    /**
     * Pre-loads the agent classes with the preload prefixes from the jars on the class path, then reads the class
     * name list.
     */
    public void preLoadAgentClasses() {
        int flag = AgentRuntimeFlags.constructedCount;
        this.preloading = true;
        try {
            URL[] urls = this.getURLs();
            this.preloadedClasses = new HashMap<String, Class<?>>();
            for (URL urlToAgent : urls) {
                preloadJar(urlToAgent);
                if (flag != 0) {
                    break;
                }
            }
            loadClassNameList();
        } catch (Exception ex) {
            logger.warn(stringTable[5] +
                ex.toString() + stringTable[4], ex);
        } finally {
            this.preloading = false;
        }
    }

    /**
     * Enumerates each entry in a jar for possible loading.
     *
     * @param urlToJar the URL of the jar
     */
    private final void preloadJar(URL urlToJar) throws IOException, URISyntaxException {
        boolean mark = AgentRuntimeFlags.constructedCount == 0;
        File file = new File(urlToJar.toURI());
        if (file.getName().endsWith(stringTable[6])
        || file.getName().endsWith(stringTable[7])) {
            final ZipFile zipFile = new ZipFile(file);
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                preloadEntry(zipFile, entry, urlToJar);
                if (!mark) {
                    break;
                }
            }
            zipFile.close();
        }
    }

    /**
     * Attempts to preload the specified entry from the specified jar. This entry may not be a class in the jar.
     *
     * @param zipFile the jar to read from
     * @param entry   the entry (e.g. the class file)
     * @param urlToJar the URL of the jar containing the class, which is used when assigning the code source
     */
    private final void preloadEntry(ZipFile zipFile, ZipEntry entry, URL urlToJar) throws IOException {
        boolean mark = AgentRuntimeFlags.constructedCount == 0;
        String className = entryToClassName(entry);
        if (className != null) {
            /*
             * Skip the classes excluded by the package markers.
             */
            if (className.contains(asmLegacyPackageMarker)
                && !AgentEntryPoint.useASM501) {
                return;
            }
            if (className.contains(asm501PackageMarker)
                    && AgentEntryPoint.useASM501) {
                    return;
                }
            
            if (className.contains(internalPackageMarker)) {
                return;
            }
            if (findLoadedClass(className) == null) {

                boolean hasPreloadPrefix = false;
                for (String prefix : preloadPrefixes) {
                    if (className.startsWith(prefix)) {
                        hasPreloadPrefix = true;
                        if (mark) {
                            break;
                        }
                    }
                    if (!mark) {
                        break;
                    }
                }

                if (hasPreloadPrefix
                    && this.preloadedClasses.get(className) == null) {
                    byte[] classBytes = readEntryBytes(entry, zipFile);
                    try {
                        Class<?> clazz = this.defineClass(className,
                            classBytes, 0, classBytes.length,
                            new CodeSource(urlToJar, (Certificate[]) null));
                        this.preloadedClasses.put(className, clazz);
                    } catch (Exception ex) {
                        logger.warn(stringTable[5] +
                            ex.toString() + stringTable[26]
                            + className, ex);
                    }
                }
            }
        }
    }

    /**
     * Converts a jar entry to the corresponding class name.
     *
     * @param entry the zip entry
     * @return the entry converted to a class name, if it is a class, otherwise null
     */
    private final static String entryToClassName(ZipEntry entry) {
        String className = null;
        String name = entry.getName();
        if (name.endsWith(stringTable[20])) {
            className = name.substring(0, name.length() - 6).replace('/', '.');
        }
        return className;
    }

    /**
     * Reads all of the bytes from a zip entry.
     *
     * @param entry   the zip entry
     * @param zipFile the zip file that contains the entry
     * @return the read bytes
     */
    private static byte[] readEntryBytes(ZipEntry entry, ZipFile zipFile) throws IOException {
        boolean mark = AgentRuntimeFlags.constructedCount == 0;
        InputStream inputStream = null;
        BufferedInputStream bytesInputStream = null;
        ByteArrayOutputStream bytesOut = null;
        BufferedOutputStream bo = null;
        try {
            inputStream = zipFile.getInputStream(entry);
            bytesInputStream = new BufferedInputStream(inputStream);
            bytesOut = new ByteArrayOutputStream();
            bo = new BufferedOutputStream(bytesOut);
            for (;;) {
                int avail = bytesInputStream.available();
                if (avail == 0 && mark) {
                    break;
                }
                byte[] data = new byte[avail];
                int read = bytesInputStream.read(data);
                if (read < 0 && mark) {
                    break;
                }
                bo.write(data, 0, read);
                if (!mark) {
                    break;
                }
            }
            bo.close();
            bo = null;
            return bytesOut.toByteArray();
        } finally {
            if (bytesInputStream != null) {
                bytesInputStream.close();
            }
            if (bo != null) {
                bo.close();
            }
        }
    }


    /**
     * Reads the names of the classes listed in the class list jar of the agent directory.
     * Will not load anything when called.
     */
    private void loadClassNameList() {
        File installDir;
        if (this.agentDirectory != null) {
            installDir = new File(this.agentDirectory);
            if (installDir.exists() && installDir.isDirectory()) {
                File classList = new File(installDir, classListFileName);
                if (classList.exists() && !classList.isDirectory()) {
                    this.listedClassNames = new HashSet<String>();
                    ZipFile zipFile = null;
                    try {
                        try {
                            zipFile = new ZipFile(classList);
                            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
                                ZipEntry zipEntry = entries.nextElement();
                                String className = entryToClassName(zipEntry);
                                if (className != null) {
                                    this.listedClassNames.add(className);
                                }
                            }
                        } finally {
                            if (zipFile != null) {
                                zipFile.close();
                            }
                        }
                    } catch (IOException ex) {
                        logger.warn(stringTable[5] +
                            ex.toString() + stringTable[15], ex);
                        ex.printStackTrace(System.err);
                    }
                }
            }
        }
        if (this.listedClassNames == null) {
            logger.warn(stringTable[16]
                + classListFileName + stringTable[14]);
        }
    }

    /**
     * Attempts to find and initialize the alternate bootstrap method, a static method of a class loaded through the
     * parent delegation, if such a method exists. This is tried only once.
     *
     * @return whether the method was initialized
     */
    private boolean initAlternateBootstrapMethod() {
        boolean retval = false;
        if (!this.alternateMethodUnavailable) {
            try {
                Class<?> alternateLoaderClass = super.loadClass(stringTable[24], true);
                this.alternateBootstrapMethod = alternateLoaderClass.getDeclaredMethod(stringTable[25],
                    String.class);
                this.alternateBootstrapMethod.setAccessible(true);
                retval = true;
            } catch (Exception ex) {
                this.alternateMethodUnavailable = true;
            }
        }
        return retval;
    }


    public void setLogger(IAgentBootLogger theLogger) {
        this.logger = theLogger;
    }

    public static void setClassLoadPatterns(String[] classLoadPatterns) {
        AgentClassLoader.classLoadPatterns = classLoadPatterns;
    }


    /**
     * Whether the class name matches one of the class load patterns.
     */
    private static boolean matchesClassLoadPattern(String className) {
        int flag = AgentRuntimeFlags.constructedCount;
        boolean matches = false;
        
        if (classLoadPatterns != null) {
            for (String pattern : classLoadPatterns) {
                if (className.matches(pattern)) {
                    matches = true;
                    if (flag == 0) {
                        break;
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
        }
        return matches;
    }


    /**
     * Stores a generated class that comes from somewhere besides our own class path, to be defined when it is
     * looked up.
     *
     * @param className the name of the class
     * @param classBytes the bytecodes of the class
     * @param protectionDomain the protection domain for the class
     */
    public void defineGeneratedClass(String className, byte[] classBytes, ProtectionDomain protectionDomain) {
        this.generatedClasses.put(className.replace('/', '.'), new ClassData(classBytes, protectionDomain));
    }

    /**
     * Defines a previously stored generated class, if there is one, and removes it from the store.
     *
     * @param className the name of the class
     * @return the defined class, or null if none was stored
     */
    private Class<?> defineStoredClass(String className) {
        Class<?> definedClass = null;
        ClassData classData = this.generatedClasses.remove(className.replace('/', '.'));
        if (classData != null) {
            definedClass = defineClass(className, classData.getClassBytes(), 0, classData.getClassBytes().length,
                classData.getProtectionDomain());
        }
        return definedClass;
    }

    /**
     * Adds a URL to this class loader's class path.
     *
     * @param url the URL to be added
     */
    public void addURLToClassPath(URL url) {
        addURL(url);
    }
    
    /**
     * Defines the named interface, read from this loader's resources, in the parent loader. Each interface is
     * attempted only once.
     *
     * @param className the name of the interface
     * @return whether the interface was defined by this call
     */
    public boolean defineImplementedInterface(String className) {
        boolean found = false;
        className = className.replace('.', '/');
        try {
            if (this.getParent() != null
                && this.definedClasses.putIfAbsent(className, AgentClassLoader.placeholderClass) == null) {
                Thread thr = Thread.currentThread();
                ClassLoader savedLoader = thr.getContextClassLoader();
                thr.setContextClassLoader(this);
                try {
                    InputStream inStream = this.getResourceAsStream(className + stringTable[20]);
                    if (inStream != null) {
                        byte[] clsDef = readStreamFully(inStream);

                        if (this.secureDefineClassMethod == null) {
                            this.secureDefineClassMethod = getSecureDefineClassMethod();
                        }
                        Class<?> interfaceClass = (Class<?>) this.secureDefineClassMethod.invoke(this.getParent(),
                            className.replace('/', '.'), clsDef, 0, clsDef.length, null);
                        resolveClass(interfaceClass);
                        this.definedClasses.put(className, interfaceClass);
                        found = true;
                    }
                } finally {
                    thr.setContextClassLoader(savedLoader);
                }
            }
        } catch (Throwable ex) {
            logger.warn(String.format(stringTable[21],
                className, ex), ex);
        }
        return found;
    }

    /**
     * Reads all the bytes from a stream. For example, used to convert a class stream to a byte[].
     *
     * @param inStream the stream to read
     * @return the read bytes
     */
    private byte[] readStreamFully(InputStream inStream) throws IOException {
        boolean tab = AgentRuntimeFlags.constructedCount == 0;
        byte[] result;
        BufferedInputStream bufferedInStream = new BufferedInputStream(inStream);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            for (;;) {
                int avail = bufferedInStream.available();
                if (avail <= 0) {
                    break;
                }
                byte[] data = new byte[avail];
                int read = bufferedInStream.read(data);
                if (read < 0 && tab) {
                    break;
                }
                buffer.write(data, 0, read);
                if (!tab) {
                    break;
                }
            }
        } finally {
            bufferedInStream.close();
            buffer.close();
        }
        result = buffer.toByteArray();
        return result;
    }

    /**
     * Obtains the method of <code>SecureClassLoader</code> we will use to define a class with a code source.
     *
     * @return the define method
     * @throws NoSuchMethodException if the method can not be found.
     */
    private Method getSecureDefineClassMethod() throws NoSuchMethodException {
        Method defineMethod = SecureClassLoader.class.getDeclaredMethod(
            stringTable[27], String.class,
            byte[].class, int.class, int.class, CodeSource.class);

        defineMethod.setAccessible(true);
        return defineMethod;
    }

    /**
     * Gets the loader of an interface defined through <code>defineImplementedInterface()</code>.
     *
     * @param className the name of the class- dotted or slashed
     * @return the defining loader, or null if the interface was not (yet) defined
     */
    public ClassLoader getClassLoaderDynamicallyDefinedIn(String className) {
        ClassLoader implementer = null;

        Class<?> definedClass = this.definedClasses.get(className.replace('.', '/'));
        if (definedClass != null && definedClass != AgentClassLoader.placeholderClass) {
            implementer = definedClass.getClassLoader();
        }
        return implementer;
    }

    private boolean isTransformActive() {
        // Not checked while in premain.
        boolean result = false;

        if (!checkPreMain()) {
            Integer transformDepthValue = this.transformDepth.get();
            if (transformDepthValue != null) {
                result = transformDepthValue.intValue() > 0;
            }
        }
        return result;
    }

    /**
     * Sets whether the class transformation call is active for the current thread.
     *
     * @param doTransform whether to transform classes in the current thread
     */
    public void setTransformOnCurrentThread(boolean doTransform) {
        int flag = AgentRuntimeFlags.constructedCount;
        Integer depth = this.transformDepth.get();

        if (depth == null) {
            if (!doTransform) {
                return;
            }
            this.transformDepth.set(1);
            if (flag == 0) {
                return;
            }
        }
        if (doTransform) {
            this.transformDepth.set(depth + 1);
            if (flag == 0) {
                return;
            }
        }

        this.transformDepth.set(depth - 1);
    }


    /**
     * Checks whether the agent is still in its <code>premain</code>. If the check throws, it is not tried again.
     *
     * @return  whether <code>AgentEntryPoint</code> reports being in premain; <code>false</code> if the check failed
     */
    private boolean checkPreMain() {
        boolean inPreMain = false;
        if (!this.preMainCheckFailed) {
            try {
                inPreMain = AgentEntryPoint.isInPreMain();
            } catch (Throwable ex) {
                this.preMainCheckFailed = true;
                ex.printStackTrace(System.err);
            }
        }

        return inPreMain;
    }

    /**
     * Whether we are to test for class loads within transforms.
     *
     * @return whether we are to test for class loads within transforms
     */
    public boolean isTestForClassLoadsInTransform() {
        return this.testForClassLoads;
    }

    /**
     * Sets whether we test for class loads within transforms.
     *
     * @param test whether to test for class loads
     */
    public void setTestForClassLoadsInTransform(boolean test) {
        this.testForClassLoads = test;
    }

    /**
     * Prepares an XOR decoding buffer.
     *
     * @param xoredString the string to convert
     * @return a character array to pass to <code>xorDecode</code>
     */
    private static char[] toXorBuffer(String xoredString) {
        char[] buf = xoredString.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char) (buf[0] ^ 'X');
        }
        return buf;
    }

    /**
     * Performs XOR decoding on a buffer prepared by <code>toXorBuffer</code>.
     *
     * @param xoredChars the character buffer to decode
     * @return the decoded string
     */
    private static String xorDecode(char[] xoredChars) {
        for (int ix = 0, till = xoredChars.length; ix < till; ++ix) {
            switch (ix % 5) {
                case 0:
                    xoredChars[ix] = (char) (xoredChars[ix] ^ 0x7C);
                    break;
                case 1:
                    xoredChars[ix] = (char) (xoredChars[ix] ^ 0x5C);
                    break;
                case 2:
                    xoredChars[ix] = (char) (xoredChars[ix] ^ 0x66);
                    break;
                case 3:
                    xoredChars[ix] = (char) (xoredChars[ix] ^ 0x5C);
                    break;
                default:
                    xoredChars[ix] = (char) (xoredChars[ix] ^ 'X');
                    break;
            }
        }

        return new String(xoredChars).intern();
    }
    
}
