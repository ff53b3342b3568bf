/*
 * Holds a major.minor.micro version with a build number and a size class, taken from text or from
 * integers, and compares it against other versions. Text that does not match versionPattern does
 * not fail: the fields keep their zero defaults. Size stays SMALL unless the size string contains
 * another class's keyword. Comparisons look only at the numeric parts, and the check against
 * Version stops at minor.
 */
package com.fenvetra.ee.util.version;

import com.fenvetra.ee.util.string.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductVersion {

  int major;
  int minor;
  int micro;
  int buildNumber;
  ControllerVersion.Size size;

  /**
   * Defaults are set before parsing, so a null, blank or unmatched version, or a null size, leaves
   * 0.0.0, build 0 and SMALL.
   */
  public ProductVersion(String version, String size) {
    this.major = 0;
    this.minor = 0;
    this.micro = 0;
    this.buildNumber = 0;
    this.size = ControllerVersion.Size.SMALL;
    parseVersion(version);
    parseSize(size);
  }

  private void parseVersion(String versionString) {
    if (StringUtils.isNullOrEmpty(versionString)) {
      return;
    }
    Matcher matcher = versionPattern.matcher(versionString);
    if (!matcher.matches()) {
      return;
    }
    major = parseComponent(matcher.group(1));
    minor = parseComponent(matcher.group(2));
    micro = parseComponent(matcher.group(3));
    String build = matcher.group(4);
    // The fourth group is used without its first character, so it needs at least two characters to
    // supply a build number; a one-character group leaves buildNumber at 0.
    if ((build != null) && (build.length() > 1)) {
      buildNumber = parseComponent(build.substring(1));
    }
  }

  private void parseSize(String sizeString) {
    if (sizeString == null) {
      return;
    }
    // toLowerCase uses the default locale. The checks run in a fixed order, MEDIUM, LARGE, then
    // HUGE, so text containing more than one keyword gets the first match. Empty keywords are
    // skipped, because contains with an empty argument matches any input.
    String size = sizeString.toLowerCase();
    if (!strs[1].isEmpty() && size.contains(strs[1])) {
      this.size = ControllerVersion.Size.MEDIUM;
      return;
    }
    if (!strs[2].isEmpty() && size.contains(strs[2])) {
      this.size = ControllerVersion.Size.LARGE;
      return;
    }
    if (!strs[0].isEmpty() && size.contains(strs[0])) {
      this.size = ControllerVersion.Size.HUGE;
      return;
    }
    this.size = ControllerVersion.Size.SMALL;
  }

  /**
   * Null or empty gives 0; any other text that is not an int throws NumberFormatException.
   */
  public int parseComponent(String component) {
    if (StringUtils.isNullOrEmpty(component)) {
      return 0;
    }
    return Integer.parseInt(component);
  }

  /**
   * Only the three numbers are taken; buildNumber stays 0 and size stays SMALL.
   */
  public ProductVersion(int major, int minor, int micro) {
    this.major = 0;
    this.minor = 0;
    this.micro = 0;
    this.buildNumber = 0;
    this.size = ControllerVersion.Size.SMALL;

    this.major = major;
    this.minor = minor;
    this.micro = micro;
  }

  /**
   * Compares major, then minor, then micro, ignoring build and size. For example, 2.1.0 against
   * 2.0.9 is true from the minor test, while 2.1.0 against 2.1.1 is false.
   */
  public boolean isAtLeast(ProductVersion that) {
    return (this.major > that.major) || ((this.major == that.major) && (this.minor > that.minor)) ||
      ((this.major == that.major) && (this.minor == that.minor) && (this.micro >= that.micro));
  }

  public boolean sameVersion(ProductVersion other)
  {
    return (this.major == other.major) && (this.minor == other.minor) && (this.micro == other.micro);
  }

  public boolean isAtLeastText(String version) {
    return isAtLeast(new Version(version));
  }

  public boolean isAtLeast(Version version) {
    return (this.major > version.getMajor()) || ((this.major == version.getMajor()) && (this.minor >= version.getMinor()));
  }

  public ControllerVersion.Size getSize() {
    return this.size;
  }

  @Override
  public String toString() {
    // No separators go between the numbers, so 1.10.2 prints as "1102".
    return major + "" + minor + "" + micro;
  }

  /**
   * Size keywords read by parseSize: index 1 for MEDIUM, 2 for LARGE and 0 for HUGE.
   */
  private static final String[] strs;
  private static final Pattern versionPattern;

  static {
    String temp[] = {decodeString("".toCharArray()), decodeString("".toCharArray()),
                decodeString("".toCharArray())};
    strs = temp;
    versionPattern = Pattern.compile(decodeString("".toCharArray()));
  }

  // XOR-decodes an obfuscated string constant
  private static String decodeString(char[] chars) {
    int j = chars.length;
    int i = 0;
    for (; j > i; i++) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 0x43;
          break;
        case 1:
          chars[i] ^= 0x31;
          break;
        case 2:
          chars[i] ^= 0x18;
          break;
        case 3:
          chars[i] ^= 2;
          break;
        default:
          chars[i] ^= 0x37;
      }
      j = chars.length;
    }

    return (new String(chars)).intern();
  }

}
