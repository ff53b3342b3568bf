/*
 * Checks that MetricSnapshot takes the metric id and the first timeslice's value from MetricData,
 * and what it falls back to on empty or null input. It also checks that MetricValue picks one
 * field per FunctionType.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import org.junit.Test;

import static org.junit.Assert.*;

public class MetricSnapshotTest
{
    @Test
    public void snapshotTakesTheFirstTimeslice()
    {
        // The two timeslices carry different values, 42 and 1, so the test can tell which one the
        // snapshot reads.
        MetricDataTimeslice first = new MetricDataTimeslice(), second = new MetricDataTimeslice();
        first.setMetricValue(new MetricValue(42));
        second.setMetricValue(new MetricValue(1));
        MetricData data = new MetricData();
        data.setMetricId(3);
        data.setDataTimeslices(new MetricDataTimeslice[] { first, second });
        MetricSnapshot snapshot = MetricSnapshot.fromMetricData(data);
        assertEquals(3, snapshot.getMetricId());
        assertEquals(42f, snapshot.getValue(), 0f);
        // With no timeslices the value falls back to -1, and null data gives metric id -1. The
        // array form yields one snapshot per input element.
        data.setDataTimeslices(new MetricDataTimeslice[0]);
        assertEquals(-1f, MetricSnapshot.fromMetricData(data).getValue(), 0f);
        assertEquals(-1, MetricSnapshot.fromMetricData(null).getMetricId());
        assertEquals(2, MetricSnapshot.fromMetricDataArray(new MetricData[] { data, data }).length);
    }

    @Test
    public void typedValueReadsTheFunctionsField()
    {
        // Every argument is distinct so each function type maps to one field: VALUE 10, MIN 2, MAX
        // 30, CURRENT 12, SUM 50 and COUNT 5. The group count is set separately.
        MetricValue value = new MetricValue(10, 2, 30, 12, 50, 5);
        value.setGroupCount(4);
        assertEquals(12, value.getTypedValue(FunctionType.CURRENT));
        assertEquals(50, value.getTypedValue(FunctionType.SUM));
        assertEquals(4, value.getTypedValue(FunctionType.GROUP_COUNT));
        assertEquals(5, value.getTypedValue(FunctionType.COUNT));
        assertEquals(2, value.getTypedValue(FunctionType.MIN));
        assertEquals(30, value.getTypedValue(FunctionType.MAX));
        assertEquals(10, value.getTypedValue(FunctionType.VALUE));
        // A null function type falls back to the plain value, 10.
        assertEquals(10, value.getTypedValue(null));
    }
}
