/*
 * Holds one list row's title, icon and value; the title is stored with one leading space added, so
 * a title of "Map" is returned as " Map".
 */
package com.torletor.people;

import android.graphics.drawable.Drawable;

public final class PopupListItem {

	private ClusterOverlay owner;
	private String title;
	private Drawable icon;
	private String value;


	public PopupListItem(final ClusterOverlay owner, final String title, final Drawable icon, 
			final String value) {
		this.owner = owner;
		this.title = " " + title;
		this.icon = icon;
		this.value = value;
	}

	public final String getTitle() {
		return title;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final String getValue() {
		return value;
	}

}
