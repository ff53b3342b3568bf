/*
 * Pairs a transaction name and BusinessTransactionType with a mutable integer counter, and
 * converts between that state and a "type;counter" key string. toKey writes that key, and parse
 * reads it back with the name supplied separately. The counter object itself is never replaced;
 * reset and setCounter change only its value. The plain count field is separate from the counter.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.BusinessTransactionType;
import com.fenvetra.ee.util.EnumUtil;
import com.fenvetra.ee.util.spi.IntState;
import com.fenvetra.ee.util.javaspecific.DefaultIntState;
import com.fenvetra.ee.util.string.StringUtils;

public class TransactionEntry
{
    private String name;
    private BusinessTransactionType type;
    /**
     * Starts at 1 for each new entry, including one made by the no-argument constructor.
     */
    private transient IntState counter = new DefaultIntState(1);

    private int count;

    public TransactionEntry()
    {
    }

    public TransactionEntry(String name, BusinessTransactionType type)
    {
        this.name = name;
        this.type = type;
    }

    public void reset()
    {
        this.counter.setValue(0);
    }

    public IntState getCounter()
    {
        return counter;
    }

    /**
     * Copies the value instead of sharing the given object, so later changes to sharedCounter
     * don't affect this entry.
     */
    public void setCounter(IntState sharedCounter)
    {
        this.counter.setValue(sharedCounter.getValue());
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public BusinessTransactionType getType()
    {
        return type;
    }

    public void setType(BusinessTransactionType type)
    {
        this.type = type;
    }

    // Parses an entry of the form "<type>;<counter>"; returns null if malformed
    public static TransactionEntry parse(String transactionName, String transactionEntry)
    {
        // For a type name T, "T;7" splits into two parts, giving type T and counter 7. Any other
        // number of parts returns null, and a non-numeric counter throws NumberFormatException.
        String[] parts = StringUtils.splitToArray(transactionEntry, ";");
        if(parts.length == 2)
        {
            TransactionEntry transaction = new TransactionEntry(transactionName, EnumUtil.parseEnum(BusinessTransactionType.class, parts[0]));
            transaction.counter.setValue(Integer.parseInt(parts[1]));
            return transaction;
        }

        return null;
    }

    /**
     * The reverse of parse. Throws NullPointerException when type is unset.
     */
    public String toKey()
    {
        return type.toString() + ";" + counter.getValue();
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }
}
