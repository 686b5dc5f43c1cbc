/*
 * Holds one Bluetooth menu entry's label, icon and action code, fixed after construction and read
 * only through the getters.
 */
package com.torletor.people;

import android.graphics.drawable.Drawable;

public final class BluetoothMenuItem {
	private String label;
	private Drawable icon;
	private String actionCode;
	@SuppressWarnings("unused")
	private Bluetooth owner;

	public BluetoothMenuItem(Bluetooth bluetooth,
							   String name,
							   Drawable icn,
							   String code) {

		this.owner = bluetooth;        
		// The two leading spaces become part of the label, so a name "Scan" reads back as "
		// Scan".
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
