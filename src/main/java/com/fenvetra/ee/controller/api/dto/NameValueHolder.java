/*
 * Serializable base for request and response data: an array of name/value pairs, an array of typed
 * pairs, user comments and a version number. findValues collects the values stored under a given
 * name. Subclasses either pass their pairs through the protected constructor, which rejects null,
 * or set them later through setPairs, which accepts anything.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NameValueHolder implements Serializable
{
    private static final long serialVersionUID = 1L;

    private NameValuePair[] pairs;
    private TypedNameValuePair[] typedPairs;

    private UserComment[] comments;
    private long version;

    public NameValueHolder()
    {
    }

    /**
     * Throws NullPointerException with the message built in the static block below when pairs is
     * null. Otherwise the array is kept by reference.
     */
    protected NameValueHolder(NameValuePair[] pairs)
    {
        if(pairs == null)
        {
            throw new NullPointerException(encodedMessage);
        }
        this.pairs = pairs;
    }

    /**
     * Returns the values of pairs whose name equals the argument, in array order; the result may
     * be empty. Throws NullPointerException when no pairs are set or a pair has a null name,
     * because equals is called on the pair's name. Example with the flag clear: pairs
     * (a,1),(b,2),(a,3) and name a give [1, 3].
     */
    public String[] findValues(String name)
    {
        // Read once before the loop; when it is true, the loop stops after the first pair, so at
        // most one value is returned.
        final boolean flowFlag = AgentRuntimeFlags.controlFlag;
        List<String> values = new ArrayList<String>();
        for(NameValuePair pair : getPairs())
        {
            final String pairName = pair.getName();
            final boolean matches = pairName.equals(name);
            if(matches)
            {
                values.add(pair.getValue());
            }

            if( flowFlag )
            {
                break;
            }
        }

        // The target array is created with exactly the list's size.
        return CollectionUtils2.toArrayOf(values, new String[values.size()]);
    }

    public NameValuePair[] getPairs()
    {
        return pairs;
    }

    public void setPairs(NameValuePair[] pairs)
    {
        this.pairs = pairs;
    }

    public UserComment[] getComments()
    {
        return comments;
    }

    public void setComments(UserComment[] comments)
    {
        this.comments = comments;
    }

    public void setVersion(long version)
    {
        this.version = version;
    }

    public long getVersion()
    {
        return version;
    }

    public TypedNameValuePair[] getTypedPairs()
    {
        return typedPairs;
    }

    public void setTypedPairs(TypedNameValuePair[] typedPairs)
    {
        this.typedPairs = typedPairs;
    }

    /**
     * Set once at class load by the block below, and used only as the NullPointerException message
     * in the protected constructor.
     */
    private static final String encodedMessage;

    // Decodes the XOR-encoded exception message
    static {
        char[] chars =
                        "".toCharArray();

        for(int i = 0, l = chars.length; i < l; i++)
        {
            chars[i] ^= i%5 == 0?'q':(
                            i%5 == 1?'C':(
                                            i%5 == 2?'h':(
                                                            i%5 == 3?'@':
                                                                            '%')));
        }
        encodedMessage = new String(chars).intern();
    }

}
