/*
 * Holds a named range of integer return codes between lowerBound and upperBound, with flags for
 * disabling the range and for capturing the URL. Plain getters and setters read and write each
 * field. toString renders the name, the disable flag and both bounds using a table of label
 * strings built once when the class loads.
 */
package com.fenvetra.ee.controller.api.dto;

@DtoDescriptor(protoFile = "ErrorMonitor.proto")
public class HttpErrorReturnCode extends APersistentObject implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(2)
    private String name;

    @FieldOrder(3)
    private int lowerBound;

    @FieldOrder(4)
    private int upperBound;
    
    @FieldOrder(5)
    private boolean disable;

    @DtoMarker2
    private boolean captureURL;

    /**
     * Built once at class load by passing each literal through decode. toString reads the entries
     * by fixed index, so their positions here must stay in step with those reads.
     */
    private static final String[] LABELS = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // string constants are stored XOR-encoded with a five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with one of five keys chosen by its position modulo 5, so index
        // 7 gives 7 % 5 = 2 and key 39. XOR undoes itself, so the same routine serves both
        // directions.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public HttpErrorReturnCode() {
    }

    /**
     * disable and captureURL keep their default false. The bounds are stored as given, with no
     * check that lowerBound is at most upperBound.
     */
    public HttpErrorReturnCode(String name, int lowerBound, int upperBound) {
        this.name = name;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }

    public boolean isCaptureURL() {
        return captureURL;
    }

    public void setCaptureURL(boolean captureURL) {
        this.captureURL = captureURL;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Labels are read in the order 1, 0, 3, 4, 2, not array order. captureURL is not part of
        // the output.
        sb.append(LABELS[1]);
        sb.append(LABELS[0]).append(name).append('\'');
        sb.append(LABELS[3]).append(disable);
        sb.append(LABELS[4]).append(lowerBound);
        sb.append(LABELS[2]).append(upperBound);
        sb.append('}');
        return sb.toString();
    }

	public boolean isDisable()
	{
		return disable;
	}

	public void setDisable(boolean disable)
	{
		this.disable = disable;
	}
}
