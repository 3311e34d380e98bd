// Stand-in for React Native's ReactApplicationContext: React Native's runtime is native Android
// code that cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The application's context, plus the native modules that the host registered by name. */
public class ReactApplicationContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new ConcurrentHashMap<>();

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public void registerNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  /** Null when no module of that name is registered. */
  public NativeModule getNativeModule(String name) {
    return nativeModules.get(name);
  }
}
