/*
 * The start: does the Android system's part under Robolectric and no more. Starts the XFire
 * stand-in and the contacts stand-in, adds an account through the authenticator service as
 * AccountManager does, types the username into the account screen and clicks OK, then runs the
 * requested sync through the sync service and prints the account and every contact.
 *
 *   mvn -B test -Dtest=StartApp -Dxfire.username=bob
 */
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.tornerex.program.android.sync.xfire.GlobalConstants;
import org.tornerex.program.android.sync.xfire.R;
import org.tornerex.program.android.sync.xfire.authenticator.AuthenticatorActivity;

import contacts.ContactsProvider;
import host.AndroidHost;
import xfire.XFireServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    XFireServer server = XFireServer.startAsProxy(XFireServer.DEFAULT_DATA);
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

    // AccountManager.addAccount: the authenticator answers with the screen to open
    AndroidHost.Response response = new AndroidHost.Response();
    AndroidHost.bindAuthenticator().addAccount(response, GlobalConstants.ACCOUNT_TYPE, GlobalConstants.AUTHTOKEN_TYPE, null, null);
    Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
    AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
    ((EditText) activity.findViewById(R.id.tf_username_string)).setText(System.getProperty("xfire.username", "bob"));
    activity.findViewById(R.id.button_add_account).performClick();
    System.out.println("Account: " + response.result);

    Account account = AccountManager.get(activity).getAccountsByType(GlobalConstants.ACCOUNT_TYPE)[0];
    if (ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests > 0) {
      SyncResult result = AndroidHost.sync(account);
      System.out.println("Sync: " + result);
    }
    server.stop();

    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Cursor contacts = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, null, null, null);
    while (contacts.moveToNext()) {
      System.out.println("Contact " + contacts.getLong(0) + ":");
      Cursor rows = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA14, Data.DATA15 },
          Data.RAW_CONTACT_ID + "=?", new String[] { contacts.getString(0) }, null);
      while (rows.moveToNext()) {
        String value = rows.isNull(3) ? rows.getString(1) : rows.getBlob(3).length + " bytes of photo";
        System.out.println("  " + rows.getString(0) + " = " + value + (rows.isNull(2) ? "" : " (" + rows.getString(2) + ")"));
      }
      rows.close();
    }
    contacts.close();
  }
}
