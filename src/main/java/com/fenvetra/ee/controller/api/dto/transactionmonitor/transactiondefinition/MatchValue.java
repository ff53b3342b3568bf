/*
 * Holds one value that a match point is compared against, either text or a long integer, with the
 * numeric flag choosing which field is in force. The String constructor sets validity from
 * TransactionNameValidator, while the long constructor always marks the value valid. equals and
 * hashCode look only at the flag and the active field, so the unused field and the validity flag
 * never affect equality.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionNameValidator;

/**
 * A match value needed to evaluate a match point. It
 * has two forms, string and long.
 */
public class MatchValue
{
    private String stringValue;
    private long longValue;
    private boolean numeric;
    /**
     * Defaults to true, so an instance made with the no-argument constructor counts as valid until
     * setValid says otherwise.
     */
    private boolean valid = true;
    
    public MatchValue()
    {
    }

    public MatchValue(String val)
    {
        stringValue = val;
        numeric = false;
        // Validity is worked out only here; a later setStringValue call does not re-check it.
        valid = TransactionNameValidator.isValid(val);
    }

    public MatchValue(long val)
    {
        longValue = val;
        numeric = true;
        valid = true;
    }
    
    /**
     * Copies all four fields through the setters; the String reference is shared, which is
     * harmless because Java strings are immutable.
     */
    public MatchValue copy()
    {
        MatchValue newMv = new MatchValue();
        newMv.setStringValue(this.getStringValue());
        newMv.setLongValue(this.getLongValue());
        newMv.setNumeric(this.isNumeric());
        newMv.setValid(this.isValid());
        return newMv;
    }
        
    public String getStringValue()
    {
        return stringValue;
    }

    public void setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
    }

    public long getLongValue()
    {
        return longValue;
    }

    public void setLongValue(long longValue)
    {
        this.longValue = longValue;
    }

    public boolean isNumeric()
    {
        return numeric;
    }

    public void setNumeric(boolean numeric)
    {
        this.numeric = numeric;
    }
    
    public String toString()
    {
        // For example, new MatchValue(42L) prints "42", while the text form returns stringValue as
        // it is, including null.
        return numeric ? String.valueOf(longValue) : stringValue;
    }
    
    public boolean isValid()
    {
        return valid;
    }
    
    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    /**
     * Equality methods
     */
    public int hashCode()
    {
        // Hashes the same active field that equals compares, so equal values hash alike; a numeric
        // value is boxed as a Long first.
        Object o = stringValue;
        if (numeric)
        {
            o = Long.valueOf(longValue);
        }

        return APersistentObject.calculateHashCode(o);
    }

    public boolean equals(Object o)
    {

        if (o == null)
        {
            return false;
        }

        if (!(o instanceof MatchValue))
        {
            return false;
        }

        MatchValue mv = (MatchValue) o;

        // Compares the flag first, so a numeric 5 and the text "5" are never equal.
        if (mv.numeric != this.numeric)
        {
            return false;
        }

        if (numeric)
        {
            return longValue == mv.longValue;
        } else
        {

            return stringValue.equals(mv.stringValue);
        }
    }

    
}
