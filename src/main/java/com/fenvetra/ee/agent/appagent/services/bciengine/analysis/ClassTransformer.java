/*
 * Rewrites a class's bytecode by copying methods from replacement classes named in interceptor
 * bindings into it. transform() either replays bindings cached for this class name and loader, or
 * keeps the InterceptorBinding entries and asks the hook registry to match them against the
 * class's superclass, interfaces and annotations. writeClass() parses the bytes once into
 * classNode and sorts its methods. For each binding pair it then copies every missing method from
 * the replacement class and adds the paired class as an interface. Null is returned whenever
 * nothing applies. The binding cache and skipped-loader set are static and shared by all
 * instances, while classNode and pendingTransformers belong to one run.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.ClassWriter;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.tree.AnnotationNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.ee.agent.appagent.AgentEntryPoint;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.classloader.ClassLoaderLookup;
import com.fenvetra.ee.agent.appagent.services.bciengine.AgentContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngineFactory;
import com.fenvetra.ee.agent.appagent.services.bciengine.BytecodeTransformer;
import com.fenvetra.ee.agent.appagent.services.bciengine.ResourceFinder;
import com.fenvetra.ee.agent.appagent.services.bciengine.TypeDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AnnotationSpec;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InterceptorBinding;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodDescriptor;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.JarResourceLoader;
import com.fenvetra.ee.agent.util.Logger2;
import com.fenvetra.ee.agent.util.reflect.ClassLoaderDescriber;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ClassTransformer
        extends AbstractClassRemapper {
    static final Logger logger;
    /**
     * Bindings that produced bytes, keyed by class name plus loader; written by applyTransformers
     * after a write and read back by transformFromCache, with a later put for the same key
     * replacing the earlier list.
     */
    private static final ConcurrentHashMap<ClassLoaderKey, List<InterceptorBinding>> transformCache;
    /**
     * Synchronized set filled through registerSkippedLoader; a cached entry whose key is here
     * yields a warning and no bytes instead of a rewrite.
     */
    private static final Set<ClassLoaderKey> skippedLoaders;
    /**
     * Created lazily under the class lock by getHierarchyResolver; volatile so other threads see
     * the finished reference.
     */
    private static volatile BytecodeTransformer hierarchyResolver;
    private final byte[] classBytes;
    private final ClassIdentity classInfo;
    private final ClassContext loaderContext;
    private final InstrumentationPoint[] transformers;
    private final int classWriterFlags;
    /**
     * Bindings for this run, set by applyTransformers or transformFromCache; writeClass iterates
     * it, so it must be assigned first.
     */
    private List<InterceptorBinding> pendingTransformers;
    /**
     * Parsed form of classBytes, filled on first use by readClassNode and then edited in place by
     * sorting and merging.
     */
    private ClassNode classNode;
    private final Logger2 reporter;
    private final EngineApi transformerService;
    /**
     * True when this class itself was loaded by the bootstrap loader, which makes helper classes
     * be read from the jars added to the boot class path.
     */
    private static final boolean isBootLoader;
    /**
     * Message and name table built once at class initialization through xorDecode and referenced
     * by index throughout.
     */
    private static final String[] encodedStrings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    static {
        logger = Logger.getLogger(xorDecode(toXorChars("")));
        transformCache = new ConcurrentHashMapImpl<>();
        skippedLoaders = Collections.synchronizedSet(new HashSet<>());
        isBootLoader = ClassTransformer.class.getClassLoader() == null;
    }

    /**
     * Only stores its inputs and takes the reporter from agentContext; no parsing happens until
     * transform is called.
     */
    ClassTransformer(byte[] classBytes, ClassIdentity classInfo, ClassContext loaderContext,
                     InstrumentationPoint[] transformers, AgentContext agentContext,
                     int classWriterFlags, EngineApi transformerService) {
        super(classInfo.getClassName());
        this.classBytes = classBytes;
        this.classInfo = classInfo;
        this.loaderContext = loaderContext;
        this.transformers = transformers;
        this.classWriterFlags = classWriterFlags;
        reporter = agentContext.getContext();
        this.transformerService = transformerService;
    }

    byte[] transform()
            throws RuntimeException {
        // With a target class in the loader context, the bindings chosen for this name and loader
        // on an earlier pass are reused without matching again; if none were cached, no bytes are
        // returned.
        if (loaderContext != null && loaderContext.getTargetClass() != null) {
            return transformFromCache();
        }
        return applyTransformers();
    }

    /**
     * Keeps only the InterceptorBinding entries, for example [binding A, other point B, binding C]
     * becomes [A, C]. It narrows them through runTransformers and, if any survive, writes the
     * class and caches the survivors; otherwise it returns null.
     */
    private byte[] applyTransformers()
            throws RuntimeException {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;
        byte[] bytes = null;
        pendingTransformers = new ArrayList<>(transformers.length);
        InstrumentationPoint[]

                                       transformerArray = transformers;
        int length = transformerArray.length;
        int index = 0;
        while (index < length) {
            InstrumentationPoint transformer = transformerArray[index];
            if (transformer instanceof InterceptorBinding) {
                pendingTransformers.add((InterceptorBinding) transformer);
            }
            index++;
            // With the singleIteration flag set, only the first array element is examined.
            if (singleIteration) {
                break;
            }
        }
        if (pendingTransformers.size() > 0) {
            pendingTransformers = runTransformers(pendingTransformers);
            if (pendingTransformers.size() > 0) {
                bytes = writeClass();
                // Cached only after a successful write, so the cached path later replays exactly
                // the bindings that produced these bytes.
                transformCache.put(new ClassLoaderKey(classInfo.getClassName(), classInfo.getClassLoader()), pendingTransformers);
            }
        }
        return bytes;
    }

    /**
     * Parses the class, then describes it by superclass, interfaces, annotations and loader
     * context in a MethodDescriptor. The hook registry picks which pending bindings apply to that
     * description.
     */
    private List<InterceptorBinding> runTransformers(List<InterceptorBinding> bindings) {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;
        readClassNode();
        List annotations = readAnnotations();
        MethodDescriptor descriptor = new MethodDescriptor(classNode.superName, classNode.interfaces.toArray(new
                        String[classNode.interfaces.size()]), (AnnotationSpec[])
                       annotations.toArray(new AnnotationSpec[annotations.size()]), loaderContext);
        InstrumentationPoint[] transformersArray = pendingTransformers.toArray(new InstrumentationPoint[pendingTransformers.size()]);
        InstrumentationPoint[] matched = transformerService.getHookRegistry().filterTargets(classInfo, loaderContext, descriptor,
                transformersArray);
        List
                result;
        // A null answer from filterTargets means no binding matched, which becomes an empty list
        // so the caller writes nothing.
        if (matched != null) {
            result = new ArrayList
                    (matched.length);
            InstrumentationPoint[] copy = matched;
            int length = copy.length;
            int index = 0;
            while (index < length) {
                result.add((InterceptorBinding) copy[index]);
                index++;
                if (singleIteration) {
                    break;
                }
            }
            if (!singleIteration) {
                return result;
            }
        }

        result = Collections.EMPTY_LIST;

        return result;
    }

    /**
     * Collects runtime-visible annotations first and then invisible ones, each tagged with its
     * visibility, into one list used for matching.
     */
    private List<AnnotationSpec> readAnnotations() {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;
        List annotations = new ArrayList();
        readClassNode();
        if (classNode.visibleAnnotations != null) {
            Iterator iterator = classNode.visibleAnnotations.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                AnnotationSpec spec = toAnnotationInfo((AnnotationNode) iterator.next(), true);
                if (spec != null) {
                    annotations.add(spec);
                }
            } while (!singleIteration);
        }
        if (classNode.invisibleAnnotations != null) {
            Iterator iterator = classNode.invisibleAnnotations.iterator();
            do {
                if (!iterator.hasNext()) {
                    return annotations;
                }
                AnnotationSpec spec = toAnnotationInfo((AnnotationNode) iterator.next(), false);
                if (spec != null) {
                    annotations.add(spec);
                }
            } while (!singleIteration);
        }

        return annotations;
    }

    /**
     * Converts one ASM annotation into an AnnotationSpec holding its descriptor, visibility flag
     * and a name-to-value map.
     */
    private AnnotationSpec toAnnotationInfo(AnnotationNode node, boolean visible) {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;
        Map map = new HashMap();
        // Annotation values alternate name and value; null when the annotation has none
        if (node.values != null) {
            Iterator iterator = node.values.iterator();
            // Example: values [name1, v1, name2, v2] give {name1=v1, name2=v2}; a trailing name
            // with no value after it is dropped by the break below.
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (!iterator.hasNext() && !singleIteration) {
                    break;
                }
                map.put(key, iterator.next());
                if (singleIteration) {
                    break;
                }
            }
        }
        return new AnnotationSpec(node.desc, visible, map);
    }

    /**
     * Returns null when nothing is cached for this name and loader, or when the key was registered
     * as skipped; otherwise the cached bindings are applied to the current bytes.
     */
    private byte[] transformFromCache()
            throws RuntimeException {
        byte[] bytes = null;
        ClassLoaderKey key = new ClassLoaderKey(classInfo.getClassName(), classInfo.getClassLoader());
        pendingTransformers = transformCache.get(key);

        if (pendingTransformers != null) {
            if (!skippedLoaders.contains(key)) {
                bytes = writeClass();
            } else {
                logger.warn(String.format(encodedStrings[16], classInfo.getClassName()));
            }
        }
        return bytes;
    }

    /**
     * Steps run in a fixed order: parse, sort methods, merge every binding, then serialize. Each
     * merge sees the sorted and already-merged methods of earlier bindings.
     */
    private byte[] writeClass()
            throws RuntimeException {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;
        readClassNode();
        applyLocalTransforms();
        for (InterceptorBinding binding : pendingTransformers) {
            applyMappings(binding);
            if (singleIteration) {

                break;
            }
        }

        // The writer is built without a ClassReader, so the output is produced entirely from
        // classNode using the caller's flags.
        ClassWriter writer = new ClassWriter(classWriterFlags);
        classNode.accept(writer);
        return writer.toByteArray();
    }

    /**
     * Parses at most once per instance with flags 0, so later callers share the same node and see
     * each other's edits.
     */
    private ClassNode readClassNode() {
        if (classNode == null) {
            ClassReader reader = new ClassReader(classBytes);
            classNode = new ClassNode();
            reader.accept(classNode, 0);
        }
        return classNode;
    }

    /**
     * Pairs classNames[i] with methodNames[i]; the second entry is used as the replacement class
     * name. For example ["a/X","a/Y"] with ["b/XR","b/YR"] merges X with XR, then Y with YR. Null
     * arrays or unequal lengths raise a RuntimeException.
     */
    private void applyMappings(InterceptorBinding binding)
            throws RuntimeException {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;
        String[] classNames = binding.getClassNames();
        String[] methodNames = binding.getMethodNames();
        if (classNames != null && methodNames != null && classNames.length == methodNames.length) {
            int i = 0;
            while (i < classNames.length) {
                mergeClassMethods(classNames[i], methodNames[i]);
                i++;
                if (singleIteration) {
                    break;
                }
            }
            if (!singleIteration)
                return;
        }
        throw new RuntimeException(encodedStrings[0]);
    }

    /**
     * Relies on classNode already being parsed, as writeClass guarantees before calling it.
     */
    private void applyLocalTransforms()
            throws RuntimeException {
        new ClassMethodSorter(classNode, classInfo.getClassLoader()).sortMethods();
    }

    /**
     * When the paired class is visible to the target's loader, reads both it and the replacement
     * class. Methods the target or its hierarchy already has are skipped; every other method is
     * taken from the replacement class and copied into classNode with renamed field and method
     * references, and the paired class is added as an interface. If the paired class is not
     * visible, it only logs.
     */
    private void mergeClassMethods(String className, String replacementName)
            throws RuntimeException {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;

        if (isClassVisible(classInfo.getClassLoader(), className)) {
            ClassNode sourceNode;
            ClassNode targetNode;
            // A bootstrap-loaded transformer cannot reach helper classes through its own loader,
            // so both nodes are read from the jars added to the boot class path.
            if (isBootLoader) {
                List librariesAddedToBootClassPath = AgentEntryPoint.getLibrariesAddedToBootClassPath();
                sourceNode = readClassNodeFromUrls(className, librariesAddedToBootClassPath);
                try {
                    targetNode = readClassNodeFromUrls(replacementName, librariesAddedToBootClassPath);
                } catch (RuntimeException e) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(encodedStrings[9], replacementName), e);
                    }
                    targetNode = readClassNode(replacementName, JavaAgentBootExtension.getInstance().getJavaAgentClassLoader());
                }

                if (singleIteration) {
                    sourceNode = readClassNode(className, getClass().getClassLoader());
                    targetNode = readClassNode(replacementName, getClass().getClassLoader());
                }
            } else {
                sourceNode = readClassNode(className, getClass().getClassLoader());
                targetNode = readClassNode(replacementName, getClass().getClassLoader());
            }

            oldClassName = replacementName.replace("", "");

            // Renaming tables come from the replacement class and are handed to copyMethod so
            // copied code refers to members as they exist in the target.
            Map renamedFields = collectRenamedFields(targetNode);
            Map renamedMethods = collectRenamedMethods(targetNode);
            List sourceMethods = sourceNode.methods;
            List classMethods = classNode.methods;
            List replacementMethods = targetNode.methods;
            if (sourceMethods != null) {
                Iterator iterator = sourceMethods.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    MethodNode sourceMethod = (MethodNode) iterator.next();
                    // Access flags are reduced with ACCESS_MASK before comparison, so only the
                    // masked bits must agree for two methods to match.
                    int access = sourceMethod.access & ACCESS_MASK;
                    Type returnType = Type.getReturnType(sourceMethod.desc);
                    Type[] argumentTypes = Type.getArgumentTypes(sourceMethod.desc);
                    // A method already present in the target or its hierarchy is logged and not
                    // copied.
                    if (hasMethodInHierarchy(classMethods, sourceMethod.name, argumentTypes, access, returnType, classNode, classInfo.getClassLoader())) {
                        reporter.log(encodedStrings[11] + sourceMethod.name + encodedStrings[14] + sourceMethod.desc + encodedStrings[13] + classNode.name);
                        if (!singleIteration) {
                            continue;
                        }
                    }
                    MethodNode targetMethod = findMethod(replacementMethods, sourceMethod.name, argumentTypes, access, returnType);
                    // Every method of the paired class not already present must exist in the
                    // replacement class with the same name, arguments, masked access and return
                    // type; otherwise the merge fails.
                    if (targetMethod == null) {
                        throw new RuntimeException(encodedStrings[11] + sourceMethod.name + encodedStrings[14] + sourceMethod.desc + encodedStrings[10] + replacementName);
                    }
                    // Removing the matched node from the replacement's list keeps it from being
                    // matched again by a later source method.
                    replacementMethods.remove(targetMethod);
                    copyMethod(classMethods, targetMethod, renamedFields, renamedMethods);
                    reporter.log(String.format(encodedStrings[15], targetMethod.name, classNode.name, replacementName));
                } while (!singleIteration);
            }
            addInterface(className);

            if (!singleIteration)
                return;
        }
        // Reached when the paired class is not visible from the target's loader; the loader is
        // described at debug level only when it is not the bootstrap loader.
        reporter.log(String.format(encodedStrings[8], classInfo.getClassName(), className, classInfo.getClassLoader()));
        if (classInfo.getClassLoader() != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(encodedStrings[12] + ClassLoaderDescriber.describe(classInfo.getClassLoader(), logger));
            }
        }
    }

    /**
     * Adds the name at most once, creating the list when the class had none. One message is logged
     * when it is added and another when it was already present.
     */
    private void addInterface(String interfaceName) {
        String name = interfaceName.replace("", "");
        if (classNode.interfaces == null) {
            classNode.interfaces = new ArrayList();
        }
        List interfaces = classNode.interfaces;
        if (!interfaces.contains(name)) {
            interfaces.add(name);
            reporter.log(encodedStrings[5] + classNode.name + encodedStrings[7] + name);
            if (!AgentRuntimeFlags.singleIteration) {
                return;
            }
        }
        reporter.log(encodedStrings[5] + classNode.name + encodedStrings[6] + name);
    }


    /**
     * Checks the class's own method list first. If the method is not there, it walks the
     * descriptor chain returned by getOuter(), starting one step past the node itself, comparing
     * name and JVM descriptor. Example: return int with argument String gives
     * "(Ljava/lang/String;)I". It returns false when no resolver or descriptor is available.
     */
    private boolean hasMethodInHierarchy(List<MethodNode> methods, String methodName, Type[] types, int access,
                                         Type returnType, ClassNode node, ClassLoader loader) {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;
        boolean found = findMethod(methods, methodName, types, access, returnType) != null;
        if (!found) {
            // Called for its side effect of initializing the static field, which is then read
            // directly.
            getHierarchyResolver();
            if (hierarchyResolver != null) {
                TypeDescriptor typeDescriptor = hierarchyResolver.transformInstance(node, loader);
                if (typeDescriptor != null) {

                    TypeDescriptor current = typeDescriptor.getOuter();
                    String methodDescriptor = Type.getMethodDescriptor(returnType, types);
                    do {
                        if (current == null) {
                            return found;
                        }
                        found = current.matchesDescriptor(methodName, methodDescriptor);
                        if (found && !singleIteration) {
                            return found;
                        }
                        current = current.getOuter();
                    } while (!singleIteration);
                }
            }
        }
        return found;
    }

    /**
     * Double-checked locking on the volatile field; if the service lookup returns null the field
     * stays null and the lookup is retried on the next call.
     */
    private static BytecodeTransformer getHierarchyResolver() {
        if (hierarchyResolver == null) {
            synchronized (ClassTransformer.class) {
                if (hierarchyResolver == null) {
                    EngineApi serviceForName = (EngineApi) JavaAgentBootExtension.getInstance().getServiceForName(encodedStrings[4]);
                    if (serviceForName != null) {
                        hierarchyResolver = BciEngineFactory.createTransformerFor(serviceForName);
                    }
                }
            }
        }
        return hierarchyResolver;
    }

    /**
     * Converts internal names to dotted form, e.g. "com/x/Y" becomes "com.x.Y", then tries the
     * loader chain's resources. For a bootstrap-loaded transformer or a null loader it checks the
     * boot-class-path jars and returns that result. Otherwise it asks whether the class's owning
     * loader is the given loader or one of its ancestors.
     */
    private boolean isClassVisible(ClassLoader loader, String className) {
        boolean visible = false;
        String dottedName = className.replace('/', '.');
        if (loader != null) {
            visible = existsInLoaderChain(loader, dottedName);
        }
        if (!visible) {
            if (isBootLoader || loader == null) {
                visible = isOnBootClassPath(dottedName);
                if (!AgentRuntimeFlags.singleIteration) return visible;
            }

            visible = isLoadedByLoader(dottedName, loader);
        }
        return visible;
    }

    /**
     * Entries added here make transformFromCache refuse to rewrite that class name for that
     * loader.
     */
    public static void registerSkippedLoader(String name, ClassLoader loader) {
        skippedLoaders.add(new ClassLoaderKey(name, loader));
    }


    /**
     * Recurses up the parent chain until some loader finds the resource or a null parent ends the
     * walk; the bootstrap loader itself is not queried here.
     */
    private boolean existsInLoaderChain(ClassLoader loader, String className) {
        boolean found = new ResourceFinder(loader, logger).getResourceStream(className, false) != null;
        if (!found) {
            ClassLoader parent = loader.getParent();
            if (parent != null) {
                found = existsInLoaderChain(parent, className);
            }
        }
        return found;
    }

    /**
     * Looks up which loader owns the class, then walks from the given loader up its parents
     * comparing by identity. For example, loader L with parent P and owner P gives true. It
     * returns false when no owner is known, logging at debug level.
     */
    private boolean isLoadedByLoader(String className, ClassLoader loader) {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;
        if (isBootLoader || loader == null) return false;
        boolean found = false;
        ClassLoader owner = ClassLoaderLookup.findClassLoader(className);
        if (owner != null) {

            if (logger.isTraceEnabled()) {
                logger.trace(String.format(encodedStrings[2], className, owner));
            }

            // Walk up the parent chain looking for the loader that owns the class
            ClassLoader classLoader = loader;
            while (true) {
                walk:
                {
                    if (classLoader == owner) {
                        found = true;
                        if (!singleIteration) {
                            break walk;
                        }
                    }
                    classLoader = classLoader.getParent();
                    if (classLoader != null) {
                        continue;
                    }
                }
                if (singleIteration) {
                    break;
                }
                return found;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(encodedStrings[1], className));
        }
        return found;
    }

    /**
     * Turns the dotted name back into a path, appends a suffix from the table and searches only
     * the jars added to the boot class path.
     */
    private static boolean isOnBootClassPath(String className) {
        List librariesAddedToBootClassPath = AgentEntryPoint.getLibrariesAddedToBootClassPath();
        return JarResourceLoader.findResource(className.replace('.', '/') + encodedStrings[3], librariesAddedToBootClassPath, logger)
                != null;
    }

    /**
     * A one-character string has that character XORed with 0xE; empty or longer strings pass
     * through unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xE;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by index mod 5, then returns the
     * interned string; the input array is modified.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int b;

            switch (i % 5) {
                case 0:
                    b = 95;
                    break;
                case 1:
                    b = 41;
                    break;
                case 2:
                    b = 91;
                    break;
                case 3:
                    b = 25;
                    break;
                default:
                    b = 14;
                    break;
            }
            chars[i] ^= b;
        }
        return new String(chars).intern();
    }
}
