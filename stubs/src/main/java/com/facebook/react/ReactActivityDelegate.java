// Stand-in for React Native's ReactActivityDelegate: React Native's runtime is native Android code
// that cannot load on a desktop JVM, so no component is rendered; the host is started.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
  private final Activity activity;

  /**
   * mainComponentName is ignored here; React Native's delegate keeps it and loads that component.
   */
  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
  }

  /** Starts the application's React host, which registers the native modules. */
  public void onCreate() {
    ((ReactApplication) activity.getApplication()).getReactHost().start();
  }
}
