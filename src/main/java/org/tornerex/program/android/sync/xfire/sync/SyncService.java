package org.tornerex.program.android.sync.xfire.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.tornerex.android.Settings;

/**
 * The service that the sync manager binds to run the XFire contacts sync adapter.
 */
public class SyncService extends Service {

  SyncAdapter syncAdapter;

  public void onCreate() {
    Settings.setApplication(getApplicationContext());
    syncAdapter = new SyncAdapter(getApplicationContext(), true);
  }

  public IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }
}
