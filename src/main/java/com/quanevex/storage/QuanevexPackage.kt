/*
 * Hooks the storage native module into React Native's package mechanism. Each createNativeModules
 * call builds a new QuanevexStorageModule on the passed context, and createViewManagers returns an
 * empty list.
 */
package com.quanevex.storage

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Added by hand in MainApplication. Supplies QuanevexStorageModule and no view managers.
 */
class QuanevexPackage : ReactPackage {

  @Deprecated("Legacy module registration; still supported through the interop layer.")
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(QuanevexStorageModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}
