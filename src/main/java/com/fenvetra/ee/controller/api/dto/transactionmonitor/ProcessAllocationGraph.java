/*
 * Serializable allocation tree that is written as a flat breadth-first stream and has its root
 * array rebuilt on reading. On write, the transient queue supplies the elements. Each element is
 * written without children and followed by its child count. On read, a FIFO queue replays those
 * counts to reattach children level by level. Writing consumes the queue, clears children in place
 * and nulls roots, so the instance's graph is gone after serialization.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AllocationElement;
import com.fenvetra.ee.util.collections.CallElementDeque;
import com.fenvetra.ee.util.collections.DoubleEndedList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@DtoMarker2
public class ProcessAllocationGraph implements SingularitySerializable {

	private static final long serialVersionUID = 1L;

	//Process Allocation Stack
	private transient DoubleEndedList<AllocationElement> allocationElementQueue;

	private int totalElementCount; //total No. of AllocationElements created for this ProcessAllocationStack.
	/**
	 * Because this field is transient, writeObject and readObject carry it by hand after the
	 * default fields.
	 */
	private transient int numRoots; //number of root AllocationElements for this ProcessAllocationStack

	private AllocationElement[] roots; //root AllocationElements for this ProcessAllocationStack
	
	public ProcessAllocationGraph() { }

	public int getTotalElementCount() {
		return totalElementCount;
	}

	public void setTotalElementCount(int totalElementCount) {
		this.totalElementCount = totalElementCount;
	}

	public DoubleEndedList<AllocationElement> getAllocationElementQueue() {
		return allocationElementQueue;
	}

	public void setAllocationElementQueue(
			DoubleEndedList<AllocationElement> allocationElementQueue) {
		this.allocationElementQueue = allocationElementQueue;
	}

	public int getNumRoots() {
		return numRoots;
	}

	public void setNumRoots(int numRoots) {
		this.numRoots = numRoots;
	}

	public AllocationElement[] getRoots() {
		return roots;
	}

	public void setRoots(AllocationElement[] roots) {
		this.roots = roots;
	}

	private static final String rootsHeader;

	// the header is stored XOR-masked and unmasked once at class load
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 102;
					break;
				case 2:
					key = 55;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 53;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		rootsHeader = new String(chars).intern();
	}

	@Override
	public String toString() {
		// The header always comes first. If roots is null nothing follows it; otherwise each root
		// follows on its own line.
		StringBuilder sb = new StringBuilder(super.toString() + rootsHeader);
		if(roots == null) {
			return sb.toString();
		}
		for(AllocationElement ae : roots) {
			sb.append(ae + "\n");
		}
		return sb.toString();
	}
	
	/**
	 * Writes in this order: the default fields, then numRoots, then the flattened elements.
	 * readObject must read them back in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		
		out.writeInt(numRoots);
		// The default fields, including roots, are already in the stream at this point, so only
		// this instance loses the array.
		roots = null;
		
		if(numRoots > 0) {
			// The queue must yield the roots first and then each element's children in
			// breadth-first order, because that is the order in which readObject assigns them.
			flattenAllocationElementsFromQueue(out, allocationElementQueue);
			
		}
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		numRoots = in.readInt();
		if(numRoots > 0) {
			int curRootIdx = 0;
			roots = new AllocationElement[numRoots];
			// Adding at the front and removing from the back makes this queue FIFO, so nodes get
			// their children level by level.
			DoubleEndedList<IndexedCallElement<AllocationElement>> queue = new CallElementDeque<IndexedCallElement<AllocationElement>>();
			
			AllocationElement root = new AllocationElement();
			// This throwaway parent has numRoots children, and those first children read become
			// the roots. Example: with numRoots 2 and the stream A,1,B,0,C,0, roots become [A,B],
			// A gets child C, and B and C get empty child arrays.
			IndexedCallElement<AllocationElement> rootQueuedElement = new IndexedCallElement<AllocationElement>(root, numRoots);
			queue.addFirst(rootQueuedElement);
			while(!queue.isEmpty()) {
				IndexedCallElement<AllocationElement> queuedElement = queue.removeLast();
				AllocationElement node = queuedElement.callElement;
				int numChildren = queuedElement.index;
				
				// A count of zero gives an empty child array. Only a negative count leaves
				// children null.
				if(numChildren >= 0) {
					List<AllocationElement> children = new ArrayList<AllocationElement>();
					
					for(int i=0; i<numChildren; i++) {
						AllocationElement child = (AllocationElement) in.readObject();
						
						children.add(child);
						if(curRootIdx < this.numRoots) {
							roots[curRootIdx++] = child; //populate the "roots" array. Of size "numRoots"
						}
						
						IndexedCallElement<AllocationElement> childQueuedElement = new IndexedCallElement<AllocationElement>(child, in.readInt());
						queue.addFirst(childQueuedElement);
					}
					node.setChildren(children.toArray(new AllocationElement[children.size()]));
				} else {
					//leaf node
					node.setChildren(null);
				}
			}
		} else {
			// When numRoots is zero or less, roots becomes an empty array rather than null. The
			// queue field stays null after any read.
			roots = new AllocationElement[0];
		}
	}
	
	/**
	 * Drains the given queue completely and changes its elements. Callers must not rely on the
	 * queue or on the elements' child links afterward.
	 */
	public static void flattenAllocationElementsFromQueue(ObjectOutputStream out, DoubleEndedList<AllocationElement> queue) throws IOException {
		while(!queue.isEmpty()) {
			AllocationElement ae = queue.remove();
			
			//each element is written without its children, followed by its child count
			int numChildren = ae.getNumChildren();
			ae.setChildren(null);
			out.writeObject(ae);
			out.writeInt(numChildren);
		}
	}
	
}
