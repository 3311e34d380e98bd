package com.quanevex

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.quanevex.storage.QuanevexPackage

class MainApplication : Application(), ReactApplication {

  /**
   * Built lazily on first access. QuanevexPackage is added by hand on top of the autolinked package
   * list.
   */
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
        applicationContext,
        PackageList(this).packages.apply {
          // Packages that cannot be autolinked yet can be added manually here, for example:
          add(QuanevexPackage())
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    loadReactNative(this)
  }
}
