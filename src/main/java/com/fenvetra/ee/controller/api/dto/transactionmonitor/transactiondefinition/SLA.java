/*
 * Holds the two SLA thresholds of a transaction definition, one on average response time and one
 * on errors per minute, as a serializable DTO whose field order is fixed by the FieldOrder
 * annotations. An instance is built with both thresholds or built empty and filled by setters.
 * isSpecified and toString then read both thresholds, and toString also uses the labels array that
 * the static initializer fills once.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.Threshold;

@DtoDescriptor(displayName="TransactionMonitor.proto")
public class SLA
  implements SingularitySerializable
{

  @DtoMarker2
  private static final long serialVersionUID = 1L;

  @FieldOrder(value=2)
  private Threshold averageResponseTimeThreshold;

  @FieldOrder(value=3)
  private Threshold errorsPerMinuteThreshold;

  /**
   * Text pieces that toString places around the two thresholds: index 2 leads, index 0 sits
   * between them and index 1 trails.
   */
  private static final String[] labels;

  public SLA(Threshold averageResponseTimeThreshold, Threshold errorsPerMinuteThreshold)
  {
    this.averageResponseTimeThreshold = averageResponseTimeThreshold;
    this.errorsPerMinuteThreshold = errorsPerMinuteThreshold;
  }

  public SLA()
  {
  }

  public Threshold getAverageResponseTimeThreshold()
  {
    return this.averageResponseTimeThreshold;
  }

  public void setAverageResponseTimeThreshold(Threshold averageResponseTimeThreshold)
  {
    this.averageResponseTimeThreshold = averageResponseTimeThreshold;
  }

  public Threshold getErrorsPerMinuteThreshold()
  {
    return this.errorsPerMinuteThreshold;
  }

  public void setErrorsPerMinuteThreshold(Threshold errorsPerMinuteThreshold)
  {
    this.errorsPerMinuteThreshold = errorsPerMinuteThreshold;
  }

  /**
   * True when at least one warning or critical level is enabled on either threshold, and both
   * thresholds must be set because each is dereferenced. The || chain stops at the first enabled
   * level: for example, an enabled critical level on average response time returns true without
   * reading the errors threshold.
   */
  public boolean isSpecified()
  {
    return (this.averageResponseTimeThreshold.isCriticalThresholdEnabled()) || 
      (this.averageResponseTimeThreshold.isWarningThresholdEnabled()) || 
      (this.errorsPerMinuteThreshold.isCriticalThresholdEnabled()) || 
      (this.errorsPerMinuteThreshold.isWarningThresholdEnabled());
  }

  @Override
  public String toString()
  {
    return labels[2] + this.averageResponseTimeThreshold + labels[0] + 
      this.errorsPerMinuteThreshold + 
      labels[1];
  }


  /**
   * Builds each label by XORing its characters with a repeating five-character key and interning
   * the result, once at class load and before any toString call.
   */
  static
  {
	String[] arrayOfString = new String[3];String str = "";char[] arrayOfChar = str.toCharArray();for (int i = 0; i < arrayOfChar.length; i++) arrayOfChar[i] = ((char)(arrayOfChar[i] ^ "Z}~.K".charAt(i % "Z}~.K".length()))); str = new String(arrayOfChar).intern();
arrayOfString[0] = str;str = "";arrayOfChar = str.toCharArray();for (int i = 0; i < arrayOfChar.length; i++) arrayOfChar[i] = ((char)(arrayOfChar[i] ^ "Z}~.K".charAt(i % "Z}~.K".length()))); str = new String(arrayOfChar).intern();
arrayOfString[1] = str;str = "";arrayOfChar = str.toCharArray();for (int i = 0; i < arrayOfChar.length; i++) arrayOfChar[i] = ((char)(arrayOfChar[i] ^ "Z}~.K".charAt(i % "Z}~.K".length()))); str = new String(arrayOfChar).intern();
arrayOfString[2] = str;
	labels = arrayOfString;
  }
}
