/*
 * Carries a process call graph as a serializable object. It holds the roots of a tree of
 * CallElement nodes, plus truncation details, excluded packages, an element count, CPU timing
 * flags and per-BT summaries. writeObject writes the default fields, then the transient numRoots,
 * then the tree flattened from the transient callElementQueue by
 * CallGraph.flattenCallElementsFromQueue. readObject reads the same order back and rebuilds the
 * tree with a work queue of parent and child-count pairs, replacing roots with the first numRoots
 * elements read. A sender must therefore set numRoots and callElementQueue before serializing,
 * because those two drive what the reader reconstructs.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CallElementDeque;
import com.fenvetra.ee.util.collections.DoubleEndedList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@DtoMarker2
public class ProcessCallGraph
    implements SingularitySerializable
{

    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private static final long serialVersionUID = 0x1L;

    public ProcessCallGraph()
    {
    }

    /**
     * Only the sending side uses this queue, and writeObject reads it only when numRoots is
     * positive.
     */
    public DoubleEndedList<CallElement> getCallElementQueue()
    {
        return callElementQueue;
    }

    public void setCallElementQueue(DoubleEndedList<CallElement> callElementQueue)
    {
        this.callElementQueue = callElementQueue;
    }

    /**
     * Sizes the roots array on read, and decides whether any flattened elements follow in the
     * stream.
     */
    public int getNumRoots()
    {
        return numRoots;
    }

    public void setNumRoots(int numRoots)
    {
        this.numRoots = numRoots;
    }

    /**
     * Readers see the array rebuilt in readObject, not the copy written by defaultWriteObject.
     */
    public void setRoots(CallElement roots[])
    {
        this.roots = roots;
    }

    public CallElement[] getRoots()
    {
        return roots;
    }

    public void setDataTruncated(boolean dataTruncated)
    {
        this.dataTruncated = dataTruncated;
    }

    public boolean isDataTruncated()
    {
        return dataTruncated;
    }

    public void setDataTruncationMessage(String dataTruncationMessage)
    {
        this.dataTruncationMessage = dataTruncationMessage;
    }

    public String getDataTruncationMessage()
    {
        return dataTruncationMessage;
    }

    public String getExcludedPackages()
    {
        return excludedPackages;
    }

    public void setExcludedPackages(String excludedPackages)
    {
        this.excludedPackages = excludedPackages;
    }

    public void setTotalElementCount(int totalElementCount)
    {
        this.totalElementCount = totalElementCount;
    }

    public int getTotalElementCount()
    {
        return totalElementCount;
    }

    /**
     * Starts from Object.toString, then appends headerText, then each root followed by a newline;
     * with null roots only the prefix and header come back.
     */
    public String toString()
    {
        boolean flag = AgentRuntimeFlags.singlePass;
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(headerText);
        if(roots == null)
            return sb.toString();
        CallElement elements[] = roots;
        int i = elements.length;
        int j = 0;
        do
        {
            if(j >= i)
                break;
            CallElement element = elements[j];
            sb.append(element + "\n");
            j++;
            if(flag)
                break;
        } while(true);
        return sb.toString();
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // Writes the default fields first so that defaultReadObject and the following readInt on
        // the other side meet the same sequence: default fields, the count, then the flattened
        // elements.
        out.defaultWriteObject();
        out.writeInt(numRoots);
        // Clears roots on this sending instance after its default copy is already in the stream,
        // so the object reads back null roots after being written.
        roots = null;
        // With a zero or negative count nothing follows the int, which matches readObject reading
        // no elements in that case.
        if(numRoots > 0)
            CallGraph.flattenCallElementsFromQueue(out, callElementQueue);
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        boolean flag = AgentRuntimeFlags.singlePass;
        in.defaultReadObject();
        // Must match the int that writeObject puts right after the default fields.
        numRoots = in.readInt();
        if(numRoots > 0)
        {
            // Counts elements stored as roots; only the first numRoots children read qualify, and
            // deeper children are not stored here.
            int curRootIdx = 0;
            roots = new CallElement[numRoots];
            // Each queued entry pairs a parent element with the number of children to read for it.
            DoubleEndedList<IndexedCallElement<CallElement>> deque = new CallElementDeque<IndexedCallElement<CallElement>>();
            // Synthetic parent whose child count is numRoots, so the first level read from the
            // stream becomes the real roots; this placeholder never enters roots.
            CallElement root = new CallElement();
            deque.addFirst(new IndexedCallElement<CallElement>(root, numRoots));
            while(!deque.isEmpty())
            {
                // Entries are added at the front and removed from the back, so parents are handled
                // in the order they were read, level by level. For example, count 2 reads A (1
                // child) and B (0), then the single child C of A, giving the stream order A, B, C.
                IndexedCallElement<CallElement> entry = deque.removeLast();
                CallElement parent = entry.callElement;
                int numChildren = entry.index;
                // A negative count gives a leaf with null children, while zero gives an empty
                // children array.
                if(numChildren >= 0)
                {
                    CallElement children[] = new CallElement[numChildren];
                    for(int k = 0; k < numChildren; k++)
                    {
                        // Each child object is followed in the stream by an int, its own child
                        // count, which is queued so its children are read after the current level.
                        CallElement child = (CallElement)in.readObject();
                        children[k] = child;
                        if(curRootIdx < numRoots)
                            roots[curRootIdx++] = child;
                        deque.addFirst(new IndexedCallElement<CallElement>(child, in.readInt()));
                        if(flag)
                            break;
                    }

                    parent.setChildren(children);
                    if(flag)
                        parent.setChildren(null);
                } else
                {
                    parent.setChildren(null);
                }
                if(flag)
                    break;
            }
            if(!flag)
                return;
        }
        // Reached for zero or negative numRoots, so readers get an empty array instead of the
        // value from the default fields.
        roots = new CallElement[0];
    }

    public void setCpuTimeEnabled(boolean cpuTimeEnabled)
    {
        this.cpuTimeEnabled = cpuTimeEnabled;
    }

    public boolean isCpuTimeEnabled()
    {
        return cpuTimeEnabled;
    }

    public void setExtendedCpuTimeEnabled(boolean extendedCpuTimeEnabled)
    {
        this.extendedCpuTimeEnabled = extendedCpuTimeEnabled;
    }

    public boolean isExtendedCpuTimeEnabled()
    {
        return extendedCpuTimeEnabled;
    }

    public ProcCallElementBTDataSummary[] getProcCallElementBTDataSummaries()
    {
        return procCallElementBTDataSummaries;
    }

    public void setProcCallElementBTDataSummaries(ProcCallElementBTDataSummary processCallElementBTDataSummaries[])
    {
        procCallElementBTDataSummaries = processCallElementBTDataSummaries;
    }

    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private ProcCallElementBTDataSummary procCallElementBTDataSummaries[];
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private CallElement roots[];
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private boolean dataTruncated;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private String dataTruncationMessage;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private String excludedPackages;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private int totalElementCount;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private boolean cpuTimeEnabled;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private boolean extendedCpuTimeEnabled;
    /**
     * Transient, so defaultWriteObject skips it; its contents leave only through the flattening
     * call in writeObject.
     */
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private transient DoubleEndedList<CallElement> callElementQueue;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private transient int numRoots;

    // Decodes the string constant with a five-character XOR key.
    static 
    {
        char chars[] = "".toCharArray();
        int i = chars.length;
        for(int j = 0; j < (i = chars.length); j++)
            chars[j] = (char)(chars[j] ^ "6bT-\"".charAt(j % 5));

        headerText = (new String(chars)).intern();
    }

    /**
     * Set once in the static block and appended right after the identity prefix in toString.
     */
    private static final String headerText;
}
