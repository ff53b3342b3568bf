/*
 * Holds one metric reading as long fields (value, min, max, current, sum, count and group count)
 * along with a range flag, a standard deviation and an occurrence count. Each constructor fills
 * its own subset of fields and leaves the rest zero or false, while the copy constructor and
 * copy() duplicate every field. getTypedValue picks one field by FunctionType and falls back to
 * value. equals and hashCode cover every field; standardDeviation is compared through
 * DoubleEquality and hashed through its long bits.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.util.NumberUtil;
import com.fenvetra.ee.util.collections.DoubleEquality;

import java.io.Serializable;

public class MetricValue
implements Serializable {
    public static final String NAME = decode("");
    private static final long serialVersionUID = 1L;
    private long value;
    private long min;
    private long max;
    private long current;
    private long sum;
    private long count;
    private boolean useRange;
    private long groupCount;
    private double standardDeviation;
    private int occurances;
    /**
     * Label fragments for toString, which reads them out of array order, so each entry's position
     * must stay fixed.
     */
    private static final String[] TEXTS = new String[]{
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // Restores an encoded string literal by XOR-ing each character with a repeating five-value sequence.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles every five characters, so character 7 falls in slot 2 (7 % 5) and is
            // XOR-ed with 16.
            switch (i % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 60;
                    break;
                default:
                    mask = 53;
                    break;
            }
            // XOR with the same mask is its own inverse, so running a result through this loop
            // again gives back the input.
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public MetricValue() {
    }

    /**
     * Sets only value and count; min, max, current and sum stay zero and useRange stays false.
     */
    public MetricValue(long value, long count) {
        this.value = value;
        this.count = count;
    }

    /**
     * Delegates with min and max of 0, no range and a zero deviation, so value is the only field
     * that ends up non-default.
     */
    public MetricValue(long value) {
        this(value, 0L, 0L, false, 0.0);
    }

    public MetricValue(long value, long min, long max, boolean useRange) {
        this(value, min, max, useRange, 0.0);
    }

    public MetricValue(long value, long min, long max, boolean useRange, double standardDeviation) {
        this.value = value;
        this.min = min;
        this.max = max;
        this.useRange = useRange;
        this.standardDeviation = standardDeviation;
    }

    /**
     * The only constructor that switches useRange on without taking it as a parameter; groupCount,
     * standardDeviation and occurances stay zero.
     */
    public MetricValue(long value, long min, long max, long current, long sum, long count) {
        this.value = value;
        this.min = min;
        this.max = max;
        this.current = current;
        this.sum = sum;
        this.count = count;
        this.useRange = true;
    }

    /**
     * Copies every field one by one, including groupCount and occurances, which no other
     * constructor sets.
     */
    public MetricValue(MetricValue other) {
        this.count = other.count;
        this.current = other.current;
        this.max = other.max;
        this.min = other.min;
        this.occurances = other.occurances;
        this.standardDeviation = other.standardDeviation;
        this.sum = other.sum;
        this.useRange = other.useRange;
        this.value = other.value;
        this.groupCount = other.groupCount;
    }

    public long getValue() {
        return this.value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getMin() {
        return this.min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getMax() {
        return this.max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getCurrent() {
        return this.current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getSum() {
        return this.sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public long getCount() {
        return this.count;
    }

    public long getGroupCount() {
        return this.groupCount;
    }

    public void setGroupCount(long groupCount) {
        this.groupCount = groupCount;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public boolean isUseRange() {
        return this.useRange;
    }

    public void setUseRange(boolean useRange) {
        this.useRange = useRange;
    }

    /**
     * The text leaves out current, groupCount and useRange, so two unequal instances can print the
     * same.
     */
    public String toString() {
        return TEXTS[1] + this.value + TEXTS[0] + this.min + TEXTS[3] + this.max + TEXTS[4] + this.sum + TEXTS[6] + this.count + TEXTS[2] + this.getStandardDeviation() + TEXTS[5] + this.getOccurances();
    }

    public void setStandardDeviation(double standardDeviation) {
        this.standardDeviation = standardDeviation;
    }

    public double getStandardDeviation() {
        return this.standardDeviation;
    }

    public int getOccurances() {
        return this.occurances;
    }

    public void setOccurances(int occurances) {
        this.occurances = occurances;
    }

    /**
     * All fields are primitives, so later setter calls on either object do not affect the other.
     */
    public MetricValue copy() {
        return new MetricValue(this);
    }

    /**
     * A null type returns value; for example, GROUP_COUNT returns groupCount and MAX returns max.
     */
    public long getTypedValue(FunctionType type) {
        if (type == null) {
            return this.getValue();
        }
        switch (type) {
            case COUNT: {
                return this.getCount();
            }
            case GROUP_COUNT: {
                return this.getGroupCount();
            }
            case SUM: {
                return this.getSum();
            }
            case CURRENT: {
                return this.getCurrent();
            }
            case MAX: {
                return this.getMax();
            }
            case MIN: {
                return this.getMin();
            }
        }
        // Reached for any FunctionType not listed above, which therefore falls back to value just
        // as null does.
        return this.getValue();
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MetricValue)) {
            return false;
        }
        MetricValue c = (MetricValue)o;
        // standardDeviation goes through DoubleEquality rather than ==, while the long, int and
        // boolean fields compare directly.
        return this.value == c.value && this.min == c.min && this.max == c.max && this.current == c.current && this.sum == c.sum && this.count == c.count && this.useRange == c.useRange && DoubleEquality.areEqual(this.standardDeviation, c.standardDeviation) && this.occurances == c.occurances && this.groupCount == c.groupCount;
    }

    public int hashCode() {
        // Each long is folded to 32 bits by XOR-ing its high half into its low half; for example,
        // 2^32 + 5 gives 0x100000005 ^ 1 = 0x100000004, which casts to 4.
        int hash = (int)(this.value ^ this.value >>> 32);
        hash = 31 * hash + (int)(this.min ^ this.min >>> 32);
        hash = 31 * hash + (int)(this.max ^ this.max >>> 32);
        hash = 31 * hash + (int)(this.current ^ this.current >>> 32);
        hash = 31 * hash + (int)(this.sum ^ this.sum >>> 32);
        hash = 31 * hash + (int)(this.count ^ this.count >>> 32);
        hash = 31 * hash + (this.useRange ? 1 : 0);
        hash = 31 * hash + (int)(this.groupCount ^ this.groupCount >>> 32);
        // The deviation is hashed through its long bit pattern and folded like the long fields.
        long aLong = NumberUtil.doubleToLongBits(this.standardDeviation);
        hash = 31 * hash + (int)(aLong ^ aLong >>> 32);
        hash = 31 * hash + this.occurances;
        return hash;
    }
}
