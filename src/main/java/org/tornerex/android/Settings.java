package org.tornerex.android;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The application's stored settings, kept in the shared preferences of the context given to
 * setApplication.
 */
public class Settings {

  static Context application = null;

  public static void setApplication(Context context) {
    application = context;
  }

  public static boolean hasApplication() {
    return application != null;
  }

  public static String getString(String key) {
    return PreferenceManager.getDefaultSharedPreferences(application).getString(key, null);
  }

  public static void set(String key, String value) {
    PreferenceManager.getDefaultSharedPreferences(application).edit().putString(key, value).commit();
  }
}
