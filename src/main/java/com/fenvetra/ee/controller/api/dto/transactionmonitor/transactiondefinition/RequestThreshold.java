/*
 * Holds the settings for judging a request against a threshold: an evaluation type, a percentage
 * threshold with its evaluation window in minutes, a static threshold in milliseconds and a
 * standard-deviation threshold. FieldOrder numbers the five fields 2 to 6, and DtoDescriptor names
 * the proto file. The class defines no equals or hashCode, so two instances compare by identity
 * even when every field matches.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;

@DtoDescriptor(protoFile="TransactionMonitor.proto")
public class RequestThreshold
  implements SingularitySerializable
{
  @DtoMarker2
  private static final long serialVersionUID = 1L;
  @FieldOrder(2)
  private ThresholdEvaluationType evaluationType;
  @FieldOrder(3)
  private int percentageThreshold;
  @FieldOrder(4)
  private int percentageThresholdEvaluationMinutes;
  /**
   * Unlike the percentage window, which is in minutes, this value is in milliseconds.
   */
  @FieldOrder(5)
  private int staticThresholdInMillis;
  /**
   * Unlike the other numeric fields, which are int, this one is a float and can hold fractional
   * values.
   */
  @FieldOrder(6)
  private float standardDeviationThreshold;
  
  public RequestThreshold() {}
  
  /**
   * Sets only the type and percentage fields. staticThresholdInMillis stays 0 and
   * standardDeviationThreshold stays 0.0f until their setters are called.
   */
  public RequestThreshold(ThresholdEvaluationType evaluationType, int percentageThreshold, int percentageThresholdEvaluationMinutes)
  {
    this.evaluationType = evaluationType;
    this.percentageThreshold = percentageThreshold;
    this.percentageThresholdEvaluationMinutes = percentageThresholdEvaluationMinutes;
  }
  
  public int getPercentageThresholdEvaluationMinutes()
  {
    return this.percentageThresholdEvaluationMinutes;
  }
  
  public void setPercentageThresholdEvaluationMinutes(int percentageThresholdEvaluationMinutes)
  {
    this.percentageThresholdEvaluationMinutes = percentageThresholdEvaluationMinutes;
  }
  
  public int getStaticThresholdInMillis()
  {
    return this.staticThresholdInMillis;
  }
  
  public void setStaticThresholdInMillis(int staticThresholdInMillis)
  {
    this.staticThresholdInMillis = staticThresholdInMillis;
  }
  
  public ThresholdEvaluationType getEvaluationType()
  {
    return this.evaluationType;
  }
  
  public void setEvaluationType(ThresholdEvaluationType evaluationType)
  {
    this.evaluationType = evaluationType;
  }
  
  public float getStandardDeviationThreshold()
  {
    return this.standardDeviationThreshold;
  }
  
  public void setStandardDeviationThreshold(float standardDeviationThreshold)
  {
    this.standardDeviationThreshold = standardDeviationThreshold;
  }
  
  public int getPercentageThreshold()
  {
    return this.percentageThreshold;
  }
  
  public void setPercentageThreshold(int percentageThreshold)
  {
    this.percentageThreshold = percentageThreshold;
  }
}
