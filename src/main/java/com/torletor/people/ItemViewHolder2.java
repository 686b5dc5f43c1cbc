package com.torletor.people;

import android.widget.TextView;

/**
 * Caches a row's label view for PopupItemAdapter.
 */
final class ItemViewHolder2 {
  TextView label;
  private PopupItemAdapter owner;

  /** Constructor for item menu holder */
  ItemViewHolder2(PopupItemAdapter itemholder) {
    this.owner = itemholder;
  }

}
