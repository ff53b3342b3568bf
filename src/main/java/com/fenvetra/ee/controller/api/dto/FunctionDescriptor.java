/*
 * Holds a single FunctionType value and supports shallow cloning. Its text form is built by
 * joining Object's default toString and the function type with four string constants, which a
 * static initializer prepares once when the class loads.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.FunctionType;

public class FunctionDescriptor implements Cloneable
{

    private FunctionType functionType;

    public FunctionDescriptor()
    {
    }

    public FunctionDescriptor(FunctionType functionType)
    {
        this.functionType = functionType;
    }

    public FunctionType getFunctionType()
    {
        return functionType;
    }

    /**
     * Uses Object.clone, so the copy is shallow and shares the same FunctionType instance.
     * Declaring Cloneable is what lets super.clone succeed instead of throwing
     * CloneNotSupportedException.
     */
    @Override
        public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public void setFunctionType(FunctionType functionType)
    {
        this.functionType = functionType;
    }

    /**
     * The static block below fills these four strings in index order, and only toString reads
     * them.
     */
    private static final String[] encodedStrings;

    // Decodes the XOR-encoded strings used by toString()
    static {
        // Each of the four entries is built the same way: every character is combined with one of
        // five key characters chosen by its position (i % 5), and the result becomes an interned
        // String.
        String[] strings = new String[4];
        char[] chars = "".toCharArray();

        for(int i = 0, l = chars.length; i < l; i++)
        {
            chars[i] ^= i%5 == 0?'>':(
                            i%5 == 1?'>':(
                                            i%5 == 2?'Y':(
                                                            i%5 == 3?'k':
                                                                            '}')));
        }
        // intern() makes equal strings share one pooled instance. chars is then replaced with a
        // fresh array for the next entry rather than reused.
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();

        for(int i = 0, l = chars.length; i < l; i++)
        {
            chars[i] ^= i%5 == 0?'>':(
                            i%5 == 1?'>':(
                                            i%5 == 2?'Y':(
                                                            i%5 == 3?'k':
                                                                            '}')));
        }
        strings[1] = new String(chars).intern();
        chars = "".toCharArray();

        for(int i = 0, l = chars.length; i < l; i++)
        {
            chars[i] ^= i%5 == 0?'>':(
                            i%5 == 1?'>':(
                                            i%5 == 2?'Y':(
                                                            i%5 == 3?'k':
                                                                            '}')));
        }
        strings[2] = new String(chars).intern();
        chars = "".toCharArray();

        for(int i = 0, l = chars.length; i < l; i++)
        {
            chars[i] ^= i%5 == 0?'>':(
                            i%5 == 1?'>':(
                                            i%5 == 2?'Y':(
                                                            i%5 == 3?'k':
                                                                            '}')));
        }
        strings[3] = new String(chars).intern();
        // Assigned only after all four entries are filled, so the final field receives a complete
        // array exactly once.
        encodedStrings = strings;
    }

    @Override
        public String toString()
    {
        // Builds the text in a fixed order: entry 2, then super.toString() (Object's class name
        // and hash code), entry 3, entry 1, the function type ("null" when unset), entry 3 again,
        // and finally entry 0.
        return
                    encodedStrings[2]
                    + super.toString()
                    + encodedStrings[3]
                    + encodedStrings[1]
                    + functionType
                    + encodedStrings[3]
                    + encodedStrings[0];
    }
}
