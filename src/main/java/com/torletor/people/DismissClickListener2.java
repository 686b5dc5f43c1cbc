package com.torletor.people;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when the button is pressed
 */
final class DismissClickListener2 implements DialogInterface.OnClickListener {
  DismissClickListener2() {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Closes the dialog without running a cancel listener.
    dialog.dismiss();
  }
}
