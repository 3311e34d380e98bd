/*
 * Lets a test act as both the device and JavaScript: startApp shadows storage and starts the app.
 * invoke then calls one @ReactMethod of the module that startApp returns, passing arguments built
 * from JSON text and a Promise. It blocks until the call settles into a Settled.
 */
package com.quanevex

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

/**
 * Plays the parts of the device and of the JavaScript side: points external storage at [storage],
 * launches MainActivity and returns the QuanevexStorage module that the started host registered.
 */
fun startApp(storage: File): NativeModule {
  ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
  ShadowEnvironment.addExternalDir("primary") // the user's volume, that isExternalStorageManager() looks up
  // Sizes become whole 4096-byte blocks, rounded down: 1,000,000,000 free bytes register as
  // 244,140 blocks and read back as 999,997,440.
  val block = 4096L
  ShadowStatFs.registerStats(
      storage, (storage.totalSpace / block).toInt(), (storage.freeSpace / block).toInt(),
      (storage.usableSpace / block).toInt())
  Robolectric.buildActivity(MainActivity::class.java).setup()
  val app = RuntimeEnvironment.getApplication() as MainApplication
  return app.reactHost.currentReactContext!!.getNativeModule("QuanevexStorage")!!
}

/** What a call settled with: the resolved value, or the rejection's code and message. */
class Settled(val value: Any?, val code: String? = null, val message: String? = null) {
  /**
   * Both getters parse toString(), which for a JavaOnlyMap or JavaOnlyArray result is its JSON; a
   * rejection's null value fails to parse.
   */
  val json: JSONObject get() = JSONObject(value.toString())
  val array: JSONArray get() = JSONArray(value.toString())
  override fun toString() = if (code != null) "rejected $code: $message" else value.toString()
}

/**
 * Calls the @ReactMethod [method] as the bridge does: [args] are JavaScript's arguments as JSON
 * values separated by commas (objects become ReadableMaps, arrays ReadableArrays), then a Promise.
 */
fun invoke(module: NativeModule, method: String, args: String = ""): Settled {
  val m = module.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
  val json = JSONArray("[$args]")
  val settled = CompletableFuture<Settled>()
  val promise = object : Promise {
    override fun resolve(value: Any?) { settled.complete(Settled(value)) }
    override fun reject(code: String, message: String?) { settled.complete(Settled(null, code, message)) }
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
  }
  // Only the last parameter gets the promise, and arguments that are not supplied come from opt as
  // null: args "" for (ReadableMap, Promise) passes null, then the promise.
  val values = Array(m.parameterCount) { i ->
    when (val v = if (i == m.parameterCount - 1) promise else json.opt(i)) {
      is JSONObject -> JavaOnlyMap(v)
      is JSONArray -> JavaOnlyArray(v)
      JSONObject.NULL -> null
      else -> v
    }
  }
  m.invoke(module, *values)
  // If the method throws, m.invoke throws too, so no rejection is produced; a call that never
  // settles fails here after 60 seconds with a TimeoutException.
  return settled.get(60, TimeUnit.SECONDS)
}
