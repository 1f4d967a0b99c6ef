/*
 * Exercises ContactOperations and SyncAdapter.deleteContact directly, outside the services. It
 * covers timestamp formatting with no resolver, group creation under an account name the caller
 * gives, and a contact deletion queued into a BatchOperation that the test applies itself. Both
 * provider tests first register ContactsProvider for the contacts authority, because the calls
 * under test go through the application's resolver.
 */
package org.tornerex.program.android.sync.xfire;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tornerex.program.android.sync.xfire.sync.SyncAdapter;

import contacts.ContactsProvider;

/**
 * Job 10: the public calls, and the group that job 2 makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactOperationsTest {

  Context context = RuntimeEnvironment.getApplication();

  @Test
  public void formatTimestampSpellsOutTheDate() {
    Calendar calendar = Calendar.getInstance();
    // Seconds and milliseconds keep the current time's values, which the expected text leaves out.
    calendar.set(2009, Calendar.MARCH, 2, 14, 5);
    // The expected text shows a 12-hour time with lowercase am/pm, then the weekday, the day with
    // its ordinal suffix, the month name and the year; a null resolver is enough for formatting.
    assertEquals("2:05pm Monday 2nd March 2009", new ContactOperations(context, null).formatTimestamp(calendar));
  }

  @Test
  public void newGroupIsFiledUnderTheGivenAccount() {
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    ContentResolver resolver = context.getContentResolver();

    // The group is read back without execute being called on the batch, so the test expects
    // addGroup to write the row itself, filed under the account name given here.
    ContactOperations.createNewGroup(context, -1, "Other Account", new BatchOperation(context, resolver)).addGroup("XFire", "Friends");

    Cursor cursor = resolver.query(Groups.CONTENT_URI, new String[] { Groups.ACCOUNT_NAME }, null, null, null);
    cursor.moveToFirst();
    assertEquals("Other Account", cursor.getString(0));
    cursor.close();
  }

  @Test
  public void deleteContactRemovesTheRawContactWithItsRows() {
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    ContentResolver resolver = context.getContentResolver();
    ContentValues values = new ContentValues();
    values.put(RawContacts.ACCOUNT_TYPE, GlobalConstants.ACCOUNT_TYPE);
    Uri rawContact = resolver.insert(RawContacts.CONTENT_URI, values);
    values.clear();
    values.put(Data.RAW_CONTACT_ID, Long.parseLong(rawContact.getLastPathSegment()));
    values.put(Data.MIMETYPE, "vnd.android.cursor.item/nickname");
    resolver.insert(Data.CONTENT_URI, values);
    BatchOperation batch = new BatchOperation(context, resolver);

    // deleteContact only queues work here: exactly one operation for the raw contact.
    SyncAdapter.deleteContact(context, Long.parseLong(rawContact.getLastPathSegment()), batch);
    assertEquals(1, batch.size());
    batch.execute();

    // That single operation must remove the raw contact and also its data row, so the provider is
    // expected to carry the delete over to the data rows.
    for (Uri uri : new Uri[] { RawContacts.CONTENT_URI, Data.CONTENT_URI }) {
      Cursor cursor = resolver.query(uri, null, null, null, null);
      assertEquals(0, cursor.getCount());
      cursor.close();
    }
  }
}
