/*
 * Pins the rules by scanning files of chosen names, sizes and ages and reading them back; groups()
 * maps each group key to its file count, in the order returned.
 */
package com.quanevex

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the jobs rest on: categories by extension, and the size and age buckets. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : StorageTestBase() {
  private fun groups(opt: String): Map<String, Int> {
    val list = call("groupFiles", opt).array
    return (0 until list.length()).map { list.getJSONObject(it) }.associate { it.getString("key") to it.getInt("files") }
  }

  @Test
  fun categoryFollowsTheLowercasedLastExtension() {
    // Only the last extension counts, lowercased: c.tar.gz groups as gz, while README and e. both
    // lack one and share the (none) group.
    put("A.JPG"); put("b.Mp3"); put("c.tar.gz"); put("README"); put("d.unknown"); put("e.")
    call("scan")
    fun names(category: String): Set<String> {
      val files = call("queryFiles", """{"category":"$category"}""").json.getJSONArray("files")
      return (0 until files.length()).map { files.getJSONObject(it).getString("name") }.toSet()
    }
    assertEquals(setOf("A.JPG"), names("images"))
    assertEquals(setOf("b.Mp3"), names("audio"))
    assertEquals(setOf("c.tar.gz"), names("archives"))
    assertEquals(setOf("README", "d.unknown", "e."), names("other"))
    assertEquals(mapOf("jpg" to 1, "mp3" to 1, "gz" to 1, "unknown" to 1, "(none)" to 2), groups("""{"groupBy":"type"}"""))
  }

  @Test
  fun sizeBucketsAreDecimalAndABoundaryGoesUp() {
    for (s in listOf(999_999L, 1_000_000L, 9_999_999L, 10_000_000L, 99_999_999L, 100_000_000L, 499_999_999L,
        500_000_000L, 999_999_999L, 1_000_000_000L)) put("f$s.bin", s)
    call("scan")
    // A boundary goes up: 999,999 is s1 but 1,000,000 is s2, and 1,000,000,000 alone is s6; the
    // second check shows the keys come largest first.
    assertEquals(mapOf("s6" to 1, "s5" to 2, "s4" to 2, "s3" to 2, "s2" to 2, "s1" to 1), groups("""{"groupBy":"size"}"""))
    assertEquals(listOf("s6", "s5", "s4", "s3", "s2", "s1"), groups("""{"groupBy":"size"}""").keys.toList())
  }

  @Test
  fun ageBucketsCountWholeDays() {
    val day = 86_400_000L
    val hour = 3_600_000L
    for (age in listOf(30 * day + 23 * hour, -day, 31 * day, 180 * day + 23 * hour, 181 * day, 365 * day,
        366 * day, 730 * day, 731 * day)) put("f$age.bin", 1, age)
    File(root, "unknown.bin").apply { createNewFile(); setLastModified(0) }
    call("scan")
    // Ages floor to whole days: 30 days 23 hours stays in a0 with the future file, and 31 days is
    // a1. Then 181 and 365 are a2, 366 and 730 are a3, and 731 shares a4 with the file modified at
    // time 0.
    assertEquals(mapOf("a0" to 2, "a1" to 2, "a2" to 2, "a3" to 2, "a4" to 2), groups("""{"groupBy":"age"}"""))
  }
}
