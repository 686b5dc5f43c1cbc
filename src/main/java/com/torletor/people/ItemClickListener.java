/*
 * Handles a tap on a device list entry by opening the contact actions dialog. An entry with an
 * empty rank is a phone without server and gets only its name and online value. An entry whose
 * online value is empty is first checked with the server by rank, but only when the network is up
 * and neither the "noData" nor the "serverDown" preference is set. A "1|x" reply shows a toast and
 * opens nothing, while "1|value" stores the value as visited. The dialog then gets the entry's
 * full details, including the viewer's user id.
 */
package com.torletor.people;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private Bluetooth bluetooth;
    private final Context context;
	ItemClickListener(Bluetooth aBluetooth, Context aContext) {
		this.context = aContext;
		this.bluetooth = aBluetooth;
	}
    
	public void onItemClick(AdapterView parent, View item, int position, long id) {
    	boolean connect = true;
    	if (bluetooth.items.get(position).getRank().equals("")) { // Phone without server
    		bluetooth.setContactInfo(context, null, bluetooth.items.get(position).getUserName(), bluetooth.items.get(position).getOnline(), "", null, null, null, position);
    		bluetooth.showContactActionsDialog();
    	}
    	else {
	    	// We consult the server for new connected contacts 
	    	if (bluetooth.items.get(position).getOnline().equals("")) {
		    	// Skipped offline or when either preference blocks server traffic; the dialog
		    	// still opens with the stored visited value.
		    	if (bluetooth.isNetworkConnected() && !bluetooth.prefs.getBoolean("noData", false) && !bluetooth.prefs.getBoolean("serverDown", false)) {
			        ArrayList idPairs = new ArrayList();
			        idPairs.add(bluetooth.items.get(position).getRank());
			        String status = "empty";
	            	// Repeats without delay while the reply is "empty", at most Login.TRIES times.
	            	for (int tries = 0; status.equals("empty") && tries < Login.TRIES; tries++) {
	            		status = Login.fetchServerResponse("memberstatus", idPairs); //Get user status
	            	}
		            // The reply is split on "|", as in "1|x" or "1|3". A reply without "|", one
		            // whose first field is not "1", or an "empty" left after all tries changes
		            // nothing and still connects.
		            String[] statusBuffer = status.split("\\|");
		            if (statusBuffer.length > 1) {
			            	 if (statusBuffer[0].equals("1")) {
			            		 if (statusBuffer[1].equals("x")) {
									 Toast.makeText(bluetooth.appContext, bluetooth.items.get(position).getUserName() + " " + bluetooth.getString(R.string.no_more_people), Toast.LENGTH_LONG).show();
			            			 connect = false;
			            		 }
			            		 else {
							        bluetooth.items.get(position).setVisited(statusBuffer[1]);
			            		 }
						     }
		            }
	    		}
	    	}
	    	// False only after the "x" reply.
	    	if (connect) {
				bluetooth.setContactInfo(context, bluetooth.items.get(position).getInterests(), bluetooth.items.get(position).getUserName(), bluetooth.items.get(position).getOnline(),
						bluetooth.items.get(position).getVisited(), bluetooth.userId, bluetooth.items.get(position).getRank(), bluetooth.items.get(position).getLastSeen(), position);
	    		bluetooth.showContactActionsDialog();
	    	}
    	}
    }
}
