// Stand-in for React Native's DefaultNewArchitectureEntryPoint: React Native's runtime is native
// Android code that cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  /**
   * Fixed at true here; in React Native, fabricEnabled follows the flags passed to load().
   */
  public static final boolean fabricEnabled = true;

  private DefaultNewArchitectureEntryPoint() {}
}
