package org.tornerex.program.android.sync.xfire.authenticator;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.tornerex.android.Settings;
import org.tornerex.android.event.WSViewClickableInterface;
import org.tornerex.android.event.listener.WSViewClickableListener;
import org.tornerex.program.android.sync.xfire.R;

/**
 ** For adding a new account. Poses the login prompt and 
 ** obtains the credentials during account creation.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity implements WSViewClickableInterface {

  // Flag indicating if this account is new or already existing
  boolean addAccount = false;

  public int ACTIVITY_CALL_BROWSER = 2;



  /**
   ** Method called during account creation
   **
   ** This method forwards the information from this client to the account manager.
   */
  public void createAccount() {
    AccountManager aManager = AccountManager.get(this);
    int version = Build.VERSION.SDK_INT;
    // Levels 7 and below use the AlarmManager overload and 8 and above the ContentResolver one.
    // Together the two branches cover every level.
    if (version <= Build.VERSION_CODES.ECLAIR_MR1) {
      AlarmManager alarmManager =  (AlarmManager)getSystemService(Context.ALARM_SERVICE);
      XFireAuthenticator.createAccount(aManager,alarmManager,getBaseContext());
    }
    else if (version >= Build.VERSION_CODES.FROYO) {
      XFireAuthenticator.createAccount(aManager,getContentResolver());
    }

    // Its extras hold the fixed account name, the type, and the username as both token and
    // password.
    Intent intent = XFireAuthenticator.getAccountIntent(aManager);

    // Set the credentials back up to the account manager requesting the new account creation.
    setAccountAuthenticatorResult(intent.getExtras());
    setResult(RESULT_OK,intent);
    finish();
  }


  /**
   ** This method is called when the user clicks the OK button during account creation/editing.
   */
  public boolean onClick( View source ) {
    boolean ret = false;

    int id = source.getId();
    if(id == R.id.button_add_account || id == R.id.button_update_credentials) {
      // Any failure reading the field is swallowed, and the username already held stays in use.
      try {
        EditText usernameField = findViewById(R.id.tf_username_string);
        String username = usernameField.getText().toString();
        XFireAuthenticator.setUsername(username);
      } catch (Throwable t) {}

      setContentView(R.layout.verifying);

      // Test the entered username against the server; the result is not used here.
      XFireAuthenticator.confirmCredentials();

      // addAccount comes from the "action" extra in onCreate and picks between adding an account
      // and updating the existing one.
      if(addAccount)
        createAccount();
      else
        updateAccount();

      finish();
      ret = true;
    }


    return ret;
  }


  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);

    Settings.setApplication(getBaseContext());

    // Cleared first, so every action except "addAccount" is handled as an update.
    addAccount = false;

    Intent intent = getIntent();
    String action = intent.getStringExtra("action");

    // A missing "action" extra throws here. Every Intent built by AccountAuthenticator sets one;
    // "getAuthToken" asks for the username again through the update prompt.
    if(action.equals("addAccount")) {
      addAccount = true;
      setContentView(R.layout.add_account);
      // set a listener on the OK button during add account.
      View.OnClickListener listener = new WSViewClickableListener(this);
      View okButton = findViewById(R.id.button_add_account);
      okButton.setOnClickListener(listener);
    }
    else if(action.equals("confirmCredentials")) {
      // This branch sets no layout: the check's result goes back to the caller at once.
      boolean verified = XFireAuthenticator.confirmCredentials();
      Bundle result = new Bundle();
      result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, verified);
      setAccountAuthenticatorResult(result);
      if(verified)
        setResult(RESULT_OK);
      else {
        setResult(RESULT_CANCELED);
      }
      finish();
    }
    else if(action.equals("updateCredentials") || action.equals("getAuthToken")) {
      setContentView(R.layout.update_credentials);
      // set a listener on the OK button during update account.
      View.OnClickListener listener = new WSViewClickableListener(this);
      View okButton = findViewById(R.id.button_update_credentials);
      okButton.setOnClickListener(listener);
    }

  }



  /**
   ** Method called during account editing
   **
   ** This method forwards the information from this client to the account manager.
   */
  public void updateAccount() {
    AccountManager aManager = AccountManager.get(this);
    XFireAuthenticator.updateAccount(aManager);
    Intent intent = XFireAuthenticator.getAccountIntent(aManager);

    setAccountAuthenticatorResult(intent.getExtras());
    setResult(RESULT_OK,intent);
    finish();
  }


}
