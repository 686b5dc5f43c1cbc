/*
 * Dialog button listener that dismisses its dialog on any click; unlike cancel, this does not fire
 * a cancel callback.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class DismissButtonListener implements DialogInterface.OnClickListener {

  /** Dismisses the dialog on click */
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
    return;
  }

}
