/*
 * Drives the app end to end under Robolectric. Each test starts an XFireServer proxy over a temp
 * copy of the default user data and registers ContactsProvider for the contacts authority. It then
 * adds the account through the bound authenticator and the screen that the authenticator opens,
 * and runs syncs through AndroidHost. The tests check the stored account and its sync schedule,
 * the contacts that a first sync writes, in-place updates after the user data changes, repairs
 * made by a later sync, and that a sync with the server stopped leaves the stored contacts as they
 * were.
 */
package org.tornerex.program.android.sync.xfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.tornerex.program.android.sync.xfire.authenticator.AuthenticatorActivity;
import org.tornerex.program.android.sync.xfire.datatype.AgeData;
import org.tornerex.program.android.sync.xfire.datatype.StatusData;
import org.tornerex.program.android.sync.xfire.datatype.UsernameData;
import org.tornerex.program.android.sync.xfire.datatype.WebsiteData;
import org.tornerex.program.android.sync.xfire.sync.SyncAdapter;

import contacts.ContactsProvider;
import host.AndroidHost;
import xfire.XFireServer;

/**
 * Jobs 1 to 3 through the app's services, as the Android system starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  /**
   * The account the tests expect addAccount to create; its name comes from
   * GlobalConstants.ACCOUNT_NAME, not from the username typed in.
   */
  static final Account ACCOUNT = new Account(GlobalConstants.ACCOUNT_NAME, GlobalConstants.ACCOUNT_TYPE);

  Path users;
  XFireServer server;
  ContentResolver resolver;

  @Before
  public void startStandIns() throws Exception {
    // A copy made for each test, so the status line that one test appends never reaches
    // XFireServer.DEFAULT_DATA or the other tests.
    users = Files.createTempFile("users", ".properties");
    Files.copy(XFireServer.DEFAULT_DATA, users, StandardCopyOption.REPLACE_EXISTING);
    // The server reads the copy, and the update test relies on lines appended to it being served
    // on the next sync.
    server = XFireServer.startAsProxy(users);
    // Registered under ContactsContract.AUTHORITY, so the app's batches and the queries in these
    // tests reach the same provider.
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    resolver = RuntimeEnvironment.getApplication().getContentResolver();
  }

  @After
  public void stopStandIns() throws Exception {
    // In the offline test the server has already been stopped, so stop runs a second time there.
    server.stop();
    Files.delete(users);
  }

  /** AccountManager's addAccount through the authenticator's binder, then OK on the screen it opens. */
  AndroidHost.Response addAccount(String username) throws Exception {
    // Receives the bundles the authenticator sends back, in the way AccountManager's response
    // would.
    AndroidHost.Response response = new AndroidHost.Response();
    AndroidHost.bindAuthenticator().addAccount(response, GlobalConstants.ACCOUNT_TYPE, GlobalConstants.AUTHTOKEN_TYPE, null, null);
    // addAccount answers with an intent for AuthenticatorActivity rather than an account; the
    // screen is built from that intent so that OK can deliver the final bundle to this same
    // response.
    Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
    AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
    ((EditText) activity.findViewById(R.id.tf_username_string)).setText(username);
    activity.findViewById(R.id.button_add_account).performClick();
    // Confirms the screen closed itself after OK.
    assertTrue(activity.isFinishing());
    return response;
  }

  /**
   * Counts the rows that a query over all columns returns; the selection arguments are varargs, so
   * callers may pass none.
   */
  long count(android.net.Uri uri, String selection, String... args) {
    Cursor cursor = resolver.query(uri, null, selection, args, null);
    try {
      return cursor.getCount();
    } finally {
      cursor.close();
    }
  }

  /**
   * Finds the friend's raw contact through its username row, then returns the _ID and DATA1 of its
   * row with the given MIME type; the test fails unless exactly one such row exists, so duplicates
   * are caught as well.
   */
  String[] row(String username, String mimeType) {
    Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Data.DATA1 },
        Data.RAW_CONTACT_ID + "=(SELECT raw_contact_id FROM data WHERE mimetype=? AND data1=?) AND " + Data.MIMETYPE + "=?",
        new String[] { UsernameData.CONTENT_ITEM_TYPE, username, mimeType }, null);
    try {
      assertEquals(1, cursor.getCount());
      cursor.moveToFirst();
      return new String[] { cursor.getString(0), cursor.getString(1) };
    } finally {
      cursor.close();
    }
  }

  @Test
  public void addingAnAccountStoresItAndSchedulesItsSyncs() throws Exception {
    AndroidHost.Response response = addAccount("bob");

    // The account name is the fixed constant, while the typed username is what gets stored as both
    // the password and the cached auth token.
    assertEquals(GlobalConstants.ACCOUNT_NAME, response.result.getString(AccountManager.KEY_ACCOUNT_NAME));
    AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
    assertEquals("bob", accounts.getPassword(ACCOUNT));
    assertEquals("bob", accounts.peekAuthToken(ACCOUNT, GlobalConstants.AUTHTOKEN_TYPE));
    assertTrue(ContentResolver.getSyncAutomatically(ACCOUNT, ContactsContract.AUTHORITY));
    // Adding the account should queue exactly one sync request, enable automatic sync and register
    // one periodic sync every 3600 seconds.
    assertEquals(1, ShadowContentResolver.getStatus(ACCOUNT, ContactsContract.AUTHORITY).syncRequests);
    List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(ACCOUNT, ContactsContract.AUTHORITY);
    assertEquals(1, periodic.size());
    assertEquals(3600, periodic.get(0).period);
  }

  @Test
  public void syncAddsFriendsThenUpdatesThemInPlace() throws Exception {
    addAccount("alice");

    // Zero IO exceptions shows that the sync reached the server throughout.
    assertEquals(0, AndroidHost.sync(ACCOUNT).stats.numIoExceptions);

    // One group for all friends, and one raw contact for each of the three friends.
    assertEquals(1, count(Groups.CONTENT_URI, null));
    assertEquals(3, count(RawContacts.CONTENT_URI, null));
    // bob has every detail (15 rows) and his group membership; dave only username, nickname and join date
    assertEquals(16, count(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", String.valueOf(SyncAdapter.getRawContactID(resolver, "bob"))));
    assertEquals(4, count(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", String.valueOf(SyncAdapter.getRawContactID(resolver, "dave"))));
    // All three friends must be members of the single group, matched against that group's only
    // _id.
    assertEquals(3, count(Data.CONTENT_URI, Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=(SELECT _id FROM groups)", GroupMembership.CONTENT_ITEM_TYPE));
    // Loads the photo through the row id that row() finds; the stored bytes must decode to a 150
    // by 150 bitmap.
    Cursor photo = resolver.query(Data.CONTENT_URI, new String[] { Photo.PHOTO }, Data._ID + "=?", new String[] { row("bob", Photo.CONTENT_ITEM_TYPE)[0] }, null);
    photo.moveToFirst();
    Bitmap bitmap = BitmapFactory.decodeByteArray(photo.getBlob(0), 0, photo.getBlob(0).length);
    photo.close();
    assertEquals(150, bitmap.getWidth());
    assertEquals(150, bitmap.getHeight());

    // Keeps the status row's id from before the change, so the next sync can be shown to update
    // this row rather than replace it.
    String[] status = row("bob", StatusData.CONTENT_ITEM_TYPE);
    // Appends a later status for bob; the test expects the appended value to be the one served on
    // the next sync.
    Files.write(users, "bob.status=Offline\n".getBytes(), StandardOpenOption.APPEND);
    assertEquals(0, AndroidHost.sync(ACCOUNT).stats.numIoExceptions);

    assertEquals(1, count(Groups.CONTENT_URI, null));
    assertEquals(3, count(RawContacts.CONTENT_URI, null));
    // The same count of 16 shows that the update added no second status row.
    assertEquals(16, count(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", String.valueOf(SyncAdapter.getRawContactID(resolver, "bob"))));
    String[] updated = row("bob", StatusData.CONTENT_ITEM_TYPE);
    // The same _ID with the new DATA1 shows that the status row was updated in place.
    assertEquals(status[0], updated[0]);
    assertEquals("Offline", updated[1]);
  }

  @Test
  public void resyncRepairsPhotosAndEmptyAgeAndAddsMissingDetails() throws Exception {
    addAccount("alice");
    AndroidHost.sync(ACCOUNT);
    String bob = String.valueOf(SyncAdapter.getRawContactID(resolver, "bob"));
    String carol = String.valueOf(SyncAdapter.getRawContactID(resolver, "carol"));
    // Damages the synced data in four ways before resyncing: a second photo row for bob, carol's
    // photo cut to one byte and marked a day old, bob's website row deleted, and bob's age
    // emptied.
    ContentValues duplicate = new ContentValues();
    duplicate.put(Data.RAW_CONTACT_ID, bob);
    duplicate.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
    duplicate.put(Photo.PHOTO, new byte[] { 1 });
    resolver.insert(Data.CONTENT_URI, duplicate);
    ContentValues stale = new ContentValues();
    stale.put(Photo.PHOTO, new byte[] { 1 });
    // SYNC1 is set 86,400,000 ms, which is one day, before now, so carol's photo looks old on the
    // next sync.
    stale.put(Data.SYNC1, String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
    resolver.update(Data.CONTENT_URI, stale, Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=?", new String[] { Photo.CONTENT_ITEM_TYPE, carol });
    resolver.delete(Data.CONTENT_URI, Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=?", new String[] { WebsiteData.CONTENT_ITEM_TYPE, bob });
    ContentValues noAge = new ContentValues();
    noAge.put(Data.DATA1, "");
    resolver.update(Data.CONTENT_URI, noAge, Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=?", new String[] { AgeData.CONTENT_ITEM_TYPE, bob });

    AndroidHost.sync(ACCOUNT);

    // The duplicate photo must collapse back to a single row for bob.
    assertEquals(1, count(Data.CONTENT_URI, Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=?", Photo.CONTENT_ITEM_TYPE, bob));
    for (String friend : new String[] { "bob", "carol" }) {
      Cursor photo = resolver.query(Data.CONTENT_URI, new String[] { Photo.PHOTO }, Data._ID + "=?", new String[] { row(friend, Photo.CONTENT_ITEM_TYPE)[0] }, null);
      photo.moveToFirst();
      // More than one byte shows that both one-byte photos were replaced with fetched images.
      assertTrue(photo.getBlob(0).length > 1);
      photo.close();
    }
    // The deleted website row comes back, and the emptied age is filled in from the feed again.
    assertEquals("http://bob.example", row("bob", WebsiteData.CONTENT_ITEM_TYPE)[1]);
    assertEquals("27", row("bob", AgeData.CONTENT_ITEM_TYPE)[1]);
  }

  @Test
  public void syncWithoutTheServerCountsAnIoErrorAndKeepsTheContacts() throws Exception {
    addAccount("alice");
    AndroidHost.sync(ACCOUNT);
    // Row count after a good sync, compared after the failing one.
    long rows = count(Data.CONTENT_URI, null);

    server.stop();
    SyncResult result = AndroidHost.sync(ACCOUNT);

    // The failure is counted once as an IO exception instead of being thrown, and neither raw
    // contacts nor data rows are removed.
    assertEquals(1, result.stats.numIoExceptions);
    assertEquals(3, count(RawContacts.CONTENT_URI, null));
    assertEquals(rows, count(Data.CONTENT_URI, null));
  }
}
