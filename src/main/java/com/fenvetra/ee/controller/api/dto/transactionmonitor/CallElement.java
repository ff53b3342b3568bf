/*
 * Models one node of a captured call tree: what was called, its timings, its child calls, the exit
 * calls it made, the service endpoints it touched and its lock contention. While the node is open,
 * children, exit calls and endpoint ids collect in transient buffers. flatten() then turns them
 * into the ordered arrays that get serialized. Once those arrays exist, addChild and addExitCall
 * ignore new entries, so everything must be added before flatten. setClosed snapshots the
 * contention list into lockArray. reset clears the node so the same instance can be refilled.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CollectionUtils2;
import com.fenvetra.ee.util.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "UnusedDeclaration" })
@DtoDescriptor(displayName = "TransactionMonitor.proto")
public class CallElement implements SingularitySerializable
{
    // Shared zero-length arrays put in place of null by flatten and getChildren, so callers can
    // iterate without null checks.
    @DtoMarker2
    private static final SnapshotExitCall[] EMPTY_SEC_ARRAY = new SnapshotExitCall[0];
    @DtoMarker2
    private static final CallElement[] EMPTY_CE_ARRAY = new CallElement[0];
    @DtoMarker2
    private static final long[] EMPTY_LONG_ARRAY = new long[0];

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(3)
    private CallType type;
    @FieldOrder(4)
    private String name;
    @FieldOrder(5)
    private String[] names;
    @FieldOrder(6)
    private String className;
    @FieldOrder(7)
    private String methodName;
    @FieldOrder(8)
    private int lineNumber;
    @FieldOrder(9)
    private boolean loop;
    @FieldOrder(10)
    private int loopCount;
    @FieldOrder(11)
    private int timeSpentInMilliSec;
    @FieldOrder(12)
    private NameValuePair[] properties;
    @FieldOrder(13)
    private CallElement[] children;
    @FieldOrder(16)
    private SnapshotExitCall[] exitCalls;
    @FieldOrder(17)
    private long blockTime;
    @FieldOrder(18)
    private long waitTime;
    @FieldOrder(19)
    private long[] serviceEndPointIds;

    // Set only by setClosed, which copies lockList, and cleared by reset; setLockArray always
    // throws instead of assigning it.
    @DtoMarker2
    private ContentionInfo[] lockArray;
    // Created on first use by getLockList. It is cleared rather than dropped by reset, so a reused
    // element keeps the same list.
    @DtoMarker2
    private transient ArrayList<ContentionInfo> lockList = null;
    // A lone child sits here before flatten. The second addChild moves it into childrenList, so at
    // most one of the two buffers is in use at a time.
    @DtoMarker2
    private transient CallElement firstChild;
    @DtoMarker2
    private transient List<CallElement> childrenList = null;
    @DtoMarker2
    private transient List<SnapshotExitCall> exitCallList = null;
    @DtoMarker2
    private transient long startTimeInMilliSecs;
    @DtoMarker2
    private transient boolean closed;
    // Back-link filled in by addChild and setChildren. Because it is transient,
    // CallGraph.readObject restores it through setChildren.
    @DtoMarker2
    private transient CallElement parent = null;
    @DtoMarker2
    private transient ResolvedCall resolvedCall = null;
    // Starts at -1. CallGraph.flattenCallElementsFromQueue writes this value as the child count
    // after the element, and readObject treats any negative count as a leaf. It is only changed by
    // setNumOfChildren and is independent of getChildCount.
    @DtoMarker2
    private transient int numOfChildren = -1;
    @DtoMarker2
    private transient List<Long> serviceEndPointIdsList;
    // Kept at zero or above by setCpuTime.
    @DtoMarker2
    private long cpuTime;

    // Strings are stored XOR-encoded and decoded once at class load.
    private static final String[] decodedStrings = { decode(""), decode(""), decode("") };

    // XORs each character with one of five fixed keys picked by its index modulo 5, so the key
    // pattern repeats every five characters. The result is interned.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public CallElement()
    {
    }

    // Appends to the live list only. lockArray does not see the entry until setClosed runs again.
    public void addBlockingInfo(ContentionInfo stackTraceAndDuration)
    {
        getLockList().add(stackTraceAndDuration);
    }

    public CallType getType()
    {
        return type;
    }

    public void setType(CallType callType)
    {
        this.type = callType;
    }

    public void setNames(String[] names)
    {
        this.names = names;
    }

    // Copies names and call type from resolvedCall, which must not be null. A later setNames or
    // setType can make them differ from the stored resolvedCall.
    public void setResolvedCall(ResolvedCall resolvedCall)
    {
        this.setNames(resolvedCall.getCallNames());
        this.setType(resolvedCall.getCallType());
        this.resolvedCall = resolvedCall;
    }

    public ResolvedCall getResolvedCall()
    {
        return resolvedCall;
    }

    public String[] getNames()
    {
        return names;
    }

    // Returns an explicit name when one is set. Otherwise it joins names with no separator, so
    // names must then not be null. With AgentRuntimeFlags.enabled false, {"a","b"} gives "ab";
    // with it set, only the first entry is appended.
    @SuppressWarnings({ "NP_NULL_ON_SOME_PATH" })
    public String getName()
    {
        boolean b = AgentRuntimeFlags.enabled;
        if (name != null)
        {
            return name;
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            do
            {
                // An empty names array ends the loop at once and yields an empty string.
                if (i >= names.length)
                {
                    break;
                }
                builder.append(names[i]);
                ++i;
                if (b)
                {
                    break;
                }
            } while (true);
            return builder.toString();
        }

    }

    public void setName(String name)
    {
        this.name = name;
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

    public int getTimeSpentInMilliSec()
    {
        return timeSpentInMilliSec;
    }

    public void setTimeSpentInMilliSec(int timeSpentInMilliSec)
    {
        this.timeSpentInMilliSec = timeSpentInMilliSec;
    }

    public long getStartTimeInMilliSecs()
    {
        return startTimeInMilliSecs;
    }

    public void setStartTimeInMilliSecs(long startTimeInMilliSecs)
    {
        this.startTimeInMilliSecs = startTimeInMilliSecs;
    }

    // Freezes the current contention entries into lockArray. A null lockList leaves lockArray as
    // it was.
    public void setClosed()
    {
        if (lockList != null)
        {
            lockArray = lockList.toArray(new ContentionInfo[lockList.size()]);
        }
        closed = true;
    }

    public boolean isClosed()
    {
        return closed;
    }

    // Checks the live list rather than lockArray, so entries added after setClosed count too.
    public boolean hasContentionInfo()
    {
        return lockList != null && lockList.size() > 0;
    }

    public void setExitCalls(SnapshotExitCall[] exitCalls)
    {
        this.exitCalls = exitCalls;
    }

    public SnapshotExitCall[] getExitCalls()
    {
        return exitCalls;
    }

    @Override
    public String toString()
    {
        // Plain concatenation, so a missing class or method name shows up as "null".
        return className + methodName;
    }

    public void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    public void setLoop(boolean loop)
    {
        this.loop = loop;
    }

    public boolean isLoop()
    {
        return loop;
    }

    public void setLoopCount(int loopCount)
    {
        this.loopCount = loopCount;
    }

    public int getLoopCount()
    {
        return loopCount;
    }

    public NameValuePair[] getProperties()
    {
        return properties;
    }

    public void setProperties(NameValuePair[] properties)
    {
        this.properties = properties;
    }

    public CallElement getParent()
    {
        return parent;
    }

    // Never returns null. Before flatten or setChildren it returns the shared empty array even if
    // children are buffered, so getChildCount or getLastChild are the ones that see buffered
    // children.
    public CallElement[] getChildren()
    {
        if (children == null)
        {
            return EMPTY_CE_ARRAY;
        }
        else
        {
            return children;
        }
    }

    // Besides storing the array, points each non-null child's parent back at this element. With
    // AgentRuntimeFlags.enabled set, only the first slot is visited. Passing null detaches the
    // array but leaves the old children's parent links alone.
    public void setChildren(CallElement[] children)
    {
        final boolean b = AgentRuntimeFlags.enabled;
        this.children = children;
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] != null)
                {
                    children[i].parent = this;
                }
                if (b)
                {
                    break;
                }
            }
        }
    }

    // Converts the open-state buffers into serializable arrays and drops the buffers. Afterwards
    // exitCalls, children and serviceEndPointIds are all non-null, which makes later addChild and
    // addExitCall calls no-ops.
    public void flatten()
    {
        final boolean b = AgentRuntimeFlags.enabled;
        if (exitCallList != null)
        {
            exitCalls = CollectionUtils2
                    .toArrayOf(exitCallList, new SnapshotExitCall[exitCallList.size()]);
            exitCallList = null;
            if (b)
            {
                exitCalls = EMPTY_SEC_ARRAY;
            }
        }
        else
        {
            exitCalls = EMPTY_SEC_ARRAY;
        }

        // Single pass: a lone firstChild becomes a one-element array; otherwise childrenList is
        // converted, or the shared empty array is used when there are no children.
        do
        {
            if (firstChild != null)
            {
                children = new CallElement[] { firstChild };
                firstChild = null;
                if (!b)
                {
                    break;
                }
            }
            if (childrenList != null)
            {
                children = CollectionUtils2
                        .toArrayOf(childrenList, new CallElement[childrenList.size()]);
                childrenList = null;
                if (b)
                {
                    children = EMPTY_CE_ARRAY;
                }
            }
            else
            {
                children = EMPTY_CE_ARRAY;
            }
        } while (false);

        // A missing or empty id list both end in the shared empty array. For example, ids 7 and 9
        // become {7, 9} in insertion order.
        if ((null != serviceEndPointIdsList) && serviceEndPointIdsList.size() > 0)
        {
            serviceEndPointIds = CollectionUtils2.toLongArray(serviceEndPointIdsList);
            if (!b)
            {
                return;
            }
        }
        serviceEndPointIds = EMPTY_LONG_ARRAY;
    }

    // Ignored once exitCalls is set by flatten or setExitCalls. The list starts with room for two
    // entries, since most elements have few exit calls.
    public void addExitCall(SnapshotExitCall newCall)
    {

        if (this.exitCalls != null)
        {
            return;
        }

        if (exitCallList == null)
        {
            exitCallList = new ArrayList<SnapshotExitCall>(2);
        }
        // Links the exit call back to this element before it is stored.
        newCall.setCallElement(this);
        exitCallList.add(newCall);
    }

    // Only acts on the flattened array; a call still in exitCallList is left in place. Entries are
    // compared by reference. A debug message is logged for each match when debug logging is on.
    public void removeExitCall(SnapshotExitCall exitCall, Logger2 logger)
    {
        final boolean b = AgentRuntimeFlags.enabled;
        if (null != this.exitCalls)
        {
            // Sized for exactly one matching entry. For a three-entry array holding the call once,
            // the other two are copied in order.
            SnapshotExitCall[] remainingExitCalls = new SnapshotExitCall[this.exitCalls.length - 1];
            int index = 0;
            int i = 0;
            while (i < this.exitCalls.length)
            {
                if (this.exitCalls[i] != exitCall)
                {
                    remainingExitCalls[index++] = this.exitCalls[i++];
                    if (!b)
                    {
                        continue;
                    }
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug(decodedStrings[1] + exitCall.getCallingMethod() + decodedStrings[0]);
                }
                i++;
                if (b)
                {
                    break;
                }
            }
            this.exitCalls = remainingExitCalls;
        }

    }

    // Ignored once a children array exists. A null c is still stored as a child.
    public void addChild(CallElement c)
    {
        if (children != null)
        {
            return;
        }
        if (c != null)
        {
            c.parent = this;
        }
        // First call: firstChild = A. Second call: list [A, B] and firstChild cleared. Later calls
        // append, so insertion order is kept.
        if (firstChild == null && childrenList == null)
        {
            firstChild = c;
        }
        else if (firstChild != null && childrenList == null)
        {
            childrenList = new ArrayList<CallElement>(4);
            childrenList.add(firstChild);
            firstChild = null;
            childrenList.add(c);
        }
        else
        {
            childrenList.add(c);
        }
    }

    // Checks the three storage forms in the same order as getChildCount: the array, then the lone
    // child, then the list.
    public CallElement getLastChild()
    {
        if (children != null)
        {
            return children.length == 0 ? null : children[children.length - 1];
        }
        if (firstChild != null)
        {
            return firstChild;
        }
        if (childrenList != null)
        {
            return childrenList.isEmpty() ? null : childrenList.get(childrenList.size() - 1);
        }
        return null;
    }


    // Counts what is actually stored, unlike numOfChildren, which is only what setNumOfChildren
    // recorded.
    public int getChildCount()
    {
        if (children != null)
        {
            return children.length;
        }
        if (firstChild != null)
        {
            return 1;
        }
        if (childrenList != null)
        {
            return childrenList.size();
        }
        return 0;
    }

    public long getBlockTime()
    {
        return blockTime;
    }

    public void setBlockTime(long blockTime)
    {
        this.blockTime = blockTime;
    }

    public long getWaitTime()
    {
        return waitTime;
    }

    public void setWaitTime(long waitTime)
    {
        this.waitTime = waitTime;
    }

    public long getCpuTime()
    {
        return cpuTime;
    }

    public void setCpuTime(long cpuTime)
    {
        // Negative readings are clamped, so -5 is stored as 0.
        if (cpuTime < 0)
        {
            cpuTime = 0;
        }
        this.cpuTime = cpuTime;
    }

    public int getNumOfChildren()
    {
        return numOfChildren;
    }

    public void setNumOfChildren(int numOfChildren)
    {
        this.numOfChildren = numOfChildren;
    }

    // In the list state it returns childrenList itself, so changes made through the result change
    // this element.
    public List<CallElement> getChildrenListForDebug()
    {
        if (children != null)
        {
            return CollectionUtils2.listOf(children);
        }
        if (firstChild != null)
        {
            List<CallElement> list = new ArrayList<CallElement>(1);
            list.add(firstChild);
            return list;
        }
        if (childrenList != null)
        {
            return childrenList;
        }
        return CollectionUtils2.emptyList();
    }

    // Ids are boxed into a lazily created list until flatten copies them into serviceEndPointIds.
    public void addServiceEndPointId(long seep)
    {
        if (null == serviceEndPointIdsList)
        {
            serviceEndPointIdsList = new ArrayList<Long>(4);
        }
        serviceEndPointIdsList.add(seep);
    }

    public List<Long> getServiceEndPointIdsList()
    {
        return serviceEndPointIdsList;
    }

    public ContentionInfo[] getLockArray()
    {
        return lockArray;
    }

    // Always throws; lockArray can only be filled through setClosed.
    public void setLockArray(ContentionInfo[] lockArray)
    {
        throw new UnsupportedOperationException(decodedStrings[2]);
    }

    public void setServiceEndPointIdsList(List<Long> serviceEndPointIdsList)
    {
        this.serviceEndPointIdsList = serviceEndPointIdsList;
    }

    public long[] getServiceEndPointIds()
    {
        return serviceEndPointIds;
    }

    public void setServiceEndPointIds(long[] serviceEndPointIds)
    {
        this.serviceEndPointIds = serviceEndPointIds;
    }

    // Creates the list on first call, so it never returns null.
    public ArrayList<ContentionInfo> getLockList()
    {
        if (lockList == null)
        {
            lockList = new ArrayList<ContentionInfo>();
        }
        return lockList;
    }

    // Clears state so a released element can be refilled.
    public void reset()
    {
        type = null;
        name = null;
        names = null;
        className = null;
        methodName = null;
        lineNumber = 0;
        loop = false;
        loopCount = 0;
        timeSpentInMilliSec = 0;
        properties = null;
        children = null;
        firstChild = null;
        childrenList = null;
        exitCalls = null;
        exitCallList = null;
        startTimeInMilliSecs = 0;
        closed = false;
        parent = null;
        serviceEndPointIds = null;
        serviceEndPointIdsList = null;
        // blockTime, waitTime, cpuTime, numOfChildren and resolvedCall are not touched here and
        // keep their old values.
        if (lockList != null)
        {
            lockList.clear();
        }
        lockArray = null;
    }

}
