package com.quanevex.storage

import android.Manifest
import android.app.AppOpsManager
import android.app.usage.StorageStatsManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.os.storage.StorageManager
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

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
private fun str(m: ReadableMap, key: String): String? =
    if (m.hasKey(key) && !m.isNull(key)) m.getString(key) else null

private fun int(m: ReadableMap, key: String, fallback: Int): Int =
    if (m.hasKey(key) && !m.isNull(key)) m.getInt(key) else fallback

private fun bool(m: ReadableMap, key: String, fallback: Boolean): Boolean =
    if (m.hasKey(key) && !m.isNull(key)) m.getBoolean(key) else fallback

/**
 * Quanevex native side: deep file‑system scan, search/sort/group, safe delete and
 * installed‑app storage. Everything traversal-heavy runs on a background pool so the
 * JS thread is never blocked on a huge filesystem.
 *
 * The full scan is kept in memory after a scan. Listings are produced on demand
 * from that cache.
 */
class QuanevexStorageModule(private val rc: ReactApplicationContext) : ReactContextBaseJavaModule(rc) {

    override fun getName() = "QuanevexStorage"

    private val pool = Executors.newCachedThreadPool()
    private val root: String = Environment.getExternalStorageDirectory().absolutePath
    private val androidDir = "$root/Android"

    @Volatile private var entries: List<Entry> = emptyList()
    @Volatile private var androidScanned = false
    @Volatile private var restrictedRoot = 0      // inaccessible sub-folders seen during main scan
    @Volatile private var restrictedAndroid = 0   // inaccessible sub-folders under /Android
    @Volatile private var scanning = false
    // Live counters written by scan workers, read by the JS progress poller.
    private val progressFiles = AtomicLong()
    private val progressBytes = AtomicLong()
    @Volatile private var progressPath = ""
    private val lock = Any()

    private fun bg(promise: Promise, block: () -> Any?) {
        pool.execute {
            try {
                promise.resolve(block())
            } catch (e: Throwable) {
                promise.reject("E_QUANEVEX", e.message ?: e.toString(), e)
            }
        }
    }

    // ---------- Access / settings ----------

    @ReactMethod
    fun hasStorageAccess(promise: Promise) {
        promise.resolve(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager()
            else ContextCompat.checkSelfPermission(rc, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        )
    }

    @ReactMethod
    fun openStorageAccessSettings(promise: Promise) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    launch(Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:${rc.packageName}")
                    ))
                } catch (e: ActivityNotFoundException) {
                    launch(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                }
            } else {
                launch(Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${rc.packageName}")
                ))
            }
            promise.resolve(null)
        } catch (e: Throwable) {
            promise.reject("E_QUANEVEX", e.message, e)
        }
    }

    private fun hasUsage(): Boolean {
        val ops = rc.getSystemService(AppOpsManager::class.java) ?: return false
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), rc.packageName)
        } else {
            @Suppress("DEPRECATION")
            ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), rc.packageName)
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    @ReactMethod
    fun hasUsageAccess(promise: Promise) = promise.resolve(hasUsage())

    @ReactMethod
    fun openUsageAccessSettings(promise: Promise) {
        try {
            launch(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            promise.resolve(null)
        } catch (e: Throwable) {
            promise.reject("E_QUANEVEX", e.message, e)
        }
    }

    private fun launch(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        rc.startActivity(intent)
    }

    // ---------- Scanning ----------

    /** True while a scan is running, plus the live counters the JS poller shows. */
    @ReactMethod
    fun getScanProgress(promise: Promise) {
        val m = Arguments.createMap()
        m.putBoolean("scanning", scanning)
        m.putDouble("files", progressFiles.get().toDouble())
        m.putDouble("bytes", progressBytes.get().toDouble())
        m.putString("path", progressPath)
        promise.resolve(m)
    }

    /**
     * Walk the tree at [start] into [out]. Returns the number of directories that
     * could not be read (skipped, scan continues). The live counters are bumped per
     * file; [progressPath] shows the folder being traversed. [skipTopLevel] (when the
     * start is the storage root) skips the Android folder, scanned separately on demand.
     *
     * Directory *stats* (size/count) are not computed here — the breakdown view
     * aggregates them by walking the cached entries, so the scan only collects files.
     */
    private fun walk(start: File, out: ArrayList<Entry>, inAndroid: Boolean, skipTopLevel: String?): Int {
        var restricted = 0
        val stack = ArrayList<File>()
        val depths = ArrayList<Int>()
        stack.add(start); depths.add(0)
        while (stack.isNotEmpty()) {
            val dir = stack.removeAt(stack.size - 1)
            val depth = depths.removeAt(depths.size - 1)
            progressPath = dir.path
            val children = dir.listFiles()
            if (children == null) { restricted++; continue }
            val atRoot = depth == 0
            for (f in children) {
                if (atRoot && skipTopLevel != null && f.name == skipTopLevel) continue
                if (f.isDirectory) {
                    if (depth < 40) { stack.add(f); depths.add(depth + 1) }
                } else {
                    val size = f.length()
                    val ext = f.name.substringAfterLast('.', "").lowercase()
                    out.add(Entry(f.path, size, f.lastModified(), Cat.of(ext), inAndroid))
                    progressFiles.incrementAndGet()
                    progressBytes.addAndGet(size)
                }
            }
        }
        return restricted
    }

    /** Summary map returned by both scans. */
    private fun scanSummary(files: Int, bytes: Long, restricted: Int): WritableMap {
        val m = Arguments.createMap()
        m.putInt("files", files)
        m.putDouble("bytes", bytes.toDouble())
        m.putInt("restrictedFolders", restricted)
        return m
    }

    /**
     * Fast full scan: walks the device (collecting files only, no directory stats),
     * skipping the Android folder. Returns the scan summary, including how many
     * folders could not be read.
     */
    @ReactMethod
    fun scan(promise: Promise) {
        if (scanning) { promise.reject("E_BUSY", "A scan is already running"); return }
        scanning = true
        progressFiles.set(0); progressBytes.set(0); progressPath = ""
        bg(promise) {
            try {
                val out = ArrayList<Entry>(100_000)
                val restricted = walk(File(root), out, inAndroid = false, skipTopLevel = "Android")
                val total = out.fold(0L) { acc, e -> acc + e.size }
                val walked = out.size
                synchronized(lock) {
                    val keptAndroid = entries.filter { it.inAndroid }
                    out.addAll(keptAndroid)
                    entries = out
                    restrictedRoot = restricted
                }
                scanSummary(walked, total, restricted)
            } finally { scanning = false }
        }
    }

    /**
     * Separate scan of the Android folder (with counters). Its files replace any
     * earlier Android entries in the cache.
     */
    @ReactMethod
    fun scanAndroidFolder(promise: Promise) {
        if (scanning) { promise.reject("E_BUSY", "A scan is already running"); return }
        scanning = true
        progressFiles.set(0); progressBytes.set(0); progressPath = ""
        bg(promise) {
            try {
                val out = ArrayList<Entry>()
                val restricted = walk(File(androidDir), out, inAndroid = true, skipTopLevel = null)
                val total = out.fold(0L) { acc, e -> acc + e.size }
                synchronized(lock) {
                    val merged = ArrayList<Entry>(entries.size + out.size)
                    for (e in entries) if (!e.inAndroid) merged.add(e)
                    merged.addAll(out)
                    entries = merged
                    androidScanned = true
                    restrictedAndroid = restricted
                }
                scanSummary(out.size, total, restricted)
            } finally { scanning = false }
        }
    }

    // ---------- Cache queries ----------

    private fun keyOf(groupBy: String, e: Entry, now: Long): String = when (groupBy) {
        "type" -> if (e.ext.isEmpty()) "(none)" else e.ext
        "age" -> ageBucket(e.modified, now).key
        "size" -> sizeBucket(e.size).key
        "folder" -> e.parent
        else -> ""
    }

    /** Apply search/category/underPath/group filters to the cache. */
    private fun filtered(opt: ReadableMap): List<Entry> {
        val category = str(opt, "category")
        val underPath = str(opt, "underPath")?.let { it.trimEnd('/') + "/" }
        val search = str(opt, "search")?.lowercase()
        val groupBy = str(opt, "groupBy")
        val groupKey = str(opt, "groupKey")

        val now = System.currentTimeMillis()
        val out = ArrayList<Entry>()
        for (e in entries) {
            if (category != null && category != "all" && e.category != category) continue
            if (underPath != null && !e.path.startsWith(underPath)) continue
            if (!search.isNullOrEmpty() && !e.name.lowercase().contains(search)) continue
            if (groupBy != null && groupKey != null && keyOf(groupBy, e, now) != groupKey) continue
            out.add(e)
        }
        return out
    }

    private fun labelFor(groupBy: String, key: String): String = when (groupBy) {
        "age" -> AGE_BUCKETS.first { it.key == key }.label
        "size" -> SIZE_BUCKETS.first { it.key == key }.label
        "folder" -> key.removePrefix(root).ifEmpty { "/" }
        else -> if (key == "(none)") "No extension" else ".$key"
    }

    /** Categories with totals. */
    @ReactMethod
    fun getCategoryTotals(promise: Promise) = bg(promise) {
        val files = HashMap<String, Long>()
        val bytes = HashMap<String, Long>()
        for (e in entries) {
            files[e.category] = (files[e.category] ?: 0L) + 1
            bytes[e.category] = (bytes[e.category] ?: 0L) + e.size
        }
        val out = Arguments.createArray()
        for (c in Cat.ALL) {
            val m = Arguments.createMap()
            m.putString("category", c)
            m.putDouble("files", (files[c] ?: 0L).toDouble())
            m.putDouble("bytes", (bytes[c] ?: 0L).toDouble())
            out.pushMap(m)
        }
        out
    }

    /** Grouped summaries (type/age/size/folder) within the current filters. */
    @ReactMethod
    fun groupFiles(opt: ReadableMap, promise: Promise) = bg(promise) {
        val groupBy = str(opt, "groupBy") ?: "folder"
        val now = System.currentTimeMillis()
        val category = str(opt, "category")

        val files = HashMap<String, Long>()
        val bytes = HashMap<String, Long>()
        for (e in entries) {
            if (category != null && category != "all" && e.category != category) continue
            val k = keyOf(groupBy, e, now)
            files[k] = (files[k] ?: 0L) + 1
            bytes[k] = (bytes[k] ?: 0L) + e.size
        }

        // Bucketed groups keep their natural order; other groups sort by size (500 max).
        val keys = when (groupBy) {
            "size" -> SIZE_BUCKETS.map { it.key }.filter { files.containsKey(it) }
            "age" -> AGE_BUCKETS.map { it.key }.filter { files.containsKey(it) }
            else -> bytes.entries.sortedByDescending { it.value }.take(500).map { it.key }
        }

        val out = Arguments.createArray()
        for (k in keys) {
            val m = Arguments.createMap()
            m.putString("key", k)
            m.putString("label", labelFor(groupBy, k))
            m.putDouble("files", (files[k] ?: 0L).toDouble())
            m.putDouble("bytes", (bytes[k] ?: 0L).toDouble())
            out.pushMap(m)
        }
        out
    }

    /**
     * Filtered, sorted, paginated file list. Returns {files, total, bytes} so the UI
     * can show an accurate total even when only a page is materialized.
     */
    @ReactMethod
    fun queryFiles(opt: ReadableMap, promise: Promise) = bg(promise) {
        val filteredList = filtered(opt)
        val sortBy = str(opt, "sortBy") ?: "size"
        val ascending = bool(opt, "ascending", false)
        val limit = int(opt, "limit", 200)
        val offset = int(opt, "offset", 0)

        val groupBytes = filteredList.fold(0L) { acc, e -> acc + e.size }

        val sorted = when (sortBy) {
            "date" -> if (ascending) filteredList.sortedBy { it.modified } else filteredList.sortedByDescending { it.modified }
            "name" -> if (ascending) filteredList.sortedBy { it.name.lowercase() } else filteredList.sortedByDescending { it.name.lowercase() }
            else -> if (ascending) filteredList.sortedBy { it.size } else filteredList.sortedByDescending { it.size }
        }

        val page = sorted.drop(offset).take(limit)
        val files = Arguments.createArray()
        for (e in page) {
            val m = Arguments.createMap()
            m.putString("path", e.path)
            m.putString("name", e.name)
            m.putString("folder", e.parent.removePrefix(root).ifEmpty { "/" })
            m.putDouble("size", e.size.toDouble())
            m.putDouble("modified", e.modified.toDouble())
            m.putString("category", e.category)
            files.pushMap(m)
        }

        val out = Arguments.createMap()
        out.putInt("total", filteredList.size)
        out.putDouble("bytes", groupBytes.toDouble())
        out.putArray("files", files)
        out
    }

    // ---------- Safety ----------

    /** True when [f] resolves strictly inside shared storage and isn't the Android folder. */
    private fun isSafeTarget(f: File): Boolean {
        val p = f.canonicalPath
        // Strictly inside the external root, and never the scan root or whole Android tree.
        return p.startsWith("$root/") && p != androidDir
    }

    // ---------- Deletion ----------

    /** Drop cache entries that [matches] picks and that no longer exist on disk. */
    private fun dropMissing(matches: (Entry) -> Boolean) {
        synchronized(lock) { entries = entries.filter { !(matches(it) && !File(it.path).exists()) } }
    }

    // ---------- Actions ----------

    /** Open a file in the user's default app via FileProvider. */
    @ReactMethod
    fun openFile(path: String, promise: Promise) {
        try {
            val file = File(path)
            val uri = FileProvider.getUriForFile(rc, "${rc.packageName}.fileprovider", file)
            val ext = file.name.substringAfterLast('.', "").lowercase()
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            launch(intent)
            promise.resolve(null)
        } catch (e: ActivityNotFoundException) {
            promise.reject("E_NO_APP", "No app can open this file")
        } catch (e: Throwable) {
            promise.reject("E_QUANEVEX", e.message, e)
        }
    }

    /** Open the system settings page of [packageName]. */
    @ReactMethod
    fun openAppSettings(packageName: String, promise: Promise) {
        try {
            launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            promise.resolve(null)
        } catch (e: Throwable) {
            promise.reject("E_QUANEVEX", e.message, e)
        }
    }

    @ReactMethod
    fun uninstallApp(packageName: String, promise: Promise) {
        try {
            launch(Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName")))
            promise.resolve(null)
        } catch (e: Throwable) {
            promise.reject("E_QUANEVEX", e.message, e)
        }
    }

    // ---------- Device storage ----------

    @ReactMethod
    fun getDeviceStorage(promise: Promise) = bg(promise) {
        val stat = StatFs(root)
        val total = stat.blockCountLong * stat.blockSizeLong
        val free = stat.availableBlocksLong * stat.blockSizeLong
        val m = Arguments.createMap()
        m.putString("root", root)
        m.putDouble("total", total.toDouble())
        m.putDouble("free", free.toDouble())
        m.putDouble("used", (total - free).toDouble())
        m
    }

    // ---------- Folder breakdown for any path ----------

    /**
     * The direct children of [path] (one level) plus a per-folder breakdown, computed
     * from the in-memory scan, so folder sizes appear without re-walking the disk and
     * the deep Android tree is browsable from cache.
     */
    @ReactMethod
    fun getFolderBreakdown(path: String?, promise: Promise) = bg(promise) {
        val base = (if (path.isNullOrBlank()) root else path).trimEnd('/')
        val prefix = "$base/"
        val childDirs = HashMap<String, LongArray>() // name -> [bytes, files]
        val directFiles = ArrayList<Entry>()
        var directBytes = 0L
        var totalBytes = 0L
        var totalFiles = 0

        for (e in entries) {
            if (!e.path.startsWith(prefix)) continue
            totalBytes += e.size
            totalFiles++
            val idx = e.path.indexOf('/', prefix.length)
            if (idx < 0) {
                directFiles.add(e); directBytes += e.size
            } else {
                val name = e.path.substring(prefix.length, idx)
                val agg = childDirs.getOrPut(name) { LongArray(2) }
                agg[0] += e.size; agg[1] += 1
            }
        }

        // Folder rows.
        val rows = ArrayList<Row>()
        for ((name, agg) in childDirs) {
            val m = Arguments.createMap()
            m.putString("name", name); m.putString("path", "$prefix$name")
            m.putDouble("bytes", agg[0].toDouble()); m.putInt("files", agg[1].toInt())
            m.putBoolean("isDir", true); m.putBoolean("notScanned", false)
            rows.add(Row(m, agg[0]))
        }

        // The deep Android folder isn't in the main scan: surface it as an "Android —
        // not scanned" folder (never a loose file) so the user can scan it.
        if (base == root && !androidScanned && !childDirs.containsKey("Android")) {
            val m = Arguments.createMap()
            m.putString("name", "Android"); m.putString("path", androidDir)
            m.putDouble("bytes", 0.0); m.putInt("files", 0)
            m.putBoolean("isDir", true); m.putBoolean("notScanned", true)
            rows.add(Row(m, 0L))
        }

        // Direct files as rows (capped so the page stays light).
        for (e in directFiles.sortedByDescending { it.size }.take(30)) {
            val m = Arguments.createMap()
            m.putString("name", e.name); m.putString("path", e.path)
            m.putDouble("bytes", e.size.toDouble()); m.putInt("files", 1)
            m.putBoolean("isDir", false); m.putBoolean("notScanned", false)
            m.putString("category", e.category); m.putDouble("modified", e.modified.toDouble())
            rows.add(Row(m, e.size))
        }

        // Largest first.
        if (rows.size > 1) rows.sortByDescending { it.bytes }
        val children = Arguments.createArray()
        for (r in rows) children.pushMap(r.map)

        val inAndroid = base == androidDir || base.startsWith("$androidDir/")
        val folder = Arguments.createMap()
        folder.putString("path", base)
        folder.putString("name", if (base == root) "Internal storage" else base.substring(base.lastIndexOf('/') + 1))
        folder.putString("parent", if (base == root) null else base.substring(0, base.lastIndexOf('/')))
        // Total size of the scanned files under this folder.
        folder.putDouble("totalBytes", totalBytes.toDouble())
        folder.putInt("totalFiles", totalFiles)
        folder.putInt("directFiles", directFiles.size)
        folder.putDouble("directBytes", directBytes.toDouble())
        folder.putBoolean("androidScanned", androidScanned)
        folder.putInt("restrictedFolders", if (inAndroid) restrictedAndroid else restrictedRoot)
        folder.putArray("children", children)
        folder
    }

    /** Delete one or more files. Only regular files under shared storage are allowed. */
    @ReactMethod
    fun deleteFiles(paths: ReadableArray, promise: Promise) = bg(promise) {
        val set = HashSet<String>()
        for (i in 0 until paths.size()) paths.getString(i)?.let { set.add(it) }
        var deleted = 0; var failed = 0; var freed = 0L
        for (p in set) {
            val f = File(p)
            if (f.isFile && isSafeTarget(f)) {
                val size = f.length()
                if (f.delete()) { deleted++; freed += size } else failed++
            } else failed++
        }
        dropMissing { it.path in set }
        val m = Arguments.createMap()
        m.putInt("deleted", deleted); m.putInt("failed", failed); m.putDouble("freed", freed.toDouble())
        m
    }

    /** Recursively delete a folder under shared storage. Returns what was freed + if complete. */
    @ReactMethod
    fun deleteFolder(path: String, promise: Promise) = bg(promise) {
        val dir = File(path)
        require(dir.isDirectory && isSafeTarget(dir)) { "This folder cannot be deleted" }
        val prefix = dir.canonicalPath + "/"
        var freed = 0L
        for (e in entries) if (e.path.startsWith(prefix)) freed += e.size
        dir.deleteRecursively() // best-effort, ignores files it can't remove
        dropMissing { it.path.startsWith(prefix) }
        var remaining = 0L
        for (e in entries) if (e.path.startsWith(prefix)) remaining += e.size
        val m = Arguments.createMap()
        m.putDouble("freed", (freed - remaining).toDouble())
        m.putBoolean("complete", !dir.exists())
        m
    }

    // ---------- Apps ----------

    /**
     * Installed apps with a size breakdown. When Usage Access is granted, uses
     * StorageStatsManager for true per-app sizes (app / data / cache). Without it,
     * falls back to the APK's on-disk size for app, leaves data/cache at 0 and
     * reports detailed = false.
     */
    @ReactMethod
    fun getInstalledApps(promise: Promise) = bg(promise) {
        val pm = rc.packageManager
        val usage = hasUsage()
        val ssm = if (usage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            rc.getSystemService(StorageStatsManager::class.java) else null

        val out = Arguments.createArray()
        for (info in pm.getInstalledApplications(0)) {
            var appBytes = 0L; var cacheBytes = 0L; var dataBytes = 0L
            var detailed = false
            if (ssm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    val s = ssm.queryStatsForPackage(StorageManager.UUID_DEFAULT, info.packageName, Process.myUserHandle())
                    appBytes = s.appBytes; cacheBytes = s.cacheBytes
                    // The storage stats fold the package's cache INTO its data figure, so
                    // report user data (non-cache) here, so cache and data don't overlap.
                    dataBytes = (s.dataBytes - s.cacheBytes).coerceAtLeast(0L)
                    detailed = true
                } catch (_: Exception) { /* package not visible for stats */ }
            }
            if (!detailed) appBytes = File(info.sourceDir).let { var b = it.length(); info.splitSourceDirs?.forEach { s -> b += File(s).length() }; b }
            val system = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0 &&
                (info.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
            val m = Arguments.createMap()
            m.putString("packageName", info.packageName)
            m.putString("label", pm.getApplicationLabel(info).toString())
            m.putDouble("appBytes", appBytes.toDouble())
            m.putDouble("dataBytes", dataBytes.toDouble())
            m.putDouble("cacheBytes", cacheBytes.toDouble())
            m.putDouble("totalBytes", (appBytes + dataBytes + cacheBytes).toDouble())
            m.putBoolean("system", system)
            m.putBoolean("detailed", detailed)
            out.pushMap(m)
        }
        out
    }
}
