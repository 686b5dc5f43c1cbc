/*
 * Dialog item handler that opens a PopupGroupView over the list given at construction, titled with
 * the latest-stars string; the tapped item index does not change what is shown.
 */
package com.torletor.people;

import android.content.DialogInterface;

import java.util.ArrayList;

final class LatestStarsListener implements DialogInterface.OnClickListener {

	private final ArrayList items;
	private UserSettings settings;

	LatestStarsListener(UserSettings settings, ArrayList list){

		this.settings = settings;
		items = list;

	}
	
	@Override
	public final void onClick(DialogInterface dialog, int item) {

		PopupGroupView popup = new PopupGroupView(settings.context, items, settings.getString(R.string.stars_latest), null);
		popup.showOptions();

	}

}
