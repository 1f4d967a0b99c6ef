package org.tornerex.android.event.listener;

import android.view.View;

import org.tornerex.android.event.WSViewClickableInterface;

/**
 * Forwards view clicks to the interface it was built with.
 */
public class WSViewClickableListener implements View.OnClickListener {

  WSViewClickableInterface target;

  public WSViewClickableListener(WSViewClickableInterface target) {
    this.target = target;
  }

  public void onClick(View view) {
    target.onClick(view);
  }
}
