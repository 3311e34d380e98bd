// Stand-in for React Native's DefaultReactActivityDelegate: React Native's runtime is native
// Android code that cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(
      ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
    // Ignores fabricEnabled, which React Native uses to enable Fabric.
    super(activity, mainComponentName);
  }
}
