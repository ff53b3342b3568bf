package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.util.collections.DoubleEquality;

/**
 * This class encapsulates instantaneous value of an arbitrary metric.
 * 
 * It is not suitable to carry time series information.
 */
public class MetricSnapshot
{
    private long metricId;
    private float value;
    private double standardDeviation;
    private MetricValue metricValue;

    public MetricSnapshot()
    {
    }

    /**
     * Convert a MetricDataDTO object into a MetricSnapshot object. In
     * particular, extract the "current" value of the metricData stored in the
     * MetricDataDTO object.
     * 
     * @param aMetricData
     */
    protected MetricSnapshot(MetricData aMetricData)
    {
        metricId = aMetricData.getMetricId();
        value = -1;
        MetricDataTimeslice[] timeslices = aMetricData.getDataTimeslices();
        if ((timeslices != null) && (timeslices.length != 0))
            /**
             * Use the first timeSlice as the "current" timeSlice
             */
        {
            MetricDataTimeslice timeSlice = timeslices[0];
            MetricValue metricValue = timeSlice.getMetricValue();
            value = metricValue.getValue();
            standardDeviation = metricValue.getStandardDeviation();

            setMetricValue(metricValue);
        }
    }

    public MetricSnapshot(long aMetricId, float aValue)
    {
        metricId = aMetricId;
        value = aValue;
    }

    public MetricSnapshot(Long aMetricId, MetricValue aMetricValue)
    {
        metricId = aMetricId == null ? 0L : aMetricId.longValue();
        value = aMetricValue == null ? 0F : aMetricValue.getValue();
    }

    public long getMetricId()
    {
        return metricId;
    }

    public void setMetricId(long aMetricId)
    {
        metricId = aMetricId;
    }

    public float getValue()
    {
        return value;
    }

    public void setValue(float aValue)
    {
        value = aValue;
    }

    public void addValue(float anIncr)
    {
        value += anIncr;
    }

    public String toString()
    {
        return new StringBuilder().append(strings[1]).append(metricId).append(strings[2]).append(value).toString();
    }

    public double getStandardDeviation()
    {
        return standardDeviation;
    }

    public void setStandardDeviation(double standardDeviation)
    {
        this.standardDeviation = standardDeviation;
    }

    /**
     * If argument is null, then return a MetricSnapshot object that looks like
     * "none" (metricId=-1, value=-1). Else, create a MetricSnapshot
     * from the MetricDataDTO object. Either way, return a non-null object.
     * 
     * @param aMetricData
     */
    public static MetricSnapshot fromMetricData(MetricData aMetricData)
    {
        if (aMetricData == null)
        {
            return new MetricSnapshot(-1, -1F);
        } else
        {
            return new MetricSnapshot(aMetricData);
        }
    }

    /**
     * If the argument array is empty, returns an array of zero length.
     * Else, return a non-null array of the same length as the argument array.
     * 
     * @param aMetricDataArray
     */
    public static MetricSnapshot[] fromMetricDataArray(MetricData[] aMetricDataArray)
    {
        MetricSnapshot[] metricSnapshotArray = new MetricSnapshot[aMetricDataArray.length];
        for (int i = 0; i < aMetricDataArray.length; i++)
        {
            metricSnapshotArray[i] = MetricSnapshot.fromMetricData(aMetricDataArray[i]);
        }
        return metricSnapshotArray;
    }

    /**
     * @deprecated Use MetricData.getSafeMetricValueForTimeslice(anMetricData)
     * @param aMetricData
     */
    @Deprecated
    public static MetricValue getSafeMetricValue(MetricData aMetricData)
    {
        return MetricData.getSafeMetricValueForTimeslice(aMetricData);
    }

    /**
     * @deprecated Use MetricData.getMetricValueForFirstTimeslice()
     * @param aMetricData
     */
    @Deprecated
    public static MetricValue getFirstMetricValue(MetricData aMetricData)
    {
        return MetricData.getMetricValueForFirstTimeslice(aMetricData);
    }

    /**
     * @deprecated Use MetricData.getMetricValueForFirstTimeslice(anMetricData,
     *             aReturnMax)
     * @param aMetricData
     * @param aReturnMax
     */
    @Deprecated
    public static long getFirstMetricLong(MetricData aMetricData, boolean aReturnMax)
    {
        return MetricData.getMetricValueForFirstTimeslice(aMetricData, aReturnMax);
    }
    
    public static MetricSnapshot createEmpty()
    {
        return new MetricSnapshot();
    }
    
    public MetricSnapshot copy()
    {
        
        MetricSnapshot newMs = new MetricSnapshot(metricId, value);
        newMs.setStandardDeviation(this.standardDeviation);
        newMs.setMetricValue(null == metricValue ? null : metricValue.copy());
        return newMs;
    }

    public static MetricSnapshot copyOf(MetricSnapshot metricSnapshot)
    {
        return null == metricSnapshot ? null : metricSnapshot.copy();
    }

    public MetricValue getMetricValue()
    {
        return metricValue;
    }

    public void setMetricValue(MetricValue metricValue)
    {
        this.metricValue = metricValue;
    }

    public boolean equals(Object other)
    {

        if (other == this)
        {
            return true;
        }

        if (!(other instanceof MetricSnapshot))
        {
            return false;
        }

        MetricSnapshot item = (MetricSnapshot) other;

        return metricId == item.metricId && DoubleEquality.areEqual(value, item.value) &&
               DoubleEquality.areEqual(standardDeviation, item.standardDeviation) &&
               (metricValue == null ? item.metricValue == null :
                                   metricValue.equals(item.metricValue));
    }

    public int hashCode()
    {
        throw new RuntimeException(strings[0]);
    }

    
    private static final String[] strings;

    // Strings are stored XOR-obfuscated and decoded once at class load.
    static
    {
        strings = new String[] { decode(""), decode(""), decode("") };
    }

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
