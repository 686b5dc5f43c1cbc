/*
 * Renders each PopupGroupItem as black label text with its icon on the left. Rows inflate the
 * popupview layout once, and a TextViewHolder stored as the view's tag caches the label lookup so
 * recycled rows skip findViewById.
 */
package com.torletor.people;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class PopupGroupAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private PopupGroupView group;
	public PopupGroupAdapter(PopupGroupView group, PopupGroupItem[] items) {	//Constructor
		super(group.context, R.layout.popupview, items);
		this.group = group;
		this.inflater = LayoutInflater.from(group.context);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		TextViewHolder holder = null;
		if (convertView == null) {		//convertView is recycled view to be reused
			view = inflater.inflate(R.layout.popupview, null);
			holder = new TextViewHolder(this);
			holder.label = (TextView) view.findViewById(R.id.contacts);
			view.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
			view = convertView;
		}
		PopupGroupItem pgi = (PopupGroupItem) getItem(position);
		// The label is filled by append, so clearing it first stops a recycled row from keeping
		// the previous group's text.
		holder.label.setText("");
		
		SpannableString ss1 = SpannableString.valueOf(pgi.getText());	//Set up spannable for name
		// The colour span covers the whole text, from 0 to its length.
		ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, pgi.getText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.label.append(ss1);
		// Only the left drawable is set; setCompoundDrawables uses the icon's existing bounds, so
		// the icon needs bounds for it to appear.
		holder.label.setCompoundDrawables(pgi.getIcon(), null, null, null);
		return(view);
	}
}
