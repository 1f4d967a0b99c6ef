package org.tornerex.program.android.sync.xfire.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.tornerex.android.Settings;

/**
 * The service that the AccountManager binds to reach the XFire account authenticator.
 */
public class AuthenticationService extends Service {

  public IBinder onBind(Intent intent) {
    Settings.setApplication(getApplicationContext());
    return new AccountAuthenticator(this).getIBinder();
  }
}
