/*
 * Declares the contract for a class transformer bound to an EngineApi registry. It can rewrite a
 * loaded Class, raw bytes named by class and loader, or the class of a live instance, each
 * returning a TypeDescriptor. findTransformed looks up an earlier result. Two constants are
 * decoded when the interface initializes.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;

import java.util.Set;

public interface BytecodeTransformer
{
    /**
     * Interface fields are implicitly public static final; both are computed once, in declaration
     * order, by static interface methods when the interface initializes.
     */
    String decodedName = initDecodedName();
    String[] decodedNames = initDecodedNames();

    // Decodes with a rotating five-value XOR key.
    static String initDecodedName() {
        char[] chars = "".toCharArray();
        for (int idx = 0, len = chars.length; idx < len; idx++)
        {
            int key;
            // The keys cycle through 91, 12, 19, 106 and 92, so index 8 uses 8 % 5 = 3 and key
            // 106.
            switch (idx % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[idx] = (char)(chars[idx] ^ key);
        }
        return new String(chars).intern();
    }

    static String[] initDecodedNames() {
        // This uses the same key cycle as initDecodedName, but wraps the result in a one-element
        // array.
        String[] arr = new String[1];
        char[] chars = "".toCharArray();
        for (int idx = 0, len = chars.length; idx < len; idx++)
        {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[idx] = (char)(chars[idx] ^ key);
        }
        arr[0] = new String(chars).intern();
        return arr;
    }

    boolean supportsLoader(ClassLoader loader);
    
    TypeDescriptor transformClass(Class<?> clazz, byte[] classBytes);
    
    TypeDescriptor transformBytes(String className, byte[] classBytes, ClassLoader loader);
    
    TypeDescriptor findTransformed(String className, ClassLoader loader);
    
    void setEnabled(boolean enabled);
    
    TypeDescriptor transformInstance(Object instance, ClassLoader loader);
    
    Set<String> getClassNames();
    
    boolean isLoaderExcluded(ClassLoader loader);
    
    EngineApi getRegistry();
}
