/*
 * Wraps a ProcessCallGraph for transport, either as the graph object itself or, when compressed is
 * set, as a byte array plus the original length. The custom writeObject and readObject write the
 * compressed flag first and branch on it, so both sides consume the same sequence. The three
 * compression fields are transient and travel only through these methods.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@DtoMarker2
public class ProcessCallGraphData
    implements SingularitySerializable
{

    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private static final long serialVersionUID = 0x1L;

    public ProcessCallGraphData()
    {
    }

    public ProcessCallGraph getCallGraph()
    {
        return callGraph;
    }

    public void setCallGraph(ProcessCallGraph callGraph)
    {
        this.callGraph = callGraph;
    }

    public boolean isCompressed()
    {
        return compressed;
    }

    public void setCompressed(boolean compressed)
    {
        this.compressed = compressed;
    }

    public byte[] getCompressedData()
    {
        return compressedData;
    }

    public void setCompressedData(byte compressedData[])
    {
        this.compressedData = compressedData;
    }

    public int getOriginalLength()
    {
        return originalLength;
    }

    public void setOriginalLength(int originalLength)
    {
        this.originalLength = originalLength;
    }

    private void writeObject(final ObjectOutputStream out)
        throws IOException
    {
        // Writes the flag as a boxed Boolean object, and readObject turns it back through
        // String.valueOf and parseBoolean, so the two sides must change together.
        out.writeObject(Boolean.valueOf(compressed));
        if(compressed)
        {
            // Compressed form writes the bytes, then the length as an Integer object; callGraph is
            // not written on this path, so after reading it stays null.
            out.writeObject(compressedData);
            out.writeObject(Integer.valueOf(originalLength));
            if(!AgentRuntimeFlags.singlePass)
                return;
        }
        out.writeObject(callGraph);
    }

    private void readObject(final ObjectInputStream in)
        throws ClassNotFoundException, IOException
    {
        compressed = Boolean.parseBoolean(String.valueOf(in.readObject()));
        if(compressed)
        {
            compressedData = (byte[])in.readObject();
            // Parses the length from the Integer's string form; for example, Integer 4096 becomes
            // "4096" and then 4096.
            originalLength = Integer.parseInt(String.valueOf(in.readObject()));
            if(!AgentRuntimeFlags.singlePass)
                return;
        }
        // On the uncompressed path the graph's own readObject rebuilds its tree from the stream.
        callGraph = (ProcessCallGraph)in.readObject();
    }

    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private ProcessCallGraph callGraph;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private transient boolean compressed;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private transient byte compressedData[];
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private transient int originalLength;

}
