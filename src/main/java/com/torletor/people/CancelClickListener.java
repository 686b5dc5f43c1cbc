/*
 * Dialog button handler that cancels its dialog, whatever button index it receives.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	private ListOptionClickListener owner;

	CancelClickListener(ListOptionClickListener listoptionclicklistener) {
		owner = listoptionclicklistener;
	}

	public final void onClick(DialogInterface dialogifc, int i) {
		dialogifc.cancel();
	}
}
