/*
 * Checks that each naming-scheme helper turns an enum constant's name into a label and that the
 * label leads back to the same constant. This is checked for .NET JMS, .NET POCO and binary
 * remoting schemes. Unknown labels and unknown scheme names both raise IllegalArgumentException
 * instead of returning a value.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.binary.remoting.BinaryRemotingNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.binary.remoting.BinaryRemotingNamingSchemes;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms.DotNetJMSNamingSchemeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms.DotNetJMSNamingSchemeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco.DotNetPOCONamingSchemeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco.POCONamingSchemeType;
import org.junit.Test;

import static org.junit.Assert.*;

public class NamingSchemeLookupTest
{
    @Test
    public void labelsLeadBackToTheirScheme()
    {
        // getSchemeName takes the constant's name and fromName takes the resulting label, so the
        // assertion passes only if the two lookups agree.
        assertEquals(DotNetJMSNamingSchemeType.DESTINATION_NAME,
                DotNetJMSNamingSchemeHelper.fromName(DotNetJMSNamingSchemeHelper.getSchemeName("DESTINATION_NAME")));
        assertEquals(POCONamingSchemeType.SIMPLE_CLASS_NAME_AND_METHOD_NAME,
                DotNetPOCONamingSchemeHelper.fromName(DotNetPOCONamingSchemeHelper.getSchemeName("SIMPLE_CLASS_NAME_AND_METHOD_NAME")));
        assertEquals(BinaryRemotingNamingSchemeType.SIMPLE_CLASS_NAME_AND_METHOD_NAME,
                BinaryRemotingNamingSchemes.typeForLabel(BinaryRemotingNamingSchemes.labelOf("SIMPLE_CLASS_NAME_AND_METHOD_NAME")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownLabelIsRejected()
    {
        // Free text that matches no label must throw; returning null would fail this test.
        DotNetJMSNamingSchemeHelper.fromName("no such scheme");
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownSchemeNameIsRejected()
    {
        // The other direction is strict too: labelOf throws for a name that matches no constant.
        BinaryRemotingNamingSchemes.labelOf("NO_SUCH_SCHEME");
    }
}
