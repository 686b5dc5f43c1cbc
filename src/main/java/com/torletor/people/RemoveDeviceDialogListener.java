package com.torletor.people;

import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog button handler that deletes the selected device and refreshes the counters and the header
 * text.
 */
final class RemoveDeviceDialogListener implements DialogInterface.OnClickListener {
	
	private BluetoothEclair eclair;

	RemoveDeviceDialogListener(BluetoothEclair eclair) {
		this.eclair = eclair;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		 // contactPosition is used as the key or index for the lists and the settings file, so the same
		 // item is removed from all of them.
		 eclair.discoveredList.remove(eclair.contactPosition);
		 eclair.foundDevices.remove(eclair.contactPosition);
		 eclair.contactList.remove(eclair.contactPosition);
		 // The lines below the removed one move up, so their index field is renumbered as
		 // removeEntry does in the file.
		 for (int i = eclair.contactPosition; i < eclair.contactList.size(); i++)
			 eclair.contactList.set(i, i + eclair.contactList.get(i).substring(eclair.contactList.get(i).indexOf("|")));
		 eclair.listAdapter.notifyDataSetChanged();
		 eclair.fileSettings.removeEntry(eclair.contactPosition);
		 
		 // With an empty list, the warning and the logo are shown again.
		 if (eclair.foundDevices.size() == 0) {
			 eclair.warningText.setVisibility(View.VISIBLE);
			 eclair.logoView.setVisibility(View.VISIBLE);
		 }
		 // Counts the devices whose online flag is "1".
		 int found = 0;
	 	 for (int i=0; i<eclair.discoveredList.size(); i++)
	 	 {
	 		 if (eclair.discoveredList.get(i).getOnline().equals("1"))
	 			 found++;
	 	 } 
		 eclair.prefsEditor.putString("devicesFound", Integer.toString(found));
		 eclair.prefsEditor.putString("inList", Integer.toString(eclair.foundDevices.size()));
		 eclair.prefsEditor.commit();
		 // The prefs are read back right after commit, so the text shows the values just stored.
		 eclair.boardText.setText(eclair.prefs.getString("devicesFound", "0") + " " + eclair.getString(R.string.bt_people_found) +
     				 " | " + eclair.prefs.getString("inList", "0") + " " + eclair.getString(R.string.bt_list)); 
		 // Uses the singular text when exactly one device was found.
		 if (found == 1)
			 eclair.boardText.setText(eclair.prefs.getString("devicesFound", "0") + " " + eclair.getString(R.string.bt_people_one_found) +
     				 " | " + eclair.prefs.getString("inList", "0") + " " + eclair.getString(R.string.bt_list));
		 else
			 eclair.boardText.setText(eclair.prefs.getString("devicesFound", "0") + " " + eclair.getString(R.string.bt_people_found) +
     				 " | " + eclair.prefs.getString("inList", "0") + " " + eclair.getString(R.string.bt_list));
	}
	
}
