package org.tornerex.program.android.sync.xfire.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.tornerex.program.android.sync.xfire.R;

/**
 ** Custom Account Authenticator for XFire accounts.
 **
 ** The Android system calls on this class when it needs to interact with the 
 ** user to add a new Account of the given type. An Android AccountManager 
 ** object is passed around between several methods of these classes to update and 
 ** confirm the status of the user's account.
 **
 ** AccountManager and AbstractAccountAuthenticator 
 ** are part of the Android Account Management Service. 
 */
class AccountAuthenticator extends AbstractAccountAuthenticator {


  Context context;


  public AccountAuthenticator( final Context context ) {
    super(context);
    this.context = context;
  }


  /**
   ** Method required by AbstractAccountAuthenticator.
   **
   ** This method is called when adding a new account from the settings panel.
   */
  public Bundle addAccount( AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options ) {

    // AuthenticatorActivity reads the "action" extra in onCreate to choose its layout, so every
    // Intent sent to it must carry one of the strings it checks for.
    Intent intent = new Intent(context, AuthenticatorActivity.class);
    // Passing the response lets the Activity send its result back to the caller waiting on the
    // AccountManager.
    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
    intent.putExtra("action", "addAccount");

    Bundle bundle = new Bundle();
    bundle.putParcelable(AccountManager.KEY_INTENT, intent);
    return bundle;
  }


  /**
   ** Method required by AbstractAccountAuthenticator.
   **
   ** Checks the stored credentials, or launches the Authenticator Activity to ask for them.
   */
  public Bundle confirmCredentials( AccountAuthenticatorResponse response, Account account, Bundle options ) {
    Bundle result;

    // a password was supplied in the options
    if(options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
      // The password in options is never read; the check uses the username held by
      // XFireAuthenticator and succeeds only on an HTTP 200.
      boolean verified = XFireAuthenticator.confirmCredentials();

      result = new Bundle();
      result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, verified);

    }
    // launch the Activity to get the user's credentials
    else { 
      Intent intent = new Intent(context, AuthenticatorActivity.class);
      intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,response);
      intent.putExtra("action", "confirmCredentials");
      // A null account throws here instead of returning a bundle.
      intent.putExtra("username", account.name);

      result = new Bundle();
      result.putParcelable(AccountManager.KEY_INTENT, intent);
    }

    return result;
  }


  /**
   ** Method required by AbstractAccountAuthenticator. This is unimplemented
   */
  public Bundle editProperties( AccountAuthenticatorResponse response, String accountType ) {
    throw new UnsupportedOperationException();
  }


  /**
   ** Method required by AbstractAccountAuthenticator.
   */
  public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions) {
    Bundle result;

    //check for a valid authTokenType - nothing else to do if not valid.
    if(!authTokenType.equals("org.tornerex.program.android.sync.xfire")) {
      result = new Bundle();
      result.putString(AccountManager.KEY_ERROR_MESSAGE,"Invalid authTokenType");
    }
    else {
      AccountManager accountManager = AccountManager.get(context);
      String password = accountManager.getPassword(account);
      // With no stored password the server check is skipped and the user is prompted.
      if(password != null) {
        boolean verified = XFireAuthenticator.confirmCredentials();
        if(verified) {
          // The bundle carries the fixed account name, the type, and the username as both token
          // and password.
          return XFireAuthenticator.getAccountBundle(accountManager);
        }
      }

      //still here, so we need to ask for the credentials again.
      Intent intent = new Intent(context,AuthenticatorActivity.class);
      intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,response);
      intent.putExtra("action", "getAuthToken");
      intent.putExtra("username",account.name);

      result = new Bundle();
      result.putParcelable(AccountManager.KEY_INTENT, intent);
    }
    return result;
  }


  /**
   ** Method required by AbstractAccountAuthenticator.
   */
  public String getAuthTokenLabel(String authTokenType) {
    if(authTokenType.equals("org.tornerex.program.android.sync.xfire")) {
      return context.getString(R.string.sync_name);
    }
    else {
      // Any other token type gets no label.
      return null;
    }
  }


  /**
   ** Method required by AbstractAccountAuthenticator.
   */
  public Bundle hasFeatures( AccountAuthenticatorResponse response, Account account, String[] features ) {
    Bundle result = new Bundle();
    // Always false, whatever features are asked for.
    result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
    return result;
  }


  /**
   ** Method required by AbstractAccountAuthenticator.
   **
   ** Launches the Authenticator Activity to update the stored credentials.
   */
  public Bundle updateCredentials( AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions) {
    final Intent intent = new Intent(context, AuthenticatorActivity.class);
    // onCreate shows the update layout for this action, and the OK click then updates the existing
    // account instead of adding one.
    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,response);
    intent.putExtra("action", "updateCredentials");
    intent.putExtra("username",account.name);

    final Bundle bundle = new Bundle();
    bundle.putParcelable(AccountManager.KEY_INTENT, intent);
    return bundle;
  }


}
