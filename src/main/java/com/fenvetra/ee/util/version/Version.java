package com.fenvetra.ee.util.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {

  /**
   * Shared by all instances; each thread sees its own stored value.
   */
  private static final PatternThreadLocal patternCache = new PatternThreadLocal();
  private final int major;
  private final int minor;
  private final int patch;
  private final int build;

  public Version() {
    this(0, 0, 0, 0);
  }

  public Version(int major, int minor, int patch, int build) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.build = build;
  }


  public Version(String version) {
    if (version != null) {
      Pattern pattern = patternCache.get();
      // If this thread has no pattern yet, one is taken from a fresh PatternThreadLocal and
      // stored, so later constructions on the same thread reuse it.
      if (pattern == null) {
        patternCache.set((new PatternThreadLocal()).getPattern());
        pattern = patternCache.get();
      }
      Matcher matcher = pattern.matcher(version);

      boolean matches = matcher.matches();
      if (matches) {
        // Groups 2 to 5 hold the numbers. A group that is not a valid int makes Integer.parseInt
        // throw NumberFormatException.
        major = Integer.parseInt(matcher.group(2));
        minor = Integer.parseInt(matcher.group(3));
        patch = Integer.parseInt(matcher.group(4));
        build = Integer.parseInt(matcher.group(5));
      } else {
        this.major = 0;
        this.minor = 0;
        this.patch = 0;
        this.build = 0;
      }
    } else {
      this.major = 0;
      this.minor = 0;
      this.patch = 0;
      this.build = 0;
    }
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getPatch() {
    return patch;
  }

  public int getBuild() {
    return build;
  }

  public int compareTo(Version other) {
    if (major > other.major) {
      return 1;
    } else if (major == other.major) {
      if (minor > other.minor) {
        return 1;
      } else if (minor == other.minor) {
        if (patch > other.patch) {
          return 1;
        } else if (patch == other.patch) {
          if (build > other.build) {
            return 1;
          } else if (build == other.build) {
            return 0;
          } else {
            return -1;
          }
        } else {
          return -1;
        }
      } else {
        return -1;
      }
    } else {
      return -1;
    }
  }

  public boolean isAtLeast(Version other) {
    return compareTo(other) >= 0;
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + patch + "." + build;
  }

  /**
   * Mixes the same four fields that equals compares, so equal versions always hash alike.
   */
  @Override
  public int hashCode() {
    return 37 * (37 * (37 * (37 * 17 + major) + minor) + patch) + build;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj instanceof Version) {
      Version o = (Version)obj;
      return o.major == major &&
        o.minor == minor && o.patch == patch && o.build == build;
    }
    return false;
  }
}
