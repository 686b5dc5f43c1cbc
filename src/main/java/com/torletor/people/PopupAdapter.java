/*
 * ArrayAdapter that shows MenuItem2 entries as rows inflated from R.layout.popupview. Each row
 * shows the item's label in opaque black, with its icon to the left. Each new row stores an
 * ItemViewHolder as its tag, so a recycled row skips findViewById and reuses the cached label.
 */
package com.torletor.people;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class PopupAdapter extends ArrayAdapter {
	
	public PopupAdapter(BluetoothEclair bluetootheclair, MenuItem2 amenuitem[]) {
		super(bluetootheclair.context, R.layout.popupview, amenuitem);
		eclair = bluetootheclair;
		inflater = LayoutInflater.from(this.eclair.context);
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		ItemViewHolder itemviewholder;
		if (view == null) {
			view = inflater.inflate(R.layout.popupview, null);
			itemviewholder = new ItemViewHolder(this);
			itemviewholder.label = (TextView) view
					.findViewById(R.id.contacts);
			view.setTag(itemviewholder);
		} else {
			itemviewholder = (ItemViewHolder) view.getTag();
		}
		MenuItem2 menuitem = (MenuItem2) getItem(i);
		// A recycled row still shows its previous label, and append would add to it, so the text
		// is cleared first.
		itemviewholder.label.setText("");
		
		SpannableString spannablestring = SpannableString.valueOf(menuitem.getLabel());
		// The span covers the whole label, from 0 to its length; 0xff000000 is fully opaque black.
		spannablestring.setSpan(new ForegroundColorSpan(0xff000000), 0, menuitem.getLabel().length(), 
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		itemviewholder.label.append(spannablestring);
		// setCompoundDrawables draws the icon using its own bounds, so an icon whose bounds are
		// not set does not appear.
		itemviewholder.label.setCompoundDrawables(menuitem.getIcon(), null, null, null);
		return view;
	}

	private BluetoothEclair eclair;
	private LayoutInflater inflater;
}
