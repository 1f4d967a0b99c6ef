/*
 * Stand-in for the Android system's part, which Robolectric does not play: binds the app's
 * services and calls them through their binders, as AccountManager and the sync manager do.
 */
package host;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;
import org.tornerex.program.android.sync.xfire.authenticator.AuthenticationService;
import org.tornerex.program.android.sync.xfire.sync.SyncService;

public class AndroidHost {

  /** The authenticator, bound as AccountManager binds it (which holds ACCOUNT_MANAGER). */
  public static IAccountAuthenticator bindAuthenticator() {
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
    return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(AuthenticationService.class)
        .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
  }

  /** Records what the authenticator answers. */
  public static class Response extends IAccountAuthenticatorResponse.Stub {
    public Bundle result;

    public void onResult(Bundle result) {
      this.result = result;
    }

    public void onRequestContinued() {
    }

    public void onError(int code, String message) {
      // an error leaves result unset
    }
  }

  /** Binds the sync service and runs one contacts sync through its binder, waiting for its result. */
  public static SyncResult sync(Account account) throws Exception {
    final SyncResult[] finished = new SyncResult[1];
    final CountDownLatch done = new CountDownLatch(1);
    ISyncContext syncContext = new ISyncContext.Stub() {
      public void sendHeartbeat() {
      }

      public void onFinished(SyncResult result) {
        finished[0] = result;
        done.countDown();
      }
    };
    ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(SyncService.class)
        .onBind(new Intent("android.content.SyncAdapter")));
    // the sync adapter answers only the system, as which the sync manager calls
    ShadowBinder.setCallingUid(Process.SYSTEM_UID);
    adapter.startSync(syncContext, ContactsContract.AUTHORITY, account, new Bundle());
    if (!done.await(120, TimeUnit.SECONDS)) {
      throw new IllegalStateException("the sync did not finish");
    }
    return finished[0];
  }
}
