package com.torletor.people;

import android.widget.TextView;

/**
 * Holds a TextView for reuse with its BluetoothPopupAdapter.
 */
final class TextViewHolder2 {

	TextView textView;
	private BluetoothPopupAdapter owner;

	TextViewHolder2(BluetoothPopupAdapter owner){

		this.owner = owner;

	}

}
