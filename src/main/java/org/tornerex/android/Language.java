package org.tornerex.android;

/**
 * String resources of the application held by Settings.
 */
public class Language {

  public static String get(int resId) {
    return Settings.application.getString(resId);
  }
}
