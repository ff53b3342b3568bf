package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;

/**
 * Holds the configuration required to discover a particular type
 * of backend.
 */
@DtoDescriptor(protoFile = "TransactionMonitor.proto")
public class BackendDiscoveryCondition extends APersistentObject
{

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    /** The name of the specified backend identity */
    @FieldOrder(2)
    private String identityName;

    /** The <code>StringMatch</code> object used for matching */
    @FieldOrder(3)
    private StringMatch match;

    /**
     * No-arg constructor for XML deserialization of complex DTO types
     */
    public BackendDiscoveryCondition()
    {
    }
    
    /** 
     * Create a new {@code BackendDiscoveryCondition} with the specified
     * settings.
     * 
     * @param identityName The backend identity name (see 
     *   {@link #setIdentityName(String)})
     * @param match The <code>StringMatch</code> object to set (see 
     *   {@link #setMatch(StringMatch)})
     */
    public BackendDiscoveryCondition(String identityName, StringMatch match)
    {
        this.identityName = identityName;
        this.match = match;
    }

    /** Get the name of the specified backend identity to look for */
    public String getIdentityName()
    {
        return identityName;
    }

    /** Set the name of the specified backend identity to look for */
    public void setIdentityName(String identityName)
    {
        this.identityName = identityName;
    }

    /** Get the configured <code>StringMatch</code> object to use for matching */
    public StringMatch getMatch()
    {
        return match;
    }

    /** Set the <code>StringMatch</code> object to use for matching */
    public void setMatch(StringMatch match)
    {
        this.match = match;
    }

    public void deepCopy(BackendDiscoveryCondition copy)
    {
        copy.setIdentityName(identityName);
        copy.setMatch(match.deepCopy());
    }

    private static final String[] labels;
	static {
		final String[] decoded = new String[2];
		final char[] chars0 = "".toCharArray();
		for(int index = 0, length = chars0.length ; index < length ; ++index)
			chars0[index] ^= index % 5 == 0 ? 'u' : index % 5 == 1 ? '\'' : index % 5 == 2 ? '4' : index % 5 == 3 ? 'r' : '	';
		decoded[0] = new String(chars0).intern();
		final char[] chars1 = "".toCharArray();
		for(int index = 0, length = chars1.length ; index < length ; ++index)
			chars1[index] ^= index % 5 == 0 ? 'u' : index % 5 == 1 ? '\'' : index % 5 == 2 ? '4' : index % 5 == 3 ? 'r' : '	';
		decoded[1] = new String(chars1).intern();
		labels = decoded;
	}

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(labels[1]);
        sb.append(identityName);
        sb.append(labels[0]);
        sb.append(match.toString());
        return sb.toString();
    }
}
