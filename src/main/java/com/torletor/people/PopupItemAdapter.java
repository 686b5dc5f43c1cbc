/*
 * Adapter that draws MemberActionItem rows with the popupview layout: the TextView with id
 * contacts gets the item's label in black and its icon as a left compound drawable, which
 * setCompoundDrawables draws only if the icon's bounds are already set. A new row stores a
 * PopupItemViewHolder in its tag, so findViewById runs only on first inflation and recycled rows
 * reuse the stored label.
 */
package com.torletor.people;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Draws member action items as black labels with their icon to the left.
 */
public final class PopupItemAdapter extends ArrayAdapter<MemberActionItem> {

	private MemberOverlay host;
	private LayoutInflater inflater;

	public PopupItemAdapter(final MemberOverlay host, final MemberActionItem[] actionItems) {
		super(host.context, R.layout.popupview, actionItems);
		this.host = host;
		// Built once from the host's context and reused for every newly inflated row.
		inflater = LayoutInflater.from(host.context);
	}


	public final View getView(final int position, final View convertView, final ViewGroup parent) {

		View newView;

		if (convertView == null) {
			newView = inflater.inflate(R.layout.popupview, null);
			final PopupItemViewHolder holder = new PopupItemViewHolder(this);
			holder.label = (TextView) newView.findViewById(R.id.contacts);
			newView.setTag(holder);
		} else {
			newView = convertView;
		}

		// A recycled view still shows its previous item, so its label is emptied next and the new
		// text appended.
		final MemberActionItem actionItem = getItem(position);

		((PopupItemViewHolder)newView.getTag()).label.setText("");
		SpannableString ss1 = SpannableString.valueOf(actionItem.getLabel());
		// The black color spans the whole label, from index 0 to its length.
		ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, actionItem.getLabel().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		((PopupItemViewHolder)newView.getTag()).label.append(ss1);
		((PopupItemViewHolder)newView.getTag()).label.setCompoundDrawables(actionItem.getIcon(), 
				null, null, null);

		return newView;

	}

}
