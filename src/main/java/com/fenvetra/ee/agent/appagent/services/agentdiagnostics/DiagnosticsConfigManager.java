/*
 * Reads diagnostics rules from an XML file under the agent root and turns them into
 * instrumentation and scheduling. Each recognised child element registers an instrumentation point
 * bound to MemoryTracker, adds a match filter as an observer, adds a class transformer as a
 * handler, or sets the dump delay, interval, size limit and output path. scheduleReload queues one
 * ConfigInitTask after 25 seconds, which commits the registry, calls loadConfig and applies it;
 * loadConfig then starts a repeating ConfigReloadTask. stop clears the shared flag, commits and
 * applies the registry and cancels that task. The flag, log path and size limit are static and
 * shared by all instances.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.spi.KernelContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.AgentContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorBinder;
import com.fenvetra.ee.agent.appagent.services.bciengine.RetransformException;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassTransformer;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NamedMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StringMatchCondition;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StringMatchFilter;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.XmlUtil;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedFuture;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DiagnosticsConfigManager {
    private final EngineApi bciService;
    public static final Logger log = Logger.getLogger(decode(toXorChars("")));
    /**
     * The constructor joins this to the root directory and a subdirectory name from the string
     * table to form configPath.
     */
    private static final String configFileName = decode(toXorChars(""));
    private final String configPath;     // path to config file
    private final InterceptorBinder interceptorRegistry;
    /**
     * This is static, so the once-only guard in scheduleReload covers every instance; only stop
     * resets it.
     */
    private static boolean scheduled = false; // have timer tasks been scheduled
    /**
     * Handle for the repeating ConfigReloadTask. It is null until loadConfig runs, and null again
     * after stop cancels it.
     */
    private TimedFuture refreshHandle = null;


    /**
     * The constructor sets this under the logs directory, and loadConfig replaces it when the
     * config gives an output path. Because it is static, the last constructor or load to run wins.
     */
    private static String logFilePath = null; // location of output file
    /**
     * Stays 0 unless the config supplies a parseable value, because parseIntOrDefault otherwise
     * keeps the previous value.
     */
    private static int sizeLimit = 0;


    public DiagnosticsConfigManager(final EngineApi bciService, KernelContext agentContext) {
        boolean flag = AgentRuntimeFlags.breakFlag;
        this.bciService = bciService;
        // loadConfig registers points on this binder, and ConfigInitTask and stop commit and apply
        // it.
        this.interceptorRegistry = new InterceptorBinder(log,bciService,false);
        // Binds a fresh MemoryTracker so that ConfigReloadTask can look it up by its interceptor
        // id; each construction binds a new instance.
        FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new MemoryTracker());

        logFilePath = agentContext.getConfig().getLogsDir() + File.separator + strings[20];
        // configPath is final and fixed here, and both loadConfig and scheduleReload reopen this
        // same path.
        configPath = agentContext.getRootDir() + File.separator + strings[19] + File.separator
                + configFileName;
        if (AgentRuntimeFlags.constructedCount != 0) { flag = !flag; AgentRuntimeFlags.breakFlag = flag; }
    }

    public static String getLogFilePath() { return logFilePath; }

    public static int getSizeLimit() { return sizeLimit; }

    @SuppressWarnings("unchecked")
    public void loadConfig() throws IOException, SAXException, ParserConfigurationException {
        boolean stopPropagation = AgentRuntimeFlags.breakFlag;
        // The cast to AgentContext is needed because the filter and transformer branches call
        // addObserver and addHandler on it.
        AgentContext context = (AgentContext)bciService.getHookRegistry();


        File configFile = new File(configPath);
        // Both delay and interval default to 15 seconds when the config has no scheduling element
        // or lacks those children.
        int initialDelaySeconds = 15;
        int intervalSeconds = 15;
        Document jdoc;
        Element documentElement;

        // Parse failures propagate as IOException, SAXException or ParserConfigurationException;
        // ConfigInitTask catches them and stops the manager.
        jdoc = XmlUtil.parseFile(configFile);
        documentElement = jdoc.getDocumentElement();

        //loop through the document and pull out relevant config and rules
        List<Element> elements = XmlUtil.getAllChildElements(documentElement);
        for (Element element : elements) {
            String name = XmlUtil.getElementName(element);
            Map<String,String> attrs = XmlUtil.getAllAttributes(element);
            // Each branch leaves this do-while(false) with break, so one element triggers at most
            // one branch. Elements with unrecognised names fall through and are ignored.
            do {

                // The first three branches each read the same two attributes, a match type name
                // and a pattern, to build their StringMatch.
                if (name.equals(strings[10]) ) { // an instrumentation point
                    // StringMatchType.valueOf throws IllegalArgumentException for an unknown type
                    // and NullPointerException when the attribute is missing, and either one
                    // aborts the whole load.
                    StringMatch  classMatch = new StringMatch(StringMatchType.valueOf(attrs.get(strings[15])),
                            attrs.get(strings[16]));
                    NamedMatcher matcher = new NamedMatcher(classMatch);
                    matcher.addCondition(new StringMatchCondition(new StringMatch(StringMatchType.EQUALS,strings[14]),false));
                    // The point routes matched methods to MemoryTracker, the same class whose
                    // instance the constructor bound.
                    InstrumentationPoint ip = new InstrumentationPoint(matcher,MemoryTracker.class);
                    log.info(strings[3] + ip);

                    // The point is only registered on the binder here; ConfigInitTask applies the
                    // registry after this method returns.
                    interceptorRegistry.registerPoint(ip); break;
                }

                if (name.equals(strings[11] )) {

                    StringMatch  classMatch = new StringMatch(StringMatchType.valueOf(attrs.get(strings[15])),
                            attrs.get(strings[16]));
                    // One StringMatchFilter is built for the log line and a second one with the
                    // same argument is registered; the transformer branch follows the same
                    // pattern.
                    log.info(strings[12] + new StringMatchFilter(classMatch));
                    context.addObserver(new StringMatchFilter(classMatch));  break;
                }
                if (name.equals(strings[7] )) {

                    StringMatch  classMatch = new StringMatch(StringMatchType.valueOf(attrs.get(strings[15])),
                            attrs.get(strings[16]));
                    log.info(strings[9] + new ClassTransformer(classMatch));
                    context.addHandler(new ClassTransformer(classMatch));  break;
                }

                if ( name.equals(strings[4]) ) { // local log config and intervals
                    // Each child falls back to the current value, so a later scheduling element
                    // overrides earlier ones only for the children it contains.
                    initialDelaySeconds = XmlUtil.getChildIntOrDefault(element, strings[2], initialDelaySeconds);
                    intervalSeconds = XmlUtil.getChildIntOrDefault(element, strings[13], intervalSeconds);
                    sizeLimit = StringUtils.parseIntOrDefault(XmlUtil.getChildText(element, strings[8]), sizeLimit);
                    String outputPath = XmlUtil.getChildText(element,strings[1]);
                    // When the output child is missing, the path the constructor set under the
                    // logs directory is kept.
                    if (outputPath != null) logFilePath = outputPath;
                    log.info(strings[6] + initialDelaySeconds);
                    log.info(strings[5] + intervalSeconds);
                    log.info(strings[17] + logFilePath);
                    break;
                }
            } while(false);
            if (stopPropagation) {
                break;
            }
        }
        // With the defaults, the first dump runs 15 seconds after loading and then repeats every
        // 15 seconds.
        refreshHandle = ScheduledExecutorProvider.executor().scheduleRepeating(new ConfigReloadTask(this), initialDelaySeconds,
                intervalSeconds, AgentTimeUnit.SECONDS);
    }


    public void scheduleReload() {
        File configFile = new File(configPath);
        // Returns quietly when the file is absent and leaves scheduled false, so a later call can
        // still schedule.
        if (configFile.exists() == false) return;
        log.info(strings[0] + configPath + "");

        // Only the first call after start or after stop queues the init task; later calls just log
        // the path.
        if (scheduled == false) {

            scheduled = true;
            // ConfigInitTask runs once, 25 seconds from now, on the shared scheduled executor.
            ScheduledExecutorProvider.executor().schedule(new ConfigInitTask(this) , 25, AgentTimeUnit.SECONDS);
        }
    }


    public void stop() {
        // The flag is cleared first, so scheduleReload can queue a new init task even if the
        // registry calls below fail.
        scheduled = false;
        try {
            // Commit and apply run before the cancel. If they throw RetransformException, the
            // repeating reload task stays scheduled.
            interceptorRegistry.commit();
            interceptorRegistry.apply();
            if (refreshHandle != null) {
                refreshHandle.cancel(false);
                refreshHandle = null;
            }
        } catch (RetransformException e) {
            e.reportFailure(log,getClass().getSimpleName() + strings[18]);
        }
    }


    public static boolean isScheduled() {
        return scheduled;
    }

    /**
     * Gives ConfigInitTask package access, so it can commit and apply the same binder around
     * loadConfig.
     */
    static InterceptorBinder getRegistry(DiagnosticsConfigManager configManager) {
        return configManager.interceptorRegistry;
    }


    /**
     * Message prefixes, element names and attribute keys, built at class initialisation. The class
     * indexes them directly throughout, so entries must keep their positions.
     */
    private static final String[] strings = {decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),

    };

    /**
     * Flips a lone character with 0x38 only when the input has length one; longer inputs pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // reverses the XOR encoding of the string table
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its index mod 5, so the keys repeat every
        // five characters; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 64; break;
                case 1: key = 66; break;
                case 2: key = 68; break;
                case 3: key = 74; break;
                default: key = 56; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
