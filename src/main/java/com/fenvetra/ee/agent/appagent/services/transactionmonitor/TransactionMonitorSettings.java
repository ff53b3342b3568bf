/*
 * Holds the monitor's settings in volatile fields, so reads on any thread see the latest write
 * without locking. apply merges a property map, touching only keys present in it. accepts decides
 * from enabled, ignored and the name pattern whether a transaction is monitored. isAsync is
 * derived from whether any async configs are set; the other members are plain accessors.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.util.javaspecific.TransactionFilter;
import com.fenvetra.ee.util.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The transaction monitor's settings, read from its service properties: enabled, ignored, recording (booleans),
 * pattern (regular expression the transaction names must match), timeout (ms; slower transactions are sampled),
 * description.
 */
public class TransactionMonitorSettings implements TransactionMonitorConfig {
    private volatile String name;
    private volatile List<ExitPointIdentity> exitPoints = new ArrayList<ExitPointIdentity>();
    private volatile boolean enabled = true;
    private volatile String description;
    private volatile String pattern;
    private volatile long timeout;
    private volatile boolean recording;
    private volatile boolean ignored;
    private volatile Set<AsyncTransactionConfig> asyncConfigs = Collections.emptySet();
    private volatile TransactionFilter filter;

    public TransactionMonitorSettings(String name) {
        this.name = name;
    }

    /** Takes the settings present in the properties; the others keep their values. */
    public void apply(Map<String, String> props) {
        // A null map changes nothing.
        if (props == null) return;
        // Boolean.parseBoolean gives true only for a case-insensitive "true"; any other value,
        // including null under a present key, gives false.
        if (props.containsKey("enabled")) enabled = Boolean.parseBoolean(props.get("enabled"));
        if (props.containsKey("ignored")) ignored = Boolean.parseBoolean(props.get("ignored"));
        if (props.containsKey("recording")) recording = Boolean.parseBoolean(props.get("recording"));
        // A present key with a null or empty value clears the pattern, which makes accepts take
        // every name.
        if (props.containsKey("pattern")) pattern = props.get("pattern");
        if (props.containsKey("description")) description = props.get("description");
        // The current timeout is passed as the fallback for an unparsable value; a present key
        // with a null value throws from trim.
        if (props.containsKey("timeout")) timeout = StringUtils.parseLongOrDefault(props.get("timeout").trim(), timeout);
    }

    /** @return whether a transaction of this name is monitored */
    public boolean accepts(String transactionName) {
        // String.matches requires the whole name to match: "Order.*" accepts "OrderSubmit" but
        // "Order" rejects it. An invalid expression throws PatternSyntaxException on every call.
        return enabled && !ignored && (pattern == null || pattern.length() == 0 || transactionName.matches(pattern));
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<ExitPointIdentity> getExitPoints() { return exitPoints; }
    public void setExitPoints(List<ExitPointIdentity> exitPoints) { this.exitPoints = exitPoints; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPattern() { return pattern; }
    public void setPattern(String pattern) { this.pattern = pattern; }
    public long getTimeout() { return timeout; }
    public void setTimeout(long timeout) { this.timeout = timeout; }
    /**
     * setAsyncConfigs stores whatever it receives, so passing null would make this throw; the
     * default is an empty set, which gives false.
     */
    public boolean isAsync() { return !asyncConfigs.isEmpty(); }
    public boolean isRecording() { return recording; }
    public boolean isIgnored() { return ignored; }
    public void setIgnored(boolean ignored) { this.ignored = ignored; }
    public void setAsyncConfigs(Set<AsyncTransactionConfig> asyncConfigs) { this.asyncConfigs = asyncConfigs; }
    public TransactionFilter getFilter() { return filter; }
    public void setFilter(TransactionFilter filter) { this.filter = filter; }
}
