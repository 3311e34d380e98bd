package com.quanevex.storage

import com.facebook.react.bridge.ReadableMap

private const val DAY_MS = 86_400_000L

/**
 * Order matters, because sizeBucket picks entries by index.
 */
private val SIZE_BUCKETS =
    listOf(
        Bucket("s6", "Over 1 GB"),
        Bucket("s5", "500 MB – 1 GB"),
        Bucket("s4", "100 – 500 MB"),
        Bucket("s3", "10 – 100 MB"),
        Bucket("s2", "1 – 10 MB"),
        Bucket("s1", "Under 1 MB"),
    )

private val AGE_BUCKETS =
    listOf(
        Bucket("a0", "Last 30 days"),
        Bucket("a1", "1 – 6 months ago"),
        Bucket("a2", "6 – 12 months ago"),
        Bucket("a3", "1 – 2 years ago"),
        Bucket("a4", "Over 2 years ago"),
    )

/**
 * Decimal units, checked largest first, and a boundary value goes up. For example, 1_000_000_000
 * is s6 and 999_999_999 is s5.
 */
private fun sizeBucket(s: Long): Bucket =
    when {
      s >= 1_000_000_000L -> SIZE_BUCKETS[0]
      s >= 500_000_000L -> SIZE_BUCKETS[1]
      s >= 100_000_000L -> SIZE_BUCKETS[2]
      s >= 10_000_000L -> SIZE_BUCKETS[3]
      s >= 1_000_000L -> SIZE_BUCKETS[4]
      else -> SIZE_BUCKETS[5]
    }

// Files without a known modification time fall into the oldest bucket.
private fun ageBucket(modified: Long, now: Long): Bucket {
  // Whole days, rounded down, so 30 days 23 hours stays in a0. A future modified time gives
  // negative days, which is also a0.
  val days = if (modified <= 0) Long.MAX_VALUE else (now - modified) / DAY_MS
  return when {
    days <= 30 -> AGE_BUCKETS[0]
    days <= 180 -> AGE_BUCKETS[1]
    days <= 365 -> AGE_BUCKETS[2]
    days <= 730 -> AGE_BUCKETS[3]
    else -> AGE_BUCKETS[4]
  }
}

/**
 * A missing key and an explicit null are treated alike.
 */
private fun ReadableMap.str(key: String): String? =
    if (hasKey(key) && !isNull(key)) getString(key) else null

private fun ReadableMap.int(key: String, fallback: Int): Int =
    if (hasKey(key) && !isNull(key)) getInt(key) else fallback

private fun ReadableMap.bool(key: String, fallback: Boolean): Boolean =
    if (hasKey(key) && !isNull(key)) getBoolean(key) else fallback
