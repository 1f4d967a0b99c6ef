/*
 * Lets the user change how often contacts sync and open two web pages from a preferences screen
 * built from R.xml.settings. onCreate inflates that screen and attaches listeners that wrap this
 * activity, which implements the click and change interfaces. onClick and onChange then act on the
 * preference key. onChange turns the new value into an interval and registers it for the whole
 * context on older platforms, or for the first account of this type on newer ones.
 */
package org.tornerex.program.android.sync.xfire.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.tornerex.android.event.WSPreferenceChangableInterface;
import org.tornerex.android.event.WSPreferenceClickableInterface;
import org.tornerex.android.event.listener.WSPreferenceChangableListener;
import org.tornerex.android.event.listener.WSPreferenceClickableListener;
import org.tornerex.program.android.sync.xfire.R;
import org.tornerex.program.android.sync.xfire.sync.SyncIntervalWrapper;

/**
 ** The Preferences Activity. 
 **
 ** Handles clicks on the link preferences and changes to the sync interval.
 */
public class AuthenticatorPreferences extends PreferenceActivity implements WSPreferenceClickableInterface,WSPreferenceChangableInterface {

  /**
   ** Do something in response to a preference change
   */
  public boolean onChange(Preference preference,Object newValue) {
    boolean ret = false;

    String key = preference.getKey();

    // Select the contact sync interval

    if (key.equals("PeriodicSync")) {
      Context context = getBaseContext();
      
      // This default stays when parsing fails, because every exception is swallowed. A null
      // newValue or text such as "abc" still registers 3600.
      int newInterval = 3600;
      try {
        if (newValue instanceof Number) {
          newInterval = ((Number)newValue).intValue();
        }
        else if (newValue instanceof String) {
          newInterval = Integer.parseInt((String)newValue);
        } else {
          newInterval = Integer.parseInt(newValue.toString()); // Hope for the best
        }
      } catch (Throwable t) {}

      int version = Build.VERSION.SDK_INT;
      // The platform level picks the call. Up to ECLAIR_MR1 the interval is set through the
      // context, and from FROYO on it is set for one account and the contacts authority. No level
      // falls between the two branches.
      if (version <= Build.VERSION_CODES.ECLAIR_MR1) {
        SyncIntervalWrapper.addPeriodicSync(context, newInterval);
      }
      else if (version >= Build.VERSION_CODES.FROYO) {
        AccountManager aManager = AccountManager.get(context);
        Account[] accounts = aManager.getAccountsByType("org.tornerex.program.android.sync.xfire");
        // With no account of this type, nothing is registered and false goes back to the caller.
        if (accounts == null || accounts.length < 1) {
          return false;
        }
          
        // Only the first account of this type gets the new interval.
        Account account = accounts[0];
        ContentResolver contentResolver = context.getContentResolver();
        SyncIntervalWrapper.addPeriodicSync(contentResolver, account, "com.android.contacts", null, newInterval);
      }


      ret = true;
    }

    return ret;
  }


  /**
   ** Do something in response to a preference click
   */
  public boolean onClick(Preference preference) {
    boolean ret = false;

    String key = preference.getKey();

    // URL to the donation site
    if (key.equals("DonateUrl")) {
      // Both link keys open their page in whatever app handles ACTION_VIEW, and true tells the
      // caller the click was handled.
      Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.sync-tools.example/android/donate_xfiresync.html"));
      startActivity(intent);
      ret = true;
    }
    else if (key.equals("WebsiteUrl")) {
      Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.sync-tools.example/android"));
      startActivity(intent);
      ret = true;
    }

    return ret;
  }


  /**
   ** Activity lifecycle methods
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The preferences must be inflated before the findPreference calls below; otherwise those
    // lookups find nothing and setting a listener on the result throws.
    addPreferencesFromResource(R.xml.settings);

    WSPreferenceClickableListener clickListener = new WSPreferenceClickableListener(this);

    //  Select the Donate URL
    Preference donateUrlPreference = findPreference("DonateUrl"); 
    donateUrlPreference.setOnPreferenceClickListener(clickListener);

    //  Select the Website URL
    Preference websiteUrlPreference = findPreference("WebsiteUrl"); 
    websiteUrlPreference.setOnPreferenceClickListener(clickListener);

    // Contact sync interval
    Preference syncInterval = findPreference("PeriodicSync");
    syncInterval.setOnPreferenceChangeListener(new WSPreferenceChangableListener(this));
  }


}
