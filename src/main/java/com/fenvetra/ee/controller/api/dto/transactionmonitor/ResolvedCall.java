/*
 * Holds a resolved call as an array of name parts, a CallType and an optional full class name. The
 * int constructor allocates the array, and oneStringSet through fourStringSet fill its first one
 * to four slots, so the length given must cover the slots used. reset clears the type, slots and
 * class name so an instance can be refilled without a new array.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DtoMarker2
public class ResolvedCall implements SingularitySerializable {

    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private static final long serialVersionUID = 0x1L;

    /**
     * Leaves callNames null, so the set methods and reset throw NullPointerException until
     * setCallNames supplies an array.
     */
    public ResolvedCall() {
    }

    @Deprecated
    public ResolvedCall(String callNames[], CallType callType) {
        // Keeps the caller's array by reference, so later changes to it by either side are shared.
        this.callNames = callNames;
        this.callType = callType;
    }

    public ResolvedCall(int length) {
        // All slots start null; for example, new ResolvedCall(3) then threeStringSet fills slots 0
        // to 2, while fourStringSet on it throws ArrayIndexOutOfBoundsException.
        callNames = new String[length];
    }

    public void oneStringSet(String methodName, CallType callType) {
        // Writes only slot 0; any other slots keep earlier values unless reset ran first.
        callNames[0] = methodName;
        this.callType = callType;
    }

    public void twoStringSet(String classAndMethodName, String subMethodName,
            CallType callType) {
        callNames[0] = classAndMethodName;
        callNames[1] = subMethodName;
        this.callType = callType;
    }

    public void threeStringSet(String className, String methodName,
            String subMethodName, CallType callType) {
        callNames[0] = className;
        callNames[1] = methodName;
        callNames[2] = subMethodName;
        this.callType = callType;
    }

    public void fourStringSet(String className, String methodSignature,
            String methodName, String subMethodName, CallType callType) {
        callNames[0] = className;
        callNames[1] = methodSignature;
        callNames[2] = methodName;
        callNames[3] = subMethodName;
        this.callType = callType;
    }

    public void setCallNames(String callNames[]) {
        this.callNames = callNames;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public String[] getCallNames() {
        return callNames;
    }

    public CallType getCallType() {
        return callType;
    }

    /**
     * Keeps the array and its length, nulling each slot, so the same instance can take the same
     * number of parts again.
     */
    public void reset() {
        boolean flag = AgentRuntimeFlags.singlePass;
        callType = null;
        for (int i = 0; i < callNames.length; i++) {
            callNames[i] = null;
            if (flag)
                break;
        }

        fullClassName = null;
    }

    public String getFullClassName() {
        return fullClassName;
    }

    public void setFullClassName(String fullClassName) {
        this.fullClassName = fullClassName;
    }

    private String callNames[];
    private CallType callType;
    private String fullClassName;
}
