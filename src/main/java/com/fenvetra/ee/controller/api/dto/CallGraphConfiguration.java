/*
 * Carries the call graph collection settings for a probe: the sampling interval, package prefixes
 * to include and exclude, the shortest JDBC call that counts as a sample, whether SQL is shown
 * raw, and whether hotspots are on. Per-agent static factories all go through one shared builder.
 * The Java default uses separate include and exclude lists, while every other agent kind passes
 * the same array for both. toString joins the field values with text pieces that are decoded once
 * when the class loads.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraphDefaults;
import com.fenvetra.ee.util.collections.CollectionUtils2;

/**
 * Configuration data for a probe's call graph collection
 * 
 */
@DtoDescriptor
public class CallGraphConfiguration implements SingularitySerializable {

  @DtoMarker2
  private static final long serialVersionUID = 1;

  @DtoMarker2
  public static final int MIN_SAMPLING_RATE = 10;

  @DtoMarker2
  public static final int MAX_SAMPLING_RATE = 60000;
  
  /**
   * Minimum JDBC call duration in milliseconds that the shared builder gives every factory
   * default.
   */
  @DtoMarker2
  public static final int MIN_DURATION_FOR_JDBC_EXIT_CALLS = 10;
  
  @DtoMarker2
  public static final boolean DEFAULT_HOTSPOTS_ENABLED = false;

  /**
   * The time interval in milliseconds between method samples during a method invocation.
   */
  @FieldOrder(2)
  private int samplingRateInMilliSeconds;

  /**
   * Package prefixed to match of classes that should be excluded from call graph collection
   */
  @FieldOrder(3)
  private String[] excludedPackages;

  /**
   * Package prefixed to match of classes that should be included in call graph collection
   */
  @FieldOrder(4)
  private String[] includedPackages;
  
  /**
   * The minimum duration of a running method invocation jdbc call in 
   * order to be considered as a Call Graph sample
   */
  @FieldOrder(5)
  private int minDurationForJDBCCallsInMilliSeconds;
  
  /**
   * If the sql in the jdbc exit call should appear unformatted in the flow map
   */
  @FieldOrder(6)
  private boolean rawSQL;

  /**
   * Encoded text pieces used by toString, decoded once when the class is loaded.
   */
  private static final String[] TO_STRING_PARTS = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
  };

  /**
   * Each character is XORed with one of five keys chosen by its index modulo 5, so index 0 uses 59
   * and index 7 wraps around to the third key, 87. Running the same step twice restores the input.
   * The result is interned, so equal decoded text shares one String instance.
   */
  private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int index = 0; index < chars.length; index++) {
          int key;
          switch (index % 5) {
              case 0:
                  key = 59;
                  break;
              case 1:
                  key = 37;
                  break;
              case 2:
                  key = 87;
                  break;
              case 3:
                  key = 93;
                  break;
              default:
                  key = 100;
                  break;
          }
          chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
  }

  public CallGraphConfiguration() {
  }

  /**
   * Stores the caller's arrays by reference rather than copying them, so later changes to those
   * arrays show through here. The JDBC minimum stays at 0 and rawSQL stays false.
   */
  public CallGraphConfiguration(int samplingRateInMilliSeconds, String[] excludedPackages, String[] includedPackages) {
    this.samplingRateInMilliSeconds = samplingRateInMilliSeconds;
    this.excludedPackages = excludedPackages;
    this.includedPackages = includedPackages;
  }

  public static CallGraphConfiguration getJavaAgentDefaultValue() {
      return CallGraphConfiguration.getDefaultValueInternal(CallGraphDefaults.JAVA_DEFAULT_EXCLUDED_PACKAGES,
              CallGraphDefaults.JAVA_DEFAULT_INCLUDED_PACKAGES);
  }

  /**
   * Sets sampling to every 10 milliseconds, the JDBC minimum to MIN_DURATION_FOR_JDBC_EXIT_CALLS
   * and hotspots to off, and leaves rawSQL false. The arrays are stored as passed, so every
   * configuration built from the same CallGraphDefaults constant holds the same array instance.
   */
  private static CallGraphConfiguration getDefaultValueInternal(String[] excludes, String[] includes) {
      CallGraphConfiguration configData = new CallGraphConfiguration(); 
      configData.setSamplingRateInMilliSeconds(10);
      configData.setExcludedPackages(excludes);
      configData.setIncludedPackages(includes);
      configData.setMinDurationForJDBCCallsInMilliSeconds(MIN_DURATION_FOR_JDBC_EXIT_CALLS);
      configData.setHotspotsEnabled(DEFAULT_HOTSPOTS_ENABLED);
      return configData;
  }

  /**
   * Non-Java agents pass NON_JAVA_DEFAULT_PACKAGES as both the exclude list and the include list.
   * The PHP, Node.js, Python and Ruby factories below do the same, so all five return equal
   * settings.
   */
  public static CallGraphConfiguration getDotNetAgentDefaultValue() {
      return CallGraphConfiguration.getDefaultValueInternal(CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES,
              CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES);
  }

  public static CallGraphConfiguration getPhpAgentDefaultValue() {
      return CallGraphConfiguration.getDefaultValueInternal(CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES,
              CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES);
  }

  public static CallGraphConfiguration getNodeJSAgentDefaultValue() {
      return CallGraphConfiguration.getDefaultValueInternal(CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES,
              CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES);
  }

  public static CallGraphConfiguration getPythonAgentDefaultValue() {
      return CallGraphConfiguration.getDefaultValueInternal(CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES,
              CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES);
  }

  public static CallGraphConfiguration getRubyAgentDefaultValue() {
      return CallGraphConfiguration.getDefaultValueInternal(CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES,
              CallGraphDefaults.NON_JAVA_DEFAULT_PACKAGES);
  }

  public boolean isRawSQL() {
	return rawSQL;
}
  
  public void setRawSQL(boolean rawSQL) {
	this.rawSQL = rawSQL;
}
  
  public int getSamplingRateInMilliSeconds() {
      return samplingRateInMilliSeconds;
  }

  public void setSamplingRateInMilliSeconds(int samplingRateInMilliSeconds) {
      this.samplingRateInMilliSeconds = samplingRateInMilliSeconds;
  }

  /**
   * Returns the stored array itself, so a caller that changes its elements changes this
   * configuration too.
   */
  public String[] getExcludedPackages() {
      return excludedPackages;
  }

  public void setExcludedPackages(String[] excludedPackages) {
      this.excludedPackages = excludedPackages;
  }

  public String[] getIncludedPackages() {
      return includedPackages;
  }

  public void setIncludedPackages(String[] includedPackages) {
      this.includedPackages = includedPackages;
  }
  
  public int getMinDurationForJDBCCallsInMilliSeconds() {
	return minDurationForJDBCCallsInMilliSeconds;
}
	
	public void setMinDurationForJDBCCallsInMilliSeconds(int minDurationForJDBCCallsInMilliSeconds) {
		this.minDurationForJDBCCallsInMilliSeconds = minDurationForJDBCCallsInMilliSeconds;
	}
	
	public boolean isHotspotsEnabled() {
		return hotspotsEnabled;
	}
  
  public void setHotspotsEnabled(boolean hotspotsEnabled) {
    this.hotspotsEnabled = hotspotsEnabled;
  }

  /**
   * Although it is declared after the methods, Java runs this initializer before any constructor
   * body. A new instance therefore starts with DEFAULT_HOTSPOTS_ENABLED.
   */
  @FieldOrder(7)
  private boolean hotspotsEnabled = DEFAULT_HOTSPOTS_ENABLED;

  @Override
  public String toString() {
      // Reads TO_STRING_PARTS out of order (2, 5, 1, 0, 4, 3), so each piece must stay in its
      // slot. Reordering the array would change which text sits next to which value.
      return TO_STRING_PARTS[2]
              + samplingRateInMilliSeconds + TO_STRING_PARTS[5]
              + CollectionUtils2.arrayToString(excludedPackages) + TO_STRING_PARTS[1]
              + CollectionUtils2.arrayToString(includedPackages) + TO_STRING_PARTS[0]
              + minDurationForJDBCCallsInMilliSeconds + TO_STRING_PARTS[4]
              + rawSQL + TO_STRING_PARTS[3]
              + hotspotsEnabled
              + "";

  }
}
