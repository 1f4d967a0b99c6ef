/*
 * Callback taking the clicked view, answering with a boolean result.
 */
package org.tornerex.android.event;

import android.view.View;

public interface WSViewClickableInterface {
  public boolean onClick(View source);
}
