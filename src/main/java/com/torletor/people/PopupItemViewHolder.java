/*
 * Per-row holder carrying the label text view for a PopupItemAdapter row, built with that adapter.
 */
package com.torletor.people;

import android.widget.TextView;

final class PopupItemViewHolder {
  TextView label;
  private PopupItemAdapter owner;

  /** Constructor for item menu holder */
  PopupItemViewHolder(PopupItemAdapter itemholder) {
    this.owner = itemholder;
  }

}
