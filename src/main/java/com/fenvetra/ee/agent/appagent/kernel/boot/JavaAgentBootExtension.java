/*
 * Provides a lazily created, process-wide singleton boot extension. Most queries are delegated to
 * a JavaAgentCore and a BootServiceProvider, both set after construction. getInstance creates the
 * instance with double-checked locking on a volatile static, and setInstance can swap in any other
 * AgentBootExtension. defineAsDTDProvider stores a log directory and logger and publishes this
 * class's name as a system property; getDTDInputStream then opens the DTD as a file in that
 * directory. Methods that read javaAgent throw NullPointerException before setJavaAgent runs,
 * while the transaction-monitor and boot-phase queries return null or false when no provider is
 * set.
 */
package com.fenvetra.ee.agent.appagent.kernel.boot;

import com.fenvetra.ee.agent.appagent.kernel.spi.DoNotObfuscate;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgentCore;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentService;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.util.org.apache.log4j.xml.IDTDProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class JavaAgentBootExtension implements AgentBootExtension, IDTDProvider, DoNotObfuscate {
    
    /**
     * The unsynchronized volatile read is the fast path. Only when it sees null does a thread
     * enter getInstanceSync, which checks again under the lock, so racing threads create just one
     * instance.
     */
    public static AgentBootExtension getInstance() {
        if (instance == null) {
            JavaAgentBootExtension.getInstanceSync();
        }
        return instance;
    }

    private static synchronized AgentBootExtension getInstanceSync() {
        if (instance == null) {
            instance = new JavaAgentBootExtension();
        }
        return instance;
    }

    /**
     * If a different AgentBootExtension implementation is set here, isInitialized reports false,
     * because its check applies only to this class.
     */
    public static synchronized void setInstance(AgentBootExtension instance) {
        JavaAgentBootExtension.instance = instance;
    }

    public JavaAgentCore getJavaAgent() {
        return javaAgent;
    }

    public void setJavaAgent(JavaAgentCore javaAgent) {
        this.javaAgent = javaAgent;
    }

    @Override
    public void defineAsDTDProvider(File logDir, Logger2 log) {
        boolean active = AgentRuntimeFlags.active;
        this.loggingDirectory = logDir;
        this.logger = log;

        // The property key comes from the string table, and the value is this class's fully
        // qualified name.
        System.setProperty(
                strings[2],
                this.getClass().getName());

        // shared runtime flag bookkeeping
        if (AgentRuntimeFlags.counter != 0) {
            AgentRuntimeFlags.active = !active;
        }
    }

    @Override
    public InputStream getDTDInputStream() {
        boolean active = AgentRuntimeFlags.active;
        // Before defineAsDTDProvider runs, loggingDirectory is null. new File(null, name) treats
        // the name as a path on its own, so it resolves against the working directory.
        File dtdFile = new File(this.loggingDirectory, strings[1]);
        try {
            return new FileInputStream(dtdFile);
        } catch (Exception e) {
            // The message is formatted from a table pattern with the file and the exception.
            // Returning null leaves callers to cope with a missing DTD.
            logger.error(String.format(strings[0], dtdFile, e), e);
            if (active) {
                AgentRuntimeFlags.counter++;
            }
            return null;
        }
    }

    @Override
    public TransactionMonitorAgent getTransactionMonitor() {
        TransactionMonitorAgent transactionMonitor = null;
        if (this.bootServiceProvider != null) {
            transactionMonitor = this.bootServiceProvider.getTransactionMonitor();
        }
        return transactionMonitor;
    }

    @Override
    public String getInstallDir() {
        return this.javaAgent.getInstallDir();
    }

    @Override
    public String getJavaAgentInstallDir() {
        return this.javaAgent.getJavaAgentInstallDir();
    }

    @Override
    public BootServiceProvider getBootServiceProvider() {
        return bootServiceProvider;
    }

    @Override
    public void setBootServiceProvider(BootServiceProvider serviceProvider) {
        this.bootServiceProvider = serviceProvider;
    }

    @Override
    public AgentService getServiceForName(String serviceClassName) {
        // Unlike getTransactionMonitor, there is no null check here, so this throws
        // NullPointerException if no provider has been set.
        return this.bootServiceProvider.getService(serviceClassName);
    }

    @Override
    public boolean isJava18() {
        return this.javaAgent.isJava18();
    }

    @Override
    public String getDefaultLogDirectory() {
        return this.javaAgent.getDefaultLogDirectory();
    }

    @Override
    public boolean isDeadlockProneJVM() {
        return this.javaAgent.isDeadlockProneJVM();
    }

    @Override
    public ClassLoader getJavaAgentClassLoader() {
        // Returns the loader of the core agent's runtime class, which may differ from the loader
        // of this class.
        return javaAgent.getClass().getClassLoader();
    }

    public static boolean isInitialized() {
        boolean isInitialized = false;

        // instanceof is false both for null and for other implementations, so this check never
        // creates an instance, unlike getInstance.
        if (instance instanceof JavaAgentBootExtension) {
            JavaAgentBootExtension extension = (JavaAgentBootExtension) instance;

            // Initialization requires both that a core agent has been set and that the core agent
            // itself reports being initialized.
            isInitialized = extension.javaAgent != null && extension.javaAgent.isInitialized();
        }
        return isInitialized;
    }

    @Override
    public boolean isInPreMain() {
        boolean val = false;

        if (this.bootServiceProvider != null) {
            val = this.bootServiceProvider.isInPreMain();
        }

        return val;
    }

    @Override
    public boolean isRunningAtJVMInit() {
        boolean val = false;

        if (this.bootServiceProvider != null) {
            val = this.bootServiceProvider.isRunningAtJVMInit();
        }
        return val;
    }

    /**
     * The volatile fields make values set by one thread visible to the threads that later read
     * them.
     */
    private volatile JavaAgentCore javaAgent;
    private volatile BootServiceProvider bootServiceProvider;
    private volatile File loggingDirectory;
    private Logger2 logger;
    private static volatile AgentBootExtension instance;
    private static final String[] strings;
    static {
        String[] localStrings = new String[3];
        char[] key = "".toCharArray();
        char[] primaryValue= key;
        int i = 0;
        for(int s1 = primaryValue.length; s1 > i; ++i) {
            // The masks cycle 86, 122, 59, 1, 38 over the index modulo 5. For example, index 5
            // gives 5 % 5 = 0 and mask 86.
            primaryValue[i]= ((char)(primaryValue[i] ^ (i % 5 == 0?86:(i % 5 == 1?122:(i % 5 == 2?59:(i % 5 == 3?1:38))))));
        }
        String secondaryValue = new String(primaryValue).intern();
        localStrings[0]= secondaryValue;

        char[] key1 = "".toCharArray();
        char[] primaryValue1= key1;
        int i1 = 0;
        for(int s2 = primaryValue1.length; s2 > i1; ++i1) {
            primaryValue1[i1]= ((char)(primaryValue1[i1] ^ (i1 % 5 == 0?86:(i1 % 5 == 1?122:(i1 % 5 == 2?59:(i1 % 5 == 3?1:38))))));
        }
        String secondaryValue1 = new String(primaryValue1).intern();
        localStrings[1]= secondaryValue1;

        char[] key2 = "".toCharArray();
        char[] primaryValue2= key2;
        int i2 = 0;
        for(int s3 = primaryValue2.length; s3 > i2; ++i2) {
            primaryValue2[i2]= ((char)(primaryValue2[i2] ^ (i2 % 5 == 0?86:(i2 % 5 == 1?122:(i2 % 5 == 2?59:(i2 % 5 == 3?1:38))))));
        }
        String secondaryValue2 = new String(primaryValue2).intern();
        localStrings[2]= secondaryValue2;

        strings= localStrings;
    }
}
