/*
 * Configures which parts of an HTTP request a data gatherer collects: named request parameters,
 * the URL, session id, user principal (optionally through an evaluation expression), cookies,
 * session keys and headers. It extends ADataGathererConfig, and deepCopy carries over the
 * inherited name, application id and enablement flags alongside its own fields. The varargs
 * setters store the arrays exactly as passed, and deepCopy is the one path here that rebuilds them
 * for another application.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;

@DtoDescriptor(displayName = "TransactionMonitor.proto")
public class HTTPRequestDataGathererConfig extends ADataGathererConfig implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1L;
    /**
     * deepCopy copies each element of this array through its own deepCopy method.
     */
    @FieldOrder(2)
    private HTTPRequestParameter[] requestParameters;
    @FieldOrder(3)
    private boolean gatherURL;
    @FieldOrder(4)
    private boolean gatherSessionId;
    @FieldOrder(5)
    private boolean gatherUserPrincipal;
    /**
     * cookieNames, sessionKeys and headers are each rebuilt into a new array by deepCopy, and a
     * null array stays null.
     */
    @FieldOrder(6)
	private String[] cookieNames;
    @FieldOrder(7)
	private String[] sessionKeys;
    @FieldOrder(8)
	private String[] headers;
    @FieldOrder(9)
	private String userPrincipalEvalExpression;
    
    public String getUserPrincipalEvalExpression() {
		return userPrincipalEvalExpression;
	}

	public void setUserPrincipalEvalExpression(String userPrincipalEvalExpression) {
		this.userPrincipalEvalExpression = userPrincipalEvalExpression;
	}

	/**
	 * Returns a new config bound to the given application, not a copy tied to this one's
	 * application. Booleans and the expression are copied directly, and each array is rebuilt.
	 */
	@Override
	public ADataGathererConfig deepCopy(Application application) {
		HTTPRequestDataGathererConfig config = new HTTPRequestDataGathererConfig();
		// application must not be null, because its id is read before anything else is copied.
		config.setApplicationId(application.getId());
		config.setName(getName());
		config.setAttachToNewDiscoveredBTs(isAttachToNewDiscoveredBTs());
		config.setEnabledForApm(isEnabledForApm());
		config.setEnabledForAnalytics(isEnabledForAnalytics());
    	config.setGatherURL(isGatherURL());
    	config.setGatherSessionId(isGatherSessionId());
    	config.setGatherUserPrincipal(isGatherUserPrincipal());
    	config.setUserPrincipalEvalExpression(getUserPrincipalEvalExpression());
    	// This local variable shadows the field. It holds the getter's value, the same array.
    	HTTPRequestParameter[] requestParameters = getRequestParameters();
    	if(requestParameters != null){
    		List<HTTPRequestParameter> parms = new ArrayList<HTTPRequestParameter>();
    		for(HTTPRequestParameter p : requestParameters){
    			// Each parameter gets its own copy, so a null element in the source array throws
    			// here.
    			parms.add(p.deepCopy());
    		}
    		// The target array is sized to the list, so for 3 parameters a new
    		// HTTPRequestParameter[3] is passed in.
    		config.setRequestParameters(CollectionUtils2.toArrayOf(parms, new HTTPRequestParameter[parms.size()]));
    	}
    	if(cookieNames != null){
    		// The target array has the source's length; for 2 cookie names, a new String[2] is
    		// passed in.
    		config.setCookieNames(CollectionUtils2.toArrayOf(CollectionUtils2.listOf(cookieNames), new String[cookieNames.length]));
    	}
    	// Headers and session keys go through an intermediate ArrayList before they are turned
    	// back into an array.
    	if(headers != null){
    		List<String> vals = new ArrayList<String>();
			vals.addAll(CollectionUtils2.listOf(headers));
			config.setHeaders(CollectionUtils2.toArrayOf(vals, new String[vals.size()]));
    	}
    	if(sessionKeys != null){
    		List<String> vals = new ArrayList<String>();
			vals.addAll(CollectionUtils2.listOf(sessionKeys));
			config.setSessionKeys(CollectionUtils2.toArrayOf(vals, new String[vals.size()]));
    	}
    	
		return config;
	}

	public HTTPRequestParameter[] getRequestParameters() {
        return requestParameters;
    }
   
    /**
     * Calling with no arguments stores an empty array, not null, and deepCopy then copies it as an
     * empty array instead of skipping it.
     */
    public void setRequestParameters(HTTPRequestParameter... requestParameters) {
        this.requestParameters = requestParameters;
    }

    public boolean isGatherURL() {
        return gatherURL;
    }

    public void setGatherURL(boolean gatherURL) {
        this.gatherURL = gatherURL;
    }

    public boolean isGatherSessionId() {
        return gatherSessionId;
    }

    public void setGatherSessionId(boolean gatherSessionId) {
        this.gatherSessionId = gatherSessionId;
    }

    public boolean isGatherUserPrincipal() {
        return gatherUserPrincipal;
    }

    public void setGatherUserPrincipal(boolean gatherUserPrincipal) {
        this.gatherUserPrincipal = gatherUserPrincipal;
    }

	public String[] getCookieNames() {
		return cookieNames;
	}

	public void setCookieNames(String... cookieNames) {
		this.cookieNames = cookieNames;
	}

	public String[] getSessionKeys() {
		return sessionKeys;
	}

	public void setSessionKeys(String... sessionKeys) {
		this.sessionKeys = sessionKeys;
	}

	public String[] getHeaders() {
		return headers;
	}

	public void setHeaders(String... headers) {
		this.headers = headers;
	}

	
	
}
