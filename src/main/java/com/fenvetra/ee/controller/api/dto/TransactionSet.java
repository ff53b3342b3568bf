/*
 * Holds transactions in two forms: an array with a count, and a transient map of entries used to
 * build a string map. toSerializedMap turns each map entry into a name-to-"type;counter" mapping
 * via TransactionEntry.toKey, which is the format TransactionEntry.parse reads. The no-argument
 * constructor sets an empty array and no map, while the map constructor sets the map and leaves
 * the array null.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.HashMap;
import java.util.Map;

public class TransactionSet extends NameValueHolder
{
    public TransactionEntry[] getTransactions() {
        return transactions;
    }

    public void setTransactions(TransactionEntry[] transactions) {
        this.transactions = transactions;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }

    private int count;

    private TransactionEntry[] transactions = null;

    public TransactionSet()
    {
        this.transactions = new TransactionEntry[0];
    }

    private transient Map<String, TransactionEntry> transactionMap = null;

    public TransactionSet(Map<String,  TransactionEntry> transactionMap)
    {
        this.transactionMap = transactionMap;
    }

    public Map<String,  TransactionEntry> getTransactionMap() {
        return transactionMap;
    }

    public void setTransactionMap(Map<String,  TransactionEntry> transactionMap) {
        this.transactionMap = transactionMap;
    }

    /**
     * Keys the result by each entry's own name, not by its map key, so two entries with the same
     * name collapse into whichever is iterated last. Returns an empty map when no map is set.
     * Example: an entry named checkout with counter 3 yields checkout -> "<type>;3".
     */
    public Map<String, String> toSerializedMap()
    {
        // Read once before the loop; when it is true, only the first entry is written.
        final boolean flowFlag = AgentRuntimeFlags.controlFlag;
        final Map<String, String> serialized = new HashMap<String, String>();
        if(transactionMap != null)
        {
            for(final TransactionEntry transaction : transactionMap.values())
            {
                serialized.put(transaction.getName(), transaction.toKey());
                if( flowFlag )
                {
                    break;
                }
            }
        }

        return serialized;

    }
    /**
     * A public constant, set once when the class loads by the block below.
     */
    public static final String encodedNote;

    // Decodes the XOR-encoded constant
    static {
        char[] chars =
                        "".toCharArray();

        for(int i = 0, l = chars.length; i < l; i++)
        {
            chars[i] ^= i%5 == 0?6:(
                            i%5 == 1?24:(
                                            i%5 == 2?23:(
                                                            i%5 == 3?125:
                                                                            93)));
        }
        encodedNote = new String(chars).intern();
    }

}
