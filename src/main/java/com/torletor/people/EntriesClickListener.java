/*
 * Click handler for the settings entries button. It disables the button, sets paused, and shows a
 * please-wait toast.
 */
package com.torletor.people;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

final class EntriesClickListener implements View.OnClickListener{
  final UserSettings settings;

  /** Listener for click on the entries button */
  EntriesClickListener(UserSettings settings) {
    this.settings = settings;
  }
  
  @Override
  public final void onClick(final View view) {
    // The button is disabled in both branches; this method does not re-enable it itself.
    this.settings.entriesButton.setEnabled(false);
    this.settings.paused = true;
    if (this.settings.dataLoaded) {
      Toast.makeText(this.settings.context, R.string.please_wait, Toast.LENGTH_SHORT).show();
      // Handler() binds to the calling thread's looper, so SettingsRefreshTask runs on the UI
      // thread about 10 ms after the click returns.
      new Handler().postDelayed(new SettingsRefreshTask(this), 10);
    } else {
      Toast.makeText(this.settings.context, R.string.please_wait, Toast.LENGTH_LONG).show();
    }
    return;
  }
}
