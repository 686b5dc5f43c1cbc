/*
 * Reacts to a pick in the attachment type spinner. It stores the position on the composer's eclair
 * object and sets the entry field's length limit and counter to match. For position 2 it also asks
 * the system for an image.
 */
package com.torletor.people;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles type of attachment option spinner
 */
final class AttachmentTypeListener implements AdapterView.OnItemSelectedListener {
  private ComposeHolder composer;

  AttachmentTypeListener(ComposeHolder composer) {
    this.composer = composer;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    // Stored first, since every check below reads selectedIndex rather than position.
    composer.eclair.selectedIndex = position;

    InputFilter[] FilterArray = new InputFilter[1];
    if (composer.eclair.selectedIndex == 1 || composer.eclair.selectedIndex == 2) {
      // A LengthFilter only blocks new input, so text already longer than 210 is cut here: for 250
      // characters the first 210 remain and the counter reads 210/210.
      if(composer.entryField.length() > 210) {
        String text = composer.entryField.getText().toString();
        composer.entryField.setText("");
        composer.entryField.append(text.substring(0,210));
      }
      composer.counterView.setText(String.valueOf(composer.entryField.length())+"/210");
      FilterArray[0] = new InputFilter.LengthFilter(210);
      composer.entryField.setFilters(FilterArray);
    } else {
      composer.counterView.setText(String.valueOf(composer.entryField.length())+"/275");
      FilterArray[0] = new InputFilter.LengthFilter(275);
      composer.entryField.setFilters(FilterArray);
    }

    // The picked image comes back through eclair's activity result with request code 1.
    if(composer.eclair.selectedIndex == 2) {
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("image/*");
      composer.eclair.startActivityForResult(intent, 1);
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
    // Do nothing.
  }
}
