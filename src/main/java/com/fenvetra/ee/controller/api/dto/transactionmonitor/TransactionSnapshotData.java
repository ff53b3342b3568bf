/*
 * Carries a snapshot's call graph and caller stack, or a compressed byte form with its original
 * length, and serializes itself by hand. writeObject first writes the compression flag. If the
 * flag is set, the bytes and length follow, and unless the control flag is on, writing ends there;
 * otherwise the call graph and caller stack are written. readObject mirrors that order exactly, so
 * any change to one must be made in the other.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@DtoDescriptor( displayName = "TransactionMonitor.proto")
public class TransactionSnapshotData implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;
	
    @FieldOrder(2)
    private CallGraph callGraph;
    @FieldOrder(3)
    private CallerStack callerStack;  
    /**
     * The transient markers keep default serialization from writing these fields; writeObject
     * writes them itself.
     */
    @FieldOrder(4)
    private transient boolean isCompressed;
    @FieldOrder(5)
    private transient byte[] compressedData;
    @FieldOrder(6)
    private transient int originalLength;

    @Override
    public String toString(){
		// Reports only the compressed byte count, 0 when there is none, not the graph contents.
		int len = 0;
		if(compressedData !=null)
			len = compressedData.length ;
		return TransactionSnapshotData.label+len+"";
	}

    public void setCallGraph(CallGraph callGraph){
		this.callGraph = callGraph;
	}
	

	public CallGraph getCallGraph(){
		return callGraph;
	}
	
	public void setCallerStack(CallerStack callerStack){
		this.callerStack = callerStack;
	}

	public CallerStack getCallerStack(){
		return callerStack;
	}

	public boolean isCompressed() {
		return this.isCompressed;
	}
	public void setCompressed(boolean isCompressed) {
		this.isCompressed = isCompressed;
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
	
    private void writeObject(ObjectOutputStream out) throws IOException {
    	boolean _bloody = AgentRuntimeFlags.controlFlag;
    	// The boolean is autoboxed and written as an object, which is why readObject converts it
    	// back via String.valueOf and parseBoolean: Boolean.TRUE becomes "true" and then true.
    	out.writeObject(this.isCompressed);
    	if (this.isCompressed){ 
    		out.writeObject(this.compressedData);
    		out.writeObject(this.originalLength);
    		if(!_bloody)
    			return;
    	}
    	out.writeObject(this.callGraph);
    	out.writeObject(this.callerStack);
    	
    	
    }
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
    	boolean _bloody = AgentRuntimeFlags.controlFlag;
    	this.isCompressed = Boolean.parseBoolean(String.valueOf(in.readObject()));
    	if(this.isCompressed){
    		this.compressedData = (byte[])in.readObject();
    		// Same round trip for the length: Integer 512 becomes "512" and then 512.
    		this.originalLength = Integer.parseInt(String.valueOf(in.readObject()));
    		if(!_bloody)
    			return;
    	}
    	this.callGraph = (CallGraph)in.readObject();
    	this.callerStack = (CallerStack)in.readObject();
    	
    }
 private static final String label;
    
    static{
    	
        label= ""
        		.intern();
    }
   
}
