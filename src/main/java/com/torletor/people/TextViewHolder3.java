package com.torletor.people;

import android.widget.TextView;

/**
 * Holds the row's text view so the list adapter can reuse it without looking it up again.
 */
final class TextViewHolder3 {
   TextView text;
   @SuppressWarnings("unused")
   private PopupContactAdapter owner;
   
   TextViewHolder3(PopupContactAdapter owner) {
	   this.owner = owner;
   }
}
