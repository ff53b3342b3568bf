/*
 * Accepts a method only when it declares a particular exception type and its name starts with
 * neither of two prefixes, all three taken from the strings table. An empty table entry turns its
 * test off: an empty exception entry accepts any declared exception, and an empty prefix entry
 * excludes nothing. equals and hashCode depend only on the class, so any two instances are
 * interchangeable as map keys.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.binary.remoting;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AbstractMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

public class HeaderPrefixFilter extends AbstractMatcher {

    private static final String[] strings;

    static {
        // The table is filled once at class load by passing each literal through both utilString
        // overloads.
        strings = new String[3];
        strings[0] = utilString(utilString(""));
        strings[1] = utilString(utilString(""));
        strings[2] = utilString(utilString(""));
    }


    @Override
    public boolean matches(MethodInfo info) {
        // The shared flag is read once at entry, and this value decides both the early loop exit
        // and the value written back before returning.
        final boolean isClass = AgentRuntimeFlags.stopMatching;
        boolean throwsMarkedException = false;
        String [] exceptionTypes = info.getExceptionTypes();
        // A null or empty exception list leaves throwsMarkedException false, so the method is
        // rejected just below.
        if(exceptionTypes!= null) {
            for (String exception : exceptionTypes) {
                if (strings[2].isEmpty() || strings[2].equals(exception)) {
                    throwsMarkedException = true;
                }
                // With the flag set on entry, only the first declared exception is examined.
                if (isClass) {
                    break;
                }
            }
        }

        if (!throwsMarkedException) {
            return false;
        }

        String name = info.getName();
        // For example, with strings[1] non-empty, a name starting with it makes the first term
        // false and the method is rejected, while a name starting with neither prefix passes.
        boolean matches = (strings[1].isEmpty() || !name.startsWith(strings[1])) && (strings[0].isEmpty() || !name.startsWith(strings[0]));
        // While the shared counter is non-zero, the flag is set to the opposite of the value read
        // at entry, which changes how the next call's loop runs.
        if (AgentRuntimeFlags.constructedCount != 0) {
            AgentRuntimeFlags.stopMatching = !isClass;
        }
        return matches;
    }

    @Override
    public boolean equals(Object object) {
        // Compares exact runtime classes, so a subclass instance is never equal to an instance of
        // this class.
        return object != null && object.getClass().equals(getClass());
    }

    @Override
    public int hashCode() {
        return this.getClass().hashCode();
    }


    /**
     * Only converts to a char array, and all decoding happens in the char[] overload.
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
            // The key repeats every five characters, so the character at index 7 uses the key for
            // 7 % 5 = 2.
            switch (s % 5) {

                case 0:
                    chars = (chars ^ 26);
                    break;

                case 1:
                    chars = (chars ^ 101);
                    break;

                case 2:
                    chars = (chars ^ 7);
                    break;

                case 3:
                    chars = (chars ^ 84);
                    break;

                default:
                    chars = (chars ^ 18);
            }
            stringBuilder.append((char)(chars));

            ++s;
        }

        return stringBuilder.toString().intern();
    }


}
