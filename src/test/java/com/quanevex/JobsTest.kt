/*
 * Runs each job of the storage module through invoke, on files that put() lays out, and checks the
 * resolved JSON, the rejection codes and the started intents. App-op modes set on the shadow
 * AppOpsManager drive the access answers. Queries, groupings and folder views read what earlier
 * scans recorded, so most tests scan first.
 */
package com.quanevex

import android.app.AppOpsManager
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.os.storage.StorageManager
import android.provider.Settings
import com.quanevex.storage.QuanevexStorageModule
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** One test a job of the QuanevexStorage module, through the started app. */
@RunWith(RobolectricTestRunner::class)
class JobsTest : StorageTestBase() {
  /**
   * Pops the oldest activity start that the shadow application recorded, so consecutive calls see
   * intents in the order they were started; it is null when none is left.
   */
  private fun started(): Intent = shadowOf(app).nextStartedActivity

  /**
   * Sets the mode for this app's own uid and package; the tests below show that hasStorageAccess
   * and hasUsageAccess follow it on each call.
   */
  private fun appOp(op: String, mode: Int) =
      shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(op, Process.myUid(), app.packageName, mode)

  @Test
  fun startRegistersTheModule() {
    assertTrue(module is QuanevexStorageModule)
    assertEquals("QuanevexStorage", module.name)
  }

  @Test
  fun storageAccess() {
    // MODE_IGNORED counts as no access, and the answer changes with the mode on the same started
    // app.
    appOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_IGNORED)
    assertEquals(false, call("hasStorageAccess").value)
    appOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED)
    assertEquals(true, call("hasStorageAccess").value)
    assertEquals(null, call("openStorageAccessSettings").code)
    val intent = started()
    assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.action)
    assertEquals("package:com.quanevex", intent.dataString)
  }

  @Test
  fun usageAccess() {
    appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED)
    assertEquals(false, call("hasUsageAccess").value)
    appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED)
    assertEquals(true, call("hasUsageAccess").value)
    call("openUsageAccessSettings")
    assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().action)
  }

  @Test
  fun scanSkipsAndroidAndRejectsWhileBusy() {
    put("DCIM/a.jpg", 100)
    put("Android/data/x/b.bin", 7)
    // Only DCIM/a.jpg is counted, since the 7-byte file under Android/ is left for
    // scanAndroidFolder: 1 file and 100 bytes.
    assertEquals("""{"files":1,"bytes":100,"restrictedFolders":0}""", call("scan").toString())
    val progress = call("getScanProgress").json
    assertFalse(progress.getBoolean("scanning"))
    assertEquals(1, progress.getInt("files"))
    assertEquals(100, progress.getInt("bytes"))

    // Fakes a scan in progress through the private scanning field, which this test relies on by
    // name; both scan jobs then reject with E_BUSY.
    module.javaClass.getDeclaredField("scanning").apply { isAccessible = true }.setBoolean(module, true)
    assertEquals("E_BUSY", call("scan").code)
    assertEquals("E_BUSY", call("scanAndroidFolder").code)
  }

  @Test
  fun scanAndroidFolderReplacesEarlierAndroidEntries() {
    put("DCIM/a.jpg", 100)
    val b = put("Android/data/x/b.bin", 7)
    put("Android/data/x/c.bin", 5)
    call("scan")
    assertEquals("""{"files":2,"bytes":12,"restrictedFolders":0}""", call("scanAndroidFolder").toString())
    // A later scan keeps the Android entries but sums only what it walked.
    assertEquals("""{"files":1,"bytes":100,"restrictedFolders":0}""", call("scan").toString())
    assertEquals(3, call("queryFiles", "{}").json.getInt("total"))
    // After b is removed on disk, the Android rescan replaces the old Android records, so a.jpg
    // 100 plus c.bin 5 leaves 105 bytes.
    b.delete()
    call("scanAndroidFolder")
    assertEquals(105, call("queryFiles", "{}").json.getInt("bytes"))
  }

  @Test
  fun categoryTotals() {
    put("a.JPG", 10); put("b.png", 20); put("c.mp4", 30); put("d.zip", 40); put("e", 50)
    call("scan")
    val totals = call("getCategoryTotals").array
    // All eight categories come in this fixed order even when they are empty, as audio, pdf,
    // documents and apks are here.
    assertEquals(listOf("images", "video", "audio", "pdf", "documents", "apks", "archives", "other"),
        (0 until totals.length()).map { totals.getJSONObject(it).getString("category") })
    assertEquals("""{"category":"images","files":2,"bytes":30}""", totals.getJSONObject(0).toString())
    assertEquals(40, totals.getJSONObject(6).getInt("bytes"))
    assertEquals(50, totals.getJSONObject(7).getInt("bytes"))
  }

  @Test
  fun groupFiles() {
    put("DCIM/a.jpg", 2_000_000); put("DCIM/b.jpg", 10); put("Pictures/c.png", 20); put("Download/d.pdf", 30)
    call("scan")
    // Within images, a.jpg 2,000,000 plus b.jpg 10 form key jpg with label .jpg and 2,000,010
    // bytes; c.png makes the second group.
    val byType = call("groupFiles", """{"groupBy":"type","category":"images"}""").array
    assertEquals("""{"key":"jpg","label":".jpg","files":2,"bytes":2000010}""", byType.getJSONObject(0).toString())
    assertEquals(2, byType.length())
    val bySize = call("groupFiles", """{"groupBy":"size"}""").array
    // With no category every file counts, and a.jpg's 2,000,000 bytes land in s2, which is listed
    // before s1.
    assertEquals("s2", bySize.getJSONObject(0).getString("key"))
    assertEquals("1 – 10 MB", bySize.getJSONObject(0).getString("label"))
    assertEquals("""{"key":"s1","label":"Under 1 MB","files":3,"bytes":60}""", bySize.getJSONObject(1).toString())
    val byAge = call("groupFiles", """{"groupBy":"age"}""").array
    assertEquals("""{"key":"a0","label":"Last 30 days","files":4,"bytes":2000060}""", byAge.getJSONObject(0).toString())
    val byFolder = call("groupFiles", "{}").array // folder is the default
    assertEquals("$root/DCIM", byFolder.getJSONObject(0).getString("key"))
    assertEquals("/DCIM", byFolder.getJSONObject(0).getString("label"))
  }

  @Test
  fun queryFilesFiltersSortsAndPages() {
    val day = 86_400_000L
    put("DCIM/Cat.jpg", 300, 3 * day); put("DCIM/dog.jpg", 100, 1 * day); put("DCIM/x/bird.png", 200, 2 * day)
    put("Pictures/cat2.png", 50); put("Download/cat.pdf", 999)
    call("scan")
    fun names(opt: String): List<String> {
      val files = call("queryFiles", opt).json.getJSONArray("files")
      return (0 until files.length()).map { files.getJSONObject(it).getString("name") }
    }
    // With no sortBy, images come largest first (300, 200, 100, 50), and cat.pdf is left out.
    assertEquals(listOf("Cat.jpg", "bird.png", "dog.jpg", "cat2.png"), names("""{"category":"images"}"""))
    // A trailing slash still takes files in subfolders (bird.png under DCIM/x), and name order
    // ignores case: bird, Cat, dog.
    assertEquals(listOf("bird.png", "Cat.jpg", "dog.jpg"), names("""{"underPath":"$root/DCIM/","sortBy":"name","ascending":true}"""))
    // Oldest modified first gives Cat.jpg at 3 days, then bird.png at 2, cut by limit 2; the path
    // needs no trailing slash.
    assertEquals(listOf("Cat.jpg", "bird.png"), names("""{"underPath":"$root/DCIM","sortBy":"date","ascending":true,"limit":2}"""))
    // Search ignores case and matches all three cat names; images drops cat.pdf, and ascending
    // size puts 50 before 300.
    assertEquals(listOf("cat2.png", "Cat.jpg"), names("""{"search":"CAT","category":"images","sortBy":"size","ascending":true}"""))
    // Category all keeps cat.pdf, so in size order 999, 300, 50 the offset skips the pdf.
    assertEquals(listOf("Cat.jpg", "cat2.png"), names("""{"search":"cat","category":"all","offset":1,"limit":2}"""))
    // A folder groupKey selects that folder and leaves out the DCIM files above it.
    assertEquals(listOf("bird.png"), names("""{"groupBy":"folder","groupKey":"$root/DCIM/x"}"""))

    val page = call("queryFiles", """{"category":"images","limit":1}""").json
    // total and bytes cover every match, 300 + 100 + 200 + 50 = 650 over 4 files, even though
    // limit 1 returns a single row.
    assertEquals(4, page.getInt("total"))
    assertEquals(650, page.getInt("bytes"))
    assertEquals("""{"path":"$root/DCIM/Cat.jpg","name":"Cat.jpg","folder":"/DCIM","size":300,"modified":""" +
        File(root, "DCIM/Cat.jpg").lastModified() + ""","category":"images"}""",
        page.getJSONArray("files").getJSONObject(0).toString().replace("\\/", "/"))
  }

  @Test
  fun folderBreakdownShowsAndroidAsNotScannedUntilItIs() {
    put("DCIM/a.jpg", 100); put("big.zip", 500); put("Android/data/x/b.bin", 7)
    call("scan")
    // JSON null reaches the module as a null path, which stands for the storage root and has a
    // null parent.
    val top = call("getFolderBreakdown", "null").json
    assertEquals(JSONObject.NULL, top.get("parent"))
    // 600 is big.zip's 500 plus DCIM's 100, without the unscanned Android folder; directFiles
    // counts only big.zip at the root.
    assertEquals(600, top.getInt("totalBytes"))
    assertEquals(1, top.getInt("directFiles"))
    val rows = top.getJSONArray("children")
    // Files and folders share one list: big.zip 500, DCIM 100, then Android, shown with 0 bytes
    // and notScanned.
    assertEquals(listOf("big.zip", "DCIM", "Android"), (0 until rows.length()).map { rows.getJSONObject(it).getString("name") })
    assertEquals("""{"name":"Android","path":"$root/Android","bytes":0,"files":0,"isDir":true,"notScanned":true}""",
        rows.getJSONObject(2).toString().replace("\\/", "/"))

    val dcim = call("getFolderBreakdown", "\"$root/DCIM/\"").json
    assertEquals(root.path, dcim.getString("parent"))
    assertEquals("a.jpg", dcim.getJSONArray("children").getJSONObject(0).getString("name"))

    call("scanAndroidFolder")
    val android = call("getFolderBreakdown", "null").json.getJSONArray("children").getJSONObject(2)
    assertEquals("Android", android.getString("name"))
    assertFalse(android.getBoolean("notScanned"))
    assertEquals(7, android.getInt("bytes"))
  }

  @Test
  fun deleteFilesDeletesOnlyRegularFilesUnderStorage() {
    val a = put("DCIM/a.jpg", 100)
    val outside = File(tmp.root, "outside.txt").apply { writeText("x") }
    call("scan")
    // Of five paths only a.jpg is deleted; the repeat, the DCIM folder and both spellings of the
    // outside file are kept, as checked below.
    val result = call("deleteFiles", """["${a.path}", "${a.path}", "$root/DCIM", "${outside.path}", "$root/DCIM/../../outside.txt"]""")
    assertEquals("""{"deleted":1,"failed":3,"freed":100}""", result.toString())
    assertFalse(a.exists())
    assertTrue(outside.exists() && File(root, "DCIM").exists())
    assertEquals(0, call("queryFiles", "{}").json.getInt("total"))
  }

  @Test
  fun deleteFolderNeverTheRootOrTheAndroidFolder() {
    put("Music/a.mp3", 20); put("Music/b/c.mp3", 30); put("Android/data/x/b.bin", 7)
    call("scan")
    // Each of these paths rejects with this message: the root, Android with or without a slash, a
    // folder above the root, and a file in place of a folder.
    for (p in listOf(root.path, "$root/Android", "$root/Android/", tmp.root.path, "$root/Music/a.mp3")) {
      assertEquals(p, "This folder cannot be deleted", call("deleteFolder", "\"$p\"").message)
    }
    assertTrue(File(root, "Android/data/x/b.bin").exists())
    // Music's files, 20 + 30, are freed from the folder and its subfolder.
    assertEquals("""{"freed":50,"complete":true}""", call("deleteFolder", "\"$root/Music\"").toString())
    assertFalse(File(root, "Music").exists())
    // The total is 0: the Music records went with the folder, and the Android file was never
    // scanned.
    assertEquals(0, call("queryFiles", "{}").json.getInt("total"))
    assertEquals(true, call("deleteFolder", "\"$root/Android/data\"").json.getBoolean("complete"))
  }

  @Test
  fun openFileThroughTheFileProvider() {
    val a = put("DCIM/a.jpg", 100)
    assertEquals(null, call("openFile", "\"${a.path}\"").code)
    val intent = started()
    assertEquals(Intent.ACTION_VIEW, intent.action)
    // The content URI uses the com.quanevex.fileprovider authority, with a storage segment in
    // place of the root path.
    assertEquals("content://com.quanevex.fileprovider/storage/DCIM/a.jpg", intent.dataString)
    assertEquals("image/jpeg", intent.type)
    assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
  }

  @Test
  fun openAppSettings() {
    call("openAppSettings", "\"com.example.app\"")
    val intent = started()
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
    assertEquals("package:com.example.app", intent.dataString)
  }

  @Test
  fun uninstallApp() {
    call("uninstallApp", "\"com.example.app\"")
    val intent = started()
    assertEquals(Intent.ACTION_DELETE, intent.action)
    assertEquals("package:com.example.app", intent.dataString)
  }

  @Test
  fun installedAppsWithAndWithoutUsageAccess() {
    val pm = shadowOf(app.packageManager)
    fun install(name: String, flags: Int, apk: Long) = pm.installPackage(PackageInfo().apply {
      packageName = name
      applicationInfo = ApplicationInfo().apply {
        packageName = name; this.flags = flags; sourceDir = put("apks/$name.apk", apk).path
      }
    })
    install("com.example.user", 0, 1000)
    install("com.example.system", ApplicationInfo.FLAG_SYSTEM, 2000)
    install("com.example.updated", ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 3000)
    fun apps(): Map<String, JSONObject> {
      val list = call("getInstalledApps").array
      return (0 until list.length()).map { list.getJSONObject(it) }.associateBy { it.getString("packageName") }
    }

    appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED)
    // Without usage access, appBytes and totalBytes both equal the APK's 1000 bytes, and detailed
    // is false.
    var user = apps().getValue("com.example.user")
    assertEquals(1000, user.getInt("appBytes"))
    assertEquals(1000, user.getInt("totalBytes"))
    assertFalse(user.getBoolean("detailed") || user.getBoolean("system"))
    assertTrue(apps().getValue("com.example.system").getBoolean("system"))
    // A system app that also has FLAG_UPDATED_SYSTEM_APP is reported as not system.
    assertFalse(apps().getValue("com.example.updated").getBoolean("system"))

    appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED)
    val stats = StorageStats().apply { codeBytes = 5000; dataBytes = 700; cacheBytes = 200 }
    shadowOf(app.getSystemService(StorageStatsManager::class.java))
        .addStorageStats(StorageManager.UUID_DEFAULT, "com.example.user", Process.myUserHandle(), stats)
    user = apps().getValue("com.example.user")
    // With access and registered stats, appBytes is code 5000, dataBytes is 700 less the 200 of
    // cache, so 500, and totalBytes is 5000 + 700 = 5700.
    assertEquals("""{"appBytes":5000,"dataBytes":500,"cacheBytes":200,"totalBytes":5700,"detailed":true}""",
        JSONObject(user, arrayOf("appBytes", "dataBytes", "cacheBytes", "totalBytes", "detailed")).toString())
    assertFalse(apps().getValue("com.example.system").getBoolean("detailed"))
  }

  @Test
  fun deviceStorage() {
    // Blocks are 4096 bytes: a total of 1000 blocks gives 4,096,000, and free follows the 250
    // available blocks, not the 300 free ones, so 1,024,000.
    ShadowStatFs.registerStats(root, 1000, 300, 250)
    assertEquals("""{"root":"$root","total":4096000,"free":1024000,"used":3072000}""",
        call("getDeviceStorage").toString().replace("\\/", "/"))
  }
}
