/*
 * Accepts a class by its name unless the name ends with the suffix in strings[0] or equals the
 * name in strings[1], both decoded once when the class loads. An empty suffix entry switches the
 * suffix test off, but the exact-name test has no such guard and always applies. equals and
 * hashCode depend only on the class.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.binary.remoting;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodMatcher;

public class NonSuffixFilter extends MethodMatcher{

    private static final String[] strings;

    static {
        strings = new String[2];
        strings[0] = utilString(utilString(""));
        strings[1] = utilString(utilString(""));
    }

    @Override
    public boolean matchesMethod(ClassIdentity classIdentity) {
        String className = classIdentity.getName();
        // A name carrying the suffix is rejected even when it differs from strings[1], and a name
        // without it passes unless it equals strings[1] exactly.
        return (strings[0].isEmpty() || !className.endsWith(strings[0])) && !className.equals(strings[1]);
    }

    @Override
    public boolean equals(Object object) {
        // Compares exact runtime classes, so subclass instances are never equal to this one.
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
            // Keys cycle every five characters, so index 5 reuses the key for index 0.
            switch (s % 5) {

                case 0:
                    chars = (chars ^ 64);
                    break;

                case 1:
                    chars = (chars ^ 72);
                    break;

                case 2:
                    chars = (chars ^ 91);
                    break;

                case 3:
                    chars = (chars ^ 43);
                    break;

                default:
                    chars = (chars ^ 110);
                    break;
            }
            stringBuilder.append((char)(chars));

            ++s;
        }
        // Interning makes equal decoded strings share one instance.
        return stringBuilder.toString().intern();
    }
}
