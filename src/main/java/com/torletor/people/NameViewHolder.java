/*
 * Holds the label view for one row built by its owning adapter.
 */
package com.torletor.people;

import android.widget.TextView;

final class NameViewHolder {

	private PopupNameAdapter owner;
	TextView label;
	
	NameViewHolder(PopupNameAdapter owner) {
		
		this.owner = owner;
		
	}
	
}
