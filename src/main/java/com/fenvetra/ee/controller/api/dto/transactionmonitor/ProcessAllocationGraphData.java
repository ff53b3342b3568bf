/*
 * Serializable wrapper that holds either an allocation graph or that graph's compressed bytes
 * along with the original length. Only the form chosen by the compressed flag is serialized. The
 * flag decides both what writeObject emits and what readObject expects.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@DtoMarker2
public class ProcessAllocationGraphData implements SingularitySerializable {

	private static final long serialVersionUID = 1L;
	
	private ProcessAllocationGraph allocationGraph;
	
	private transient boolean compressed;
	private transient byte [] compressedData;
	private transient int originalLength;
	
	public ProcessAllocationGraph getAllocationGraph() {
		return allocationGraph;
	}
	public void setAllocationGraph(ProcessAllocationGraph allocationGraph) {
		this.allocationGraph = allocationGraph;
	}
	
	public boolean isCompressed() {
		return compressed;
	}
	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}
	public byte[] getCompressedData() {
		return compressedData;
	}
	public void setCompressedData(byte[] compressedData) {
		this.compressedData = compressedData;
	}
	public int getOriginalLength() {
		return originalLength;
	}
	public void setOriginalLength(int originalLength) {
		this.originalLength = originalLength;
	}
	
	/**
	 * defaultWriteObject is skipped, so the stream holds only these boxed objects. readObject must
	 * read them in the same order: the flag first, then either the bytes and length or the graph.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(compressed);
		
		if(compressed) {
			out.writeObject(compressedData);
			out.writeObject(originalLength);
		} else {
			out.writeObject(allocationGraph);
		}
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		// The flag arrives as a Boolean object and is parsed through its string form, so a null
		// reads as false.
		compressed = Boolean.parseBoolean(String.valueOf(in.readObject()));
		
		if(compressed) {
			compressedData = (byte[]) in.readObject();
			// The length was written as a boxed Integer and is parsed back from its string form.
			originalLength = Integer.parseInt(String.valueOf(in.readObject()));
		} else {
			// In this branch compressedData and originalLength keep their defaults of null and 0.
			allocationGraph = (ProcessAllocationGraph) in.readObject();
		}
	}
}
