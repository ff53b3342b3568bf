package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.HashMap;
import java.util.Map;

@DtoMarker2
public class HotspotCallGraph implements SingularitySerializable {
	@DtoMarker2
	private static final long serialVersionUID = 1L;

	//Elements of the hot spot index stack identifies a Call Element Tree constructed during transformation of all code that
	//is resolved by a hotspot(Elements of the hot spot index stack). The Call Element Tree is identified from the appropriate index
	//stored in transformationIds[index].
	@FieldOrder(3)
	private int[] transformationIds;

	//Start Timestamps with array indices corresponding to those in transformationIds.
	//Can possibly hold data for many stacks (Call Element Trees)
	@FieldOrder(4)
	private int[] startTimes;

	//End Timestamps with array indices corresponding to those in transformationIds
	@FieldOrder(5)
	private int[] endTimes;
	@FieldOrder(6)
	private int dataPtr = 0; //points to next (empty) index to be written into

	@FieldOrder(7)
	@Deprecated
	private short[] indicesStack;

	@FieldOrder(10)
	private SnapshotExitCall[] snapshotExitCalls = null;

	@DtoMarker2
	private Object transformationIdDetails = null;
	//map from transformation index to the ResolvedCall holding its class and method names

	public HotspotCallGraph() {
		super();
	}

	public HotspotCallGraph(final int [] transformationIds, final int [] startTS, final int [] endTS, final int dataPtr, final SnapshotExitCall [] snapshotExitCalls) {
		this.transformationIds = transformationIds;
		this.startTimes = startTS;
		this.endTimes = endTS;
		this.dataPtr = dataPtr;
		this.snapshotExitCalls = snapshotExitCalls;
	}

	public int[] getTransformationIds() {
		return transformationIds;
	}

	public void setTransformationIds(int[] stacks) {
		this.transformationIds = stacks;
	}

	public int[] getStartTimes() {
		return startTimes;
	}

	public void setStartTimes(int[] startTimeStamps) {
		this.startTimes = startTimeStamps;
	}

	public int[] getEndTimes() {
		return endTimes;
	}

	public void setEndTimes(int[] endTimeStamps) {
		this.endTimes = endTimeStamps;
	}

	public int getDataPtr() {
		return dataPtr;
	}

	public void setDataPtr(int dataPtr) {
		this.dataPtr = dataPtr;
	}

	public SnapshotExitCall[] getSnapshotExitCalls() {
		return snapshotExitCalls;
	}

	@Deprecated
	public short[] getIndicesStack() {
		return indicesStack;
	}

	@Deprecated
	public void setIndicesStack(short[] indexStack) {
		this.indicesStack = indexStack;
	}

	public void setSnapshotExitCalls(SnapshotExitCall[] exits) {
		this.snapshotExitCalls = exits;
	}

	public Object getTransformationIdDetails() {
		return transformationIdDetails;
	}

	public void setTransformationIdDetails(Object o) {
		this.transformationIdDetails = o;
	}

	public CallElement createCallElementTree(int stackStartIndexInData) {
		if((stackStartIndexInData) >= dataPtr) {
			return null;
		}

		CallElement node = new CallElement();
		node.setType(CallType.POJO);
		setClassAndMethodName(transformationIds[stackStartIndexInData], node);
		node.setTimeSpentInMilliSec(endTimes[stackStartIndexInData] - startTimes[stackStartIndexInData]);

		final int hotspotStackIndexOnSnapshotStacks = stackStartIndexInData;

		if(snapshotExitCalls != null)
		for(SnapshotExitCall exitCall: snapshotExitCalls) {
			//see if this hotpot stack is contained in this snapshot call stack
			int idx = contains(exitCall.getHotspotIndices(), hotspotStackIndexOnSnapshotStacks);
			if(idx >= 0) {
				SnapshotExitCall exit = new SnapshotExitCall(exitCall);

				String[] errDetails = exit.getHotspotIndicesErrorDetails();

				//set only the details that make sense for a single hotspot stack
				exit.setTimeTakenInMillis(exit.getHotspotIndicesTimeTaken()[idx]);
				exit.setErrorDetails(errDetails[idx]);
				exit.setCount(1);

				node.addExitCall(exit);
			}
		}

		//mark its children
		int firstChild = stackStartIndexInData + 1;
		int oneOverLastChild = firstChild;
		while(oneOverLastChild < dataPtr && endTimes[oneOverLastChild] <= endTimes[stackStartIndexInData]) {
			oneOverLastChild++;
		}

		//build child subtrees; each child reports the index after its subtree through its line number
		for(int n = firstChild; n < oneOverLastChild; ) {
			CallElement childTree = createCallElementTree(n);
			if(childTree != null) {
				n = childTree.getLineNumber();
				childTree.setLineNumber(-1);
				node.addChild(childTree);
			} else {
				n = dataPtr;
			}
		}

		node.flatten();
		node.setLineNumber(oneOverLastChild);
		return node;
	}

	private int contains(short[] callsIndices, int transformationIdIndex) {
		if(callsIndices == null) return -1;
		
		for(int i=0; i<callsIndices.length; i++) {
			if(transformationIdIndex == callsIndices[i]) {
				return i;
			}
		}

		return -1;
	}

	private static final String unresolvedName;

	// the name is stored XOR-masked and unmasked once at class load
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 64;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 70;
					break;
				case 3:
					key = 23;
					break;
				default:
					key = 55;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		unresolvedName = new String(chars).intern();
	}

	private void setClassAndMethodName(int transformationIdIndex, CallElement node) {
		ResolvedCall resolvedCall = null;
		resolvedCall = ((Map<Integer, ResolvedCall>)transformationIdDetails).get(transformationIdIndex);

		if(resolvedCall == null) {
			node.setClassName(unresolvedName);
			node.setMethodName(unresolvedName);
			return;
		}
		String [] callNames = resolvedCall.getCallNames();
		node.setClassName(resolvedCall.getFullClassName());
		if(callNames.length == 3) {
			node.setMethodName(callNames[2]);
		}
		if(callNames.length == 4) {
			node.setMethodName(callNames[3]);
			
		}
		node.setNames(resolvedCall.getCallNames());
		node.setType(resolvedCall.getCallType());
	}

	public void addTransformationIdInfo(int index, String fullClassName, String methodSignature, ResolvedCall resolvedCall) {
		resolvedCall.setFullClassName(fullClassName);
		if(this.transformationIdDetails == null) {
			transformationIdDetails = new HashMap<Integer, ResolvedCall>();
		}
		((Map<Integer, ResolvedCall>) transformationIdDetails).put(index, resolvedCall);
	}
}
