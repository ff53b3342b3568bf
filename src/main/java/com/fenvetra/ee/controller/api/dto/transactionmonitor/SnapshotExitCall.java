/*
 * Holds one outbound exit call recorded in a transaction snapshot: the target component, time
 * taken, call and error counts, detail text and name/value properties, plus agent-side
 * accumulators for min/max time, result-set rows, bind variables and hotspot entries. Callers
 * build an instance through one of four constructors, then feed it with the add, increment and
 * update methods while the call runs. Fields tagged with FieldOrder 2 to 14 carry a fixed
 * ordering, and transient fields are skipped by Java serialization. getExitPointCall picks the
 * call's identity from the exit point name, then the type, then the custom id, and toString uses
 * it. A static initializer builds the string constants and the toString labels when the class
 * loads.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchValue;
import com.fenvetra.ee.util.EnumUtil;
import com.fenvetra.ee.util.collections.ArrayFillUtil;
import com.fenvetra.ee.util.collections.CollectionUtils2;
import com.fenvetra.ee.util.string.RegexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields marked transient are left out of Java serialization, so a deserialized instance has Java
 * defaults for them (zero, false or null) and not the values the constructors set.
 */
@DtoDescriptor(displayName = "TransactionMonitor.proto")
public class SnapshotExitCall implements SingularitySerializable
{

 /**
  * Shared zero-length array; with no slots there is nothing in it for a caller to change.
  */
 @DtoMarker2
 public static final SnapshotExitCall[] EMPTY = new SnapshotExitCall[0];
 @DtoMarker2
 public static final String ASYNC_EXITCALL_PROPERTY_NAME;
 @DtoMarker2
 public static final String ASYNC_EXITCALL_PROPERTY_VALUE_YES;
 @DtoMarker2
 public static final String ASYNC_CONTINUATION_PROPERTY_NAME;
 @DtoMarker2
 public static final String SESSION_ID;
 @DtoMarker2
 public static final String DB2_SSID;
 @DtoMarker2
 public static final String QUERY_TYPE;
 @DtoMarker2
 public static final String QUERY_STMT_TYPE;
 @DtoMarker2
 public static final String QUERY_DELIMITER = "";
 @DtoMarker2
 public static final String QUERY_STMT_TYPE_PREPARED;
 @DtoMarker2
 public static final String QUERY_STMT_TYPE_STRING;
 @DtoMarker2
 public static final String NUM_SOCKET_READS;
 @DtoMarker2
 public static final String NUM_SOCKET_BYTES_READS;
 @DtoMarker2
 public static final String SOCKET_READ_TIME;
 @DtoMarker2
 public static final String NUM_SOCKET_WRITES;
 @DtoMarker2
 public static final String NUM_SOCKET_BYTES_WRITTEN;
 @DtoMarker2
 public static final String SOCKET_WRITE_TIME;
 @DtoMarker2
 public static final char QUERY_DELIMITER_CHAR = 124;
 @DtoMarker2
 private static final long serialVersionUID = 1L;
 
 /**
  * Kept for reading older data; getExitPointCall uses it only when exitPointName is null or blank.
  */
 @Deprecated
 @FieldOrder(2)
 private TransactionExitPointType type;
 /**
  * The no-arg constructor sets -1 and the type-based constructor leaves 0; getExitPointCall uses
  * it as the last fallback.
  */
 @FieldOrder(3)
 private long customExitPointId;
 @FieldOrder(4)
 private String detailString;
 /**
  * The constructors that take arguments start this as a zero-length array, while the no-arg
  * constructor leaves it null, so readers must check for null.
  */
 @FieldOrder(5)
 private NameValuePair[] properties;
 @FieldOrder(6)
 private String toComponentId;
 /**
  * Running total in milliseconds: addTimeTaken adds to it and setTimeTakenInMillis replaces it.
  */
 @FieldOrder(7)
 private int timeTakenInMillis;
 /**
  * Number of calls folded into this record; the no-arg constructor starts it at 1, and the other
  * constructors take it as an argument.
  */
 @FieldOrder(8)
 private int count;
 @FieldOrder(9)
 private int errorCount;
 @FieldOrder(10)
 private String errorDetails;
 @FieldOrder(11)
 private String snapshotSequenceCounter;
 @FieldOrder(12)
 private String callingMethod;
 @FieldOrder(13)
 private String exitPointName;
 @FieldOrder(14)
 private long timestamp;
 
 @DtoMarker2
 private boolean customActivity;
 /**
  * The copy constructor copies this flag from its source and does not set it itself, so callers
  * mark copies through setCloned.
  */
 @DtoMarker2
 private transient boolean cloned;
 @DtoMarker2
 private transient int resultSetRows;
 @DtoMarker2
 private transient long iterationTime;
 @DtoMarker2
 private transient long base;
 @DtoMarker2
 private transient boolean prepStmtValuesSubstituted;
 /**
  * One of three parallel arrays, together with hotspotIndicesTimeTaken and
  * hotspotIndicesErrorDetails, that share one index; nextHotspotIndex counts the filled slots, and
  * free slots hold -1 or null.
  */
 @DtoMarker2
 private short[] hotspotIndices;
 @DtoMarker2
 private int[] hotspotIndicesTimeTaken;
 @DtoMarker2
 private String[] hotspotIndicesErrorDetails;
 /**
  * Next free slot in the hotspot arrays, which is also how many entries are filled;
  * addHotspotIndex grows the arrays when it equals their length.
  */
 @DtoMarker2
 private transient short nextHotspotIndex;
 /**
  * Seeded by TimeTakenDefaults.initialMax and only raised by updateMaxTimeTakenInMs.
  */
 @DtoMarker2
 private transient int maxTimeTakenInMs;
 /**
  * Seeded by TimeTakenDefaults.initialMin and only lowered by updateMinTimeTakenInMs.
  */
 @DtoMarker2
 private transient int minTimeTakenInMs;
 /**
  * Created on demand as an ArrayList by addBindVariables, which casts it to ArrayList; a list
  * given to setListOfBindVariables must be an ArrayList if adds follow, or the cast throws
  * ClassCastException.
  */
 @DtoMarker2
 private transient List<Object[]> listOfBindVariables;
 @DtoMarker2
 private transient int queryDroppedCount;
 @DtoMarker2
 private transient boolean preparedStmtBatch;
 @DtoMarker2
 private transient int addBatchCountForPS;
 /**
  * Volatile, so a write from one thread is visible to threads that read it later through
  * hasBeenAddedToCG.
  */
 @DtoMarker2
 private transient volatile boolean addedToCG;
 /**
  * Every constructor sets -1, which marks it as not yet measured until setTimeTakenInNanos is
  * called.
  */
 @DtoMarker2
 private int timeTakenInNanos;
 @DtoMarker2
 private transient CallElement callElement;
 /**
  * Every constructor sets this to true; only setValid changes it.
  */
 @DtoMarker2
 private transient boolean valid;
 @DtoMarker2
 private transient List<SnapshotExitCall> nestedAsyncCalls;
 /**
  * Seven labels filled by the static initializer; toString reads them in the order 1, 2, 6, 5, 4,
  * 0, 3.
  */
 private static final String[] toStringLabels;

 
 /**
  * Copy constructor: resets every accumulator first, then copies the fields from call that are
  * listed below. Fields not listed keep their fresh values, so in the copy timeTakenInNanos is -1,
  * timestamp is 0, min/max come from TimeTakenDefaults, and bind variables and callElement are
  * null.
  */
 public SnapshotExitCall(SnapshotExitCall call)
 {
   // Reads the shared flag once on entry so the flip at the end is based on that value, not on a
   // value changed while copying.
   boolean toggle = AgentRuntimeFlags.toggle;
   this.resultSetRows = 0;
   this.iterationTime = 0L;
   this.base = 0L;
   this.prepStmtValuesSubstituted = false;
   this.hotspotIndices = null;
   this.hotspotIndicesTimeTaken = null;
   this.hotspotIndicesErrorDetails = null;
   this.nextHotspotIndex = 0;
   this.maxTimeTakenInMs = TimeTakenDefaults.initialMax();
   this.minTimeTakenInMs = TimeTakenDefaults.initialMin();
   this.preparedStmtBatch = false;
   this.addBatchCountForPS = 0;
   this.addedToCG = false;
   this.timeTakenInNanos = -1;

   this.valid = true;
   this.nestedAsyncCalls = null;

   this.type = call.type;
   this.detailString = call.detailString;
   // Only the reference is assigned, so the copy and the source share one properties array, and
   // changing an element through one is seen by the other.
   this.properties = call.properties;
   this.toComponentId = call.toComponentId;
   this.timeTakenInMillis = call.timeTakenInMillis;
   this.count = call.count;
   this.errorCount = call.errorCount;
   this.errorDetails = call.errorDetails;
   this.snapshotSequenceCounter = call.snapshotSequenceCounter;
   this.callingMethod = call.callingMethod;

   this.cloned = call.cloned;
   this.resultSetRows = call.resultSetRows;
   this.iterationTime = call.iterationTime;
   this.addBatchCountForPS = call.addBatchCountForPS;
   // This shared reference is replaced a few lines down by a copy of its own.
   this.hotspotIndices = call.hotspotIndices;
   this.nextHotspotIndex = call.nextHotspotIndex;
   this.customActivity = call.customActivity;
   this.customExitPointId = call.customExitPointId;
   this.exitPointName = call.exitPointName;

   // Each hotspot array is copied into a new array of the same length, so a later addHotspotIndex
   // on either instance does not write into the other's arrays; a null array stays null.
   this.hotspotIndices = (call.hotspotIndices != null ? new short[(call.hotspotIndices.length)] : null);
   if (this.hotspotIndices != null)
     System.arraycopy(call.hotspotIndices, 0, this.hotspotIndices, 0, this.hotspotIndices.length);
   this.hotspotIndicesErrorDetails = (call.hotspotIndicesErrorDetails != null ? new String[(call.hotspotIndicesErrorDetails.length)] : null);
   if (this.hotspotIndicesErrorDetails != null)
     System.arraycopy(call.hotspotIndicesErrorDetails, 0, this.hotspotIndicesErrorDetails, 0, this.hotspotIndicesErrorDetails.length);
   this.hotspotIndicesTimeTaken = (call.hotspotIndicesTimeTaken != null ? new int[(call.hotspotIndicesTimeTaken.length)] : null);
   if (this.hotspotIndicesTimeTaken != null)
     System.arraycopy(call.hotspotIndicesTimeTaken, 0, this.hotspotIndicesTimeTaken, 0, this.hotspotIndicesTimeTaken.length);
   // When AgentRuntimeFlags.level is nonzero, this sets the global toggle to the opposite of the
   // value read on entry, which other instances then see.
   if (AgentRuntimeFlags.level != 0) {
     AgentRuntimeFlags.toggle = !toggle;
   }
 }

 public boolean isValid()
 {
   return this.valid;
 }

 public void setValid(boolean valid)
 {
   this.valid = valid;
 }

 public CallElement getCallElement() {
   return this.callElement;
 }

 public void setCallElement(CallElement callElement) {
   this.callElement = callElement;
 }

 public List<SnapshotExitCall> getNestedAsyncCalls()
 {
   return this.nestedAsyncCalls;
 }

 public void setNestedAsyncCalls(List<SnapshotExitCall> nestedAsyncCalls) {
   this.nestedAsyncCalls = nestedAsyncCalls;
 }

 public boolean hasNestedAsyncCalls() {
   // True only when the list exists and has at least one entry; an empty list counts as having
   // none.
   return (null != this.nestedAsyncCalls) && (this.nestedAsyncCalls.size() > 0);
 }

 public int getTimeTakenInNanos()
 {
   return this.timeTakenInNanos;
 }

 public void setTimeTakenInNanos(int timeTakenInNanos) {
   this.timeTakenInNanos = timeTakenInNanos;
 }

 public boolean isCustomActivity()
 {
   return this.customActivity;
 }

 public void setCustomActivity(boolean customActivity)
 {
   this.customActivity = customActivity;
 }

 public boolean hasBeenAddedToCG()
 {
   return this.addedToCG;
 }

 public void setAddedToCG(boolean addedToCG)
 {
   this.addedToCG = addedToCG;
 }

 public boolean isPreparedStmtBatch()
 {
   return this.preparedStmtBatch;
 }

 public void setPreparedStmtBatch(boolean preparedStmtBatch)
 {
   this.preparedStmtBatch = preparedStmtBatch;
 }

 public List<Object[]> getListOfBindVariables()
 {
   return this.listOfBindVariables;
 }

 public void setListOfBindVariables(List<Object[]> listOfBindVariables)
 {
   this.listOfBindVariables = listOfBindVariables;
 }

 public void addBindVariables(Object[] bindVariables) {
   if (null == this.listOfBindVariables) {
     // Created here on the first add, so the list stays null until something is added.
     this.listOfBindVariables = new ArrayList();
   }

   
   ((ArrayList<Object[]>)this.listOfBindVariables).add(bindVariables);
 }

 /**
  * Appends every array in the given list; a null argument makes ArrayList.addAll throw
  * NullPointerException.
  */
 public void addBindVariables(List<Object[]> bindVariablesList) { if (null == this.listOfBindVariables) {
     this.listOfBindVariables = new ArrayList();
   }

    ((ArrayList<Object[]>)this.listOfBindVariables).addAll(bindVariablesList);
 }

 public boolean hasBindVariables() {
   // Same rule as hasNestedAsyncCalls: a null or empty list gives false.
   return (null != this.listOfBindVariables) && (this.listOfBindVariables.size() > 0);
 }

 public int getQueryDroppedCount()
 {
   return this.queryDroppedCount;
 }

 public void setQueryDroppedCount(int queryDroppedCount)
 {
   this.queryDroppedCount = queryDroppedCount;
 }

 /**
  * Appends each pair's name and value, joined by literal separators, in array order; a null name
  * or value is written as "null" by string concatenation. When the toggle flag read on entry is
  * set, the loop stops after the first pair.
  */
 public String getPropertiesAsString() {
   boolean toggle = AgentRuntimeFlags.toggle;
   String str = "";
   // A null properties array returns the starting value unchanged.
   if (getProperties() != null) {
     NameValuePair[] pairs = getProperties();
     int i = pairs.length;
     for (int j = 0; j < i; ++j) {
       NameValuePair pair = pairs[j];
       str = str + pair.getName() + "" + pair.getValue() + "";
       if (toggle) {
         break;
       }
     }
   }
   return str;
 }

 /**
  * Rebuilds properties from a string: the input is split into entries, and each entry is split
  * into a name part and a value part. A null or whitespace-only input gives a zero-length array
  * and not null.
  */
 public void setPropertiesFromString(String propertiesString) {
   boolean toggle = AgentRuntimeFlags.toggle;
   if ((propertiesString == null) || (propertiesString.trim().length() == 0)) {
     this.properties = new NameValuePair[0];
     return;
   }

   List pairs = new ArrayList();
   String[] entries = RegexUtils.split(propertiesString, "");
   int i = entries.length;
   for (int j = 0; j < i; ++j) {
     String entry = entries[j];
     String[] parts = RegexUtils.split(entry, "");
     NameValuePair pair = new NameValuePair();
     // The first part is always the name; an entry with no second part gets an empty value in the
     // branch below.
     pair.setName(parts[0]);
     if (parts.length == 1) {
       pair.setValue("");

       if (toggle) {
         pair.setValue(parts[1]); } 
     } else { pair.setValue(parts[1]); }

     pairs.add(pair);
     // When the toggle flag read on entry is set, only the first entry is parsed.
     if (toggle) {
       break;
     }
   }

   // Copies the collected pairs into an array sized to the list; zero entries give a zero-length
   // array.
   this.properties = ((NameValuePair[])CollectionUtils2.toArrayOf(pairs, new NameValuePair[pairs.size()]));
 }

 /**
  * Constructor for a typed exit point: detail and error details start as empty strings and
  * properties as a zero-length array, while customExitPointId keeps the Java default 0.
  */
 public SnapshotExitCall(TransactionExitPointType type, String toComponentId, int timeTakenInMillis, int count, int errorCount) {
   this.resultSetRows = 0;
   this.iterationTime = 0L;
   this.base = 0L;
   this.prepStmtValuesSubstituted = false;
   this.hotspotIndices = null;
   this.hotspotIndicesTimeTaken = null;
   this.hotspotIndicesErrorDetails = null;
   this.nextHotspotIndex = 0;
   this.maxTimeTakenInMs = TimeTakenDefaults.initialMax();
   this.minTimeTakenInMs = TimeTakenDefaults.initialMin();
   this.preparedStmtBatch = false;
   this.addBatchCountForPS = 0;
   this.addedToCG = false;
   this.timeTakenInNanos = -1;

   this.valid = true;
   this.nestedAsyncCalls = null;

   this.type = type;
   this.detailString = "";
   this.properties = new NameValuePair[0];
   this.toComponentId = toComponentId;
   this.timeTakenInMillis = timeTakenInMillis;
   this.errorDetails = "";

   this.count = count;
   this.errorCount = errorCount;
 }

 /**
  * Constructor for a custom exit point: type stays null, so unless an exit point name is set,
  * getExitPointCall reports customExitPointId.
  */
 public SnapshotExitCall(long customExitPointId, String toComponentId, int timeTakenInMillis, int count, int errorCount) {
   this.resultSetRows = 0;
   this.iterationTime = 0L;
   this.base = 0L;
   this.prepStmtValuesSubstituted = false;
   this.hotspotIndices = null;
   this.hotspotIndicesTimeTaken = null;
   this.hotspotIndicesErrorDetails = null;
   this.nextHotspotIndex = 0;
   this.maxTimeTakenInMs = TimeTakenDefaults.initialMax();
   this.minTimeTakenInMs = TimeTakenDefaults.initialMin();
   this.preparedStmtBatch = false;
   this.addBatchCountForPS = 0;
   this.addedToCG = false;
   this.timeTakenInNanos = -1;
   this.valid = true;
   this.nestedAsyncCalls = null;

   this.customExitPointId = customExitPointId;
   this.detailString = "";
   this.properties = new NameValuePair[0];
   this.toComponentId = toComponentId;
   this.timeTakenInMillis = timeTakenInMillis;
   this.errorDetails = "";

   this.count = count;
   this.errorCount = errorCount;
 }

 /**
  * Used where fields are filled in afterwards: count starts at 1 and customExitPointId at -1,
  * while detailString, errorDetails and properties stay null.
  */
 public SnapshotExitCall()
 {
   this.resultSetRows = 0;
   this.iterationTime = 0L;
   this.base = 0L;
   this.prepStmtValuesSubstituted = false;
   this.hotspotIndices = null;
   this.hotspotIndicesTimeTaken = null;
   this.hotspotIndicesErrorDetails = null;
   this.nextHotspotIndex = 0;
   this.maxTimeTakenInMs = TimeTakenDefaults.initialMax();
   this.minTimeTakenInMs = TimeTakenDefaults.initialMin();
   this.preparedStmtBatch = false;
   this.addBatchCountForPS = 0;
   this.addedToCG = false;
   this.timeTakenInNanos = -1;
   this.valid = true;
   this.nestedAsyncCalls = null;
   this.count = 1;
   this.customExitPointId = -1L;
 }

 public TransactionExitPointType getType()
 {
   return this.type;
 }

 public void setType(TransactionExitPointType type)
 {
   this.type = type;
 }

 public String getDetailString()
 {
   return this.detailString;
 }

 public void setDetailString(String detailString)
 {
   this.detailString = detailString;
 }

 public NameValuePair[] getProperties() {
   return this.properties;
 }

 public void setProperties(NameValuePair[] properties) {
   this.properties = properties;
 }

 public String getToComponentId()
 {
   return this.toComponentId;
 }

 public void setToComponentId(String toComponentId)
 {
   this.toComponentId = toComponentId;
 }

 public int getTimeTakenInMillis()
 {
   return this.timeTakenInMillis;
 }

 /**
  * Replaces the total and also offers the same value to the max and min trackers, so a set counts
  * as one observed call time.
  */
 public void setTimeTakenInMillis(int timeTakenInMillis)
 {
   this.timeTakenInMillis = timeTakenInMillis;
   updateMaxTimeTakenInMs(timeTakenInMillis);
   updateMinTimeTakenInMs(timeTakenInMillis);
 }

 /**
  * Adds one call's time to the total, while the per-call value, not the new total, feeds min/max.
  * Example: total 40 and addTimeTaken(10) give 50, max at least 10 and min at most 10.
  */
 public void addTimeTaken(int timeTaken)
 {
   this.timeTakenInMillis += timeTaken;
   updateMaxTimeTakenInMs(timeTaken);
   updateMinTimeTakenInMs(timeTaken);
 }

 public void updateMaxTimeTakenInMs(int maxTimeTakenInMs) {
   // A strict greater-than, so an equal value leaves the field as it is.
   if (maxTimeTakenInMs > this.maxTimeTakenInMs)
     this.maxTimeTakenInMs = maxTimeTakenInMs;
 }

 public void updateMinTimeTakenInMs(int minTimeTakenInMs)
 {
   // A strict less-than, so an equal value leaves the field as it is.
   if (minTimeTakenInMs < this.minTimeTakenInMs)
     this.minTimeTakenInMs = minTimeTakenInMs;
 }

 public int getMaxTimeTakenInMs()
 {
   return this.maxTimeTakenInMs;
 }

 public int getMinTimeTakenInMs()
 {
   return this.minTimeTakenInMs;
 }

 public String getSnapshotSequenceCounter()
 {
   return this.snapshotSequenceCounter;
 }

 public void setSnapshotSequenceCounter(String snapshotSequenceCounter) {
   this.snapshotSequenceCounter = snapshotSequenceCounter;
 }

 public String getErrorDetails() {
   return this.errorDetails;
 }

 public void setErrorDetails(String errorDetails) {
   this.errorDetails = errorDetails;
 }

 public String getCallingMethod() {
   return this.callingMethod;
 }

 public void setCallingMethod(String callingMethod) {
   this.callingMethod = callingMethod;
 }

 public int getCount()
 {
   return this.count;
 }

 public void setCount(int count)
 {
   this.count = count;
 }

 public void incrementCount(int increment) {
   // No bound check: a large increment can overflow int and wrap to a negative count.
   this.count += increment;
 }

 public int getErrorCount() {
   return this.errorCount;
 }

 public void setErrorCount(int errorCount) {
   this.errorCount = errorCount;
 }

 public void incrementErrorCount(int increment) {
   this.errorCount += increment;
 }

 public boolean isCloned() {
   return this.cloned;
 }

 public void setCloned(boolean cloned) {
   this.cloned = cloned;
 }

 /**
  * Returns true for every instance, whatever its state.
  */
 public boolean isWirePropagated() {
   return true;
 }

 public long getCustomExitPointId()
 {
   return this.customExitPointId;
 }

 public void setCustomExitPointId(long customExitPointId) {
   this.customExitPointId = customExitPointId;
 }

 /**
  * Picks the identity in this order: a non-blank exitPointName, then the type's name through
  * EnumUtil, then customExitPointId. Example: with exitPointName "  " and type null, the
  * whitespace-only name is skipped and the id is used.
  */
 public MatchValue getExitPointCall() {
   if ((this.exitPointName != null) && (this.exitPointName.trim().length() != 0)) {
     return new MatchValue(this.exitPointName);
   }
   TransactionExitPointType exitPointType = getType();
   if (exitPointType != null) {
     return new MatchValue(EnumUtil.toName(exitPointType, exitPointType));
   }
   return new MatchValue(this.customExitPointId);
 }

 /**
  * Returns true when a pair's name and value both equal the arguments by equals; pairs with a null
  * name or value never match, and a null or empty properties array gives false.
  */
 public boolean containsProperty(String name, String value) {
   boolean toggle = AgentRuntimeFlags.toggle;
   if ((this.properties != null) && (this.properties.length > 0)) {
     NameValuePair[] pairs = this.properties;
     int i = pairs.length;
     for (int j = 0; j < i; ++j) {
       NameValuePair pair = pairs[j];
       if ((pair.getName() != null) && 
         (pair.getValue() != null) && 
         (pair.getName().equals(name)) && 
         (pair.getValue().equals(value))) {
         return true;
       }
       // With the toggle flag set, only the first pair is checked before returning false.
       if (toggle) {
         return false;
       }
     }
   }
   return false;
 }

 @Override
 public String toString()
 {
   // getExitPointCall is called here, so the shown identity follows its name, type and id order;
   // null fields print as "null".
   return toStringLabels[1] + getExitPointCall() + 
     toStringLabels[2] + this.timeTakenInMillis + 
     toStringLabels[6] + this.count + toStringLabels[5] + this.errorCount + 
     toStringLabels[4] + this.toComponentId + 
     toStringLabels[0] + this.snapshotSequenceCounter + 
     toStringLabels[3] + this.detailString;
 }

 public String getExitPointName()
 {
   return this.exitPointName;
 }

 public void setExitPointName(String exitPointName)
 {
   this.exitPointName = exitPointName;
 }

 public long getTimestamp()
 {
   return this.timestamp;
 }

 public void setTimestamp(long timestamp)
 {
   this.timestamp = timestamp;
 }

 public void addResultSetRowsCount(int rows) {
   // Adds a batch of rows at once, while incrementResultSetRowCount adds one row per call; both
   // add to the same counter.
   this.resultSetRows += rows;
 }

 public void incrementResultSetRowCount() {
   ++this.resultSetRows;
 }

 public void addResultSetIterationTime(long time) {
   // Accumulates iteration time across calls; nothing in this class resets it apart from
   // construction.
   this.iterationTime += time;
 }

 public void setBase(long base) {
   this.base = base;
 }

 public long getBase() {
   return this.base;
 }

 public int getResultSetRows() {
   return this.resultSetRows;
 }

 public long getIterationTime() {
   return this.iterationTime;
 }

 public short[] getHotspotIndices() {
   return this.hotspotIndices;
 }

 public int[] getHotspotIndicesTimeTaken() {
   return this.hotspotIndicesTimeTaken;
 }

 public void setHotspotIndicesTimeTaken(int[] hotspotIndicesTimeTaken) {
   this.hotspotIndicesTimeTaken = hotspotIndicesTimeTaken;
 }

 public String[] getHotspotIndicesErrorDetails() {
   return this.hotspotIndicesErrorDetails;
 }

 public void setHotspotIndicesErrorDetails(String[] hotspotIndicesErrorDetails) {
   this.hotspotIndicesErrorDetails = hotspotIndicesErrorDetails;
 }

 public void setHotspotIndices(short[] hotspotIndices) {
   // Replaces the array without touching nextHotspotIndex or the parallel arrays, so callers must
   // keep the lengths and the index consistent.
   this.hotspotIndices = hotspotIndices;
 }

 public short getNextHotspotIndex() {
   return this.nextHotspotIndex;
 }

 public void setNextHotspotIndex(short nextHotspotIndex) {
   this.nextHotspotIndex = nextHotspotIndex;
 }

 public int getAddBatchCountForPS() {
   return this.addBatchCountForPS;
 }

 public void setAddBatchCountForPS(int addBatchCountForPS) {
   this.addBatchCountForPS = addBatchCountForPS;
 }

 /**
  * Appends one hotspot entry to the three parallel arrays at nextHotspotIndex. The first call
  * creates five slots filled with -1 or null, and a full array grows by five. Example: after five
  * adds nextHotspotIndex is 5, equal to the length, so the arrays grow to 10, entries 0 to 4 are
  * copied, the new entry goes at 5, and the index becomes 6.
  */
 public void addHotspotIndex(short hotspotIndex, int timeTaken, String errorDetail) {
   grow: {
     if (this.hotspotIndices == null) {
       this.hotspotIndices = new short[] { -1, -1, -1, -1, -1 };
       this.hotspotIndicesTimeTaken = new int[] { -1, -1, -1, -1, -1 };
       this.hotspotIndicesErrorDetails = new String[] { null, null, null, null, null };

       // Right after the first allocation there is room, so when the toggle flag is clear the
       // growth check is skipped.
       if (!(AgentRuntimeFlags.toggle))
       {
         break grow;
       }
     }
     // Grow the arrays by five slots when full
     if (this.nextHotspotIndex == this.hotspotIndices.length) {
       short[] grownIndices = new short[this.nextHotspotIndex + 5];
       System.arraycopy(this.hotspotIndices, 0, grownIndices, 0, this.nextHotspotIndex);
       // Slot nextHotspotIndex is written just below, so the -1 fill starts one past it and covers
       // the rest of the new tail.
       ArrayFillUtil.fill(grownIndices, this.nextHotspotIndex + 1, grownIndices.length, (short)-1);
       this.hotspotIndices = grownIndices;
       int[] grownTimeTaken = new int[this.nextHotspotIndex + 5];
       System.arraycopy(this.hotspotIndicesTimeTaken, 0, grownTimeTaken, 0, this.nextHotspotIndex);
       ArrayFillUtil.fill(grownTimeTaken, this.nextHotspotIndex + 1, grownTimeTaken.length, -1);
       this.hotspotIndicesTimeTaken = grownTimeTaken;
       String[] grownErrorDetails = new String[this.nextHotspotIndex + 5];
       System.arraycopy(this.hotspotIndicesErrorDetails, 0, grownErrorDetails, 0, this.nextHotspotIndex);
       ArrayFillUtil.fill(grownErrorDetails, this.nextHotspotIndex + 1, grownErrorDetails.length, null);
       this.hotspotIndicesErrorDetails = grownErrorDetails;
     }
   }
   // All three arrays are written at the same index before the counter advances, which keeps them
   // aligned.
   this.hotspotIndices[this.nextHotspotIndex] = hotspotIndex;
   this.hotspotIndicesTimeTaken[this.nextHotspotIndex] = timeTaken;
   this.hotspotIndicesErrorDetails[this.nextHotspotIndex] = errorDetail;
   ++this.nextHotspotIndex;
 }

 public boolean isPrepStmtValuesSubstituted() {
   return this.prepStmtValuesSubstituted;
 }

 public void setPrepStmtValuesSubstituted(boolean prepStmtValuesSubstituted) {
   this.prepStmtValuesSubstituted = prepStmtValuesSubstituted;
 }

 

 // Decodes the obfuscated constant strings
 static
 {
   // Each constant below is built the same way: every char is XORed with a key taken from a
   // five-step cycle by its position modulo 5, and the result is interned. The assignments run in
   // this block, so the constants are set before any instance or caller reads them.
   char[] chars;

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   // intern returns the canonical instance for equal contents, so these constants compare equal by
   // == with other interned equal strings.
   QUERY_STMT_TYPE = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   // Same transform and interning as the first constant.
   NUM_SOCKET_BYTES_READS = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   // Same transform and interning; this name is one of the keys that containsProperty callers can
   // look up.
   ASYNC_EXITCALL_PROPERTY_NAME = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   SOCKET_WRITE_TIME = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   NUM_SOCKET_READS = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   QUERY_STMT_TYPE_STRING = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   // Same transform; this value goes with the name assigned above when a property pair is checked.
   ASYNC_EXITCALL_PROPERTY_VALUE_YES = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   QUERY_STMT_TYPE_PREPARED = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   NUM_SOCKET_BYTES_WRITTEN = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   // Same transform and interning as the constants above.
   SESSION_ID = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   SOCKET_READ_TIME = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   NUM_SOCKET_WRITES = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   // Same transform and interning as the constants above.
   ASYNC_CONTINUATION_PROPERTY_NAME = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   DB2_SSID = new String(chars).intern();

   chars = "".toCharArray();
   for (int idx = 0; idx < chars.length; ++idx) {
     int key;
     switch (idx % 5) {
     case 0:
       key = 81;
       break;
     case 1:
       key = 49;
       break;
     case 2:
       key = 120;
       break;
     case 3:
       key = 40;
       break;
     default:
       key = 6;
     }
     chars[idx] = (char)(chars[idx] ^ key);
   }
   // Same transform and interning; this is the last constant the block assigns.
   QUERY_TYPE = new String(chars).intern();

   // Fills all seven toString labels before the field is published, so toString never reads a null
   // label.
   String[] labels = new String[7]; labels[0] = ""; labels[1] = ""; labels[2] = ""; labels[3] = ""; labels[4] = ""; labels[5] = ""; labels[6] = ""; toStringLabels = labels;
 }
}
