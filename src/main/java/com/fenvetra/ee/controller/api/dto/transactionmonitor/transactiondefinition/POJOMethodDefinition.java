/*
 * Describes which method to match: match type, class name, method name and parameter types, plus
 * optional match conditions, source file and line range, a no-args-only flag and a gatherer type.
 * equals compares every descriptive field. hashCode mixes the same fields and caches the result in
 * two transient volatile fields. copy builds a new instance field by field. getRuleContextID and
 * toString both read the static texts table, which the static initializer fills when the class
 * loads, so it is ready before any instance exists.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.util.collections.ObjectEquality;
import com.fenvetra.ee.util.collections.HashUtils;
import com.fenvetra.ee.util.collections.CollectionUtils2;

@DtoDescriptor(protoFile="TransactionMonitor.proto")
public class POJOMethodDefinition
  extends APersistentObject
  implements SingularitySerializable
{
  @DtoMarker2
  private static final long serialVersionUID = 1L;
  /**
   * Only the five matching fields carry numbered FieldOrder positions, 2 to 6; the rest are marked
   * with DtoMarker2 instead.
   */
  @FieldOrder(2)
  private POJOMatchType matchType;
  @FieldOrder(3)
  private String className;
  @FieldOrder(4)
  private String methodName;
  /**
   * Holds the caller's array as given. Null means no parameter list was set, and getRuleContextID
   * and toString each handle that case separately.
   */
  @FieldOrder(5)
  private String[] methodParameterTypes;
  /**
   * May be null; toString then prints the texts[8] label in place of a list.
   */
  @FieldOrder(6)
  private MethodInvocationDataMatchCondition[] matchConditions;
  @DtoMarker2
  private String fileName;
  /**
   * Stays 0 unless set, as does endLineNo, because neither constructor assigns them.
   */
  @DtoMarker2
  private int startLineNo;
  @DtoMarker2
  private int endLineNo;
  @DtoMarker2
  private boolean matchNoArgsOnly;
  @DtoMarker2
  private POJOGathererType gathererType;
  /**
   * Cache for hashCode. Transient keeps it out of Java serialization, and volatile makes a write
   * by one thread visible to others.
   */
  @DtoMarker2
  private volatile transient int hashValue;
  /**
   * Stays true once hashCode has stored a value; while it is false, hashValue is not trusted.
   */
  @DtoMarker2
  private volatile transient boolean hashValueDetermined;
  
  /**
   * Leaves every reference null. getRuleContextID dereferences matchType and className directly,
   * so they must be set before it is called.
   */
  public POJOMethodDefinition() {}
  
  /**
   * Calling with no parameter types gives an empty array, not null. fileName, the line numbers,
   * gathererType and matchConditions keep their defaults.
   */
  public POJOMethodDefinition(POJOMatchType matchType, String className, String methodName, String... methodParameterTypes)
  {
    this.matchType = matchType;
    this.className = className;
    this.methodName = methodName;
    this.methodParameterTypes = methodParameterTypes;
  }
  
  public POJOMatchType getMatchType()
  {
    return this.matchType;
  }
  
  public void setMatchType(POJOMatchType matchType)
  {
    this.matchType = matchType;
  }
  
  public String getClassName()
  {
    return this.className;
  }
  
  public void setClassName(String className)
  {
    this.className = className;
  }
  
  public String getMethodName()
  {
    return this.methodName;
  }
  
  public void setMethodName(String methodName)
  {
    this.methodName = methodName;
  }
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }
  
  public int getStartLineNo()
  {
    return this.startLineNo;
  }
  
  public void setStartLineNo(int startLineNo)
  {
    this.startLineNo = startLineNo;
  }
  
  public int getEndLineNo()
  {
    return this.endLineNo;
  }
  
  public void setEndLineNo(int endLineNo)
  {
    this.endLineNo = endLineNo;
  }
  
  public boolean isMatchNoArgsOnly()
  {
    return this.matchNoArgsOnly;
  }
  
  public void setMatchNoArgsOnly(boolean matchNoArgsOnly)
  {
    this.matchNoArgsOnly = matchNoArgsOnly;
  }
  
  public POJOGathererType getGathererType()
  {
    return this.gathererType;
  }
  
  public void setGathererType(POJOGathererType gathererType)
  {
    this.gathererType = gathererType;
  }
  
  public String[] getMethodParameterTypes()
  {
    return this.methodParameterTypes;
  }
  
  /**
   * Calling with no arguments stores an empty array; passing a null String[] stores null.
   */
  public void setMethodParameterTypes(String... methodParameterTypes)
  {
    this.methodParameterTypes = methodParameterTypes;
  }
  
  public MethodInvocationDataMatchCondition[] getMatchConditions()
  {
    return this.matchConditions;
  }
  
  /**
   * As with the parameter types, an empty call stores an empty array and an explicit null array
   * stores null.
   */
  public void setMatchConditions(MethodInvocationDataMatchCondition... matchConditions)
  {
    this.matchConditions = matchConditions;
  }
  
  /**
   * Starts from matchType's hash and, at each step, multiplies the running value by 31 and adds
   * the next contribution. The order is className, methodName, fileName, startLineNo, endLineNo,
   * the no-args flag as 1 or 0, gathererType, the parameter-type content hash, and last the hash
   * of texts[0]. Null optional fields add 0. For example, hashes 1 and 2 for matchType and
   * className give 31*1+2=33, and a null methodName then gives 31*33+0=1023. Overflow wraps.
   * matchConditions take no part, so definitions differing only in conditions share an ID.
   */
  public int getRuleContextID()
  {
    return 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * this.matchType.hashCode() + this.className.hashCode()) + (this.methodName != null ? this.methodName.hashCode() : 0)) + (this.fileName != null ? this.fileName.hashCode() : 0)) + this.startLineNo) + this.endLineNo) + (this.matchNoArgsOnly ? 1 : 0)) + (this.gathererType != null ? this.gathererType.hashCode() : 0)) + (this.methodParameterTypes != null ? CollectionUtils2.contentHash(this.methodParameterTypes) : 0)) + texts[0].hashCode();
  }
  
  /**
   * Discards its argument; getRuleContextID always derives the ID from the fields.
   */
  public void setRuleContextID(int enabledItemRuleContextID) {}
  
  @Override
  public POJOMethodDefinition copy()
  {
    // The new instance starts with hashValueDetermined false, so it computes its own hashCode on
    // first use instead of inheriting the cached value.
    POJOMethodDefinition newMethodDef = new POJOMethodDefinition();
    newMethodDef.setClassName(this.className);
    newMethodDef.setMatchType(this.matchType);
    newMethodDef.setMethodName(this.methodName);
    newMethodDef.setFileName(this.fileName);
    newMethodDef.setStartLineNo(this.startLineNo);
    newMethodDef.setEndLineNo(this.endLineNo);
    newMethodDef.setMatchNoArgsOnly(this.matchNoArgsOnly);
    newMethodDef.setGathererType(this.gathererType);
    // The null check comes first because the array length is read to size the new array. The copy
    // gets a separate array of the same length, so replacing elements in one does not affect the
    // other.
    newMethodDef.setMethodParameterTypes(this.methodParameterTypes == null ? null : CollectionUtils2.toArray(CollectionUtils2.asList(this.methodParameterTypes), new String[this.methodParameterTypes.length]));
    newMethodDef.setMatchConditions(APersistentObject.getCopies(MethodInvocationDataMatchCondition.class, this.matchConditions));
    return newMethodDef;
  }
  
  /**
   * Returns the raw cache, which is 0 until hashCode runs or a value is set.
   */
  public int getHashValue()
  {
    return this.hashValue;
  }
  
  public void setHashValue(int hashValue)
  {
    this.hashValue = hashValue;
  }
  
  public boolean isHashValueDetermined()
  {
    return this.hashValueDetermined;
  }
  
  public void setHashValueDetermined(boolean hashValueDetermined)
  {
    this.hashValueDetermined = hashValueDetermined;
  }
  
  @Override
  public int hashCode()
  {
    // Computes the hash once and then reuses it; calling setHashValueDetermined(false) makes the
    // next call recompute it.
    if (!this.hashValueDetermined)
    {
      // XORs four parts. The first is hashOf over matchType, className and methodName. The second
      // is arrayHash over fileName, both line numbers, gathererType and the no-args flag as 1 or
      // 0. The last two are arrayHash of the parameter types and of the match conditions.
      this.hashValue = (HashUtils.hashOf(new Object[] { this.matchType, this.className, this.methodName }) ^ HashUtils.arrayHash(new Object[] { this.fileName, Integer.valueOf(this.startLineNo), Integer.valueOf(this.endLineNo), this.gathererType, Integer.valueOf(this.matchNoArgsOnly ? 1 : 0) }) ^ HashUtils.arrayHash(this.methodParameterTypes) ^ HashUtils.arrayHash(this.matchConditions));
      this.hashValueDetermined = true;
    }
    return this.hashValue;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    // An identical reference returns true without comparing fields.
    boolean result = this == obj;
    // A null obj fails instanceof, so the result stays false.
    if ((!result) && ((obj instanceof POJOMethodDefinition)))
    {
      POJOMethodDefinition other = (POJOMethodDefinition)obj;
      // Primitives are boxed so that ObjectEquality.areEqual compares every field. The cache
      // fields are left out, and the chain stops at the first mismatch.
      result = (ObjectEquality.areEqual(this.matchType, other.matchType)) && (ObjectEquality.areEqual(this.className, other.className)) && (ObjectEquality.areEqual(this.methodName, other.methodName)) && (ObjectEquality.areEqual(this.fileName, other.fileName)) && (ObjectEquality.areEqual(Integer.valueOf(this.startLineNo), Integer.valueOf(other.startLineNo))) && (ObjectEquality.areEqual(Integer.valueOf(this.endLineNo), Integer.valueOf(other.endLineNo))) && (ObjectEquality.areEqual(Boolean.valueOf(this.matchNoArgsOnly), Boolean.valueOf(other.matchNoArgsOnly))) && (ObjectEquality.areEqual(this.gathererType, other.gathererType)) && (ObjectEquality.areEqual(this.methodParameterTypes, other.methodParameterTypes)) && (ObjectEquality.areEqual(this.matchConditions, other.matchConditions));
    }
    return result;
  }
  
  @Override
  public String toString()
  {
    // The flag is read once, before the string is built. A nonzero flag adds one to the shared
    // AgentRuntimeFlags.constructedCount after the string is finished.
    int flag = AgentRuntimeFlags.countingFlag;
    
    StringBuilder sb = new StringBuilder();
    // Labels come from the texts table; each quoted value is followed by a single-quote character.
    sb.append(texts[3]);
    sb.append(texts[5]).append(this.matchType);
    sb.append(texts[11]).append(this.className).append('\'');
    sb.append(texts[12]).append(this.methodName).append('\'');
    sb.append(texts[7]).append(this.fileName).append('\'');
    sb.append(texts[2]).append(this.startLineNo).append('\'');
    sb.append(texts[1]).append(this.endLineNo).append('\'');
    sb.append(texts[6]).append(String.valueOf(this.matchNoArgsOnly)).append('\'');
    sb.append(texts[4]).append(this.endLineNo).append('\'');
    
    // A null array prints as the texts[8] label, and a non-null one prints through the list view's
    // toString.
    sb.append(texts[10]).append(this.methodParameterTypes == null ? texts[8] : CollectionUtils2.asList(this.methodParameterTypes).toString());
    sb.append(texts[9]).append(this.matchConditions == null ? texts[8] : CollectionUtils2.asList(this.matchConditions).toString());
    sb.append('}');
    String str = sb.toString();
    if (flag != 0) {
      AgentRuntimeFlags.constructedCount += 1;
    }
    return str;
  }
  
  /**
   * Thirteen labels, indexes 0 to 12, filled once by the static initializer. getRuleContextID uses
   * index 0 and toString uses indexes 1 to 12.
   */
  private static final String[] texts = new String[13];
  
  // Decodes the XOR-masked string table used by toString and getRuleContextID
  static
  {
    // Each of the thirteen blocks repeats the same loop over one source string and stores the
    // result in the next slot of texts.
    String str = "";
    char[] C = str.toCharArray();
    int i2 = 0;
    int i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      // The key depends only on the position i modulo 5. For example, i=7 gives remainder 2 and
      // key 32.
      int i4 = i2;int i3 = i2 % 5;
      
      // Used when the remainder is 4, because no case matches it.
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        // No break is needed here, since this is the last case and control leaves the switch.
        i6 = 100;
      }
      // XOR with the same key applied twice restores the character, and each position is replaced
      // in place in C.
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    // intern returns the pooled instance, so equal labels share one String object.
    texts[0] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[1] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[2] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[3] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[4] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[5] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[6] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[7] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[8] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[9] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[10] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    texts[11] = ((String)new String(C).intern());
    
    str = "";
    C = str.toCharArray();
    i2 = 0;
    i1 = C.length;
    for (; i1 > i2; i2++)
    {
      char c = C[i2];
      int i4 = i2;int i3 = i2 % 5;
      
      int i6 = 72;
      
      switch (i3)
      {
      case 0: 
        i6 = 70;
        break;
      case 1: 
        i6 = 77;
        break;
      case 2: 
        i6 = 32;
        break;
      case 3: 
        i6 = 100;
      }
      int i5 = c ^ i6;
      
      C[i4] = ((char)i5);
    }
    // Last slot; after this every entry of texts is set.
    texts[12] = ((String)new String(C).intern());
  }
}
