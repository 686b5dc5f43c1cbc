/*
 * Dialog click handler that just dismisses its dialog, for any button.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class DismissDialogListener implements
	DialogInterface.OnClickListener {

 @Override
 public final void onClick(DialogInterface dialog, int id) {
	 dialog.dismiss();
 }
}
