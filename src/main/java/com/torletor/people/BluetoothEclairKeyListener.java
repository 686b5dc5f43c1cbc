/*
 * Dialog key filter for the search, menu and camera keys.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BluetoothEclairKeyListener implements DialogInterface.OnKeyListener {
  private BluetoothEclair eclair;
    
  /** Consumes the first press of the search, camera and menu keys */
  BluetoothEclairKeyListener(BluetoothEclair eclair) {
    this.eclair = eclair;
  }
  
  @Override
  public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_MENU))
    {
      // The first press (repeat count 0) returns true, so the dialog ignores it. Held-key repeats
      // and every other key return false and reach the dialog's default handling.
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
