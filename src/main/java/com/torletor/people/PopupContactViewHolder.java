/*
 * Keeps one popup contact row's TextView in a field its adapter sets and reads.
 */
package com.torletor.people;

import android.widget.TextView;

final class PopupContactViewHolder {
   TextView text;
   @SuppressWarnings("unused")
   private PopupContactAdapter owner;
   
   PopupContactViewHolder(PopupContactAdapter owner) {
	   this.owner = owner;
   }
}
