/*
 * Caches per-class metadata (AnnotatedClassNode) for the bytecode engine, with a separate cache
 * for each class loader and a shared default cache for the null loader. Each public lookup wraps
 * its input (a name, an ASM node or Type, a Class, raw bytes or a declaration) in a source object
 * and passes it to createOrLoadEntry. That method first searches the loader chain parent-first and
 * builds a new entry only on a miss. Class files and already-loaded classes are also found
 * parent-first, through findClassStream and loadClass. One lazily created instance schedules
 * itself every 60 seconds to purge caches and log counters. Loader exclusion combines a reflected
 * flag on the nearest supported ancestor loader with regex patterns read from a system property.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.ee.agent.appagent.IAgentClassLoader;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassLoaderTypes;
import com.fenvetra.ee.agent.appagent.services.bciengine.ResourceFinder;
import com.fenvetra.ee.agent.appagent.services.bciengine.TypeDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.BytecodeTransformer;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StatsCollector;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.KeyValueMatcher;
import com.fenvetra.ee.agent.util.ReferenceMapBuilder;
import com.fenvetra.ee.agent.util.SimpleCache;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;
import com.fenvetra.ee.util.SystemInfo;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;
import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap.ReferenceType;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The instance is passed as the matcher argument to every SimpleCache it builds, and as the task
 * given to the scheduler.
 */
public class ClassMetadataCache implements ManagedResource, KeyValueMatcher<String, AnnotatedClassNode>, BytecodeTransformer {
   static final Logger LOG = Logger.getLogger(unscramble(toXorChars("")));
   /**
    * The SimpleCache constructions below pass 20 and 120000L as literals rather than these names.
    */
   private static final int LOADER_CACHE_SIZE = 20;
   private static final long CACHE_TIMEOUT_MILLIS = 120000L;
   private static final long PURGE_INTERVAL_SECONDS = 60L;
   private static final String CACHE_SIZE_PROPERTY = unscramble(toXorChars(""));
   /**
    * The constructor may overwrite this from a system property. Only caches created after that
    * read use the new size, which includes defaultEntries and every later per-loader cache.
    */
   private static int maxCacheSize = 200;
   private volatile Method bootstrapMethod;
   /**
    * Looked up once and then reused. Two threads may both do the lookup; each stores a handle to
    * the same declared method.
    */
   private volatile Method findLoadedClassMethod;
   private volatile Method defineClassMethod;
   private volatile ClassLoader lastLoader;
   /**
    * The counters from here down are only reported by run(). loadCount and totalLoadTimeMillis
    * advance only while trace logging is enabled.
    */
   private volatile long totalLoadTimeMillis;
   private volatile int loadCount;
   private volatile int missingResourceCount;
   private volatile int missingClassCount;
   volatile int classFileCount;
   private final EngineApi agentServices;
   /**
    * A shared placeholder entry. findEntry recognises it by identity, so it must only ever come
    * from getEmptyEntry().
    */
   private static volatile AnnotatedClassNode emptyEntry;
   /**
    * Holds one ResourceFinder per loader, created on demand by getResourceReader.
    */
   private final ConcurrentReferenceMap<ClassLoader, ResourceFinder> resourceReaders = new ConcurrentReferenceMap();
   /**
    * Keys are weak (see the constructor), so a collected loader's cache can be dropped when run()
    * purges this map.
    */
   private final ConcurrentReferenceMap<ClassLoader, SimpleCache<String, AnnotatedClassNode>> entriesByLoader;
   /**
    * Serves lookups whose loader is null or was forced to null by the configured name prefix.
    */
   private final SimpleCache<String, AnnotatedClassNode> defaultEntries;
   private boolean tracking;
   /**
    * While non-null, loadClass adds every class name it is asked for. setEnabled creates and
    * clears this set.
    */
   private Set<String> trackedClassNames;
   private static volatile ClassMetadataCache instance;
   /**
    * Maps a loader to its nearest supported ancestor or to NO_ROOT_MARKER. It is built on first
    * use by getLoaderRootCache.
    */
   private ConcurrentReferenceMap<ClassLoader, Object> loaderRoots = null;
   private ConcurrentReferenceMap<ClassLoader, Boolean> loaderCheckResults = null;
   // Cached for loaders that have no matching ancestor loader
   private static final Object NO_ROOT_MARKER = new Object();
   /**
    * Regexes matched against the loader's class name in shouldScanLoader.
    */
   private Collection<String> excludedPatterns;
   private volatile StatsCollector metaDataStats;
   /**
    * True when this class was defined by the bootstrap loader (getClassLoader() returns null). In
    * that case the agent loader must be fetched from JavaAgentBootExtension instead.
    */
   private static final boolean useBootExtensionLoader = ClassMetadataCache.class.getClassLoader() == null;
   /**
    * A message and name table read by index throughout the class; the indexes used elsewhere
    * depend on this order.
    */
   private static final String[] strings = new String[]{
      unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")),
      unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")),
      unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")),
      unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")),
      unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")),
      unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")),
      unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars("")),
      unscramble(toXorChars("")), unscramble(toXorChars("")), unscramble(toXorChars(""))};
   /**
    * Used only when the property gives no patterns. It has no elements, so the pattern list then
    * stays empty.
    */
   private static final String[] DEFAULT_EXCLUDED_PATTERNS = new String[0];

   /**
    * Private; it is reached only through createInstance, under the class lock.
    */
   private ClassMetadataCache(EngineApi agentServices) {
      String property = SystemInfo.getProperty(CACHE_SIZE_PROPERTY);
      if (property != null) {
         try {
            maxCacheSize = Integer.parseInt(property);
         } catch (NumberFormatException e) {
            LOG.warn(strings[14] + property + strings[13] + CACHE_SIZE_PROPERTY);
         }
      }

      // Weak keys, strong values: a cache never keeps its loader alive.
      this.entriesByLoader = new ConcurrentReferenceMap(16, ReferenceType.WEAK, ReferenceType.STRONG);
      // Created after the property is parsed, so it uses the configured size.
      this.defaultEntries = new SimpleCache(maxCacheSize, 20, strings[12], 120000L, this);
      this.agentServices = agentServices;
      this.loadExcludedPatterns();
      // The first run() happens 60 seconds after construction and then repeats every 60 seconds.
      ScheduledExecutorProvider.getInstance().scheduleAtFixedRate(this, PURGE_INTERVAL_SECONDS, PURGE_INTERVAL_SECONDS, AgentTimeUnit.SECONDS);
      if (LOG.isDebugEnabled()) {
         LOG.debug(strings[11]);
      }

   }

   /**
    * Lazy singleton with a double check. The unsynchronized read relies on instance being
    * volatile. After the first call, the services argument is ignored.
    */
   public static final ClassMetadataCache getInstance(EngineApi services) {
      if (instance == null) {
         createInstance(services);
      }

      return instance;
   }

   private static final synchronized ClassMetadataCache createInstance(EngineApi services) {
      if (instance == null) {
         instance = new ClassMetadataCache(services);
      }

      return instance;
   }

   /**
    * Returns null if no instance exists yet, and never creates one.
    */
   public static final ClassMetadataCache peekInstance() {
      return instance;
   }

   /**
    * Returns an entry already found in the loader chain, which may be the placeholder. On a miss,
    * it asks the source to build one and times the build for the stats. If the source returns
    * null, the placeholder is stored under the requested name and loader, so later lookups return
    * it without rebuilding.
    */
   private final AnnotatedClassNode createOrLoadEntry(DeferredClassBase cls) {
      AnnotatedClassNode node = this.findEntry(cls.getClassName(), cls.loader);
      if (node == null) {
         long sTime = System.currentTimeMillis();
         AnnotatedClassNode entry = cls.createClassInfo();
         if (entry != null) {
            long loadTime = System.currentTimeMillis() - sTime;
            StatsCollector sc = this.getStatsCollector();
            if (sc != null) {
               sc.incrementTimeToCreateMetaData(loadTime);
            }

            if (LOG.isTraceEnabled()) {
               this.totalLoadTimeMillis += loadTime;
               ++this.loadCount;
               LOG.trace(strings[20] + entry.getName() + strings[19] + Long.toString(loadTime) + strings[18]);
            }

            // Another thread may have inserted the same class first; cacheEntry then returns that
            // entry and this one is dropped.
            node = this.cacheEntry(entry);
            if (AgentRuntimeFlags.flowFlag == 0) {
               return node;
            }
         }

         node = getEmptyEntry();
         this.cacheEntryFor(cls.getClassName(), cls.loader, node);
      }

      return node;
   }

   /**
    * A null loader maps to defaultEntries. For any other loader, the cache is created on first
    * use. If putIfAbsent loses a race, the new bag is discarded and the winner is used, so all
    * threads share one cache per loader.
    */
   private final SimpleCache<String, AnnotatedClassNode> getEntryCache(ClassLoader loader) {
      SimpleCache<String, AnnotatedClassNode> entryCache;
      if (loader == null) {
         entryCache = this.defaultEntries;
      } else {
         entryCache = this.entriesByLoader.get(loader);
         if (entryCache == null) {
            SimpleCache<String, AnnotatedClassNode> bag = new SimpleCache(maxCacheSize, 20, describeLoader(loader), 120000L, this);
            entryCache = this.entriesByLoader.putIfAbsent(loader, bag);
            if (entryCache == null) {
               entryCache = bag;
            }
         }
      }

      return entryCache;
   }

   // First line of the loader's text form, cut to 60 characters
   private static String describeLoader(ClassLoader loader) {
      String loaderTxt = loader.toString();
      String[] lines = loaderTxt.trim().split("\n");
      String prefix = lines.length > 0 ? lines[0] : strings[3];
      // The character literal '<' acts as the number 60 in both the comparison and the substring.
      return prefix.length() > '<' ? prefix.substring(0, '<') : prefix;
   }

   /**
    * Searches parent-first by recursing to the root. For a loader C with parent P whose parent is
    * null, it checks defaultEntries, then P's cache, then C's. A placeholder found in an ancestor
    * is discarded, so a child can still hold a real entry. A placeholder in the loader's own cache
    * is returned. Each level also creates an empty cache for its loader through getEntryCache.
    */
   private final AnnotatedClassNode findEntry(String className, ClassLoader loader) {
      AnnotatedClassNode node = null;
      // Names with the configured prefix are always looked up in the default cache.
      if (!strings[0].isEmpty() && className.startsWith(strings[0])) {
         loader = null;
      }

      if (loader != null) {
         node = this.findEntry(className, loader.getParent());
         if (node == getEmptyEntry()) {
            node = null;
         }
      }

      if (node == null) {
         SimpleCache<String, AnnotatedClassNode> cache = this.getEntryCache(loader);
         if (cache != null) {
            node = cache.get(className);
         }
      }

      return node;
   }

   /**
    * Stores the entry under its own name and loader, which can differ from the loader that made
    * the request. A class asked for through child C but defined by parent P lands in P's cache.
    * Later findEntry calls from any child of P then find it.
    */
   private final AnnotatedClassNode cacheEntry(AnnotatedClassNode meta) {
      AnnotatedClassNode curEntry = meta;
      SimpleCache<String, AnnotatedClassNode> cache = this.getEntryCache(meta.getLoader());
      AnnotatedClassNode prevEntry = cache.putIfAbsent(meta.getName(), meta);
      if (prevEntry != null) {
         curEntry = prevEntry;
      }

      return curEntry;
   }

   /**
    * Used for the placeholder, which carries no per-class name or loader, so the requested name
    * and loader serve as the key.
    */
   private final AnnotatedClassNode cacheEntryFor(String className, ClassLoader loader, AnnotatedClassNode meta) {
      AnnotatedClassNode curEntry = meta;
      SimpleCache<String, AnnotatedClassNode> cache = this.getEntryCache(loader);
      AnnotatedClassNode prevEntry = cache.putIfAbsent(className, meta);
      if (prevEntry != null) {
         curEntry = prevEntry;
      }

      return curEntry;
   }

   /**
    * Both this method and lookupEntry pass logMissing as true.
    */
   public final TypeDescriptor findTransformed(String desc, ClassLoader ldr) {
      return this.resolveEntry(desc, ldr, true);
   }

   public final AnnotatedClassNode lookupEntry(String desc, ClassLoader ldr) {
      return this.resolveEntry(desc, ldr, true);
   }

   public final AnnotatedClassNode resolveEntry(String desc, ClassLoader ldr, boolean logMissing) {
      // Names ending with the configured suffix lose their last two characters and are resolved as
      // a DeferredTypeRef. All other names go through LoaderClassSource.
      if (!strings[16].isEmpty() && desc.endsWith(strings[16])) {
         String desc2 = desc.substring(0, desc.length() - 2);
         return this.createOrLoadEntry(new DeferredTypeRef(desc2, ldr, logMissing));
      } else {
         return this.createOrLoadEntry(new LoaderClassSource(this, desc, ldr, logMissing));
      }
   }

   /**
    * The argument must be an ASM ClassNode; anything else throws ClassCastException here.
    */
   public final TypeDescriptor transformInstance(Object classOrASM, ClassLoader ldr) {
      return this.createOrLoadEntry(new ClassNodeSource((ClassNode)classOrASM, ldr));
   }

   /**
    * Primitive, void and method Types return null and leave the cache unchanged.
    */
   public final AnnotatedClassNode fromType(Type t, ClassLoader loader) {
      if (t.getSort() == Type.OBJECT) {
         return this.createOrLoadEntry(new LoaderClassSource(this, t.getClassName(), loader));
      } else {
         if (t.getSort() == Type.ARRAY) {
            String tname = t.getClassName();
            // ASM's getClassName gives "java.lang.String[][]" for a two-dimensional String array.
            // Cutting two characters leaves "java.lang.String[]", which is then resolved as a
            // deferred reference.
            tname = tname.substring(0, tname.length() - 2);
            return this.createOrLoadEntry(new DeferredTypeRef(tname, loader));
         } else {
            return null;
         }
      }
   }

   /**
    * This method and the next three differ only in the source wrapped around their arguments. All
    * share the lookup and caching in createOrLoadEntry.
    */
   public final AnnotatedClassNode fromClass(Class<?> target) {
      return this.createOrLoadEntry(new LoadedClassSource(target));
   }

   public final AnnotatedClassNode transformClass(Class<?> target, byte[] classBytes) {
      return this.createOrLoadEntry(new LoadedClassSource(target, classBytes));
   }

   public final AnnotatedClassNode transformBytes(String className, byte[] classBytes, ClassLoader loader) {
      return this.createOrLoadEntry(new ByteArrayClassSource(className, classBytes, loader));
   }

   public final AnnotatedClassNode fromDeclaration(String className, String superClassName, String[] ifaceNames, int modifiers, Collection<ClassElement> members, ClassLoader loader) {
      return this.createOrLoadEntry(new DeferredClassNode(className, superClassName, ifaceNames, modifiers, members, loader));
   }

   /**
    * Looks for an already-loaded class parent-first, with the same prefix rule as findEntry.
    * Errors are logged and yield null. Every recursion level that ends with null adds one to
    * missingClassCount. A miss through C, then P, then the null loader therefore counts three.
    */
   private final Class<?> loadClass(String className, ClassLoader ldr) {
      Class loadedClass = null;
      if (this.trackedClassNames != null) {
         this.trackedClassNames.add(className);
      }

      if (!strings[0].isEmpty() && className.startsWith(strings[0])) {
         ldr = null;
      }

      if (ldr != null) {
         loadedClass = this.loadClass(className, ldr.getParent());
      }

      if (loadedClass == null) {
         try {
            if (ldr != null && !strings[9].isEmpty()) {
               if (this.findLoadedClassMethod == null) {
                  // A ClassLoader method named by strings[9] that takes a String. It is made
                  // accessible and cached for later calls.
                  this.findLoadedClassMethod = ClassLoader.class.getDeclaredMethod(strings[9], String.class);
                  this.findLoadedClassMethod.setAccessible(true);
               }

               loadedClass = (Class)this.findLoadedClassMethod.invoke(ldr, className);
               if (AgentRuntimeFlags.flowFlag != 0) {
                  loadedClass = this.loadClassFromServices(className);
               }
            } else if (ldr == null) {
               loadedClass = this.loadClassFromServices(className);
            }
         } catch (Throwable t) {
            LOG.error(strings[8] + t.toString() + strings[7] + className, t);
         }
      }

      if (loadedClass == null) {
         ++this.missingClassCount;
      }

      return loadedClass;
   }

   /**
    * Passing false and a null loader asks the bootstrap loader without running static
    * initializers. A missing class returns null and is logged only at trace level.
    */
   private final Class<?> loadClassFromServices(String className) {
      Class<?> declaredClass = null;

      try {
         declaredClass = Class.forName(className, false, null);
      } catch (ClassNotFoundException e) {
         if (LOG.isTraceEnabled()) {
            LOG.trace(e.toString() + strings[1] + className, e);
         }
      }

      return declaredClass;
   }

   /**
    * Finds a class file parent-first and returns it with the loader that supplied it. A loader
    * rejected by shouldScanLoader is skipped, but its ancestors are still searched first. Read
    * time is reported only when a stream is found. As in loadClass, missingResourceCount rises
    * once per level that ends empty.
    */
   final ClassSource findClassStream(String className, ClassLoader loader) {
      ClassSource source = null;
      if (!strings[17].isEmpty() && className.startsWith(strings[17])) {
         loader = null;
      }

      if (loader != null) {
         source = this.findClassStream(className, loader.getParent());
      }

      if (source == null) {
         if (loader != null) {
            if (this.shouldScanLoader(loader)) {
               ResourceFinder rdr = this.getResourceReader(loader);
               long sTime = System.currentTimeMillis();
               InputStream stream = rdr.getClassStream(className);
               if (stream != null) {
                  source = new ClassSource(loader, stream);
                  ++this.classFileCount;
                  StatsCollector sc = this.getStatsCollector();
                  if (sc != null) {
                     sc.incrementTimeToReadClassFiles(System.currentTimeMillis() - sTime);
                  }
               }

               if (AgentRuntimeFlags.flowFlag != 0) {
                  source = this.getBootstrapClassStream(className);
               }
            }
         } else {
            source = this.getBootstrapClassStream(className);
         }
      }

      if (source == null) {
         ++this.missingResourceCount;
      }

      return source;
   }

   /**
    * The same get-or-create pattern as getEntryCache; a losing ResourceFinder is discarded.
    */
   private ResourceFinder getResourceReader(ClassLoader loader) {
      ResourceFinder rdr = this.resourceReaders.get(loader);
      if (rdr == null) {
         rdr = new ResourceFinder(loader, LOG);
         ResourceFinder old = this.resourceReaders.putIfAbsent(loader, rdr);
         if (old != null) {
            rdr = old;
         }
      }

      return rdr;
   }

   /**
    * Only an IAgentClassLoader can supply bootstrap class files. Any other loader, or any error,
    * yields null.
    */
   private final ClassSource getBootstrapClassStream(String className) {
      ClassSource source = null;

      try {
         // When this class sits on the bootstrap path, its own getClassLoader() is null, so the
         // agent loader comes from the boot extension.
         ClassLoader classLoader = useBootExtensionLoader ? JavaAgentBootExtension.getInstance().getJavaAgentClassLoader() : this.getClass().getClassLoader();
         if (classLoader instanceof IAgentClassLoader) {
            IAgentClassLoader agentLoader = (IAgentClassLoader)classLoader;
            InputStream is = agentLoader.getBootstrapResource(className);
            if (is != null) {
               source = new ClassSource(null, is);
               ++this.classFileCount;
            }
         }
      } catch (Throwable t) {
         LOG.error(strings[8] + t.toString() + strings[10] + className);
         LOG.error(t);
      }

      return source;
   }

   /**
    * Runs on the scheduler every 60 seconds. It purges the weak-keyed per-loader map and records
    * the purge time. At debug level, it then logs the counters and each cache.
    */
   public void run() {
      boolean flag = AgentRuntimeFlags.flowFlag != 0;
      long sTime = System.currentTimeMillis();
      this.entriesByLoader.purge();
      StatsCollector sc = this.getStatsCollector();
      if (sc != null) {
         sc.incrementTimeToPurgeMetaData(System.currentTimeMillis() - sTime);
      }

      if (LOG.isDebugEnabled()) {
         LOG.debug(strings[26] + Integer.toString(this.loadCount));
         LOG.debug(strings[22] + Integer.toString(this.classFileCount));
         LOG.debug(strings[21] + Integer.toString(this.missingClassCount));
         LOG.debug(strings[25] + Integer.toString(this.missingResourceCount));
         LOG.debug(strings[24] + Long.toString(this.totalLoadTimeMillis));
         LOG.debug(strings[23]);
         LOG.debug(this.defaultEntries.toString());
         Iterator iterator = this.entriesByLoader.values().iterator();

         while(iterator.hasNext()) {
            SimpleCache<String, AnnotatedClassNode> cache = (SimpleCache)iterator.next();
            LOG.debug(cache);
            if (flag) {
               break;
            }
         }
      }

   }

   /**
    * True for any entry whose isCacheable() is false.
    */
   public boolean matches(String key, AnnotatedClassNode entry) {
      return !entry.isCacheable();
   }

   /**
    * Enabling keeps any names already collected. Disabling drops the set, so those names are lost.
    * loadClass checks trackedClassNames, not tracking.
    */
   public void setEnabled(boolean track) {
      this.tracking = track;
      if (!track) {
         this.trackedClassNames = null;
         if (AgentRuntimeFlags.flowFlag == 0) {
            return;
         }
      }

      if (this.trackedClassNames == null) {
         this.trackedClassNames = new HashSet();
      }

   }

   /**
    * Returns a copy, or null when tracking is off.
    */
   public Set<String> getClassNames() {
      HashSet names = null;
      if (this.trackedClassNames != null) {
         names = new HashSet(this.trackedClassNames);
      }

      return names;
   }

   /**
    * A loader is skipped when the engine enables loader exclusion and isLoaderExcluded says so. It
    * is also skipped when its class name fully matches any pattern. String.matches needs the whole
    * name to match, so the pattern com\.example\.Loader matches only that exact class name.
    */
   private boolean shouldScanLoader(ClassLoader loader) {
      boolean flag = AgentRuntimeFlags.flowFlag != 0;
      boolean scan = true;
      if (this.agentServices.isLoaderExclusionEnabled()) {
         scan = !this.isLoaderExcluded(loader);
         if (!scan && LOG.isDebugEnabled()) {
            LOG.debug(strings[30] + loader.toString() + strings[29]);
         }
      }

      if (scan) {
         String clName = loader.getClass().getName();
         Iterator iterator = this.excludedPatterns.iterator();

         while(iterator.hasNext()) {
            String pattern = (String)iterator.next();
            if (clName.matches(pattern)) {
               scan = false;
               if (!flag) {
                  break;
               }
            }

            if (flag) {
               break;
            }
         }
      }

      return scan;
   }

   /**
    * Returns the loader itself if its class is supported, otherwise the nearest supported
    * ancestor, or null. For C with parent P, where only P is supported, the result is P.
    */
   private static ClassLoader findAgentLoader(ClassLoader loader) {
      ClassLoader parentLoader = null;
      if (loader != null) {
         if (ClassLoaderTypes.isSupportedLoader(loader.getClass())) {
            parentLoader = loader;
         } else {
            parentLoader = findAgentLoader(loader.getParent());
         }
      }

      return parentLoader;
   }

   /**
    * A null loader is never excluded. The root lookup is cached per loader. NO_ROOT_MARKER stands
    * for "no supported ancestor", because a null from get means "not yet computed". The answer
    * then comes from supportsLoader on that root.
    */
   public boolean isLoaderExcluded(ClassLoader loader) {
      boolean excluded = false;
      if (loader != null) {
         if (this.loaderRoots == null) {
            this.getLoaderRootCache();
         }

         Object agentLoader = this.loaderRoots.get(loader);
         if (agentLoader == null) {
            agentLoader = findAgentLoader(loader);
            if (agentLoader == null) {
               agentLoader = NO_ROOT_MARKER;
            }

            this.loaderRoots.put(loader, agentLoader);
         }

         if (agentLoader != NO_ROOT_MARKER) {
            excluded = this.supportsLoader((ClassLoader)agentLoader);
         }
      }

      return excluded;
   }

   /**
    * Built once under the instance lock, with weak keys so cached loaders can still be collected.
    */
   private synchronized ConcurrentReferenceMap<ClassLoader, Object> getLoaderRootCache() {
      if (this.loaderRoots == null) {
         ReferenceMapBuilder<ClassLoader, Object> builder = new ReferenceMapBuilder<>();
         this.loaderRoots = builder.keyReferenceType(ReferenceType.WEAK).withCategory(strings[6]).withName(strings[15]).build();
      }

      return this.loaderRoots;
   }

   /**
    * Reads the boolean field named by strings[27] from the loader by reflection. A null value
    * gives false. Only a reflection failure stores TRUE here. After that, the read is skipped and
    * the method returns false for that loader.
    */
   public boolean supportsLoader(ClassLoader loader) {
      boolean supports = false;
      ConcurrentReferenceMap<ClassLoader, Boolean> cache = this.getLoaderFlagCache();
      Boolean checkValue = cache.get(loader);
      if (checkValue == null || !checkValue) {
         try {
            checkValue = (Boolean)ReflectionUtil.getFieldValueOfClass(loader.getClass(), loader, strings[27], true);
            if (checkValue != null) {
               supports = checkValue;
            }
         } catch (ReflectionException e) {
            LOG.error(e.toString() + strings[28] + loader.toString(), e);
            cache.put(loader, Boolean.TRUE);
         }
      }

      return supports;
   }

   /**
    * Built once under the instance lock on first use.
    */
   private synchronized ConcurrentReferenceMap<ClassLoader, Boolean> getLoaderFlagCache() {
      if (this.loaderCheckResults == null) {
         ReferenceMapBuilder<ClassLoader, Boolean> builder = new ReferenceMapBuilder<>();
         this.loaderCheckResults = builder.withCategory(strings[6]).withName(strings[5]).build();
      }

      return this.loaderCheckResults;
   }

   public EngineApi getRegistry() {
      return this.agentServices;
   }

   // Placeholder entry cached for classes whose metadata could not be created
   private static AnnotatedClassNode getEmptyEntry() {
      if (emptyEntry == null) {
         // findEntry compares against this exact instance, so every placeholder must come from
         // this method.
         emptyEntry = new AnnotatedClassNode("", strings[2], new String[0], 0, null, null);
         emptyEntry.setPlaceholder(true);
      }

      return emptyEntry;
   }

   /**
    * Tokens from the property become the patterns. The defaults apply only when the property is
    * missing, empty or yields no tokens.
    */
   private void loadExcludedPatterns() {
      boolean flag = AgentRuntimeFlags.flowFlag != 0;
      this.excludedPatterns = new ArrayList();
      String propValue = SystemInfo.getProperty(strings[4]);
      if (!StringUtils.isNullOrEmpty(propValue)) {
         List patterns = StringUtils.splitTokensList(propValue);
         this.excludedPatterns.addAll(patterns);
      }

      if (this.excludedPatterns.size() == 0) {
         String[] defaults = DEFAULT_EXCLUDED_PATTERNS;
         int count = defaults.length;
         int index = 0;

         while(true) {
            if (index >= count) {
               break;
            }

            String defPattern = defaults[index];
            this.excludedPatterns.add(defPattern);
            if (flag) {
               break;
            }

            ++index;
            if (flag) {
               break;
            }
         }
      }

   }

   /**
    * Fetched lazily and may stay null; every caller checks for null before use.
    */
   private StatsCollector getStatsCollector() {
      if (this.metaDataStats == null) {
         this.metaDataStats = this.agentServices.getStats();
      }

      return this.metaDataStats;
   }

   /**
    * A static bridge that lets other classes in this package reach the private loadClass.
    */
   static Class loadClassVia(ClassMetadataCache cache, String desc, ClassLoader loader) {
      return cache.loadClass(desc, loader);
   }

   /**
    * Only a one-character input has its character XORed with 0x29; longer or empty inputs are
    * returned unchanged.
    */
   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 0x29);
      }

      return chars;
   }

   // XOR with a repeating five-value key
   private static String unscramble(char[] chars) {
      int len = chars.length;

      for(int i = 0; len > i; ++i) {
         char ch = chars[i];
         int key;
         // The key depends on position modulo 5. Position 7 gives 7 % 5 = 2, so that character is
         // XORed with 114.
         switch(i % 5) {
         case 0:
            key = 65;
            break;
         case 1:
            key = 52;
            break;
         case 2:
            key = 114;
            break;
         case 3:
            key = 15;
            break;
         default:
            key = 41;
         }

         chars[i] = (char)(ch ^ key);
      }

      // Interning returns the canonical String instance for these characters.
      return (new String(chars)).intern();
   }
}
