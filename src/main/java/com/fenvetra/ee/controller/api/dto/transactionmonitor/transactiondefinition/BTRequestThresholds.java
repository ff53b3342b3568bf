package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.PercentileConfiguration;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.StallConfiguration;

/**
 * Allows users to set fine grained thresholds at the <code>BusinessTransaction</code> level.
 * <code>BTRequestThresholds</code> also consists of a <code>StallConfiguration</code> object
 * and a <code>PercentileConfiguration</code> object.
 */
@DtoDescriptor(protoFile = "TransactionMonitor.proto")
public class BTRequestThresholds implements SingularitySerializable
{

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    /** The threshold to use in evaluating whether a starting node is "slow" */
    @FieldOrder(2)
    private RequestThreshold startingNodeSlowThreshold;

    /** The threshold to use in evaluating whether a starting node is "extremely slow" */
    @FieldOrder(3)
    private RequestThreshold startingNodeExtremelySlowThreshold;

    /** The threshold to use in evaluating whether an exit call is "slow" */
    @FieldOrder(4)
    private RequestThreshold exitCallSlowThreshold;

    /** The threshold to use in evaluating whether a continuing segment is "slow" */
    @FieldOrder(5)
    private RequestThreshold continuingSegmentSlowThreshold;

    /** The stall configuration */
    @FieldOrder(6)
    private StallConfiguration stallConfig;

    /** The percentile configuration */
    @FieldOrder(7)
    private PercentileConfiguration percentileConfig;

    /**
     * No-arg constructor for XML deserialization of complex DTO types
     */
    public BTRequestThresholds()
    {
    }

    /** Get the RequestThreshold used to determine whether a starting node is "slow" */
    public RequestThreshold getStartingNodeSlowThreshold()
    {
        return startingNodeSlowThreshold;
    }

    /** Set the RequestThreshold used to determine whether a starting node is "slow" */
    public void setStartingNodeSlowThreshold(RequestThreshold startingNodeSlowThreshold)
    {
        this.startingNodeSlowThreshold = startingNodeSlowThreshold;
    }

    /** Get the RequestThreshold used to determine whether an exit call node is "slow" */
    public RequestThreshold getExitCallSlowThreshold()
    {
        return exitCallSlowThreshold;
    }

    /** Set the RequestThreshold used to determine whether an exit call node is "slow" */
    public void setExitCallSlowThreshold(RequestThreshold exitCallSlowThreshold)
    {
        this.exitCallSlowThreshold = exitCallSlowThreshold;
    }

    /**
     * Get the RequestThreshold used to determine whether a continuing
     * segment is "slow"
     */
    public RequestThreshold getContinuingSegmentSlowThreshold()
    {
        return continuingSegmentSlowThreshold;
    }

    /**
     * Set the RequestThreshold used to determine whether a continuing
     * segment is "slow"
     */
    public void setContinuingSegmentSlowThreshold(RequestThreshold continuingSegmentSlowThreshold)
    {
        this.continuingSegmentSlowThreshold = continuingSegmentSlowThreshold;
    }

    /**
     * Set the RequestThreshold used to determine whether a starting node is
     * "extremely slow"
     */
    public void setStartingNodeExtremelySlowThreshold(RequestThreshold startingNodeExtremelySlowThreshold)
    {
        this.startingNodeExtremelySlowThreshold = startingNodeExtremelySlowThreshold;
    }

    /**
     * Get the RequestThreshold used to determine whether a starting node is
     * "extremely slow"
     */
    public RequestThreshold getStartingNodeExtremelySlowThreshold()
    {
        return startingNodeExtremelySlowThreshold;
    }
    
    /**
     * Get the stall configuration.
     * 
     * @return The {@code StallConfiguration} object
     */
    public StallConfiguration getStallConfig() {
        return stallConfig;
    }

    /**
     * Set the stall configuration.
     *
     * @param stallConfig The {@code StallConfiguration} object
     */
    public void setStallConfig(StallConfiguration stallConfig) {
        this.stallConfig = stallConfig;
    }

    /**
     * Get the percentile configuration.
     */
    public PercentileConfiguration getPercentileConfig()
    {
        return percentileConfig;
    }


    /**
     * Set the percentile configuration.
     */
    public void setPercentileConfig(PercentileConfiguration percentileConfig)
    {
        this.percentileConfig = percentileConfig;
    }

    private static final String[] labels;
	static {
		final String[] decoded = new String[6];
		final char[] chars0 = "".toCharArray();
		for(int index = 0, length = chars0.length ; index < length ; ++index)
			chars0[index] ^= index % 5 == 0 ? 'o' : index % 5 == 1 ? 'n' : index % 5 == 2 ? ',' : index % 5 == 3 ? 11 : 'a';
		decoded[0] = new String(chars0).intern();
		final char[] chars1 = "".toCharArray();
		for(int index = 0, length = chars1.length ; index < length ; ++index)
			chars1[index] ^= index % 5 == 0 ? 'o' : index % 5 == 1 ? 'n' : index % 5 == 2 ? ',' : index % 5 == 3 ? 11 : 'a';
		decoded[1] = new String(chars1).intern();
		final char[] chars2 = "".toCharArray();
		for(int index = 0, length = chars2.length ; index < length ; ++index)
			chars2[index] ^= index % 5 == 0 ? 'o' : index % 5 == 1 ? 'n' : index % 5 == 2 ? ',' : index % 5 == 3 ? 11 : 'a';
		decoded[2] = new String(chars2).intern();
		final char[] chars3 = "".toCharArray();
		for(int index = 0, length = chars3.length ; index < length ; ++index)
			chars3[index] ^= index % 5 == 0 ? 'o' : index % 5 == 1 ? 'n' : index % 5 == 2 ? ',' : index % 5 == 3 ? 11 : 'a';
		decoded[3] = new String(chars3).intern();
		final char[] chars4 = "".toCharArray();
		for(int index = 0, length = chars4.length ; index < length ; ++index)
			chars4[index] ^= index % 5 == 0 ? 'o' : index % 5 == 1 ? 'n' : index % 5 == 2 ? ',' : index % 5 == 3 ? 11 : 'a';
		decoded[4] = new String(chars4).intern();
		final char[] chars5 = "".toCharArray();
		for(int index = 0, length = chars5.length ; index < length ; ++index)
			chars5[index] ^= index % 5 == 0 ? 'o' : index % 5 == 1 ? 'n' : index % 5 == 2 ? ',' : index % 5 == 3 ? 11 : 'a';
		decoded[5] = new String(chars5).intern();
		labels = decoded;
	}

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(labels[5]);
        sb.append(labels[4]).append(getStartingNodeSlowThreshold().getStandardDeviationThreshold());
        sb.append(labels[3]).append(getStartingNodeSlowThreshold().getStaticThresholdInMillis());
        sb.append(labels[1]);
        sb.append(labels[2]);
        sb.append(labels[4]).append(getStartingNodeExtremelySlowThreshold().getStandardDeviationThreshold());
        sb.append(labels[3]).append(getStartingNodeExtremelySlowThreshold().getStaticThresholdInMillis());
        sb.append(labels[1]);
        sb.append(labels[0]);
        sb.append(labels[4]).append(getContinuingSegmentSlowThreshold().getStandardDeviationThreshold());
        sb.append(labels[3]).append(getContinuingSegmentSlowThreshold().getStaticThresholdInMillis());
        sb.append(labels[1]);
        sb.append(stallConfig);
        sb.append(" ").append(percentileConfig);
        return sb.toString();
    }


    public static BTRequestThresholds getDefaultThresholds()
    {
        BTRequestThresholds btRequestThresholds = new BTRequestThresholds();

        RequestThreshold requestThreshold = new RequestThreshold();
        requestThreshold.setEvaluationType(ThresholdEvaluationType.STANDARD_DEVIATION);
        requestThreshold.setStandardDeviationThreshold(3.0f);
        requestThreshold.setPercentageThresholdEvaluationMinutes(120);

        btRequestThresholds.setStartingNodeSlowThreshold(requestThreshold);


        RequestThreshold veryRequestThreshold = new RequestThreshold();
        veryRequestThreshold.setEvaluationType(ThresholdEvaluationType.STANDARD_DEVIATION);
        veryRequestThreshold.setStandardDeviationThreshold(4.0f);
        veryRequestThreshold.setPercentageThresholdEvaluationMinutes(120);
        btRequestThresholds.setStartingNodeExtremelySlowThreshold(veryRequestThreshold);

        RequestThreshold continuingSegmentThreshold = new RequestThreshold(ThresholdEvaluationType.STANDARD_DEVIATION, 0, 120);
        continuingSegmentThreshold.setStandardDeviationThreshold(3.0f);
        btRequestThresholds.setContinuingSegmentSlowThreshold(continuingSegmentThreshold);


        RequestThreshold exitCallThreshold = new RequestThreshold(ThresholdEvaluationType.STANDARD_DEVIATION, 0, 120);
        exitCallThreshold.setStandardDeviationThreshold(3.0f);
        btRequestThresholds.setExitCallSlowThreshold(exitCallThreshold);
        
        btRequestThresholds.setStallConfig(StallConfiguration.getDefaultStallConfiguration());

        btRequestThresholds.setPercentileConfig(PercentileConfiguration.getDefaultPercentileConfiguration());
        
        return btRequestThresholds;
    }
}
