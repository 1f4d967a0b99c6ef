/*
 * Adapts a WSPreferenceClickableInterface to Android's preference click listener: each click goes
 * straight to the target, and its boolean answer tells Android whether the click was handled.
 */
package org.tornerex.android.event.listener;

import android.preference.Preference;

import org.tornerex.android.event.WSPreferenceClickableInterface;

/**
 * Forwards preference clicks to the interface it was built with.
 */
public class WSPreferenceClickableListener implements Preference.OnPreferenceClickListener {

  WSPreferenceClickableInterface target;

  public WSPreferenceClickableListener(WSPreferenceClickableInterface target) {
    this.target = target;
  }

  public boolean onPreferenceClick(Preference preference) {
    return target.onClick(preference);
  }
}
