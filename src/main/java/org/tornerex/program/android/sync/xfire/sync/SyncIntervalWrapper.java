/*
 * Schedules repeated sync requests for the XFire account in two ways. One registers a periodic
 * sync through ContentResolver when that method exists at run time. The other sets an AlarmManager
 * alarm whose broadcast returns to onReceive here, which then requests a contacts sync.
 */
package org.tornerex.program.android.sync.xfire.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.lang.reflect.Method;

public class SyncIntervalWrapper extends BroadcastReceiver {
  
  public SyncIntervalWrapper() {
    // nothing to do
  }
  
  
  /**
   * Failures are swallowed: if the method is absent or its call throws, nothing is scheduled and
   * no error reaches the caller.
   */
  public static void addPeriodicSync(ContentResolver contentResolver, Account account, String authority, Bundle extras, long pollFrequency) {
    
    if (extras == null) {
      extras = new Bundle();
    }
    
    // ContentResolver.addPeriodicSync is called by reflection, as it may not be available
    try {
      Method addPeriodicSyncMethod = ContentResolver.class.getMethod("addPeriodicSync", new Class[] {
          Account.class, String.class, Bundle.class, long.class
      });
      try {
        addPeriodicSyncMethod.invoke(contentResolver, account, authority, extras, pollFrequency);
      } catch (Throwable e) {
        // ignore
      }
    } catch (NoSuchMethodException nsmex) {
      // ignore
    }
  }
  
  
  public static void addPeriodicSync(Context context, long pollFrequency) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    
    Intent intentToFire = new Intent(context, SyncIntervalWrapper.class);
    
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 268435456, intentToFire, 0);
    
    // pollFrequency is taken in seconds, so 3600 repeats every 3,600,000 ms, with the first alarm
    // 5 seconds from now.
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (5 * 1000), 1000 * pollFrequency, pendingIntent);
  }
  

  @Override
  public void onReceive(Context context, Intent intent) {
    // find the account
    AccountManager accountManager = AccountManager.get(context);
    Account[] accounts = accountManager.getAccountsByType("org.tornerex.program.android.sync.xfire");
    
    // Only the first account of this type is synced; with none, the broadcast does nothing.
    if (accounts != null && accounts.length >= 1) {
      Account firstAccount = accounts[0];
      
      String authority = ContactsContract.AUTHORITY;
      
      ContentResolver.requestSync(firstAccount, authority, new Bundle());
    }
  }

}
