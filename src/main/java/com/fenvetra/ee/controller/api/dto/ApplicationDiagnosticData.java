/*
 * Carries one diagnostic record for an application: a key, name, summary, type, metadata pairs,
 * the entities it covers and an optional raw details byte array. Custom writeObject and readObject
 * hooks control Java serialization and must stay in step: the name, summary, type and key always
 * come first, and the version marker, metadata, entities and details follow only when the type is
 * not ERROR. Fields outside that sequence, such as excluded, createdOn or the node id, are not
 * written by writeObject. Fixed texts are stored masked and unmasked once by decode when the class
 * loads, and toString builds its output from them.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

@DataFlag(enabled = true)
@SuppressWarnings({"FieldCanBeLocal"})
public class ApplicationDiagnosticData extends AAppComponentConfigObject implements SingularitySerializable {



    @DtoMarker2
    private static final long serialVersionUID = 1;

    @DtoMarker2
    public static final int MAX_KEY_LENGTH = 760;

    @DtoMarker2
    public static final String HTTP_ERROR_CODE = decode("");

    // Written as a marker by writeObject; readObject loads entities and details only when the
    // marker it reads equals this value.
    @DtoMarker2
    private static final String VERSION = "";

    @FieldOrder(2)
    private String summary;

    @FieldOrder(3)
    private NameValuePair[] metaInfo;

    @FieldOrder(4)
    private String key;

    @FieldOrder(5)
    private boolean excluded;

    @FieldOrder(6)
    private long applicationComponentNodeId;

    @FieldOrder(7)
    private boolean applicationComponentDiagnosticData;

    @FieldOrder(8)
    private Date createdOn;

    @FieldOrder(9)
    private ApplicationDiagnosticDataType diagnosticType;

    @FieldOrder(value = 10)
    private EntityDefinition[] configEntities;

    // Transient, yet writeObject writes it explicitly for non-ERROR records, so it does travel
    // through Java serialization.
    @FieldOrder(11)
    private transient byte[] details;

    @DtoMarker2
    private Date lastUsedTimestamp;

    @DtoMarker2
    private long detailsId;

    @DtoMarker2
    private EntityDefinition entityDefinition;

    // Decoded once when the class loads; toString uses the entries in the order 0, 4, 5, 6, 1, 2,
    // with index 3 appended only in place of null configEntities.
    private static final String[] TEXTS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };


    public ApplicationDiagnosticData() {
    }


    public ApplicationDiagnosticDataType getDiagnosticType() {
		return diagnosticType;
	}

	public void setDiagnosticType(ApplicationDiagnosticDataType diagnosticType) {
		this.diagnosticType = diagnosticType;
	}

	public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    // Same effect as setKey; readObject uses this one to restore the key.
    public void setUniqueKey(String key) {
        this.key = key;
    }

    public NameValuePair[] getMetaInfo() {
        return this.metaInfo;
    }

    // Varargs, so a call with no arguments stores an empty array, not null; the array reference is
    // kept without copying.
    public void setMetaInfo(NameValuePair... infos) {
        this.metaInfo = infos;
    }


    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId) {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public boolean isApplicationComponentDiagnosticData() {
        return applicationComponentDiagnosticData;
    }

    public void setApplicationComponentDiagnosticData(boolean applicationComponentDiagnosticData) {
        this.applicationComponentDiagnosticData = applicationComponentDiagnosticData;
    }

    public long getDetailsId() {
        return this.detailsId;
    }

    public void setDetailsId(long detailsId) {
        this.detailsId = detailsId;
    }

    // Called by ObjectOutputStream in place of default field writing; the order of writes here
    // must match the reads in readObject exactly.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.getName());
        out.writeObject(this.getSummary());
        out.writeObject(this.getDiagnosticType());
        out.writeObject(this.key);
        // For an ERROR record exactly four objects are written; for any other type four more
        // follow, eight in all.
        if(this.diagnosticType != ApplicationDiagnosticDataType.ERROR) {
            out.writeObject(VERSION);
            out.writeObject(this.metaInfo);
            out.writeObject(this.configEntities);
            out.writeObject(this.details);
        }
    }

    // Called by ObjectInputStream; reads the same sequence writeObject produced, using the type
    // just read to decide whether more objects follow.
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		this.setName((String) ois.readObject());
		this.setSummary((String) ois.readObject());
		this.setDiagnosticType((ApplicationDiagnosticDataType) ois.readObject());
		this.setUniqueKey((String) ois.readObject());
        // Remains null for ERROR records, so the entity and details block below is skipped for
        // them.
        String version = null;
        if(this.getDiagnosticType() != ApplicationDiagnosticDataType.ERROR) {
            version = (String)ois.readObject();
            this.setMetaInfo((NameValuePair []) ois.readObject());
        }
        if(version != null) {
            // When the stored marker differs from VERSION, configEntities and details stay null.
            if(version.equals(VERSION)) {
                this.configEntities = (EntityDefinition[]) ois.readObject();
                this.details = (byte[]) ois.readObject();
            }
        }
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public EntityDefinition[] getConfigEntities() {
        return configEntities;
    }

    public void setConfigEntities(EntityDefinition... configEntities) {
        this.configEntities = configEntities;
    }

    public byte[] getDetails() {
        return details;
    }

    public void setDetails(byte[] details) {
        this.details = details;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(TEXTS[0]);
        sb.append(TEXTS[4]).append(key).append('\'');
        sb.append(TEXTS[5]).append(getName());
        sb.append(TEXTS[6]).append(this.diagnosticType);
        // Prints the fixed placeholder text when configEntities is null; otherwise
        // CollectionUtils2 formats the array.
        sb.append(TEXTS[1]).append(this.configEntities== null? TEXTS[3]:CollectionUtils2.arrayToString(this.configEntities));
        sb.append(TEXTS[2]).append(summary).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public EntityDefinition getEntityDefinition() {
        return entityDefinition;
    }

    public void setEntityDefinition(EntityDefinition entityDefinition) {
        this.entityDefinition = entityDefinition;
    }

    public Date getLastUsedTimestamp() {
        return lastUsedTimestamp;
    }

    public void setLastUsedTimestamp(Date lastUsedTimestamp) {
        this.lastUsedTimestamp = lastUsedTimestamp;
    }

    // Reverses the per-character XOR masking of the stored texts.
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed values chosen by its index modulo 5, so
        // index 0 and index 5 use the same value; applying the same pass twice gives back the
        // input.
        char[] cArray = encoded.toCharArray();
        int cArrayLen = cArray.length;
        for (int i = 0; cArrayLen > i; i = 1 + i) {
            char ch = cArray[i];
            int c;

            switch (i % 5) {
            case 0:
                c = 73;
                break;

            case 1:
                c = 14;
                break;

            case 2:
                c = 42;
                break;

            case 3:
                c = 114;
                break;

            default:
                c = 35;
            }

            cArray[i] = (char) (ch ^ c);
        }

        // intern returns the canonical pooled instance of the resulting text.
        return new String(cArray).intern();
    }
}
