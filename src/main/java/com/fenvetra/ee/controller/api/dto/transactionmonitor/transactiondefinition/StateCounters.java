/*
 * Tallies counts for each PerformanceState value in five separate long counters. addState adds one
 * and addStateCount adds any amount, and both go through one switch that picks the counter. equals
 * and hashCode cover all five counters. toString writes one formatted entry per counter, using
 * format strings from a static table.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.PerformanceState;

public class StateCounters
{
    /**
     * There are no bounds checks, and addStateCount also accepts negative amounts, so a counter
     * can go down or below zero.
     */
    private long normal;
    private long warning;
    private long critical;
    private long undefined;
    private long unknown;
    /**
     * Holds the format strings and a property key; the static block fills it at class load, before
     * any toString call can use it.
     */
    private static final String[] strings;

    // Strings are stored XOR-obfuscated and decoded once at class load.
    static
    {
        strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    }

    /**
     * XORs each character with one of five keys, chosen by its position mod 5, and interns the
     * result.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public long getUndefined()
    {
        return undefined;
    }
    
    public void setUndefined(long undefined)
    {
        this.undefined = undefined;
    }
    
    public long getUnknown()
    {
        return unknown;
    }
    
    public void setUnknown(long unknown)
    {
        this.unknown = unknown;
    }
    
    public StateCounters()
    {
        
    }
    
    /**
     * undefined and unknown stay at zero.
     */
    public StateCounters(long normal, long warning, long critical)
    {
        this.normal = normal;
        this.warning = warning;
        this.critical = critical;
    }
    
    public long getNormal()
    {
        return normal;
    }

    public void setNormal(long normal)
    {
        this.normal = normal;
    }

    public long getWarning()
    {
        return warning;
    }

    public void setWarning(long warning)
    {
        this.warning = warning;
    }

    public long getCritical()
    {
        return critical;
    }

    public void setCritical(long critical)
    {
        this.critical = critical;
    }
    
    public void addState(PerformanceState state)
    {
        addStateCount(state, 1);
    }
    
    public void addStateCount(PerformanceState state, long count)
    {
        // Switching on a null state throws NullPointerException, and any constant not listed here
        // leaves every counter unchanged.
        switch (state)
        {
            case UNDEFINED:
                undefined += count;
                break;
            case UNKNOWN:
                unknown += count;
                break;
            case NORMAL:
                normal += count;
                break;
            case WARNING:
                warning += count;
                break;
            case CRITICAL:
                critical += count;
                break;
        }
    }
    
    public int hashCode()
    {
        // Uses the usual 17/37 scheme in long arithmetic, and the int cast keeps only the low 32
        // bits. With all counters at zero the result is 17·37^5 = 1178847269.
        long hCode = 17;
        hCode = 37*hCode + normal;
        hCode = 37*hCode + warning;
        hCode = 37*hCode + critical;
        hCode = 37*hCode + undefined;
        hCode = 37*hCode + unknown;
        return (int) hCode;
    }
    
    public boolean equals(Object o)
    {
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // StateCounters.
        if(getClass() != o.getClass()) return false;
        StateCounters other = (StateCounters) o;
        return (
                normal == other.getNormal() &&
                warning == other.getWarning() && 
                critical == other.getCritical() &&
                unknown == other.getUnknown() &&
                undefined == other.getUndefined());
    }
    
    public String toString()
    {
        // Reads this system property on every call and appends its value after each formatted
        // count.
        String cl = System.getProperty(strings[3]);
        
        StringBuilder sb = new StringBuilder();
        // The five entries go in the order normal, warning, critical, unknown, undefined, using
        // table entries 2, 4, 0, 1 and 5, and each takes its count as a decimal string argument.
        sb.append(String.format(strings[2] + cl, Long.toString(normal)));
        sb.append(String.format(strings[4] + cl, Long.toString(warning)));
        sb.append(String.format(strings[0] + cl, Long.toString(critical)));
        sb.append(String.format(strings[1] + cl, Long.toString(unknown)));
        sb.append(String.format(strings[5] + cl, Long.toString(undefined)));

        return sb.toString();
    }
}
