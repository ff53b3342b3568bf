/*
 * Checks the values built by configuration default factories: application defaults
 * (instrumentation level, SLA, call graph settings for Java and .NET, error configs, background
 * and normal transaction configs), request thresholds based on standard deviations, and memory and
 * cache monitoring defaults together with their copies. It also shows that the threshold objects
 * inside one default set can be changed one at a time without affecting the others.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.dto.memory.CacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.CustomCacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.MemoryConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ThresholdEvaluationType;
import org.junit.Test;

import static org.junit.Assert.*;

public class ConfigurationDefaultsTest
{
    @Test
    public void applicationDefaultsCarryCallGraphSlaAndErrorConfigurations()
    {
        ApplicationConfiguration config = ApplicationConfiguration.getDefaultValue();
        assertEquals(InstrumentationLevel.PRODUCTION, config.getInstrumentationLevel());
        assertTrue(config.getDefaultBusinessTransactionSLA().isSpecified());
        CallGraphConfiguration java = config.getCallGraphConfiguration();
        // For the Java call graph, both the sampling rate and the JDBC minimum duration default to
        // 10 ms.
        assertEquals(10, java.getSamplingRateInMilliSeconds());
        assertEquals(10, java.getMinDurationForJDBCCallsInMilliSeconds());
        assertTrue(java.getExcludedPackages().length > 0);
        // The Java graph has excluded packages by default, the .NET graph has none.
        assertEquals(0, config.getDotNetCallGraphConfiguration().getExcludedPackages().length);
        assertNotNull(config.getErrorConfig());
        assertNotNull(config.getDotNetErrorConfig());
        assertNotNull(config.getNodeJsErrorConfiguration());
        // The two default transaction configs differ only in the asserted background flag shown
        // here.
        assertTrue(config.getDefaultBackgroundTransactionConfiguration().isBackground());
        assertFalse(config.getDefaultTransactionConfiguration().isBackground());
    }

    @Test
    public void requestThresholdDefaultsUseStandardDeviations()
    {
        BTRequestThresholds thresholds = BTRequestThresholds.getDefaultThresholds();
        assertEquals(ThresholdEvaluationType.STANDARD_DEVIATION, thresholds.getStartingNodeSlowThreshold().getEvaluationType());
        // A delta of 0 asks for exact equality, which works because 3.0 and 4.0 are exact as
        // floats.
        assertEquals(3.0f, thresholds.getStartingNodeSlowThreshold().getStandardDeviationThreshold(), 0f);
        assertEquals(4.0f, thresholds.getStartingNodeExtremelySlowThreshold().getStandardDeviationThreshold(), 0f);
        // Setting exit-call to 5 and continuing-segment to 6 leaves the starting node at 3 and the
        // exit call at 5, so these thresholds do not share one object.
        thresholds.getExitCallSlowThreshold().setStandardDeviationThreshold(5.0f);
        thresholds.getContinuingSegmentSlowThreshold().setStandardDeviationThreshold(6.0f);
        assertEquals(3.0f, thresholds.getStartingNodeSlowThreshold().getStandardDeviationThreshold(), 0f);
        assertEquals(5.0f, thresholds.getExitCallSlowThreshold().getStandardDeviationThreshold(), 0f);
        assertNotNull(thresholds.getStallConfig());
        assertNotNull(thresholds.getPercentileConfig());
    }

    @Test
    public void memoryAndCacheMonitoringAreOnByDefault()
    {
        MemoryConfiguration memory = MemoryConfiguration.getDefaultConfiguration();
        assertTrue(memory.isEnableMemoryMonitoring());
        assertTrue(memory.isEnableCacheFrameworkSizeMonitoring());
        assertEquals(MemoryConfiguration.DEFAULT_MEMORY_MONITORING_INTERVAL_IN_MINUTES, memory.getMemorySizePollingIntervalInMinutes());
        // The copy keeps the name; the cast shows copy returns a wider type.
        assertEquals(memory.getName(), ((MemoryConfiguration) memory.copy()).getName());
        // Cache monitoring is on by default, so the disable flag is false.
        assertFalse(CacheConfiguration.getDefaultConfiguration().isDisableCacheMonitoring());
        CustomCacheConfiguration cache = new CustomCacheConfiguration();
        cache.setName("sessions");
        assertEquals("sessions", ((CustomCacheConfiguration) cache.copy()).getName());
    }
}
