/*
 * Holds one TextView label, alongside a reference to the PopupAdapter it was created with.
 */
package com.torletor.people;

import android.widget.TextView;

final class ItemViewHolder {
	private PopupAdapter owner;
	
	ItemViewHolder(PopupAdapter popupAdapter) {
		this.owner = popupAdapter;
	}
	
	TextView label;
}
