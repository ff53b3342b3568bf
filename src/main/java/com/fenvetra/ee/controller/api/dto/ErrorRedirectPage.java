/*
 * Carries a name, a StringMatch rule and a disable flag as a persistent, serializable value, with
 * field order numbers and a proto file given by annotations. The text pieces used by toString are
 * built once, when the class loads, by passing each constant through decode.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

@DtoDescriptor(protoFile = "ErrorMonitor.proto")
public class ErrorRedirectPage extends APersistentObject implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    /**
     * Field order numbers start at 2 here. disable defaults to false, so a new instance is not
     * disabled unless setDisable(true) is called.
     */
    @FieldOrder(2)
    private String name;

    @FieldOrder(3)
    private StringMatch match;

    @FieldOrder(4)
    private boolean disable;

    /**
     * Filled during class initialization; toString reads the entries in reverse, index 3 first and
     * index 0 last.
     */
    private static final String[] TEXT = {
        decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // The key cycles every five characters, so position 7 gives 7 % 5 = 2 and key 18, and
        // position 5 wraps back to 87.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    public ErrorRedirectPage(){

    }
    
    /**
     * disable is left at false, so an instance built here starts not disabled.
     */
    public ErrorRedirectPage(String name, StringMatch match) {
        super();
        this.name = name;
        this.match = match;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StringMatch getMatch() {
        return match;
    }

    public void setMatch(StringMatch match) {
        this.match = match;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    @Override
    public String toString() {
        // Output order is TEXT[3], then TEXT[2] with name and a closing quote, then TEXT[1] with
        // match, then TEXT[0] with disable, then a closing brace; a null name or match is appended
        // as the text "null".
        final StringBuilder sb = new StringBuilder();
        sb.append(TEXT[3]);
        sb.append(TEXT[2]).append(name).append('\'');
        sb.append(TEXT[1]).append(match);
        sb.append(TEXT[0]).append(disable);
        sb.append('}');
        return sb.toString();
    }
}
