/*
 * Handles Bluetooth discovery broadcasts for a BluetoothEclair screen, working through that
 * activity's shared fields. When discovery starts it locks the orientation. For each found device
 * it fills a new PersonItem, keeps it only if it is a named computer or phone, adds stored details
 * by matching the address, and appends it to discoveredList and recentList. When discovery
 * finishes it passes recentList to the list adapter.
 */
package com.torletor.people;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothDiscoveryReceiver extends BroadcastReceiver
{
	/*
	 *  The BroadcastReceiver that listens for discovered devices and
	 *  hands the found addresses to the list adapter when discovery is finished
	 */
	private BluetoothEclair eclair;

    BluetoothDiscoveryReceiver(BluetoothEclair bluetoothEclairActivity) {
    	super();    	
    	eclair = bluetoothEclairActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        
    	// This check stands apart from the if/else chain below, so a started broadcast also runs
    	// through the found and finished checks, which it fails.
    	if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
    	{
    		
    		eclair.lockOrientation();
    	}
                      
        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) 
        {        	
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            
            // Store the device's address, name, class and bond state
            eclair.peopleStore = new PersonItem();        	
            eclair.peopleStore.setUserId(device.getAddress());
            eclair.peopleStore.setUserName(device.getName());
            // Location, status and distance briefly hold the major class number, the device class
            // number and the bond state as strings; the numbers are turned into labels just below.
            eclair.peopleStore.setLocation(device.getBluetoothClass().getMajorDeviceClass() + "");
            eclair.peopleStore.setStatus(device.getBluetoothClass().getDeviceClass() + "");
            eclair.peopleStore.setDistance(device.getBondState() + "");
            eclair.peopleStore.setOnline("1");
            // For example, major 256 with device class 268 becomes Computer/Laptop. Any other
            // combination keeps at least one numeric string and is rejected by the filter below.
            if(eclair.peopleStore.getLocation().equals("256"))
            {
            	eclair.peopleStore.setLocation("Computer");
            	if(eclair.peopleStore.getStatus().equals("260"))
            	{
            		eclair.peopleStore.setStatus("Desktop");
            	}
            	else if(eclair.peopleStore.getStatus().equals("268"))
            	{
            		eclair.peopleStore.setStatus("Laptop");
            	}
            }
            else if(eclair.peopleStore.getLocation().equals("512"))
            {
            	eclair.peopleStore.setLocation("Phone");
            	if(eclair.peopleStore.getStatus().equals("516"))
            	{
            		eclair.peopleStore.setStatus("Cellular");
            	}
            	else if(eclair.peopleStore.getStatus().equals("524"))
            	{
            		eclair.peopleStore.setStatus("Smart");
            	}
            }
            // only named computers and phones are listed
            if (eclair.peopleStore.getUserId() != null && !eclair.peopleStore.getUserId().equals("") && 
            		eclair.peopleStore.getUserName() != null && !eclair.peopleStore.getUserName().equals("") && 
            		(eclair.peopleStore.getLocation().equals("Computer") || eclair.peopleStore.getLocation().equals("Phone")) && 
            		(eclair.peopleStore.getStatus().equals("Desktop") || eclair.peopleStore.getStatus().equals("Laptop") ||
            				eclair.peopleStore.getStatus().equals("Cellular") || eclair.peopleStore.getStatus().equals("Smart")))
            {
            	
            	// Visibility is stamped with the time of the current scan.
            	eclair.peopleStore.setVisibility(eclair.scanTimestamp);
            	
            	// The loop reads fileSettings entries 0 to foundDevices.size()-1, so fileSettings
            	// must hold at least that many entries.
            	for(int y = 0; y < eclair.foundDevices.size(); y++)
            	{
            		// get next entry
                	String entry = eclair.fileSettings.findEntry(y);            	            	
                	// The -1 limit keeps trailing empty fields, so index 13 exists whenever the
                	// entry has 14 '|'-separated fields; field 1 holds the address.
                	String[] l = entry.split("\\|", -1);	
                	
                	if(eclair.peopleStore.getUserId().equals(l[1]))
                	{
                		// The stored name at index 2 replaces the device name only when index 6,
                		// the rank, is non-empty.
                		if(!l[6].equals(""))
                			eclair.peopleStore.setUserName(l[2]);
                		
                		eclair.peopleStore.setCity(l[4]);
                		eclair.peopleStore.setRank(l[6]);
                		eclair.peopleStore.setDescription(l[7]);
                		eclair.peopleStore.setInterests(l[8]);
                		eclair.peopleStore.setStarCount(l[9]);                		                		
                		eclair.peopleStore.setLastSeen(l[10]);
                		eclair.peopleStore.setLastActive(l[11]);
                		eclair.peopleStore.setBio(l[12]);
                		eclair.peopleStore.setMood(l[13]);
                	}            
            	}
            	// Each accepted ACTION_FOUND appends a new item. The code does not check whether
            	// the address is already in the lists.
            	eclair.discoveredList.add(eclair.peopleStore);
            	eclair.recentList.add(device.getAddress());            	
            }        	
        	
        } 
        else 
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
            {
			// The adapter gets the addresses gathered during this scan.
			eclair.listAdapter.refreshDevices(eclair.recentList);
            }
    }
}
