// Stand-in for React Native's ReactNativeApplicationEntryPoint: React Native's runtime is native
// Android code that cannot load on a desktop JVM, so there is no native library to load here.
package com.facebook.react;

import android.content.Context;

public final class ReactNativeApplicationEntryPoint {
  static volatile boolean loaded;

  private ReactNativeApplicationEntryPoint() {}

  /** Called from Application.onCreate; a host cannot start before it. */
  public static void loadReactNative(Context context) {
    loaded = true;
  }
}
