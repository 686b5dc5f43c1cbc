/*
 * Renders each PopupListItem title as black text with its icon on the left. Inflated rows keep a
 * NameViewHolder in their tag, so recycled rows reuse the cached label instead of searching the
 * layout again.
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

public final class PopupNameAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private ClusterOverlay host;
	public PopupNameAdapter(ClusterOverlay host, PopupListItem[] items) {
		super(host.context, R.layout.popupview, items);
		this.host = host;
		this.inflater = LayoutInflater.from(host.context);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		NameViewHolder holder = null;
		if (convertView == null) {		//convertView is recycled view to be reused
			view = inflater.inflate(R.layout.popupview, null);
			holder = new NameViewHolder(this);
			holder.label = (TextView) view.findViewById(R.id.contacts);
			view.setTag(holder);
		} else {
			holder = (NameViewHolder) convertView.getTag();
			view = convertView;
		}
		PopupListItem pli = (PopupListItem) getItem(position);
		// Text is built by append, so clearing it first keeps a recycled row from showing the
		// previous name.
		holder.label.setText("");
		
		SpannableString ss1 = SpannableString.valueOf(pli.getTitle());	//Set up spannable for name
		ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, pli.getTitle().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.label.append(ss1);
		// setCompoundDrawables draws the icon at its existing bounds, so the icon must already
		// have bounds set.
		holder.label.setCompoundDrawables(pli.getIcon(), null, null, null);
		return(view);
	}
}
