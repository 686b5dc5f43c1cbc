/*
 * Keeps one status row's TextView in a field its adapter sets and reads.
 */
package com.torletor.people;

import android.widget.TextView;

final class StatusViewHolder {
   TextView text;
   @SuppressWarnings("unused")
   private PeopleListAdapter owner;
   
   StatusViewHolder(PeopleListAdapter owner) {
	   this.owner = owner;
   }
}
