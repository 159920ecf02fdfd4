/*
 * Reads MMS messages from the Android Telephony content provider and exposes them to JavaScript as
 * Expo async functions. readMms pages through messages by ascending _id, queries addresses once
 * per message, and fetches the parts for the whole page in a single batched query. It returns
 * plain maps that the bridge can serialize. Each part map carries a content uri that the caller
 * can later pass to readContentBase64 to fetch its bytes. Subjects and addresses that carry a
 * charset number are re-decoded from ISO-8859-1 bytes.
 */
package expo.modules.smsreader

import android.content.ContentResolver
import android.net.Uri
import android.util.Base64
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.util.Locale

// Expo Module que lê o banco `content://mms/*` via ContentResolver nativo.
// Somente leitura: nada aqui escreve nada.
class SmsReaderModule : Module() {
  /**
   * The getter runs on every access, so each query uses the current context's resolver, and it
   * throws ReactContextLost once that context is gone.
   */
  private val resolver: ContentResolver
    get() = appContext.reactContext?.contentResolver ?: throw Exceptions.ReactContextLost()

  override fun definition(): ModuleDefinitionData = ModuleDefinition {
    Name("SmsReader")

    // Contagem total de linhas em `content://mms`.
    AsyncFunction("mmsCount") {
      // Only _id is projected because just the row count is used; a null cursor yields 0.
      resolver.query(MMS_URI, arrayOf("_id"), null, null, null)?.use { it.count } ?: 0
    }

    // afterId chega do JS como número (Double).
    AsyncFunction("readMms") { afterId: Double, limit: Int ->
      readMms(afterId.toLong(), limit)
    }

    // Reads the whole stream into memory before encoding, with no line breaks; a null stream or
    // any exception gives null to JS.
    AsyncFunction("readContentBase64") { uri: String ->
      try {
        resolver.openInputStream(Uri.parse(uri))?.use { stream ->
          Base64.encodeToString(stream.readBytes(), Base64.NO_WRAP)
        }
      } catch (_: Exception) {
        null
      }
    }
  }

  /**
   * Callers page with the last id they received, and rows come back with _id strictly above it, in
   * order. With afterId 40, limit 2 and ids 41, 45 and 50, it returns 41 and 45, and the next call
   * passes 45. A limit of 0 or less returns an empty list.
   */
  private fun readMms(afterId: Long, limit: Int): List<Map<String, Any?>> {
    val rows = mutableListOf<MutableMap<String, Any?>>()
    resolver.query(MMS_URI, arrayOf("_id", "thread_id", "date", "msg_box", "m_type", "sub", "sub_cs"),
      "_id > ?", arrayOf(afterId.toString()), "_id ASC")?.use { c ->
      val iId = c.getColumnIndex("_id")
      val iThr = c.getColumnIndex("thread_id")
      val iDate = c.getColumnIndex("date")
      val iBox = c.getColumnIndex("msg_box")
      val iTyp = c.getColumnIndex("m_type")
      val iSub = c.getColumnIndex("sub")
      val iSubCs = c.getColumnIndex("sub_cs")
      // The limit is checked before moveToNext, so the cursor never advances past the last row
      // that is kept.
      while (rows.size < limit && c.moveToNext()) {
        val id = c.getLong(iId)
        rows.add(
          mutableMapOf(
            "id" to id.toString(),
            "threadId" to if (iThr >= 0) c.getLong(iThr).toString() else null,
            "date" to ((if (iDate >= 0) c.getLong(iDate) else 0L) * 1000.0), // segundos -> millis p/ JS
            "box" to (if (iBox >= 0) c.getInt(iBox) else 0),
            "mType" to (if (iTyp >= 0) c.getInt(iTyp) else 0),
            "subject" to (if (iSub >= 0 && !c.isNull(iSub))
              decode(c.getString(iSub), if (iSubCs >= 0) c.getInt(iSubCs) else 0) else null),
            "addrs" to addresses(id),
          ),
        )
      }
    }

    // Ids are stored as strings, so they are parsed back to Long to match the mid keys from
    // partsFor.
    val partsById = partsFor(rows.map { it["id"].toString().toLong() })
    rows.forEach { row ->
      val id = row["id"].toString().toLong()
      // Messages that have no part rows still get an empty list.
      row["parts"] = partsById[id] ?: emptyList<Map<String, Any?>>()
    }
    return rows
  }

  private fun addresses(id: Long): List<Map<String, Any?>> {
    val out = mutableListOf<Map<String, Any?>>()
    // Entries with a null or blank address are skipped, and the type is sent as a string.
    resolver.query(Uri.parse("content://mms/$id/addr"), arrayOf("address", "type", "charset"), null, null, null)?.use { c ->
      val iAddr = c.getColumnIndex("address")
      val iType = c.getColumnIndex("type")
      val iCs = c.getColumnIndex("charset")
      while (c.moveToNext()) {
        val a = if (iAddr >= 0 && !c.isNull(iAddr)) c.getString(iAddr) else null
        if (!a.isNullOrBlank()) {
          out.add(
            mapOf(
              "address" to decode(a, if (iCs >= 0) c.getInt(iCs) else 0),
              "type" to (if (iType >= 0) c.getInt(iType) else 0).toString(),
            ),
          )
        }
      }
    }
    return out
  }

  private fun partsFor(ids: List<Long>): Map<Long, List<Map<String, Any?>>> {
    val grouped = HashMap<Long, MutableList<Map<String, Any?>>>()
    if (ids.isEmpty()) return grouped
    // The IN list is built only from Long values, so it holds digits and commas; the check above
    // keeps it non-empty.
    val sel = "mid IN (${ids.joinToString(",")})"
    resolver.query(PART_URI, arrayOf("_id", "mid", "ct", "name", "fn", "cl", "text", "_data"),
      sel, null, "mid ASC, seq ASC")?.use { c ->
      val iId = c.getColumnIndex("_id")
      val iMid = c.getColumnIndex("mid")
      val iCt = c.getColumnIndex("ct")
      val iName = c.getColumnIndex("name")
      val iFn = c.getColumnIndex("fn")
      val iCl = c.getColumnIndex("cl")
      val iText = c.getColumnIndex("text")
      val iData = c.getColumnIndex("_data")
      while (c.moveToNext()) {
        val partId = c.getLong(iId)
        val mid = c.getLong(iMid)
        // The group is created before the SMIL skip, so a message whose only part is SMIL maps to
        // an empty list.
        val list = grouped.getOrPut(mid) { mutableListOf() }
        val ct = (if (iCt >= 0 && !c.isNull(iCt)) c.getString(iCt) else "")
          .lowercase(Locale.ROOT)
        if (ct == "application/smil") continue

        // Takes the first value that is non-null, non-blank and not the literal "null", checking
        // name, then fn, then cl.
        val name = listOf(iName, iFn, iCl).firstNotNullOfOrNull { index ->
          if (index < 0 || c.isNull(index)) null
          else c.getString(index)?.takeIf { it.isNotBlank() && it != "null" }
        }
        val hasData = iData >= 0 && !c.isNull(iData)
        val partUri = "content://mms/part/$partId"
        // Inline text is used only when the part has no _data file.
        val dbText = if (!hasData && iText >= 0 && !c.isNull(iText)) c.getString(iText) else null

        // Plain-text parts carry only id, ct and text; text is null if the provider read fails.
        if (ct == "text/plain") {
          // Texto inline na tabela quando não há arquivo; senão lê do provider.
          val text = dbText ?: readText(partUri)
          list.add(mapOf("id" to partId.toString(), "ct" to ct, "text" to text))
        } else {
          list.add(
            mapOf(
              "id" to partId.toString(),
              "ct" to ct,
              "name" to name,
              "uri" to partUri,
              "size" to partSize(partUri),
              "text" to dbText,
            ),
          )
        }
      }
    }
    return grouped
  }

  private fun readText(uri: String): String? =
    try {
      resolver.openInputStream(Uri.parse(uri))?.use { String(it.readBytes(), Charsets.UTF_8) }
    } catch (_: Exception) {
      null
    }

  /**
   * Reports the asset length in bytes; an unknown length (negative) or any failure gives null.
   */
  private fun partSize(uri: String): Double? =
    try {
      resolver.openAssetFileDescriptor(Uri.parse(uri), "r")?.use { assetFd ->
        assetFd.length.takeIf { it >= 0 }?.toDouble()
      }
    } catch (_: Exception) {
      null
    }

  // Re-decodifica o texto (lido como ISO-8859-1) conforme o MIBenum do
  // charset: 106 = UTF-8, 1015 = UTF-16; outros valores ficam como estão.
  private fun decode(value: String, mib: Int): String {
    val charset = when (mib) {
      106 -> Charsets.UTF_8
      1015 -> Charsets.UTF_16
      else -> return value
    }
    // Round-trips the ISO-8859-1 bytes, so "Ã©" (bytes C3 A9) becomes "é" under MIB 106; on error
    // the input is returned unchanged.
    return try {
      String(value.toByteArray(Charsets.ISO_8859_1), charset)
    } catch (_: Exception) {
      value
    }
  }

  companion object {
    // Tabelas MMS do provider Telephony.
    private val MMS_URI: Uri = Uri.parse("content://mms")
    private val PART_URI: Uri = Uri.parse("content://mms/part")
  }
}
