/*
 * Before every test, makes a fresh canonical storage folder under JUnit's temporary folder and
 * starts the app on it, so root and module are set for put() and call().
 */
package com.quanevex

import android.app.Application
import com.facebook.react.bridge.NativeModule
import java.io.File
import java.io.RandomAccessFile
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment

/** A storage folder of its own for each test, and the module that the started app registered. */
abstract class StorageTestBase {
  @get:Rule val tmp = TemporaryFolder()
  lateinit var root: File
  lateinit var module: NativeModule
  val app: Application get() = RuntimeEnvironment.getApplication()

  @Before
  fun start() {
    root = tmp.newFolder("storage").canonicalFile
    module = startApp(root)
  }

  /** A file of [size] bytes (sparse), last modified [ageMs] ago. */
  fun put(path: String, size: Long = 1, ageMs: Long = 0): File {
    val f = File(root, path)
    f.parentFile.mkdirs()
    RandomAccessFile(f, "rw").use { it.setLength(size) }
    // The time is now minus ageMs, so a negative age dates the file in the future.
    f.setLastModified(System.currentTimeMillis() - ageMs)
    return f
  }

  fun call(method: String, args: String = "") = invoke(module, method, args)
}
