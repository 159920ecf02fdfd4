// Stand-in for the phone's Telephony MMS provider (authority "mms"): a small SQLite store that serves
// the URIs SmsReaderModule reads, and takes messages by insert on those same URIs.
package telephony

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException

class MmsProvider : ContentProvider() {
  private lateinit var db: SQLiteDatabase

  override fun onCreate(): Boolean {
    // The database is in memory, unlike the platform provider's file, so each registration starts
    // empty.
    db = SQLiteDatabase.create(null)
    db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, msg_box INTEGER, m_type INTEGER, sub TEXT, sub_cs INTEGER)")
    db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)")
    db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER, ct TEXT, name TEXT, fn TEXT, cl TEXT, text TEXT, _data TEXT)")
    return true
  }

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
    when (matcher.match(uri)) {
      MESSAGES -> db.query("pdu", projection, selection, selectionArgs, null, null, sortOrder)
      ADDRESSES -> db.query("addr", projection, listOfNotNull("msg_id = ?", selection?.let { "($it)" }).joinToString(" AND "),
        arrayOf(uri.pathSegments[0]) + (selectionArgs ?: emptyArray()), null, null, sortOrder)
      PARTS -> db.query("part", projection, selection, selectionArgs, null, null, sortOrder)
      PART -> db.query("part", projection, "_id = ?", arrayOf(uri.lastPathSegment), null, null, sortOrder)
      else -> null
    }

  override fun insert(uri: Uri, values: ContentValues?): Uri? {
    val row = ContentValues(values)
    val table = when (matcher.match(uri)) {
      MESSAGES -> "pdu"
      ADDRESSES -> "addr".also { row.put("msg_id", uri.pathSegments[0].toLong()) }
      PARTS -> "part"
      else -> throw IllegalArgumentException("Cannot insert into $uri")
    }
    return ContentUris.withAppendedId(uri, db.insertOrThrow(table, "_id", row))
  }

  /** Opens a part's bytes from the file that its `_data` names. */
  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
    if (matcher.match(uri) != PART) throw FileNotFoundException("No file for $uri")
    val path = query(uri, arrayOf("_data"), null, null, null)!!.use {
      if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
    } ?: throw FileNotFoundException("No file for $uri")
    return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
  }

  /**
   * Gives no MIME type, where the platform provider names one for its URIs.
   */
  override fun getType(uri: Uri): String? = null

  /**
   * Updates and deletes throw here, though the platform provider serves both.
   */
  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
    throw UnsupportedOperationException("Not served by this stand-in")

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
    throw UnsupportedOperationException("Not served by this stand-in")

  private companion object {
    const val MESSAGES = 1
    const val ADDRESSES = 2
    const val PARTS = 3
    const val PART = 4
    val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
      addURI("mms", null, MESSAGES)
      addURI("mms", "#/addr", ADDRESSES)
      addURI("mms", "part", PARTS)
      addURI("mms", "part/#", PART)
    }
  }
}
