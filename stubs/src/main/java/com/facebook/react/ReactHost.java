// Stand-in for React Native's ReactHost: React Native's runtime is native Android code that cannot
// load on a desktop JVM. Only the members that this project calls.
package com.facebook.react;

import android.content.Context;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

/** Makes the React context and registers every package's native modules by name when started. */
public class ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext currentReactContext;

  public ReactHost(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  /**
   * Runs synchronously and returns nothing here; React Native's ReactHost.start() works
   * asynchronously and returns a task.
   */
  public synchronized void start() {
    if (currentReactContext != null) return;
    if (!ReactNativeApplicationEntryPoint.loaded) {
      throw new IllegalStateException("loadReactNative() was not called");
    }
    ReactApplicationContext rc = new ReactApplicationContext(context);
    for (ReactPackage p : packages) {
      for (NativeModule m : p.createNativeModules(rc)) rc.registerNativeModule(m);
    }
    currentReactContext = rc;
  }

  /** Null until the host is started. */
  public synchronized ReactApplicationContext getCurrentReactContext() {
    return currentReactContext;
  }
}
