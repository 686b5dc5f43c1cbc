/*
 * Keeps one entry's label, icon and action code fixed after construction, with only getters to
 * expose them.
 */
package com.torletor.people;

import android.graphics.drawable.Drawable;

// Label, icon and action code of one list entry

public final class MenuItem2 {

	private String label;
	private Drawable icon;
	private String actionCode;
	private BluetoothEclair owner;

	public MenuItem2(BluetoothEclair menu, String name, Drawable icn, String code) {
	   this.owner = menu;
       // Two leading spaces are added to the label, so a name "Send" reads back as "  Send".
       this.label = "  " + name;
       this.icon = icn;
       this.actionCode = code;
    }

	public final String getLabel(){
		return label;
	}

 	public final Drawable getIcon(){
 		return icon;
	}
	
	public final String getActionCode(){
		return actionCode;
	}
}
