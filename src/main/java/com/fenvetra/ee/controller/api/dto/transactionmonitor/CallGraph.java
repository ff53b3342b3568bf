/*
 * Holds a captured call tree with its truncation details, element count and CPU-time flags, and
 * controls how that tree travels through Java serialization. writeObject detaches root and writes
 * the tree as a stream of (element, child count) pairs in breadth-first order. Each element is
 * stripped of its children and handed to CallElementPool, so writing consumes the graph. The pairs
 * come either from walking root or, when callElementQueue is set, straight from that queue.
 * readObject rebuilds the tree from the pairs, or builds root from hotspotCallGraph when one was
 * deserialized.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CallElementDeque;
import com.fenvetra.ee.util.collections.DoubleEndedList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@SuppressWarnings( { "UnusedDeclaration" })
@DtoDescriptor(displayName = "TransactionMonitor.proto")
public class CallGraph implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    // Left null by writeObject, so the default serialization never carries the tree itself.
    @FieldOrder(2)
    private CallElement root;
    // Set by writeObject to whether a tree existed. readObject reads the pair stream only when it
    // is true.
    @FieldOrder(3)
    private boolean customSerialized;
    @FieldOrder(4)
    private boolean dataTruncated;
    @FieldOrder(5)
    private String dataTruncationMessage;
    @FieldOrder(6)
    private String excludedPackages;
    @FieldOrder(7)
    private int totalElementCount;
    @FieldOrder(8)
    private NameValuePair[] nameValuePair;
    // Serialized by the default mechanism. After reading, it is turned into root and cleared.
    @DtoMarker2
    private HotspotCallGraph hotspotCallGraph;
    @FieldOrder(9)
    private boolean cpuTimeEnabled;

    @DtoMarker2
    private boolean extendedCpuTimeEnabled;

    // Transient. When set, writeObject takes elements from here instead of walking root, relying
    // on each element's numOfChildren.
    @DtoMarker2
    private transient DoubleEndedList<CallElement> callElementQueue;

    // Stored XOR-encoded and decoded once at class load.
    private static final String decodedString = decode("");

    // Same repeating five-key XOR scheme as CallElement, with its own keys.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public CallGraph()
    {
    }

    public void setRoot(CallElement root)
    {
        this.root = root;
    }

    public CallElement getRoot()
    {
        return root;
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

    public NameValuePair[] getNameValuePair()
    {
        return nameValuePair;
    }

    public void setNameValuePair(NameValuePair[] nameValuePair)
    {
        this.nameValuePair = nameValuePair;
    }

    public boolean isCustomSerialized()
    {
        return customSerialized;
    }

    public void setCustomSerialized(boolean customSerialized)
    {
        this.customSerialized = customSerialized;
    }

    public DoubleEndedList<CallElement> getCallElementQueue()
    {
        return callElementQueue;
    }

    public void setCallElementQueue(DoubleEndedList<CallElement> callElementQueue)
    {
        this.callElementQueue = callElementQueue;
    }

    @Override
    @SuppressWarnings( { "StringBufferWithoutInitialCapacity" })
    public String toString()
    {
        // The root part uses CallElement.toString, i.e. class plus method name.
        return super.toString() + decodedString + root;
    }

    // Stream layout after the default fields: the boolean true followed by pairs, or just false
    // when there is no root. The full traversal below holds with AgentRuntimeFlags.enabled false;
    // when it is set, each loop stops after one step.
    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        final boolean b = AgentRuntimeFlags.enabled;
        // Recorded before the default write so readObject knows whether the pair stream follows.
        customSerialized = root != null;
        CallElement _root = root;
        // Detach the root; the tree is written element by element below.
        root = null;
        oos.defaultWriteObject();
        // Without a queue, the tree is walked from root.
        if (callElementQueue == null)
        {
            if (_root != null)
            {
                oos.writeBoolean(true);
                DoubleEndedList<CallElement> dq = new CallElementDeque<CallElement>();
                // Breadth first traversal: elements are added at the front and taken from the back.
                dq.addFirst(_root);
                do
                {
                    CallElement ce = dq.removeLast();
                    // Clear children (not to be serialized) and remember them.
                    CallElement[] children = ce.getChildren();
                    ce.setChildren(null);
                    // Leaves are written with -1 rather than 0. Example: root with children A and
                    // B writes root,2 then A,nA then B,nB, then A's children, matching the order
                    // in which readObject consumes them.
                    int numOfChildren = children.length == 0 ? -1 : children.length;
                    for (int i = 0; i < numOfChildren; i++)
                    {
                        dq.addFirst(children[i]);
                        if (b)
                        {
                            break;
                        }
                    }
                    // Written after the children are detached, so only the element's own fields go
                    // out; the element is then recycled and must not be used again.
                    oos.writeObject(ce);
                    oos.writeInt(numOfChildren);
                    // Release the call element into pool
                    CallElementPool.release(ce);
                    if (b)
                    {
                        break;
                    }
                } while (!dq.isEmpty());
                if (!b)
                {
                    return;
                }
            }
            // Marks an empty graph when there is no root.
            oos.writeBoolean(false);
            if (!b)
            {
                return;
            }
        }

        // With a queue, a root must still exist for any pairs to be written; otherwise only false
        // goes out.
        if (_root != null)
        {
            oos.writeBoolean(true);
            flattenCallElementsFromQueue(oos, callElementQueue);
            if (!b)
            {
                return;
            }
        }
        oos.writeBoolean(false);
    }

    // Writes and recycles elements in the queue's own removal order. The queue must already list
    // them in the breadth-first order readObject expects.
    public static void flattenCallElementsFromQueue(ObjectOutputStream oos, DoubleEndedList<CallElement> callElementQueue) throws IOException
    {
        boolean rflag = AgentRuntimeFlags.enabled;
        while (!callElementQueue.isEmpty())
        {
            CallElement ce = callElementQueue.remove();
            // Taken from numOfChildren, not from the element's stored children, so it must be set
            // beforehand; the default -1 marks a leaf.
            int childCount = ce.getNumOfChildren();
            // Clear children (not to be serialized).
            ce.setChildren(null);
            oos.writeObject(ce);
            oos.writeInt(childCount);
            // Release call element into pool
            CallElementPool.release(ce);
            if (rflag)
            {
                break;
            }
        }

    }

    // Rebuilds root from the pair stream. It uses a queue of elements paired with their announced
    // child counts, so every child is read while its parent is processed.
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        final boolean b = AgentRuntimeFlags.enabled;
        ois.defaultReadObject();
        // A deserialized hotspot graph takes precedence, and the pair stream is not read then.
        if (customSerialized && hotspotCallGraph == null)
        {
            if (ois.readBoolean())
            {
                DoubleEndedList<IndexedCallElement<CallElement>> dq = new CallElementDeque<IndexedCallElement<CallElement>>();
                // Breadth first traversal: elements are added at the front and taken from the back.
                CallElement ce = (CallElement) ois.readObject();
                // The first pair is always the root.
                dq.addFirst(new IndexedCallElement<CallElement>(ce, ois.readInt()));
                root = ce;
                do
                {
                    IndexedCallElement<CallElement> ice = dq.removeLast();
                    CallElement parent = ice.callElement;
                    int numOfChildren = ice.index;
                    // Any negative count means a leaf; zero or more reads that many child pairs
                    // immediately after.
                    if (numOfChildren >= 0)
                    {
                        CallElement[] children = new CallElement[numOfChildren];
                        for (int i = 0; i < numOfChildren; i++)
                        {
                            CallElement currChild = children[i] = (CallElement) ois.readObject();
                            int argNumOfChildren = ois.readInt();
                            dq.addFirst(new IndexedCallElement<CallElement>(currChild, argNumOfChildren));
                            if (b)
                            {
                                break;
                            }
                        }
                        // setChildren also restores the transient parent links of the new
                        // children.
                        parent.setChildren(children);
                        if (b)
                        {
                            parent.setChildren(null);
                        }
                    }
                    else
                    {
                        // No children. Clear children.
                        parent.setChildren(null);
                    }
                    if (b)
                    {
                        break;
                    }
                } while (!dq.isEmpty());
                if (b)
                {
                    root = null;
                }
            }
            else
            {
                root = null;
            }
            if (!b)
            {
                return;
            }
        }
        // Builds root from the hotspot data with argument 0 and drops the hotspot graph so it is
        // not kept alongside the tree.
        if (hotspotCallGraph != null)
        {
            root = hotspotCallGraph.createCallElementTree(0);
            hotspotCallGraph = null;
        }

    }

    public HotspotCallGraph getHotspotCallGraph()
    {
        return hotspotCallGraph;
    }

    public void setHotspotCallGraph(HotspotCallGraph hgCallGraph)
    {
        this.hotspotCallGraph = hgCallGraph;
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

}
