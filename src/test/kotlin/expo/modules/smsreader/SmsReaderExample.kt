package expo.modules.smsreader

import android.content.ContentValues
import android.net.Uri
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import telephony.MmsProvider

/** The host's part: an MMS store with three messages, the module from expo-module.config.json, its three calls. */
@RunWith(RobolectricTestRunner::class)
class SmsReaderExample {
  @Test
  fun run() {
    // Every insert below and every query the module makes goes through authority mms, so this step
    // comes first.
    Robolectric.setupContentProvider(MmsProvider::class.java, "mms")
    val app = RuntimeEnvironment.getApplication()
    val resolver = app.contentResolver
    // Long values go in as Long and all others as String?. The new row id is read from the last
    // segment of the URI the provider returns.
    fun put(uri: String, vararg values: Pair<String, Any?>): Long {
      val row = ContentValues().apply { values.forEach { (k, v) -> if (v is Long) put(k, v) else put(k, v as String?) } }
      return resolver.insert(Uri.parse(uri), row)!!.lastPathSegment!!.toLong()
    }
    // Subjects and addresses arrive as the raw bytes read as ISO-8859-1, with their charset's MIBenum.
    fun raw(text: String) = String(text.toByteArray(), Charsets.ISO_8859_1)

    val photo = File(app.filesDir, "photo.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 0, 16, 74, 70)) }
    val note = File(app.filesDir, "note.txt").apply { writeText("Até amanhã!") }
    val first = put("content://mms", "thread_id" to 1L, "date" to 1765000000L, "msg_box" to 1L, "m_type" to 132L, "sub" to raw("Férias"), "sub_cs" to 106L)
    put("content://mms/$first/addr", "address" to "+5511988887777", "type" to 137L, "charset" to 106L)
    // A SMIL part at seq -1, which the module leaves out of a message's parts.
    put("content://mms/part", "mid" to first, "seq" to -1L, "ct" to "application/smil", "text" to "<smil/>")
    put("content://mms/part", "mid" to first, "seq" to 0L, "ct" to "image/jpeg", "name" to "photo.jpg", "_data" to photo.path)
    put("content://mms/part", "mid" to first, "seq" to 1L, "ct" to "text/plain", "cl" to "note.txt", "_data" to note.path)
    val second = put("content://mms", "thread_id" to 2L, "date" to 1765000100L, "msg_box" to 2L, "m_type" to 128L)
    put("content://mms/$second/addr", "address" to "+5521977776666", "type" to 151L, "charset" to 106L)
    put("content://mms/part", "mid" to second, "seq" to 0L, "ct" to "text/plain", "text" to "Chego às 8")
    put("content://mms", "thread_id" to 1L, "date" to 1765000200L, "msg_box" to 1L, "m_type" to 132L, "sub" to "Ok", "sub_cs" to 3L)

    // The file is read relative to the working directory. The first android module entry must name
    // a class with a no-argument constructor.
    val config = JSONObject(File("expo-module.config.json").readText())
    val name = config.getJSONObject("android").getJSONArray("modules").getString(0)
    val module = Class.forName(name).getDeclaredConstructor().newInstance() as Module
    module.appContext = AppContext(app)
    val host = module.definition()
    println("mmsCount: " + host.call("mmsCount"))
    // Numbers go in as Doubles, as they would from JS. With afterId 0 and limit 10, the page
    // covers all three messages.
    val page = host.call("readMms", 0.0, 10.0) as List<*>
    page.forEach { println("readMms: $it") }
    val image = ((page[0] as Map<*, *>)["parts"] as List<*>).map { it as Map<*, *> }.first { it["ct"] == "image/jpeg" }
    println("readContentBase64(${image["uri"]}): " + host.call("readContentBase64", image["uri"]))
  }
}
