/*
 * Click handler for the gender buttons that copies the checked choice into the login screen's
 * userGender. With neither checked, the previous value stays.
 */
package com.torletor.people;

import android.view.View;

final class GenderClickListener implements View.OnClickListener {
	
	private Login owner;
	
	GenderClickListener(Login existing) {
		owner = existing;
	}
	
	@Override
	public final void onClick(View v) {
		if (owner.maleButton.isChecked()) {
			owner.userGender = "male";
	    } else {
	    	if (owner.femaleButton.isChecked()) {
	    		owner.userGender = "female";
	    	}
	    }
	}
	
}
