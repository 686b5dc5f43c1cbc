/*
 * Dialog button listener that dismisses its dialog on any click, without firing the dialog's
 * cancel callback.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class DismissClickListener6 implements DialogInterface.OnClickListener {

  /** Dismisses the dialog on click */
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
    return;
  }

}
