/*
 * Checks that SyncIntervalWrapper.addPeriodicSync schedules a repeating RTC_WAKEUP alarm whose
 * interval is the given seconds in milliseconds. It also checks that firing the alarm's
 * PendingIntent ends in exactly one sync request for the XFire account on the contacts authority.
 */
package org.tornerex.program.android.sync.xfire.sync;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.tornerex.program.android.sync.xfire.GlobalConstants;

/**
 * Job 8: the alarm that syncs on API 7 and below.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncIntervalWrapperTest {

  @Test
  public void alarmRepeatsAtTheIntervalAndItsBroadcastRequestsASync() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    Account account = new Account(GlobalConstants.ACCOUNT_NAME, GlobalConstants.ACCOUNT_TYPE);
    // The sync request counted at the end is looked up by this account.
    AccountManager.get(application).addAccountExplicitly(account, "alice", null);

    SyncIntervalWrapper.addPeriodicSync(application, 7200);

    ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    // 7200 seconds is 7,200,000 ms, built with a long multiplier.
    assertEquals(7200 * 1000L, alarm.getIntervalMs());
    alarm.operation.send();
    // Runs the main looper so the broadcast sent by the alarm is handled before the request count
    // is read.
    Shadows.shadowOf(application.getMainLooper()).idle();
    assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);
  }
}
