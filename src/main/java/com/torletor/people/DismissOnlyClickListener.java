/*
 * Dialog button listener that dismisses its dialog on any click and does nothing else; no cancel
 * callback fires.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class DismissOnlyClickListener implements DialogInterface.OnClickListener {

  /** Dismisses the dialog on click */
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
    return;
  }

}
