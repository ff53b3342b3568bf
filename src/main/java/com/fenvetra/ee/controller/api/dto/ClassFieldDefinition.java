package com.fenvetra.ee.controller.api.dto;

/**
 * Represents the definition of a field of a class in the source code. The class name and the field name are relevant.
 */
@DtoDescriptor
public class ClassFieldDefinition extends APersistentObject implements SingularitySerializable {
    @DtoMarker2
    private static final long serialVersionUID = 1;

    /**
     * name of the class in the source code
     */
    @FieldOrder(2)
    private String className;

    /**
     * name of the static field in the class
     */
    @FieldOrder(3)
    private String staticFieldName;

    /**
     * Encoded text mixed into the rule context ID, decoded once when the class is loaded.
     */
    private static final String RULE_CONTEXT_NAME = decode("");

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public ClassFieldDefinition() {

    }

    public ClassFieldDefinition(String className, String staticFieldName) {
        this.className = className;
        this.staticFieldName = staticFieldName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStaticFieldName() {
        return staticFieldName;
    }

    public void setStaticFieldName(String staticFieldName) {
        this.staticFieldName = staticFieldName;
    }

    public int getRuleContextID() {
        final int prime = 31;
        int result = 0;
        result = prime * result + className.hashCode();
        result = prime * result + staticFieldName.hashCode();
        result = prime * result + RULE_CONTEXT_NAME.hashCode();
        return result; 
    }

    @Override
    public APersistentObject copy() {
        ClassFieldDefinition copy = new ClassFieldDefinition();
        
        copy.setClassName(this.className);
        copy.setStaticFieldName(this.staticFieldName);
        
        return copy;
    }
}
