/*
 * Defines the agent-internal error, exposed through the static INSTANCE built from a decoded type
 * code. The code serves as key, message and thread name, while a decoded prefix plus the code
 * fills operation name, host, source class and source method. matches compares a name with the
 * code exactly.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

/**
 * Error definition for errors raised inside the agent itself.
 */
public class AgentInternalErrorDefinition extends AbstractErrorDefinition {

    private String code;
    private String message;
    /**
     * Identity built from this instance and the type code in the constructor.
     */
    private ErrorIdentity key;
    /**
     * Must be declared before INSTANCE, because static fields initialise in textual order and the
     * constructor reads both entries: messages[0] is the prefix and messages[1] the type code.
     */
    private static final String[] messages = {
           decode(""),
           decode("")
    };
    public static AgentInternalErrorDefinition INSTANCE = new AgentInternalErrorDefinition(messages[1]);

    /**
     * Private, so code outside this class can't create definitions besides INSTANCE.
     */
    private AgentInternalErrorDefinition(String initType) {
        super(initType);
        code = initType;
        message = messages[0] + code;
        this.key = new ErrorIdentityImpl(this, initType);
    }

    public ErrorType getErrorType() {
        return ErrorType.AGENT_INTERNAL_ERROR;
    }

    public boolean matches(String nameOrPattern) {
        return code.equals(nameOrPattern);
    }

    public String getOperationName() {
        return message;
    }

    public String getHost() {
        return message;
    }

    public ErrorIdentity getErrorDetails() {
        return key;
    }

    public String getMessage() {
        return code;
    }

    public String getSourceClass() {
        return message;
    }

    public String getSourceMethod() {
        return message;
    }

    public String getThreadName() {
        return code;
    }


    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 105;
                    break;
            }
            // Index 3 uses 54, and the five keys repeat from index 5 onward.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
