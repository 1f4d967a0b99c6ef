package org.tornerex.program.android.sync.xfire.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;

import org.tornerex.program.android.sync.xfire.GlobalConstants;
import org.tornerex.program.android.sync.xfire.security.XFireAuthProtocol;
import org.tornerex.program.android.sync.xfire.sync.SyncIntervalWrapper;

/**
 ** XFire URL builder
 **
 */
public class XFireAuthenticator {

  /**
   * This single shared instance holds the username for the whole process, and every static method
   * here reads or writes it.
   */
  public static final XFireAuthProtocol authClient = new XFireAuthProtocol();

  /**
   ** Called from the Authenticator Activity.
   **
   ** Confirm the credentials stored for this account by requesting the friends page
   */
  public static boolean confirmCredentials() {

    boolean valid = false;

    URL url;
    try {
      // Without a username no request is made and the result is false.
      if (!credentialsKnown()) return valid;

      url = new URL(getFriendsUrl());

      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.connect();
      // Only HTTP 200 counts as valid. Any exception, such as a malformed URL or no network, is
      // swallowed and gives false.
      valid = (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
      conn.disconnect();
    } catch (Throwable t) {}

    return valid;
  }


  /**
   ** Called during: When adding an account
   */
  public static Account createAccount(AccountManager aManager) {
    // The account name is fixed, so each install has only this one name for the type. The username
    // is stored as the account password.
    final Account account = new Account("XFire Account", "org.tornerex.program.android.sync.xfire");
    aManager.addAccountExplicitly(account, authClient.getUsername(), null);
    // The username also serves as the auth token.
    aManager.setAuthToken(account,"org.tornerex.program.android.sync.xfire",authClient.getUsername());

    // This enables the auto synchronization for the new account
    ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);

    // This forces one sync with the server immediately
    ContentResolver.requestSync(account, "com.android.contacts", new Bundle());
    return account;
  }


  /**
   ** Called during: When adding an account. Only for API < 8
   */
  public static void createAccount(AccountManager aManager, AlarmManager alarmManager, Context context) {
    createAccount(aManager);
    SyncIntervalWrapper.addPeriodicSync(context, GlobalConstants.DEFAULT_SYNC_INTERVAL);
  }


  /**
   ** Called during: When adding an account. Only for API > 7
   */
  public static void createAccount(AccountManager aManager, ContentResolver contentResolver) {
    final Account account = createAccount(aManager);
    SyncIntervalWrapper.addPeriodicSync(contentResolver, account, "com.android.contacts", null, GlobalConstants.DEFAULT_SYNC_INTERVAL);
  }


  /**
   ** Check to see if the user has entered an XFIRE username yet
   **
   ** True if the user has entered a username
   */
  public static boolean credentialsKnown() {

    String username = authClient.getUsername();

    // An empty username counts as unknown. The stored settings are loaded once before giving up.
    if (username == null || username.equals("")) {

      authClient.loadFromSettings();

      username = authClient.getUsername();

      if (username == null || username.equals("")) {

        return false;
      }
    }

    return true;
  }


  /**
   ** Utility method to simplify the process of obtaining the bundle required for the account creation transaction.
   **
   ** Used by the AccountAuthenticator.
   */
  public static Bundle getAccountBundle(AccountManager aManager) {
    Bundle bundle = new Bundle();
    bundle.putString(AccountManager.KEY_ACCOUNT_NAME, "XFire Account");
    bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "org.tornerex.program.android.sync.xfire");
    bundle.putString(AccountManager.KEY_AUTHTOKEN, authClient.getUsername());
    // Token and password both hold the username, the same values createAccount and updateAccount
    // store.
    bundle.putString(AccountManager.KEY_PASSWORD, authClient.getUsername());
    return bundle;
  }

  /**
   ** Utility method to simplify the process of obtaining the intent corresponding to the new account creation.
   */
  public static Intent getAccountIntent(AccountManager aManager) {
    Intent intent = new Intent();
    intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "XFire Account");
    intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "org.tornerex.program.android.sync.xfire");
    intent.putExtra(AccountManager.KEY_AUTHTOKEN, authClient.getUsername());
    intent.putExtra(AccountManager.KEY_PASSWORD, authClient.getUsername());
    return intent;
  }


  /**
   ** Update this setting from the user dialog - one username allowed for this client
   */
  public static void setUsername(String username) {
    authClient.setUsername(username);
  }


  /**
   ** Returns the URL for the user's XFire friends list.
   */
  public static String getFriendsUrl() {
    return authClient.getFriendsUrl();
  }


  /**
   ** Returns the URL for a user's XFire profile page.
   */
  public static String getProfileUrl(String friendUsername) {
    return authClient.getProfileUrl(friendUsername);
  }


  /**
   ** Called during: When updating an account
   */
  public static void updateAccount(AccountManager aManager) {
    // Same fixed name and type as in createAccount, so this refers to the existing account; no
    // account is added.
    final Account account = new Account("XFire Account", "org.tornerex.program.android.sync.xfire");
    aManager.setAuthToken(account,"org.tornerex.program.android.sync.xfire",authClient.getUsername());
    aManager.setPassword(account,authClient.getUsername());
  }

}
