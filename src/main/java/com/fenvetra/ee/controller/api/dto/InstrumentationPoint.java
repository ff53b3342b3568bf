/*
 * Ties a method definition to custom metric definitions and data gatherer configs, together with
 * an apply-to-all-transactions flag and a list of business transaction ids. copy builds a new
 * point whose nested definitions are copied one by one, while the flag and the id array carry over
 * as they are.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;

@DtoDescriptor
public class InstrumentationPoint extends APersistentObject implements SingularitySerializable {
	@DtoMarker2
    private static final long serialVersionUID = 1L;
	
	@FieldOrder(2)
    private POJOMethodDefinition methodDefinition;

    @FieldOrder(3)
    private InfoPointMetricDefinition[] customMetricDefinitions;

    @FieldOrder(4)
    private MethodInvocationDataGathererConfig[] dataGathererConfigurations;
    
    @FieldOrder(5)
    private boolean applyForAllTransactions;

    @FieldOrder(6)
    private long[] businessTransactionIds;

    /**
     * Nested objects are rebuilt through copy or deepCopy, so the new point does not hold the same
     * instances. Each null field stays null on the result.
     */
    @Override
    public InstrumentationPoint copy() {
    	
        InstrumentationPoint point = new InstrumentationPoint();
    	POJOMethodDefinition methodDefinition = this.methodDefinition == null ? null : this.methodDefinition.copy();
    	point.setMethodDefinition(methodDefinition);

    	if (this.customMetricDefinitions != null) {
	    	final List<InfoPointMetricDefinition> copy = new ArrayList<>();
	    	// Every element must be non-null. Each one is deep-copied, and the list is turned back
	    	// into an array of the same length.
	    	for (InfoPointMetricDefinition md : this.customMetricDefinitions) {
	    		copy.add(md.deepCopy());
	    	}
	    	point.setCustomMetricDefinitions(CollectionUtils2.toArrayOf(copy, new InfoPointMetricDefinition[copy.size()]));
    	}
    	
    	// Same pattern as the metric definitions: an empty array gives an empty array, and a null
    	// one leaves the field null.
    	if (this.dataGathererConfigurations != null) {
	    	final List<MethodInvocationDataGathererConfig> copy = new ArrayList<>();
	    	for (MethodInvocationDataGathererConfig md : this.dataGathererConfigurations) {
	    		copy.add(md.deepCopy());
	    	}
	    	point.setDataGathererConfigurations(CollectionUtils2.toArrayOf(copy, new MethodInvocationDataGathererConfig[copy.size()]));
    	}

        point.setApplyForAllTransactions(applyForAllTransactions);
        // The long[] is handed over as the same array object, so writing an element through either
        // point changes both.
        point.setBusinessTransactionIds(businessTransactionIds);
    	
        return point;
    }
    public boolean isApplyForAllTransactions() {
    	return applyForAllTransactions;
    }

    public void setApplyForAllTransactions(boolean applyForAllTransactions) {
    	this.applyForAllTransactions = applyForAllTransactions;
    }

    public long[] getBusinessTransactionIds() {
    	return businessTransactionIds;
    }

    /**
     * The array is kept as passed, not copied. The same holds for the two varargs setters below.
     */
    public void setBusinessTransactionIds(long[] businessTransactionIds) {
    	this.businessTransactionIds = businessTransactionIds;
    }

	public MethodInvocationDataGathererConfig[] getDataGathererConfigurations() {
		return dataGathererConfigurations;
	}

	public void setDataGathererConfigurations(
			MethodInvocationDataGathererConfig... dataGathererConfigurations) {
		this.dataGathererConfigurations = dataGathererConfigurations;
	}

	public InfoPointMetricDefinition[] getCustomMetricDefinitions() {
		return customMetricDefinitions;
	}

	public void setCustomMetricDefinitions(
			InfoPointMetricDefinition... customMetricDefinitions) {
		this.customMetricDefinitions = customMetricDefinitions;
	}

	public POJOMethodDefinition getMethodDefinition() {
		return methodDefinition;
	}

	public void setMethodDefinition(POJOMethodDefinition methodDefinition) {
		this.methodDefinition = methodDefinition;
	}
}
