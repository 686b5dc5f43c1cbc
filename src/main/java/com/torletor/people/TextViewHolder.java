/*
 * Holder that caches a TextView label and keeps a reference to a PopupGroupAdapter.
 */
package com.torletor.people;

import android.widget.TextView;

final class TextViewHolder {

    TextView label;
    private PopupGroupAdapter owner;
	TextViewHolder(PopupGroupAdapter adapter) {
		super();
		owner = adapter;
	}
}
