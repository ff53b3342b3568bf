/*
 * Four public string constants, each produced once at class load by decode and interned.
 */
package com.fenvetra.ee.agent.util;

public class StringConstants {

    public static final String ENCODED_A = decode(""), 
                                ENCODED_B = decode(""),  
                                ENCODED_C = decode(""),  
                                ENCODED_D = decode("");  

    /**
     * Each character is XORed with a mask chosen by its index mod 5; because XOR is its own
     * inverse, running the output through again restores the input.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for(int idx = 0, length = chars.length; idx < length; idx++) {
            int mask;
            switch(idx % 5) {
                default:
                mask = 88;
                break;

                case 0:
                mask = 20;
                break;

                case 1:
                mask = 76;
                break;

                case 2:
                mask = 123;
                break;

                case 3:
                mask = 112;
                break;
            }
            chars[idx] = (char)(chars[idx] ^ mask);
        }

        return (new String(chars)).intern();
    }

}
