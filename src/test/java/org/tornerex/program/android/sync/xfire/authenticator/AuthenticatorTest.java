/*
 * Calls the authenticator's binder methods as AccountManager would, with a fresh XFireServer,
 * binder and AccountManager for each test, then drives the AuthenticatorActivity that an answer
 * opens. Answers arrive in AndroidHost.Response, so each test reads response.result after the call
 * or after clicking OK. The cases cover updating credentials, confirming them with and without a
 * password, and getAuthToken for a wrong type, a known username and an unknown one. They also
 * cover the token label, features, and the preferences screen that re-registers the periodic sync
 * and opens two links.
 */
package org.tornerex.program.android.sync.xfire.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.tornerex.program.android.sync.xfire.GlobalConstants;
import org.tornerex.program.android.sync.xfire.R;

import host.AndroidHost;
import xfire.XFireServer;

/**
 * Jobs 4 to 7: the account screens and preferences, called as Android calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

  static final Account ACCOUNT = new Account(GlobalConstants.ACCOUNT_NAME, GlobalConstants.ACCOUNT_TYPE);

  XFireServer server;
  IAccountAuthenticator authenticator;
  AccountManager accounts;

  @Before
  public void start() throws Exception {
    server = XFireServer.startAsProxy(XFireServer.DEFAULT_DATA);
    authenticator = AndroidHost.bindAuthenticator();
    accounts = AccountManager.get(RuntimeEnvironment.getApplication());
  }

  @After
  public void stopXFire() {
    server.stop();
  }

  /** Opens the screen that the authenticator's answer asks for. */
  static AuthenticatorActivity open(AndroidHost.Response response) {
    Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
    return Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
  }

  /**
   * Uses the update-credentials button, which is the one the update screen and the re-prompt
   * screen show.
   */
  static void typeAndClickOk(AuthenticatorActivity activity, String username) {
    ((EditText) activity.findViewById(R.id.tf_username_string)).setText(username);
    activity.findViewById(R.id.button_update_credentials).performClick();
  }

  @Test
  public void updateCredentialsStoresTheNewUsername() throws Exception {
    // The account must exist first; the test expects its old password to be replaced by the typed
    // username.
    accounts.addAccountExplicitly(ACCOUNT, "alice", null);
    AndroidHost.Response response = new AndroidHost.Response();
    authenticator.updateCredentials(response, ACCOUNT, GlobalConstants.AUTHTOKEN_TYPE, new Bundle());

    typeAndClickOk(open(response), "bob");

    assertEquals("bob", accounts.getPassword(ACCOUNT));
    assertEquals("bob", accounts.peekAuthToken(ACCOUNT, GlobalConstants.AUTHTOKEN_TYPE));
    // The typed username becomes the password, the cached auth token and the token returned to the
    // caller.
    assertEquals("bob", response.result.getString(AccountManager.KEY_AUTHTOKEN));
  }

  @Test
  public void confirmCredentialsAnswersFromTheServerCheck() throws Exception {
    XFireAuthenticator.setUsername("alice");
    Bundle options = new Bundle();
    options.putString(AccountManager.KEY_PASSWORD, "alice");
    AndroidHost.Response withPassword = new AndroidHost.Response();
    authenticator.confirmCredentials(withPassword, ACCOUNT, options);
    // With a password option, the answer comes at once as a boolean, with no screen.
    assertTrue(withPassword.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));

    XFireAuthenticator.setUsername("nobody");
    AndroidHost.Response withoutPassword = new AndroidHost.Response();
    authenticator.confirmCredentials(withoutPassword, ACCOUNT, null);
    // Without a password the answer is an intent; with the unknown username the screen finishes at
    // once with RESULT_CANCELED, and the final bundle carries false and no further intent.
    AuthenticatorActivity activity = open(withoutPassword);

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    assertFalse(withoutPassword.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    assertFalse(withoutPassword.result.containsKey(AccountManager.KEY_INTENT));
  }

  @Test
  public void getAuthTokenChecksTypeAndUsernameOrPromptsAgain() throws Exception {
    accounts.addAccountExplicitly(ACCOUNT, "alice", null);
    AndroidHost.Response wrongType = new AndroidHost.Response();
    authenticator.getAuthToken(wrongType, ACCOUNT, "other.type", new Bundle());
    // A token type other than GlobalConstants.AUTHTOKEN_TYPE gets an error message instead of a
    // token.
    assertEquals("Invalid authTokenType", wrongType.result.getString(AccountManager.KEY_ERROR_MESSAGE));

    XFireAuthenticator.setUsername("alice");
    AndroidHost.Response known = new AndroidHost.Response();
    authenticator.getAuthToken(known, ACCOUNT, GlobalConstants.AUTHTOKEN_TYPE, new Bundle());
    // A username the server knows is returned as the token itself.
    assertEquals("alice", known.result.getString(AccountManager.KEY_AUTHTOKEN));

    XFireAuthenticator.setUsername("nobody");
    AndroidHost.Response unknown = new AndroidHost.Response();
    authenticator.getAuthToken(unknown, ACCOUNT, GlobalConstants.AUTHTOKEN_TYPE, new Bundle());
    // An unknown username makes getAuthToken answer with the credentials screen; OK there delivers
    // the new username as the token to the original response.
    AuthenticatorActivity prompt = open(unknown);
    assertNotNull(prompt.findViewById(R.id.button_update_credentials));
    typeAndClickOk(prompt, "bob");
    assertEquals("bob", unknown.result.getString(AccountManager.KEY_AUTHTOKEN));

    AndroidHost.Response label = new AndroidHost.Response();
    authenticator.getAuthTokenLabel(label, GlobalConstants.AUTHTOKEN_TYPE);
    assertEquals("XFire Friends", label.result.getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
    AndroidHost.Response features = new AndroidHost.Response();
    authenticator.hasFeatures(features, ACCOUNT, new String[] { "any" });
    // hasFeatures reports false for the feature asked about.
    assertFalse(features.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
  }

  @Test
  public void preferencesReRegisterTheSyncAndOpenTheLinks() throws Exception {
    AuthenticatorPreferences preferences = Robolectric.buildActivity(AuthenticatorPreferences.class).setup().get();
    Preference interval = preferences.findPreference("PeriodicSync");
    // With no account yet, the change is refused, so Android keeps the old interval.
    assertFalse(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "21600"));

    accounts.addAccountExplicitly(ACCOUNT, "alice", null);
    // Once the account exists, the change is accepted and the periodic sync is registered again at
    // 21600 seconds, which is six hours.
    assertTrue(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "21600"));
    assertEquals(21600, ContentResolver.getPeriodicSyncs(ACCOUNT, ContactsContract.AUTHORITY).get(0).period);

    // Each link preference starts an ACTION_VIEW activity when clicked; getNextStartedActivity
    // returns them in click order.
    preferences.findPreference("DonateUrl").performClick(preferences.getPreferenceScreen());
    Intent donate = Shadows.shadowOf(preferences).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, donate.getAction());
    assertEquals("http://www.sync-tools.example/android/donate_xfiresync.html", donate.getDataString());
    preferences.findPreference("WebsiteUrl").performClick(preferences.getPreferenceScreen());
    assertEquals("http://www.sync-tools.example/android", Shadows.shadowOf(preferences).getNextStartedActivity().getDataString());
  }
}
