/*
 * Matches a method when any type name in its descriptor ends with a suffix decoded at class load,
 * and the class identity and context are not consulted. It shares AgentRuntimeFlags with the other
 * matchers. When stopMatching is set on entry, only the first type is checked and constructedCount
 * is raised, and HeaderPrefixFilter flips stopMatching only while that counter is non-zero.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.binary.remoting;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodRule;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

public class ParamSuffixMatcher extends MethodRule{

    private static final String suffix;

    static {
        suffix = utilString(utilString(""));
    }


    @Override
    public boolean matches(ClassIdentity classIdentity, ClassContext classContext, MethodDescriptor methodDescriptor) {
        // The flag is read once, so a change made elsewhere during this call does not affect the
        // loop.
        final boolean isClass = AgentRuntimeFlags.stopMatching;
        // Types are checked in order and the first match returns true at once, so the flag branch
        // below runs only after a non-matching type.
        for (String type : methodDescriptor.getTypes()) {
            if(type.endsWith(suffix)){
                return true;
                
            }
            // With the flag set, a non-matching first type raises the shared counter by one and
            // ends the loop, and nothing here resets the counter.
            if(isClass){
                ++AgentRuntimeFlags.constructedCount;
                break;
            }
        }
        // An empty type list, or no type with the suffix, gives false.
        return false;
    }

    @Override
    public boolean equals(Object object) {
        // Compares exact runtime classes, so any two instances of this class are equal.
        return object != null && object.getClass().equals(getClass());
    }

    @Override
    public int hashCode() {
        return this.getClass().hashCode();
    }

    /**
     * Only converts to a char array, and the char[] overload does the decoding.
     */
    static private char[] utilString(String typo){
        final char[] s3 = typo.toCharArray();
        return s3;
    }

    // Decodes a string by XOR-ing each character with a key chosen by its position
    static private String utilString(char[] s3){
        final int slen=s3.length;
        int s = 0;
        StringBuilder stringBuilder = new StringBuilder(slen);
        while(slen > s ){
            int chars = s3[s];
            // Keys cycle every five characters, so index 6 uses the key for 6 % 5 = 1.
            switch (s % 5) {

                case 0:
                    chars = (chars ^ 4);
                    break;

                case 1:
                    chars = (chars ^ 91);
                    break;

                case 2:
                    chars = (chars ^ 41);
                    break;

                case 3:
                    chars = (chars ^ 26);
                    break;

                default:
                    chars = (chars ^ 58);
            }
            stringBuilder.append((char)(chars));

            ++s;
        }

        return stringBuilder.toString().intern();
    }
}
