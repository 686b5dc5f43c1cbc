/*
 * Dialog key filter for the search, menu and camera keys.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BluetoothEclairDialogKeyListener implements DialogInterface.OnKeyListener {
  private BluetoothEclair eclair;
    
  /** Consumes the first press of the search, camera and menu keys */
  BluetoothEclairDialogKeyListener(BluetoothEclair eclair) {
    this.eclair = eclair;
  }
  
  @Override
  public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU))
    {
      // Returning true on the first press (repeat count 0) consumes the key so the dialog ignores
      // it. Held-key repeats return false and pass through, as do all other keys.
      if (event.getRepeatCount() == 0) {
        return true;
      } else {
        return false;
      }
    } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
    	if (event.getRepeatCount() == 0) {
    		return true;
    	} else {
    		return false;
    	}
    } else
      return false;
  }
}
