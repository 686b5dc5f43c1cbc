package com.torletor.people;

import android.content.DialogInterface;

final class ProDialogCloseListener implements DialogInterface.OnClickListener {

  /** Runs garbage collection and dismisses the dialog */
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Asks for garbage collection before closing; System.gc is only a hint to the VM.
    System.gc();
    dialog.dismiss();
    return;
  }

}
