/*
 * Runs as one Robolectric test that starts the app on the given folder and feeds each call line
 * through invoke. It checks for a started activity after each call, so every intent prints beside
 * the call that made it.
 */
package com.quanevex

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the JavaScript UI, which is not in this repository (see README): with external storage at
 * -Dstorage=DIR, runs the calls of -Dcalls=FILE, one a line (`method` then its JSON arguments), and
 * prints what each settled with and any activity it started. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class QuanevexConsole {
  @Test
  fun run() {
    val storage = File(System.getProperty("storage") ?: error("-Dstorage=DIR is required"))
    val calls = File(System.getProperty("calls") ?: error("-Dcalls=FILE is required")).readLines()
    val module = startApp(storage.canonicalFile)
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // Blank lines and lines starting with # are skipped; a line without a space calls the method
    // with no JSON arguments.
    for (line in calls.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
      val method = line.substringBefore(' ')
      println("$method -> ${invoke(module, method, line.substringAfter(' ', ""))}")
      app.nextStartedActivity?.let { println("  started ${it.action} ${it.data ?: ""} ${it.type ?: ""}".trimEnd()) }
    }
  }
}
