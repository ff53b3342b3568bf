/*
 * Carries a method split setting as plain mutable data: class and method names, a return-type
 * flag, an argument count and index, and an array of getter names. It adds no behaviour beyond
 * paired getters and setters and a toString. It does not override equals or hashCode, so two
 * instances are equal only if they are the same object. The FieldOrder annotations fix each
 * field's serialized position, starting at 2.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;

@DtoDescriptor(protoFile = "TransactionMonitor.proto")
public class MethodTransactionSplitConfig implements SingularitySerializable {
    @DtoMarker2
    private static final long serialVersionUID = 1L;
    @FieldOrder(2)
    private String className;
    @FieldOrder(3)
    private String methodName;
    @FieldOrder(4)
    private boolean returnType;
    @FieldOrder(5)
    private int argumentLength;
    @FieldOrder(6)
    private int argumentIndex;
    /**
     * The array is stored and returned as the same reference, so changes a caller makes to it show
     * up in this object.
     */
    @FieldOrder(7)
    private String[] recursiveGetter;

    private static final String[] STRINGS;

    static {
        // toString uses these two constants in order, index 0 and then index 1.
        STRINGS = new String[] { decode(""), decode("") };
    }

    // Decodes the string constants used by toString()
    private static String decode(String encoded) {
        // Uses the same five-step XOR cycle as the sibling classes, with its own five keys.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public boolean isReturnType() {
        return returnType;
    }

    public void setReturnType(boolean returnType) {
        this.returnType = returnType;
    }

    public int getArgumentLength() {
        return argumentLength;
    }

    public void setArgumentLength(int argumentLength) {
        this.argumentLength = argumentLength;
    }

    public int getArgumentIndex() {
        return argumentIndex;
    }

    public void setArgumentIndex(int argumentIndex) {
        this.argumentIndex = argumentIndex;
    }

    public String[] getRecursiveGetter() {
        return recursiveGetter;
    }

    public void setRecursiveGetter(String[] recursiveGetter) {
        this.recursiveGetter = recursiveGetter;
    }

    @Override
    public String toString() {
        // Only the class and method names appear; a null name prints as "null".
        return STRINGS[0] + className + STRINGS[1] + methodName + "";
    }
}
