/*
 * Value object describing one activity trace target: a type, a numeric target id, a class and
 * method name that some constructors leave null, and a duration. equals and hashCode use type,
 * targetId, className and methodName but not duration, so targets that differ only in duration are
 * equal and hash alike. A static initializer builds the string table that toString uses, once,
 * when the class loads.
 */
package com.fenvetra.ee.controller.api.dto;

public class ActivityTraceTarget
{
    private ActivityTraceTargetType type;
    private long targetId;
    private String className;
    private String methodName;

    private long duration;

    /**
     * Filled once by the static initializer through decode and read only by toString.
     */
    private static final String[] decodedStrings;

    static
    {
        String[] strings = new String[3];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        decodedStrings = strings;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded)
    {
        // Each character is XORed with one of five keys picked by its position modulo 5, so
        // positions 0, 5 and 10 share a key; the result is interned, so equal outputs are one
        // shared String instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ActivityTraceTarget()
    {
    }

    public ActivityTraceTarget(ActivityTraceTargetType type, long targetId, long duration)
    {
        this.type = type;
        this.targetId = targetId;
        this.duration = duration;
    }

    public ActivityTraceTarget(ActivityTraceTargetType type, long targetId, String className, long duration)
    {
        // The chained call must come first, so className is assigned after type, targetId and
        // duration are set; methodName stays null.
        this(type, targetId, duration);
        this.className = className;
    }


    public ActivityTraceTarget(String className, String methodName)
    {
        // The type and targetId doesnt matter. The duration doesnt matter
        this(ActivityTraceTargetType.TRACE_CUSTOM_CLASS_NAME_METHOD, -1L, -1L);
        this.className = className;
        this.methodName = methodName;
    }

    public ActivityTraceTargetType getType()
    {
        return type;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public void setType(ActivityTraceTargetType type)
    {
        this.type = type;
    }

    public long getTargetId()
    {
        return targetId;
    }

    public void setTargetId(long targetId)
    {
        this.targetId = targetId;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityTraceTarget that = (ActivityTraceTarget) o;

        // duration is not compared; a null className or methodName matches only null.
        if (targetId != that.targetId) return false;
        if (type != that.type) return false;
        if (className != null ? !className.equals(that.className) : that.className != null) return false;
        if (methodName != null ? !methodName.equals(that.methodName) : that.methodName != null) return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (type != null ? type.hashCode() : 0);
        // Folds the long into an int by XORing its high and low halves; for example targetId -1
        // becomes 0xFFFFFFFF00000000, which casts to 0. With null type and names and targetId 1,
        // result goes 0, 1, 31, 961.
        result = 31 * result + (int) (targetId ^ (targetId >>> 32));
        result = 31 * result + (className != null ? className.hashCode() : 0);
        result = 31 * result + (methodName != null ? methodName.hashCode() : 0);
        return result;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Only type and targetId are printed; className, methodName and duration never appear.
        sb.append(decodedStrings[2]);
        sb.append(decodedStrings[1]).append(type);
        sb.append(decodedStrings[0]).append(targetId);
        sb.append('}');
        return sb.toString();
    }


}
