/*
 * Maps a file extension to one of eight category names. The table is built once, when the object
 * initializes. Any extension not listed falls back to OTHER.
 */
package com.quanevex.storage

object Cat {
  const val IMAGES = "images"
  const val VIDEO = "video"
  const val AUDIO = "audio"
  const val PDF = "pdf"
  const val DOCUMENTS = "documents"
  const val APKS = "apks"
  const val ARCHIVES = "archives"
  const val OTHER = "other"

  val ALL = listOf(IMAGES, VIDEO, AUDIO, PDF, DOCUMENTS, APKS, ARCHIVES, OTHER)

  private val byExt: HashMap<String, String>

  init {
    val m = HashMap<String, String>()
    fun add(cat: String, vararg exts: String) {
      for (e in exts) m[e] = cat
    }
    add(IMAGES, "jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif", "svg", "dng", "raw", "tif", "tiff", "ico")
    add(VIDEO, "mp4", "mkv", "avi", "mov", "wmv", "flv", "webm", "3gp", "m4v", "mpg", "mpeg")
    add(AUDIO, "mp3", "m4a", "aac", "wav", "flac", "ogg", "opus", "wma", "amr", "mid", "midi")
    add(PDF, "pdf")
    add(DOCUMENTS, "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "csv", "epub", "md")
    add(APKS, "apk", "xapk", "apks", "apkm", "aab")
    add(ARCHIVES, "zip", "rar", "7z", "tar", "gz", "bz2", "xz", "tgz", "iso")
    byExt = m
  }

  /**
   * Lookup is exact and case-sensitive, with no leading dot, so callers must pass a lowercased
   * bare extension: "jpg" gives IMAGES, but "JPG" or ".jpg" give OTHER.
   */
  fun of(ext: String): String = byExt[ext] ?: OTHER
}
