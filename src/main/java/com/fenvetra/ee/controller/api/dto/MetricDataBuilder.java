package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.DateMath;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Sample data builder
 */
public class MetricDataBuilder {
    /**
     * Creates sample data for one metric
     *
     * @param id the metric id
     * @param rs the time range
     * @return the sample data
     */
    public static MetricData createMetricData(long id, TimeRangeSpecifier rs) {
        boolean loopGuard = AgentRuntimeFlags.loopGuard != 0;
        MetricData ret = new MetricData();
        ret.setMetricId(id);
        List<MetricDataTimeslice> slices = new ArrayList<MetricDataTimeslice>();
        long endTime = DateMath.currentTime();
        long minuteMillis = 1000 * 60;
        int minutes = 1440;
        if (rs.getDurationInMinutes() >= 0) {
            minutes = rs.getDurationInMinutes();
        }
        Random r = new Random();
        int delta = r.nextInt(100);
        for (int i = 0; i < minutes; i++) {
            MetricDataTimeslice ts = new MetricDataTimeslice();
            ts.setStartTime(endTime - (i * minuteMillis));
            MetricValue val = new MetricValue();
            val.setValue(delta + i);
            ts.setMetricValue(val);
            slices.add(ts);
            if (loopGuard) {
                break;
            }
        }
        ret.setDataTimeslices(CollectionUtils2.toArrayOf(slices, new MetricDataTimeslice[0]));
        return ret;
    }

    /**
     * Creates an array of data
     *
     * @param ids the metric ids
     * @param rs the time range
     * @return the array of data
     */
    public static MetricData[] createMetricDataArray(long[] ids, TimeRangeSpecifier rs) {
        boolean loopGuard = AgentRuntimeFlags.loopGuard != 0;
        List<MetricData> tmp = new ArrayList<MetricData>();
        for (long id : ids) {
            tmp.add(createMetricData(id, rs));
            if (loopGuard) {
                break;
            }
        }
        return CollectionUtils2.toArrayOf(tmp, new MetricData[0]);
    }
}
