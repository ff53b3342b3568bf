/*
 * Holds an XPath expression string and a flag that marks it optional, as a serializable DTO. The
 * FieldOrder annotations number these two fields 2 and 3 for the descriptor named in
 * DtoDescriptor. The constructors set the expression, both values, or neither. toString puts
 * labels from a static string table between the two values.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;

/**
 * Controller representation of an XPathExpressionConfig.
 */
@DtoDescriptor(displayName = "TransactionMonitor.proto")
public class XPathExpressionConfig implements SingularitySerializable
{
    /**
     * FieldOrder gives this flag position 2 and the expression position 3.
     */
    @FieldOrder(2)
    private boolean optional;
    @DtoMarker2
    private static final long serialVersionUID = 1L;
    @FieldOrder(3)
    private String expression;
    private static final String[] strings;

    // Strings are stored XOR-obfuscated and decoded once at class load.
    static
    {
        strings = new String[] { decode(""), decode("") };
    }

    /**
     * XORs each character with one of five keys, chosen by its index mod 5, and interns the
     * result.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public XPathExpressionConfig()
    {
    }

    /**
     * optional keeps its default of false.
     */
    public XPathExpressionConfig(String aExpression)
    {
        expression = aExpression;
    }

    public XPathExpressionConfig(boolean anOptional, String aExpression)
    {
        optional = anOptional;
        expression = aExpression;
    }

    public boolean isOptional()
    {
        return optional;
    }

    public void setOptional(boolean anOptional)
    {
        optional = anOptional;
    }

    public String getExpression()
    {
        return expression;
    }

    public void setExpression(String aExpression)
    {
        expression = aExpression;
    }

    /**
     * The output order is label, expression, label, flag; a null expression is appended as the
     * text "null".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(expression);
        sb.append(strings[1]);
        sb.append(optional);
        return sb.toString();
    }
}
