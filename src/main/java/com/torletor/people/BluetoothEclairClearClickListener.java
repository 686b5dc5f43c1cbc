/*
 * Dialog button listener that, on any click, asks the owning BluetoothEclair to show a clear
 * confirmation.
 */
package com.torletor.people;

import android.content.DialogInterface;

final class BluetoothEclairClearClickListener implements DialogInterface.OnClickListener {
  private BluetoothEclair eclair;
    
  /** Shows the clear confirmation on click */
  BluetoothEclairClearClickListener(BluetoothEclair eclair) {
    this.eclair = eclair;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {

    // The message is bt_clear_position, then the current displayName, then from_list, joined with
    // single spaces; these are read at click time.
    this.eclair.showConfirmDialog(this.eclair.context, 
      this.eclair.getString(R.string.bt_clear_position)+" "+
      this.eclair.displayName+" "+this.eclair.getString(R.string.from_list)
    );
    
  }
}
