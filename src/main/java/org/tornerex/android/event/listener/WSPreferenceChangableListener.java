/*
 * Adapts a WSPreferenceChangableInterface to Android's preference change listener: each change
 * goes straight to the target, and its boolean answer tells Android whether to keep the new value.
 */
package org.tornerex.android.event.listener;

import android.preference.Preference;

import org.tornerex.android.event.WSPreferenceChangableInterface;

/**
 * Forwards preference changes to the interface it was built with.
 */
public class WSPreferenceChangableListener implements Preference.OnPreferenceChangeListener {

  WSPreferenceChangableInterface target;

  public WSPreferenceChangableListener(WSPreferenceChangableInterface target) {
    this.target = target;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue) {
    return target.onChange(preference, newValue);
  }
}
