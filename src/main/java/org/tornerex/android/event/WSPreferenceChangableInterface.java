/*
 * Callback taking a preference and its proposed value, answering with a boolean.
 */
package org.tornerex.android.event;

import android.preference.Preference;

public interface WSPreferenceChangableInterface {
  public boolean onChange(Preference preference, Object newValue);
}
