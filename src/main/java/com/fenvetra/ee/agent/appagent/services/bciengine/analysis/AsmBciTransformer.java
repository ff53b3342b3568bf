/*
 * Decides, for each class handed to it, whether any registered instrumentation point applies; if
 * so, it rewrites the class with ASM and returns the new bytes, and a null return tells the caller
 * to keep the original bytes. The context's filter first narrows the points for this class. An
 * InstrumentingClassVisitor then walks the class into a loader-aware writer. Only a class the
 * visitor reports as rewritten is recorded in InstrumentationIndex, logged and counted in the
 * transform stats.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.ClassWriter;
import com.fenvetra.ee.agent.appagent.services.bciengine.AgentContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciTransformer;
import com.fenvetra.ee.agent.appagent.services.bciengine.InstrumentationIndex;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Rule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StatsCollector;

import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.Arrays;

/** The engine's transformer on ASM: rewrites the methods of a class that the registered points match. */
public class AsmBciTransformer extends BciTransformer {
    private static final Logger LOG = Logger.getLogger(AsmBciTransformer.class);

    public AsmBciTransformer(AgentContext context, BciEngineService engine) {
        super(context, engine);
    }

    public byte[] transformClass(ClassLoader loader, String className, Class<?> classBeingRedefined, byte[] classBytes) {
        // Without a name or bytes there is nothing to match, and returning null leaves the class
        // unchanged.
        if (className == null || classBytes == null) return null;
        StatsCollector stats = engine.getStats();
        // Counted before filtering, so every class with a name and bytes counts as loaded, whether
        // or not it is transformed.
        if (stats != null) stats.incrementNumClassesLoaded(1);
        ClassIdentity identity = new ClassIdentity(loader, className);
        ClassContext classContext = new ClassContext(className, classBytes, loader, engine);
        InstrumentationPoint[] points = context.filterTargets(identity, classContext, null,
                context.getTargets().toArray(new InstrumentationPoint[0]));
        // When no point survives the filter, the class is not parsed at all.
        if (points.length == 0) return null;
        ClassReader reader = new ClassReader(classBytes);
        // COMPUTE_FRAMES has ASM recompute the stack map frames and max sizes, so inserted code
        // does not have to keep frames correct itself.
        ClassWriter writer = new ClassLoaderClassWriter(reader, ClassWriter.COMPUTE_FRAMES, loader, className, classBytes, false);
        InstrumentingClassVisitor visitor = new InstrumentingClassVisitor(writer, context, identity, classContext, points,
                context.getListeners().toArray(new Rule[0]), true, false, null, false);
        // EXPAND_FRAMES hands the visitors frames in expanded form, which ASM's local-variable
        // remapping adapters require.
        reader.accept(visitor, ClassReader.EXPAND_FRAMES);
        // The visitor may end up matching no method; returning null then keeps the original bytes,
        // and the class is not indexed.
        if (!visitor.isRewritten()) return null;
        // Records every filtered point, not only the points that matched a method.
        InstrumentationIndex.record(className, Arrays.asList(points));
        LOG.info("class transformed: " + className);
        if (stats != null) {
            stats.incrementNumClassesTransformed(1);
            // The method count is the number of entries in the visitor's reference table.
            stats.incrementNumMethodsTransformed(visitor.getReferenceTable().describeEntries().length);
            stats.defineModifiedClassAndMethods(className, visitor.getReferenceTable());
            // A non-null classBeingRedefined means an already loaded class is being redefined or
            // retransformed, which is counted on top of the transform.
            if (classBeingRedefined != null) stats.incrementNumClassesRetransformed(1);
        }
        return writer.toByteArray();
    }
}
