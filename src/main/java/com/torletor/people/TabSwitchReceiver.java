/*
 * Broadcast receiver that switches the tab host to the tab at index 2 and then asks the map
 * activity, reached through its static context, to show the member.
 */
package com.torletor.people;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TabSwitchReceiver extends BroadcastReceiver {

	private TabPeople tabs;
	
	TabSwitchReceiver(TabPeople tabs) {
		
		this.tabs = tabs;
		
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		tabs.getTabHost().setCurrentTab(2);
		((MapLocation)MapLocation.context).showMember();
		
	}

}
