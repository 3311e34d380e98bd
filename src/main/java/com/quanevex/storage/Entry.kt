/*
 * Holds one scanned file's path, size, time and category. Its name, ext and parent values are
 * recomputed from the path on every access.
 */
package com.quanevex.storage

class Entry(
    @JvmField val path: String,
    @JvmField val size: Long,
    @JvmField val modified: Long,
    @JvmField val category: String,
    @JvmField val inAndroid: Boolean,
) {
  val name: String get() = path.substring(path.lastIndexOf('/') + 1)
  val ext: String get() = name.substringAfterLast('.', "").lowercase()
  val parent: String get() = path.substring(0, path.lastIndexOf('/'))
}
