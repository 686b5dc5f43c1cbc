package com.torletor.people;

import android.widget.TextView;

/**
 * Holds a TextView for reuse with its EditHolder.
 */
final class TextViewHolder2 {

	TextView textView;
	private EditHolder owner;

	TextViewHolder2(EditHolder owner){

		this.owner = owner;

	}

}
