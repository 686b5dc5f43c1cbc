/*
 * Holds one member overlay action's label, icon and action code, fixed after construction and read
 * only through the getters.
 */
package com.torletor.people;

import android.graphics.drawable.Drawable;

public final class MemberActionItem {
	private String label;
	private Drawable icon;
	private String actionCode;
	@SuppressWarnings("unused")
	private MemberOverlay owner;

	public MemberActionItem(MemberOverlay overlay,
							   String name,
							   Drawable icn,
							   String code) {

		this.owner = overlay;        
		// A single leading space is added, so a name "Call" reads back as " Call".
		this.label = " " + name;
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
