package expo.modules.smsreader

import android.content.ContentValues
import android.net.Uri
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import telephony.MmsProvider

/** The module as the host joins it: functions called by name, over the MMS stand-in provider. */
@RunWith(RobolectricTestRunner::class)
class SmsReaderModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = SmsReaderModule().apply { appContext = AppContext(app) }.definition()

  private fun put(uri: String, vararg values: Pair<String, Any?>): Long {
    val row = ContentValues().apply { values.forEach { (k, v) -> if (v is Long) put(k, v) else put(k, v as String?) } }
    return app.contentResolver.insert(Uri.parse(uri), row)!!.lastPathSegment!!.toLong()
  }

  /**
   * Until this runs, no provider answers mms, and mmsCount reports that as 0.
   */
  private fun store() = Robolectric.setupContentProvider(MmsProvider::class.java, "mms")

  private fun file(name: String, bytes: ByteArray) = File(app.filesDir, name).apply { writeBytes(bytes) }.path

  @Suppress("UNCHECKED_CAST")
  private fun readMms(afterId: Long, limit: Int) = host.call("readMms", afterId.toDouble(), limit.toDouble()) as List<Map<String, Any?>>

  @Test
  fun mmsCountCountsRowsIsZeroWithNoProviderAndNeedsAContext() {
    // With no provider yet, the count is 0, not an error.
    assertEquals(0, host.call("mmsCount"))
    store()
    repeat(2) { put("content://mms", "date" to 1L) }
    assertEquals(2, host.call("mmsCount"))
    // A null React context must make calls throw ReactContextLost.
    val lost = SmsReaderModule().apply { appContext = AppContext(null) }.definition()
    assertThrows(Exceptions.ReactContextLost::class.java) { lost.call("mmsCount") }
  }

  @Test
  fun readMmsPagesByAfterIdAndLimitWithDatesInMillis() {
    store()
    val ids = listOf(10L, 20L, 30L).map { put("content://mms", "date" to it) }
    val first = readMms(0, 2)
    assertEquals(ids.take(2).map { it.toString() }, first.map { it["id"] })
    // Dates go in as seconds and come back as milliseconds in a Double, so 10 gives 10000.0.
    assertEquals(listOf(10000.0, 20000.0), first.map { it["date"] })
    // Only ids greater than afterId are returned.
    assertEquals(listOf(ids[2].toString()), readMms(ids[1], 10).map { it["id"] })
    // Limit 0 gives an empty page.
    assertEquals(emptyList<Any>(), readMms(0, 0))
  }

  @Test
  fun readMmsDecodesSubjectsAndAddressesByCharsetAndSkipsBlankAddresses() {
    store()
    // Encodes text in the given charset, then reads each byte as one ISO-8859-1 character, which
    // is the form the store holds.
    fun raw(text: String, charset: java.nio.charset.Charset) = String(text.toByteArray(charset), Charsets.ISO_8859_1)
    val utf8 = put("content://mms", "sub" to raw("Olá", Charsets.UTF_8), "sub_cs" to 106L)
    put("content://mms/$utf8/addr", "address" to raw("José", Charsets.UTF_8), "type" to 137L, "charset" to 106L)
    // This blank address and the null one below are dropped, so only José remains, with its type
    // given as a string.
    put("content://mms/$utf8/addr", "address" to " ", "type" to 151L, "charset" to 106L)
    put("content://mms/$utf8/addr", "type" to 130L)
    put("content://mms", "sub" to raw("Olá", Charsets.UTF_16), "sub_cs" to 1015L)
    // With sub_cs 4, the stored text comes back unchanged.
    put("content://mms", "sub" to "Ã©", "sub_cs" to 4L)
    // A message with no subject gives null.
    put("content://mms")
    val rows = readMms(0, 10)
    assertEquals(listOf("Olá", "Olá", "Ã©", null), rows.map { it["subject"] })
    assertEquals(listOf(mapOf("address" to "José", "type" to "137")), rows[0]["addrs"])
  }

  @Test
  fun readMmsGroupsPartsDropsSmilAndNamesAndReadsTextFromRowOrFile() {
    store()
    val first = put("content://mms")
    val second = put("content://mms")
    // The file's text wins over the row's text column. text/plain parts carry only id, ct and
    // text.
    val text = put("content://mms/part", "mid" to first, "seq" to 2L, "ct" to "text/plain", "text" to "ignored",
      "_data" to file("note.txt", "from file".toByteArray()))
    // This part is dropped even in upper case, because the SMIL match ignores case.
    put("content://mms/part", "mid" to first, "seq" to 0L, "ct" to "APPLICATION/SMIL", "text" to "<smil/>")
    // The literal name null and the blank fn are both skipped, which leaves cl. The ct is
    // lowercased, and size is the file's length, 3.
    val image = put("content://mms/part", "mid" to first, "seq" to 1L, "ct" to "Image/PNG", "name" to "null", "fn" to " ",
      "cl" to "pic.png", "_data" to file("pic.png", byteArrayOf(1, 2, 3)))
    val inline = put("content://mms/part", "mid" to second, "seq" to 0L, "ct" to "text/plain", "text" to "inline")
    val vcard = put("content://mms/part", "mid" to second, "seq" to 1L, "ct" to "text/x-vcard", "fn" to "card.vcf", "text" to "BEGIN")
    val parts = readMms(0, 10).map { it["parts"] }
    // Parts follow seq within a message, so the image at seq 1 comes before the text at seq 2 even
    // though it was inserted later.
    assertEquals(listOf(
      listOf(
        mapOf("id" to "$image", "ct" to "image/png", "name" to "pic.png", "uri" to "content://mms/part/$image", "size" to 3.0, "text" to null),
        mapOf("id" to "$text", "ct" to "text/plain", "text" to "from file"),
      ),
      listOf(
        mapOf("id" to "$inline", "ct" to "text/plain", "text" to "inline"),
        mapOf("id" to "$vcard", "ct" to "text/x-vcard", "name" to "card.vcf", "uri" to "content://mms/part/$vcard", "size" to null, "text" to "BEGIN"),
      ),
    ), parts)
  }

  @Test
  fun readContentBase64GivesPartBytesOrNull() {
    store()
    val part = put("content://mms/part", "mid" to 1L, "ct" to "image/png", "_data" to file("a.png", byteArrayOf(1, 2, 3)))
    // The file's bytes 1, 2, 3 encode to AQID.
    assertEquals("AQID", host.call("readContentBase64", "content://mms/part/$part"))
    // An id with no row gives null rather than throwing.
    assertNull(host.call("readContentBase64", "content://mms/part/${part + 1}"))
  }
}
