/*
 * Confirms removal of the selected contact on the Bluetooth screen. It deletes the entry at
 * contactPosition from the parallel lists items, devices and contactList, renumbers the following
 * lines, refreshes the list and removes the same entry from the saved file. It then recounts the
 * items marked online, stores both counts in prefs and rewrites the summary line from them.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.View;

final class RemoveDeviceListener implements DialogInterface.OnClickListener {
    
	private Bluetooth activity;
    
	RemoveDeviceListener(Bluetooth existing) {
		activity = existing;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		int devicesFound = 0;
		
		// The three lists are indexed alike, so one position is removed from each. contactPosition
		// must be valid in all three, or remove throws.
		activity.items.remove(activity.contactPosition);
		activity.devices.remove(activity.contactPosition);
		activity.contactList.remove(activity.contactPosition);
		// The lines below the removed one move up, so their index field is renumbered as
		// removeEntry does in the file.
		for (int i = activity.contactPosition; i < activity.contactList.size(); i++)
			activity.contactList.set(i, i + activity.contactList.get(i).substring(activity.contactList.get(i).indexOf("|")));
		activity.listAdapter.notifyDataSetChanged();
		
		activity.fileSettings.removeEntry(activity.contactPosition);
		
		// When the last device is gone, the empty-list warning and the logo are shown again.
		if (activity.devices.size() == 0) {
			activity.warningView.setVisibility(View.VISIBLE);
			activity.bluetoothLogo.setVisibility(View.VISIBLE);
		}
		
		for (int i=0; i<activity.items.size(); i++) {
			if (activity.items.get(i).getOnline().equals("1")) {
				devicesFound++;
			}
		}
		
		// Counts are stored as strings. commit writes them before the summary reads them back from
		// prefs.
		activity.prefsEditor.putString("devicesFound",Integer.toString(devicesFound));
		activity.prefsEditor.putString("inList",Integer.toString(activity.devices.size()));
		activity.prefsEditor.commit();
		
		activity.boardText.setText(activity.prefs.getString("devicesFound","0") + " " + activity.getString(R.string.bt_people_found) +  " | " + activity.prefs.getString("inList","0") + " " + activity.getString(R.string.bt_list));
		
		// Exactly one online device picks the singular found text. For example, 1 online and 3
		// listed reads "1", the one-found text, "|", "3" and the list text.
		if (devicesFound == 1) {
			activity.boardText.setText(activity.prefs.getString("devicesFound","0") + " " + activity.getString(R.string.bt_people_one_found) + " | " + activity.prefs.getString("inList","0") + " " + activity.getString(R.string.bt_list));
		} else {
			activity.boardText.setText(activity.prefs.getString("devicesFound","0") + " " + activity.getString(R.string.bt_people_found) +  " | " + activity.prefs.getString("inList","0") + " " + activity.getString(R.string.bt_list));
		}
		
  	}

}
