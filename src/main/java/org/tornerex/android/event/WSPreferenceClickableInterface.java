/*
 * Callback taking a clicked preference, answering whether the click was handled.
 */
package org.tornerex.android.event;

import android.preference.Preference;

public interface WSPreferenceClickableInterface {
  public boolean onClick(Preference preference);
}
