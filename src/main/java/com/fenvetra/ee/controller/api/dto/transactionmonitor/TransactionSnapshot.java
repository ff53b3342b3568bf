/*
 * Holds one captured transaction snapshot as a persistent, serializable data object: identifiers
 * for the snapshot, session, node, component and business transaction, plus timing, error state,
 * exit calls, name/value properties and a TransactionSnapshotData payload. validate checks that
 * durations, offsets and per-call counts are non-negative and throws IllegalArgumentException
 * otherwise, embedding toString in the message. toString and getTransactionPropertiesAsString put
 * labels and separators from the static strings table between fields. The static initializer
 * builds that table when the class loads. The setters store values and references as given, with
 * no checks or copying.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CollectionUtils2;
import com.fenvetra.ee.util.string.RegexUtils;

import java.util.ArrayList;
import java.util.List;

public class TransactionSnapshot extends APersistentObject implements SingularitySerializable {
	private static final long serialVersionUID = 1L;

	private String snapshotGuid;
	private String sessionGuid;
	private long applicationNodeId;
	private long applicationComponentId;
    private long businessTransactionId;
	private long startTime;
	/**
	 * Must be non-negative or validate throws; the setter itself accepts any int.
	 */
	private int timeTakenInMilliSecs;
	private boolean firstInChain;
	
	private String callChain;
	private boolean errorOccured;
	private String errorDetail;

    private NameValuePair[] transactionProperties;
	private String snapshotExitSequence;
    private SnapshotExitCall[] snapshotExitCalls;
    private TransactionSnapshotData data;
    private String reason;
    private String policy;
    private int localID;
    private boolean exitCallsDataTruncated;
    private String exitCallsDataTruncationMessage;
    private boolean delayedSnapshot;
    /**
     * Also checked by validate: a negative offset is rejected.
     */
    private int offsetFromStart;

    public TransactionSnapshot() {
        super();
    }

    /**
     * Validates individual fields of this DTO
     *
     * @return true; an invalid field throws an IllegalArgumentException
     */
    public boolean validate() {
    	// The control flag is read once; when it is set, the exit-call loop below stops after its
    	// first call, so only that call is checked.
    	boolean _bloody = AgentRuntimeFlags.controlFlag;
    	// Checks run in a fixed order, so the first bad field decides which message is thrown;
    	// each message appends toString of this whole object.
    	if (this.timeTakenInMilliSecs < 0) {
            throw new IllegalArgumentException(
                    TransactionSnapshot.strings[12] + this);
        }
        if (this.offsetFromStart < 0) {
            throw new IllegalArgumentException(
                    TransactionSnapshot.strings[11]
                    + this);
        }
        // A null exit-call array skips the per-call checks entirely.
        if (this.snapshotExitCalls != null)
        for (SnapshotExitCall call : this.snapshotExitCalls) {
            if (call.getTimeTakenInMillis() < 0) {
                throw new IllegalArgumentException(
                        TransactionSnapshot.strings[10] + this);
            }
            if (call.getErrorCount() < 0) {
                throw new IllegalArgumentException(
                        TransactionSnapshot.strings[9] + this);
            }
            if (_bloody)
                break;
        }
        // There is no false return; failure is signalled only by the exception.
        return true;
    }

    @Override
    public String toString(){
		boolean _bloody =  AgentRuntimeFlags.controlFlag;
		// The capacity of 100 is only a starting size; the builder grows as fields and exit calls
		// are appended.
		StringBuilder b = new StringBuilder(100);
		// Each value is preceded by a label from the strings table, used in the index order 8, 2,
		// 7, 3, 1, 4, 5, 6, 0, so editing the table means checking every index here.
		b.append(TransactionSnapshot.strings[8]).append(
                this.getId()).append(TransactionSnapshot.strings[2]).append(
                this.snapshotGuid).append(TransactionSnapshot.strings[7]).append(
                this.businessTransactionId).append(TransactionSnapshot.strings[3]).append(
                this.applicationComponentId);
		b.append(TransactionSnapshot.strings[1]).append(
                this.applicationNodeId).append(TransactionSnapshot.strings[4]).append(
                this.timeTakenInMilliSecs);
		b.append(TransactionSnapshot.strings[5]).append(
                this.callChain).append(TransactionSnapshot.strings[6]).append(
                this.snapshotExitSequence);
		// String concatenation turns a null data into the text null; otherwise
		// TransactionSnapshotData.toString supplies the compressed byte count.
		b.append(TransactionSnapshot.strings[0] + this.data);
		// Exit calls follow one per line, each through its own toString; with the control flag
		// set, only the first is written.
		if (this.snapshotExitCalls != null) {
			for(SnapshotExitCall e : this.snapshotExitCalls){
				b.append("\n").append(e);
				if(_bloody)
					break;
			}
		}
		return b.toString();
	}

    public String getReason() {
        return reason;
    }

    public boolean isExitCallsDataTruncated() {
        return exitCallsDataTruncated;
    }

    public void setExitCallsDataTruncated(boolean exitCallsDataTruncated) {
        this.exitCallsDataTruncated = exitCallsDataTruncated;
    }

    public String getExitCallsDataTruncationMessage() {
        return exitCallsDataTruncationMessage;
    }

    public void setExitCallsDataTruncationMessage(
            String exitCallsDataTruncationMessage) {
        this.exitCallsDataTruncationMessage = exitCallsDataTruncationMessage;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isFirstInChain() {
        return firstInChain;
    }

    public void setFirstInChain(boolean firstInChain) {
        this.firstInChain = firstInChain;
    }

	public String getSnapshotGuid() {
		return snapshotGuid;
	}

	public void setSnapshotGuid(String transactionSnapshotGuid) {
		this.snapshotGuid = transactionSnapshotGuid;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}
	
    public long getApplicationNodeId()
    {
        return applicationNodeId;
    }
    
    public void setApplicationNodeId(long applicationNodeId)
    {
        this.applicationNodeId = applicationNodeId;
    }
    
    public long getBusinessTransactionId()
    {
        return businessTransactionId;
    }
    
    public void setBusinessTransactionId(long businessTransactionId)
    {
        this.businessTransactionId = businessTransactionId;
    }
    
    public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	
	public int getTimeTakenInMilliSecs() {
		return timeTakenInMilliSecs;
	}

	/**
	 * Accepts negatives; only validate rejects them.
	 */
	public void setTimeTakenInMilliSecs(int timeTakenInMilliSecs) {
		this.timeTakenInMilliSecs = timeTakenInMilliSecs;
	}
	
    public TransactionSnapshotData getData() {
        return data;
    }

    public void setData(TransactionSnapshotData data) {
        this.data = data;
    }


    public String getCallChain() {
		return callChain;
	}

	public void setCallChain(String callChain) {
		this.callChain = callChain;
	}
	
	

	public String getSnapshotExitSequence() {
		return snapshotExitSequence;
	}

	public void setSnapshotExitSequence(String snapshotExitSequence) {
		this.snapshotExitSequence = snapshotExitSequence;
	}

	
	
	public boolean isErrorOccured() {
		return errorOccured;
	}

	public void setErrorOccured(boolean errorOccured) {
		this.errorOccured = errorOccured;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}

    public SnapshotExitCall[] getSnapshotExitCalls() {
        return snapshotExitCalls;
    }

    /**
     * Stores the caller's array as-is, so later changes to it are seen by validate and toString.
     */
    public void setSnapshotExitCalls(SnapshotExitCall[] snapshotExitCalls) {
        this.snapshotExitCalls = snapshotExitCalls;   
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }

    /**
     * Appends name then value for each pair, in array order, by repeated concatenation; with a
     * null properties array the initial value of s is returned. With the control flag set, only
     * the first pair is used.
     */
    public String getTransactionPropertiesAsString(){
		boolean _bloody = AgentRuntimeFlags.controlFlag;
		String s = "";
		if(getTransactionProperties() != null){
            for(NameValuePair e : getTransactionProperties()){
				s += e.getName() + "" + e.getValue() + "";
				if(_bloody)
					break;
			}
		}
		return s;
	}

	/**
	 * Parses the flattened form back: the input is split into pair strings and each pair into a
	 * name and a value. Null or whitespace-only input sets an empty array, never null, so the
	 * getter returns non-null afterwards.
	 */
	public void setTransactionPropertiesFromString(String nameValues){
		boolean _bloody = AgentRuntimeFlags.controlFlag;
		if(nameValues == null || nameValues.trim().length() == 0){
			setTransactionProperties(new NameValuePair[0]);
		}else{
			List<NameValuePair> properties = new ArrayList<NameValuePair>();
            for (String nvPairAsString : RegexUtils.split(nameValues, "")) {
                String[] nameValue = RegexUtils.split(nvPairAsString, "");
                NameValuePair nvpair = new NameValuePair();
                nvpair.setName(nameValue[0]);
                // A pair with only one part keeps its name and gets an empty value rather than
                // null.
                if(nameValue.length==1){
                    nvpair.setValue("");
                    if(_bloody)
                    nvpair.setValue(nameValue[1]);
                }else{
                	nvpair.setValue(nameValue[1]);
                }
                properties.add(nvpair);
                // With the control flag set, parsing stops after the first pair.
                if(_bloody)
                	break;
            }
            // The target array is created with the list's size, holding the parsed pairs in input
            // order.
            setTransactionProperties(CollectionUtils2.toArray(properties, new NameValuePair[
                    properties.size()]));
		}
	}
	

    public NameValuePair[] getTransactionProperties() {
        return transactionProperties;
    }

    /**
     * Stores the array reference without copying; setTransactionPropertiesFromString also ends
     * here.
     */
    public void setTransactionProperties(NameValuePair[] transactionPropeties) {
        this.transactionProperties = transactionPropeties;
    }

    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }
    
    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public boolean isDelayedSnapshot() {
        return delayedSnapshot;
    }

    public void setDelayedSnapshot(boolean delayedSnapshot) {
        this.delayedSnapshot = delayedSnapshot;
    }

    public int getOffsetFromStart() {
        return offsetFromStart;
    }

    public void setOffsetFromStart(int offsetFromStart) {
        this.offsetFromStart = offsetFromStart;
    }
    
    /**
     * Labels and message prefixes: indexes 0 to 8 are used by toString and 9 to 12 by validate.
     */
    private static final String[] strings;
    
    static {
    	// Thirteen slots cover every index used, 0 through 12.
    	String[] str = new String[13];
       
         str[0]= ""
                     .intern();
            str[1]= ""
                    .intern();
            str[2]= ""
                            .intern();
            str[3]= ""
                                    .intern();
            str[4]= ""
                            .intern();
            str[5]= ""
                    .intern();
            str[6]= ""
                            .intern();
            str[7]= ""
                            .intern();
            str[8]= ""
                            .intern(); 
            str[9]= ""
                    .intern();
            str[10]= ""
                    .intern();
            str[11]= ""
                    .intern();
            str[12]= ""
                    .intern();
            
           // The final field is assigned once, after all thirteen entries are set.
           strings = str;
    }

}
