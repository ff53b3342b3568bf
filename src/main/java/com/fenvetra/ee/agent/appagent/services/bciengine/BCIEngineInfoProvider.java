/*
 * Collects bytecode-instrumentation statistics and exposes them, together with detail views and
 * controls, through an MBean. Each counting increment adds to a volatile counter that the matching
 * getter reads and forwards the same count to the engine's metric sink, while the time-only
 * increments go to the sink alone. When detail collection is on, defineModifiedClassAndMethods
 * records each modified class's interceptor registry under its slash-separated name, and two
 * getters render that map as text. A lazily created map of trace classes, also keyed in slash
 * form, backs the trace queries, and the remaining operations delegate to the engine service
 * passed to the constructor.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.spi.AbstractKernelComponent;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MetricSink;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StatsCollector;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.concurrent.ConcurrentHashMap;

class BCIEngineInfoProvider extends AbstractKernelComponent implements BCIEngineInfoProviderMBean, StatsCollector {

    /**
     * Source of the metric sink, hook registry, transformer config and retransformation; every
     * delegating MBean operation reads through it.
     */
    private EngineApi bciEngineService;
    private volatile int numClassesTransformed;
    private volatile int numMethodsTransformed;
    private volatile int numClassesLoaded;
    private volatile int numClassesRetransformed;
    private volatile int numValidationFailures;
    private volatile int numTimedOutTransformations;
    private volatile int numAbandonedBCI;
    private volatile int numFailedRetransforms;
    private volatile int numBootstrapLookups;
    private volatile int numBootstrapRefreshes;
    private volatile int numBootstrapClassLoads;
    private volatile int numBootstrapClassLoadMisses;
    /**
     * Stored as the value for every traced class; isTracingEnabledFor compares by identity against
     * this single instance.
     */
    private static final Boolean TRUE = true;


    /**
     * Whether modified classes and their methods are recorded for display
     * through the MBean.
     */
    private volatile boolean detailCollection;
    /**
     * Null until the first class is recorded while detail collection is on; created with
     * double-checked locking, and volatile so readers see the published map. Keys are
     * slash-separated class names.
     */
    private volatile ConcurrentHashMap<String, InterceptorRegistry> mapOfModifiedClassesAndMethods;
    /**
     * Class names to trace, in slash form; null until traceFor first runs, and every reader treats
     * null as empty.
     */
    private volatile ConcurrentHashMap<String, Boolean> classesToTrace;
    /**
     * Fetched once in the constructor, so the engine service must already provide its sink when
     * this object is built.
     */
    private final MetricSink metricHolder;


    BCIEngineInfoProvider(EngineApi bciEngineService, Logger logger) {
        super(logger);
        this.bciEngineService = bciEngineService;
        // getMetricHolder reads bciEngineService, so that field has to be assigned before this
        // line.
        metricHolder = getMetricHolder();

    }

    @Override
    public int getNumberOfTransformedClasses() {
        return numClassesTransformed;
    }

    @Override
    public int getNumberOfTransformedMethods() {
        return numMethodsTransformed;
    }

    @Override
    public int getNumberOfClassesLoaded() {
        return numClassesLoaded;
    }

    @Override
    public int getNumberOfClassesRetransformed() {
        return numClassesRetransformed;
    }

    @Override
    public int getNumberOfValidationFailures() {
        return numValidationFailures;
    }

    @Override
    public int getNumberOfTimedOutTransformations() {
        return numTimedOutTransformations;
    }

    @Override
    public int getNumberOfAbandonedBCIAttempts() {
        return numAbandonedBCI;
    }

    @Override
    public int getNumberOfFailedRetransforms() {
        return numFailedRetransforms;
    }

    @Override
    public int getNumberOfBootstrapClassLookups() {
        return numBootstrapLookups;
    }

    @Override
    public int getNumberOfBootstrapRefreshes() {
        return numBootstrapRefreshes;
    }

    @Override
    public int getNumberOfBootstrapClassLoads() {
        return numBootstrapClassLoads;
    }

    @Override
    public int getNumberOfBootstrapClassLoadMisses() {
        return numBootstrapClassLoadMisses;
    }

    @Override
    protected String getMBeanTypeName() {
        // strings[6] is the type name under which the base component registers this MBean.
        return strings[6];
    }

    @Override
    public void incrementNumClassesTransformed(int count) {
        // Adds to the local counter behind the getter and reports the same delta to the sink; a
        // count of 3 raises getNumberOfTransformedClasses by 3 and records 3 in the sink.
        numClassesTransformed = numClassesTransformed + count;
        metricHolder.recordClassTransforms(count);
    }

    @Override
    public void incrementNumMethodsTransformed(int count) {
        numMethodsTransformed = numMethodsTransformed + count;
        metricHolder.recordMethodTransforms(count);
    }

    @Override
    public void incrementNumClassesLoaded(int count) {
        numClassesLoaded = numClassesLoaded + count;
        metricHolder.recordClassLoads(count);
    }

    @Override
    public void incrementNumClassesRetransformed(int count) {
        numClassesRetransformed = numClassesRetransformed + count;
        metricHolder.recordClassRetransforms(count);
    }

    @Override
    public void incrementNumValidationFailures(int count) {
        numValidationFailures = numValidationFailures + count;
        metricHolder.recordValidationFailures(count);
    }

    @Override
    public void incrementNumTimedOutTransformations(int count) {
        numTimedOutTransformations += count;
        metricHolder.recordTransformationTimeouts(count);
    }

    @Override
    public void incrementTransformationTime(long time) {
        // Elapsed times go only to the sink; no getter on this class exposes them.
        metricHolder.recordTransformTime(time);
    }

    @Override
    public void incrementNonTransformationTime(long time) {
        metricHolder.recordNonTransformTime(time);
    }

    public void incrementAbandonedBCICount(int count) {
        numAbandonedBCI += count;
        metricHolder.recordAbandonedBcis(count);

    }

    public void incrementFailedRetransformRequest(int count) {
        numFailedRetransforms += count;
        metricHolder.recordFailedRetransformRequests(count);
    }

    public void incrementNumberOfBootstrapClassLookups(int count) {
        numBootstrapLookups += count;
        metricHolder.recordBootstrapClassLookups(count);
    }

    public void incrementNumberOfBootstrapRefreshes(int count) {
        numBootstrapRefreshes += count;
        metricHolder.recordBootstrapClassRefreshes(count);
    }

    public void incrementNumberOfBootstrapClassLoads(int count) {
        numBootstrapClassLoads += count;
        metricHolder.recordBootstrapClassLoads(count);
    }

    public void incrementNumberOfBootstrapClassLoadMisses(int count) {
        numBootstrapClassLoadMisses += count;
        metricHolder.recordBootstrapClassLoadMisses(count);
    }

    @Override
    public void incrementBackgroundTransformationTime(long time) {
        // Each call counts as one background transformation plus its elapsed time, so the sink
        // holds both a count and a total; the metadata creation, metadata purge and class file
        // read methods below follow the same pair pattern.
        metricHolder.recordBackgroundTransformations(1);
        metricHolder.recordBackgroundTransformationTime(time);

    }

    @Override
    public void incrementTimeToCreateMetaData(long time) {
        metricHolder.recordMetaDataObjectsCreated(1);
        metricHolder.recordMetaDataCreationTime(time);
    }

    @Override
    public void incrementTimeToPurgeMetaData(long time) {
        metricHolder.recordMetaDataPurgeOperations(1);
        metricHolder.recordMetaDataPurgeTime(time);
    }

    @Override
    public void incrementTimeToReadClassFiles(long time) {
        metricHolder.recordClassFileReads(1);
        metricHolder.recordClassFileReadTime(time);
    }

    @Override
    public boolean isDetailCollection() {
        return detailCollection;
    }

    @Override
    public void setDetailCollection(boolean detailCollection) {
        this.detailCollection = detailCollection;

        // Turning detail collection off drops every recorded class, so turning it back on starts
        // from an empty map rather than stale entries.
        if (!this.detailCollection && (mapOfModifiedClassesAndMethods != null)) {
            mapOfModifiedClassesAndMethods.clear();
        }
    }

    public void defineModifiedClassAndMethods(String className, InterceptorRegistry registry) {
        // With detail collection off nothing is stored, and the map stays null until collection is
        // enabled and a class is recorded.
        if (detailCollection) {
            if (mapOfModifiedClassesAndMethods == null) {
                synchronized (this) {
                    if (mapOfModifiedClassesAndMethods == null) {
                        mapOfModifiedClassesAndMethods = new ConcurrentHashMapImpl<>();
                    }
                }
            }
            // A later registration for the same class name replaces the earlier registry.
            mapOfModifiedClassesAndMethods.put(className, registry);
        }
    }

    @Override
    public String getTransformedClassNames() {
        // Read once so every check in this call sees the same value.
        final int flowControl = AgentRuntimeFlags.flowControl;
        StringBuilder sb = new StringBuilder();
        // With detail collection off and flowControl 0, the reply is only the message in
        // strings[1].
        if (!detailCollection) {
            sb.append(strings[1]);
            if (flowControl == 0) {
                return sb.toString();
            }
        }
        // A missing or empty map yields strings[4], returned alone under the same flowControl
        // rule.
        if (mapOfModifiedClassesAndMethods == null || mapOfModifiedClassesAndMethods.size() == 0) {
            sb.append(strings[4]);
            if (flowControl == 0) {
                return sb.toString();
            }
        }
        // Names are joined by newlines and shown with dots, so the key a/b/Foo appears as a.b.Foo;
        // the order follows the map's iteration and is not sorted.
        for (String className : mapOfModifiedClassesAndMethods.keySet()) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(className.replace('/', '.'));
            if (flowControl != 0) break;
        }
        return sb.toString();
    }


    @Override
    public String getTransformedMethodsForClass(String className) {
        final int flowControl = AgentRuntimeFlags.flowControl;
        StringBuilder sb = new StringBuilder();
        if (!detailCollection) {
            sb.append(strings[1]);
            if (flowControl == 0) {
                return sb.toString();
            }
        }
        // Callers pass the dotted name; it is converted to the slash form used as the map key.
        InterceptorRegistry registry = mapOfModifiedClassesAndMethods != null
                ? mapOfModifiedClassesAndMethods.get(className.replace('.', '/'))
                : null;
        if (registry == null) {
            // strings[2] is used as a format pattern that receives the requested class name.
            sb.append(String.format(strings[2], className));
            if (flowControl == 0) {
                return sb.toString();
            }
        }
        // Each entry holds two strings, printed as first,second; the same pair keys the lookup of
        // interceptor names attached to that entry.
        String[][] entries = registry.describeEntries();
        for (String[] entry : entries) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(entry[0]).append(',').append(entry[1]);
            String[] interceptorNames = registry.getNames(entry[0], entry[1]);
            // Names follow strings[0] as a comma-separated list, with no comma before the first;
            // an entry with no names gets no suffix, so entry {x, y} with names A and B prints
            // x,y, then strings[0], then A,B.
            if (interceptorNames != null && interceptorNames.length > 0) {
                sb.append(strings[0]);
                for (int i = 0; i < interceptorNames.length; i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    sb.append(interceptorNames[i]);
                    if (flowControl != 0) break;
                }
            }
            if (flowControl != 0) break;
        }
        return sb.toString();
    }


    @Override
    public boolean isRetransformClassesSupported() {
        // Retransformation is reported as supported exactly when the engine service says it is
        // initialized.
        return bciEngineService.isInitialized();
    }

    @Override
    public boolean isSystemExclude(String className) {
        return bciEngineService.getHookRegistry().isExcluded(className);
    }

    @Override
    public boolean isTransformerDisabled() {
        return bciEngineService.getHookRegistry().isEnabled();
    }

    @Override
    public void setTransformerDisabled(boolean disabled) {
        bciEngineService.getHookRegistry().setEnabled(disabled);
    }


    @Override
    public boolean forceRetransform(String className) {
        boolean didRetransform = false;
        try {
            // Accepts either slash or dotted input and passes the dotted form to the engine as a
            // one-element array.
            didRetransform = bciEngineService.retransformClasses(new String[]{className.replace('/', '.')});
        } catch (RetransformException f) {
            // strings[3] is a format taking the exception and the class name; after logging, the
            // method returns false because didRetransform is still unset.
            logger.error(String.format(strings[3], f, className), f);
        }
        return didRetransform;

    }

    @Override
    public void traceFor(String className) {
        // Dotted input is stored in slash form; putIfAbsent makes repeated calls for the same
        // class harmless.
        getClassesToTrace().putIfAbsent(className.replace('.', '/'), TRUE);
    }

    @Override
    public String getBCITraceClasses() {
        // strings[5] is returned while no trace map exists; once created, the joined key set is
        // returned even if it has become empty.
        String traceClasses = strings[5];
        if (classesToTrace != null) {
            traceClasses = StringUtils.joinCollection(classesToTrace.keySet());
        }
        return traceClasses;
    }

    @Override
    public void removeTraceFor(String className) {
        // Before any traceFor call there is nothing to remove, and no map is created here.
        if (classesToTrace != null) {
            classesToTrace.remove(className.replace('.', '/'));
        }
    }

    @Override
    public boolean isTracingEnabledFor(String className) {
        boolean traceEnabled = false;
        if (classesToTrace != null) {
            // Identity comparison is sufficient because traceFor stores only the TRUE instance.
            traceEnabled = classesToTrace.get(className.replace('.', '/')) == TRUE;
        }
        return traceEnabled;
    }

    /**
     * Double-checked lazy creation: the unsynchronized first check keeps later calls lock-free,
     * and the volatile field ensures other threads see a fully built map.
     */
    private ConcurrentHashMap<String, Boolean> getClassesToTrace() {

        if (classesToTrace == null) {
            synchronized (this) {
                if (classesToTrace == null) {
                    classesToTrace = new ConcurrentHashMapImpl<>();
                }
            }
        }
        return classesToTrace;
    }

    @Override
    public boolean isTracingEnabledForAnyClass() {
        // False both when the map was never created and when every entry has been removed.
        return classesToTrace != null ? classesToTrace.size() != 0 : false;
    }

    @Override
    public String getBCIWriteClassDirectory() {
        BciTransformer transformer = bciEngineService.getTransformerConfig();
        String writeClassDirectory = null;
        // A null transformer config gives a null result here, and the setter below then does
        // nothing.
        if (transformer != null) {
            writeClassDirectory = transformer.getTransformerName();
        }
        return writeClassDirectory;

    }

    @Override
    public void setBCIWriteClassDirectory(String writeClassDirectory) {
        BciTransformer transformer = bciEngineService.getTransformerConfig();
        if (transformer != null) {
            transformer.setTransformerName(writeClassDirectory);
        }
    }

    private static final String[] strings;

    /**
     * Runs from the constructor, so it may depend only on bciEngineService having been assigned.
     */
    private MetricSink getMetricHolder() {
        return bciEngineService.getMetricSink();

    }

    // decodes the message strings used above
    static {
        // Builds the seven message strings by XOR-ing each character with one of five keys picked
        // by its index mod 5, decoding each source array in place and interning the result. The
        // blocks differ only in their target slot, so strings[i] always comes from the i-th block.
        String[] decoded = new String[7];
        {
            char[] chars = "".toCharArray();
            int length = chars.length, index = 0;
            char[] buffer = chars;
            while ((length = length) > index) {
                char[] target = buffer;
                int position = index;
                char current = buffer[index];
                char key;
                switch (index % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = (char) 21;
                        break;
                    case 4:
                    default:
                        key = 1;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
            }
            decoded[0] = String.valueOf(buffer).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length, index = 0;
            char[] buffer = chars;
            while ((length = length) > index) {
                char[] target = buffer;
                int position = index;
                char current = buffer[index];
                char key;
                switch (index % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = (char) 21;
                        break;
                    case 4:
                    default:
                        key = 1;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
            }
            decoded[1] = String.valueOf(buffer).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length, index = 0;
            char[] buffer = chars;
            while ((length = length) > index) {
                char[] target = buffer;
                int position = index;
                char current = buffer[index];
                char key;
                switch (index % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = (char) 21;
                        break;
                    case 4:
                    default:
                        key = 1;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
            }
            decoded[2] = String.valueOf(buffer).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length, index = 0;
            char[] buffer = chars;
            while ((length = length) > index) {
                char[] target = buffer;
                int position = index;
                char current = buffer[index];
                char key;
                switch (index % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = (char) 21;
                        break;
                    case 4:
                    default:
                        key = 1;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
            }
            decoded[3] = String.valueOf(buffer).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length, index = 0;
            char[] buffer = chars;
            while ((length = length) > index) {
                char[] target = buffer;
                int position = index;
                char current = buffer[index];
                char key;
                switch (index % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = (char) 21;
                        break;
                    case 4:
                    default:
                        key = 1;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
            }
            decoded[4] = String.valueOf(buffer).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length, index = 0;
            char[] buffer = chars;
            while ((length = length) > index) {
                char[] target = buffer;
                int position = index;
                char current = buffer[index];
                char key;
                switch (index % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = (char) 21;
                        break;
                    case 4:
                    default:
                        key = 1;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
            }
            decoded[5] = String.valueOf(buffer).intern();
        }
        {
            char[] chars = "".toCharArray();
            int length = chars.length, index = 0;
            char[] buffer = chars;
            while ((length = length) > index) {
                char[] target = buffer;
                int position = index;
                char current = buffer[index];
                char key;
                switch (index % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = (char) 21;
                        break;
                    case 4:
                    default:
                        key = 1;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
            }
            decoded[6] = String.valueOf(buffer).intern();
        }
        // Assigned only after all seven blocks finish, so the final static field is set once, with
        // a complete array.
        strings = decoded;
    }
}
