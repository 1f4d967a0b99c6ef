/*
 * Stand-in for Android's contacts provider, which is not on the host here: a ContentProvider on
 * SQLite for the authority com.android.contacts with raw contacts, data and groups, under the
 * ContactsContract column names that the app writes and reads. Data rows are queried together with
 * their raw contact's account type and name, as Data.CONTENT_URI does. Register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {

  // odd matches are whole tables, even ones a row by its id
  static final int RAW_CONTACTS = 1, RAW_CONTACT = 2, DATA = 3, DATA_ROW = 4, GROUPS = 5, GROUP = 6;
  static final String[] TABLES = { null, "raw_contacts", "raw_contacts", "data", "data", "groups", "groups" };
  static final String[] QUERY_TABLES = { null, "raw_contacts", "raw_contacts", "data_view", "data_view", "groups", "groups" };

  final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
  SQLiteDatabase db;

  public boolean onCreate() {
    for (int match = RAW_CONTACTS; match <= GROUP; match++) {
      matcher.addURI(ContactsContract.AUTHORITY, TABLES[match] + (match % 2 == 0 ? "/#" : ""), match);
    }
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, sourceid TEXT)");
    StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data_sync1 TEXT");
    for (int i = 1; i <= 15; i++) {
      data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
    }
    db.execSQL(data.append(")").toString());
    db.execSQL("CREATE VIEW data_view AS SELECT data.*, account_name, account_type FROM data JOIN raw_contacts ON raw_contact_id = raw_contacts._id");
    db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, title TEXT, notes TEXT, group_visible INTEGER, should_sync INTEGER)");
    return true;
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    int match = match(uri);
    return db.query(QUERY_TABLES[match], projection, where(match, selection), args(uri, match, selectionArgs), null, null, sortOrder);
  }

  public Uri insert(Uri uri, ContentValues values) {
    int match = match(uri);
    long id = db.insertOrThrow(TABLES[match], null, values);
    return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int match = match(uri);
    return db.update(TABLES[match], values, where(match, selection), args(uri, match, selectionArgs));
  }

  /** A raw contact goes with its data rows. */
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int match = match(uri);
    String where = where(match, selection);
    String[] args = args(uri, match, selectionArgs);
    if (match == RAW_CONTACTS || match == RAW_CONTACT) {
      // This stub removes the raw contacts and their data rows at once for any caller. Android's
      // contacts provider only flags raw contacts as deleted unless the URI carries
      // caller_is_syncadapter=true.
      db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where) + ")", args);
    }
    return db.delete(TABLES[match], where, args);
  }

  public String getType(Uri uri) {
    // This stub gives null for every URI, whereas Android's contacts provider returns a MIME type
    // such as that of a raw contact, data row or group.
    return null;
  }

  int match(Uri uri) {
    int match = matcher.match(uri);
    if (match == UriMatcher.NO_MATCH) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return match;
  }

  static String where(int match, String selection) {
    return match % 2 == 0 ? DatabaseUtils.concatenateWhere("_id=?", selection) : selection;
  }

  static String[] args(Uri uri, int match, String[] selectionArgs) {
    if (match % 2 != 0) {
      return selectionArgs;
    }
    String[] id = { uri.getLastPathSegment() };
    return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
  }
}
