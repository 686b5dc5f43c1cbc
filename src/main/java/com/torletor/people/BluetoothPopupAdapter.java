/*
 * Array adapter that renders BluetoothMenuItem entries as popup rows from the popupview layout,
 * each with its label in black and its icon on the left. Rows are recycled through a
 * TextViewHolder2 stored in each row's tag.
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

public final class BluetoothPopupAdapter extends ArrayAdapter<BluetoothMenuItem> {
	private LayoutInflater inflater;
	private Bluetooth bluetooth;

	public BluetoothPopupAdapter(Bluetooth bluetooth, BluetoothMenuItem[] items) {
		super(bluetooth.appContext, R.layout.popupview, items);
		this.bluetooth = bluetooth;
		this.inflater = LayoutInflater.from(bluetooth.appContext);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		TextViewHolder2 holder;

            // A new row is inflated only when there is no view to recycle, and its holder is kept
            // in the tag. A recycled convertView must have been built here, or the tag cast fails.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.popupview, null);
                holder = new TextViewHolder2(this);
                holder.textView =
                    (TextView)rowView.findViewById(R.id.contacts);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (TextViewHolder2)rowView.getTag();
            }
		BluetoothMenuItem item = getItem(position);

         // Clearing first matters: append adds to a recycled row's old text.
         holder.textView.setText("");
         
         SpannableString editMe = SpannableString.valueOf(item.getLabel());
         // The span covers the whole label with opaque black (ARGB 0xFF000000), overriding the
         // layout's text color.
         editMe.setSpan(new ForegroundColorSpan(0xFF000000), 0, item.getLabel().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
         
         holder.textView.append(editMe);
         // setCompoundDrawables uses the drawable's existing bounds, so getIcon must return a
         // drawable whose bounds are already set, or nothing is drawn.
         holder.textView.setCompoundDrawables(item.getIcon(),null,null,null);

		return rowView;
	}

}
