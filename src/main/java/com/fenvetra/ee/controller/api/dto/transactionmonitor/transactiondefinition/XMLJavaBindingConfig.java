/*
 * Describes an XML-to-Java binding as the name of a binding class plus a chain of getter names,
 * serialized in the field order given by the FieldOrder annotations. toString combines both with
 * text pieces from the labels array, which the static initializer fills once at class load.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CollectionUtils2;

@DtoDescriptor(displayName="TransactionMonitor.proto")
public class XMLJavaBindingConfig
  implements SingularitySerializable
{

  @DtoMarker2
  private static final long serialVersionUID = 1L;

  @FieldOrder(value=2)
  private String bindingClassName;

  /**
   * Stored as the array that was passed in, not a copy, so later changes the caller makes to that
   * array show through here and in the getter.
   */
  @FieldOrder(value=3)
  private String[] chainedGetter;

  private static final String[] labels;

  public XMLJavaBindingConfig(String bindingClassName, String[] chainedGetter)
  {
    this.bindingClassName = bindingClassName;
    this.chainedGetter = chainedGetter;
  }

  public XMLJavaBindingConfig()
  {
  }

  public String getBindingClassName()
  {
    return this.bindingClassName;
  }

  public void setBindingClassName(String bindingClassName)
  {
    this.bindingClassName = bindingClassName;
  }

  public String[] getChainedGetter()
  {
    return this.chainedGetter;
  }

  public void setChainedGetter(String[] chainedGetter)
  {
    this.chainedGetter = chainedGetter;
  }

  /**
   * Joins labels[1], the class name, labels[0] and the getter chain as rendered by
   * CollectionUtils2.arrayToString.
   */
  @Override
  public String toString()
  {
    StringBuilder result = new StringBuilder();
    result.append(labels[1]).append(this.bindingClassName).append(labels[0]).append(CollectionUtils2.arrayToString(this.chainedGetter)).append("");
    return result.toString();
  }


  /**
   * Produces each label by XORing its characters with a repeating key and interning the result.
   */
  static
  {
	String[] arrayOfString = new String[2];String str = "";char[] arrayOfChar = str.toCharArray();for (int i = 0; i < arrayOfChar.length; i++) arrayOfChar[i] = ((char)(arrayOfChar[i] ^ "]8]mK".charAt(i % "]8]mK".length()))); str = new String(arrayOfChar).intern();
arrayOfString[0] = str;str = "";arrayOfChar = str.toCharArray();for (int i = 0; i < arrayOfChar.length; i++) arrayOfChar[i] = ((char)(arrayOfChar[i] ^ "]8]mK".charAt(i % "]8]mK".length()))); str = new String(arrayOfChar).intern();
arrayOfString[1] = str;
	labels = arrayOfString;
  }
}
