/*
 * Button handler for the member action dialog that cancels it, so any cancel listener set on that
 * dialog runs.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class MemberActionCancelListener implements DialogInterface.OnClickListener {

	private MemberOverlay host;
	
	MemberActionCancelListener(MemberOverlay host){
		
		this.host = host;
		
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		dialog.cancel();

	}
	
}
