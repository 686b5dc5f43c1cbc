/*
 * Immutable holder for one popup row, keeping its display text, icon and label plus a reference to
 * the owning group view.
 */
package com.torletor.people;

import android.graphics.drawable.Drawable;

public final class PopupGroupItem {

	private String text;
	private String label;
	private Drawable icon;

	@SuppressWarnings("unused")
	private PopupGroupView groupView;

	public PopupGroupItem(PopupGroupView groupView, String data, Drawable d, String label) {
		this.groupView = groupView;
		// A leading space is added, so data "abc" is returned by getText as " abc".
		text = " " + data;
		icon = d;
		this.label = label;
		
	}

	public final String getText() {
		return text;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final String getLabel() {
		return label;
	}

}
