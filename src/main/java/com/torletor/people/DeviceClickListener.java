/*
 * Handles a tap on a row of BluetoothEclair's discovered list by building and showing its
 * contact-actions dialog. A row with a non-empty rank may first have its status fetched from the
 * server, and a reply may cancel the dialog. A row with an empty rank gets a reduced dialog with
 * no interests, rank or last-seen data.
 */
package com.torletor.people;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

final class DeviceClickListener implements AdapterView.OnItemClickListener {
	
	private BluetoothEclair activity;
    private final Context context;
    
    /**
     * Constructs a listener for a discovered list
     * 
     * @param activity				This activity
     */
    DeviceClickListener(BluetoothEclair activity, Context context){
    	this.activity = activity;
    	this.context = context;
    }
	
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id){
    	boolean connect = true;
    	// An empty rank marks a row with no member data, which takes the reduced dialog in the
    	// else branch.
    	if (!activity.discoveredList.get(position).getRank().equals("")){
    		// fetch the member status if it is not known yet
    		if ((activity.discoveredList.get(position).getOnline().equals(""))&&
    			(activity.isNetworkConnected())&&(!activity.prefs.getBoolean("noData", false))&&
    			(!activity.prefs.getBoolean("serverDown", false)))
    		{
    			// The rank is the only value sent, and the loop retries while the reply is still
    			// "empty", at most Login.TRIES times.
    			ArrayList<String> data = new ArrayList<String>();
        		String result = "empty";
      			data.add(activity.discoveredList.get(position).getRank());
      			// try to contact server for the member status
    			for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++){
    				result = Login.fetchServerResponse("memberstatus",data);
    			}
    			// store in an array
    			String[] parts = result.split("\\|");
    			// check that the result is valid
    			if ((parts.length>1)&&(parts[0].equals("1"))){
    				// Only replies with at least two fields and a leading "1" count. "1|x" shows
    				// the toast and cancels the dialog, "1|3" stores "3" as visited, and "0" or a
    				// leftover "empty" changes nothing and the dialog still opens.
    				if (parts[1].equals("x")){
    					Toast.makeText(activity.context,activity.discoveredList.get(position).getUserName()+" "+
    						activity.getString(R.string.no_more_people), Toast.LENGTH_LONG).show();
    					connect = false;
    				}
    				else {
    					activity.discoveredList.get(position).setVisited(parts[1]);
    				}
    			}
    		}
    		// The position is passed through so the dialog's actions can refer back to this row.
    		if (connect == true){
    			activity.buildContactActions(context,activity.discoveredList.get(position).getInterests(),
					activity.discoveredList.get(position).getUserName(),
					activity.discoveredList.get(position).getOnline(),
					activity.discoveredList.get(position).getVisited(),
					activity.userId,
					activity.discoveredList.get(position).getRank(),
					activity.discoveredList.get(position).getLastSeen(),position);
    			activity.showContactActionsDialog();
    		}
    	}
    	else {
    		activity.buildContactActions(context, null,
				activity.discoveredList.get(position).getUserName(),
				activity.discoveredList.get(position).getOnline(),"",null,null,null,position);
    		activity.showContactActionsDialog();
    	}
    }
	
}//End of DeviceClickListener class
