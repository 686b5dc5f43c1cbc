/*
 * Builds each row of a contact popup list as one styled TextView: the member's name, a star count
 * with a star glyph, in two-column mode city and state, and a presence icon on the right. Sizes
 * scale with the screen's pixel dimensions and orientation. Each row reads two sources at the same
 * position: the PopupListItem for title and icon, and host.shownMembers for stars, city, presence
 * and location, so both must stay index-aligned. In two-column mode, positions for which
 * ClusterOverlay.isEven returns true show only a grey location line instead.
 */
package com.torletor.people;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class PopupContactAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private ClusterOverlay host;
	/**
	 * Keeps the host because getView reads its context, member list, prefs, title and mode flags
	 * on every call.
	 */
	public PopupContactAdapter(ClusterOverlay host, PopupListItem[] items) {	//Constructor
		super(host.context, R.layout.popupview, items);
		this.host = host;
		this.inflater = LayoutInflater.from(host.context);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		PopupContactViewHolder holder = null;
		if (convertView == null) {		//convertView is recycled view to be reused
			view = inflater.inflate(R.layout.popupview, null);
			holder = new PopupContactViewHolder(this);
			holder.text = (TextView) view.findViewById(R.id.contacts);
			view.setTag(holder);
		} else {
			holder = (PopupContactViewHolder) convertView.getTag();
			view = convertView;
		}
		PopupListItem pli = (PopupListItem) getItem(position);
		// Rows are assembled with append, so the text is emptied first; otherwise a recycled row
		// would keep the previous member's spans.
		holder.text.setText("");
		
		// Reads the display size in pixels; the cast requires the host context to be an Activity.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) host.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		Drawable presence = null;
		// Of these defaults only textSize1 survives, and only on screens that reach the final else
		// branch; every branch below reassigns the other four. All sizes are pixels, as
		// AbsoluteSizeSpan(int) takes them.
		int textSize1 = 17;
		int textSize2 = 17;
		int pad = 10;
		int starSize = 34;
		int citySize = 18;
		if (host.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait shrinks long names: a 17-character title gives 17 - (17 - 15) = 15, and 20
			// or more characters give 13.
			if (pli.getTitle().length() > 15 && pli.getTitle().length() < 20) {
				textSize1 -= (pli.getTitle().length()-15);
			} else if (pli.getTitle().length() >= 20) {
				textSize1 = 13;
			} else if (pli.getTitle().length() >= 24) {
				textSize1 = 12;
			}
		}
		// Both sides must lie between 480 and 800 pixels, as on a 480x800 screen; a 320x480 screen
		// matches neither this nor the 432-pixel test and falls to the final else.
		if (((metrics.widthPixels >= 480) && (metrics.heightPixels >= 480)) && ((metrics.widthPixels <= 800) && (metrics.heightPixels <= 800))) {
			textSize1 = 24;
			textSize2 = 26;
			pad = 10;
			starSize = 34;
			citySize = 18;
			if (host.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Same shrink from a base of 24, so a 17-character title gives 22.
				if (pli.getTitle().length() > 15 && pli.getTitle().length() < 20) {
					textSize1 -= (pli.getTitle().length()-15);
				} else if (pli.getTitle().length() >= 20) {
					textSize1 = 20;
				} else if (pli.getTitle().length() >= 24) {
					textSize1 = 19;
				}
			}
		} else if ((metrics.widthPixels <= 432) && (metrics.heightPixels <= 432)) {
			textSize1 = 12;
			textSize2 = 14;
			pad = 6;
			starSize = 20;
			citySize = 10;
			if (host.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (pli.getTitle().length() > 17 && pli.getTitle().length() < 20) {
					textSize1 -= (pli.getTitle().length()-17);
				} else if (pli.getTitle().length() >= 20) {
					textSize1 = 10;
				} else if (pli.getTitle().length() >= 24) {
					textSize1 = 9;
				}
			}
		} else {
			textSize2 = 18;
			pad = 8;
			starSize = 26;
			citySize = 14;
		}
		
		// Full rows are drawn when two-column mode is off, or for positions isEven rejects.
		if ((host.twoColumn && !ClusterOverlay.isEven(position)) || !host.twoColumn) {
			holder.text.append(" ");
			SpannableString ss1 = SpannableString.valueOf(pli.getTitle());	//Set up spannable for name
			ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new AbsoluteSizeSpan(textSize1), 0, ss1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.text.append(ss1);
			
			SpannableString ss = null;
			// The signed-in user's own count comes from the stars preference, defaulting to 0,
			// instead of the member record.
			if (host.currentUserId.equals(host.shownMembers.get(position).getUserId())) {
				ss = SpannableString.valueOf("  " + host.prefs.getString("stars", "0"));
			} else {
				ss = SpannableString.valueOf("  " + host.shownMembers.get(position).getStars());
			}
			ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(textSize2), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.text.append(ss);
			
			// Star glyph built from an HTML entity, coloured gold and sized apart from the count.
			SpannableString ss3 = SpannableString.valueOf(Html.fromHtml("&#9733;"));
			ss3.setSpan(new ForegroundColorSpan(0xFFE9AB17), 0, ss3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ss3.setSpan(new AbsoluteSizeSpan(starSize), 0, ss3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.text.append(ss3);
			
			// Line break plus indent, sized by pad so the spacing scales with the screen class.
			SpannableString ss2 = SpannableString.valueOf("\n    ");
			ss2.setSpan(new AbsoluteSizeSpan(pad), 0, ss2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.text.append(ss2);
			
			if (host.twoColumn) {
				String cityState = null;
				// An empty city yields just the state, avoiding a leading comma.
				if (host.shownMembers.get(position).getCity().equals("")) {
					cityState = host.shownMembers.get(position).getState();
				} else {
					cityState = host.shownMembers.get(position).getCity() + ", " + host.shownMembers.get(position).getState();
				}
				if (host.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// In portrait, a place string longer than 27 characters drops the city size by
					// one pixel.
					if (cityState.length() > 27) {
						citySize--;
					}
				}
				SpannableString ss4 = SpannableString.valueOf(cityState);	//Town and state
				ss4.setSpan(new ForegroundColorSpan(0xFF330099), 0, ss4.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				ss4.setSpan(new AbsoluteSizeSpan(citySize), 0, ss4.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.text.append(ss4);
			}
			
			//Status
			if (host.shownMembers.get(position).getPresence().equals("1")) {
				// Presence codes: 1 shows the platform online icon, 0 the app's offline drawable,
				// x the platform offline drawable; any other value leaves presence null, so no
				// right icon is drawn.
				presence = host.createSmallIcon(android.R.drawable.presence_online);
			} else if (host.shownMembers.get(position).getPresence().equals("0")) {
				presence = host.createSmallIcon(R.drawable.presence_offline);
			} else if (host.shownMembers.get(position).getPresence().equals("x")) {
				presence = host.createSmallIcon(android.R.drawable.presence_offline);
			}
			
			// Overrides the code above for the signed-in user when the host reports no network,
			// showing them offline.
			if (host.shownMembers.get(position).getUserId().equals(host.currentUserId) && !host.isNetworkAvailable()) {
				presence = host.createSmallIcon(R.drawable.presence_offline);
			}
			
			// Drawables and background are set on both paths because rows are recycled between the
			// full and location variants.
			holder.text.setCompoundDrawables(pli.getIcon(), null, presence, null);
			holder.text.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// The text reads at <location> from when the host title matches received or latest
			// stars, and at <location> to for given stars; any other title appends an empty span.
			if (host.shownMembers.get(position).getLocation() != null) {
				SpannableString ss4 = null;
				String location = "";
				if (host.title.equals(host.context.getString(R.string.stars_received)) || host.title.equals(host.context.getString(R.string.stars_latest))) {
					location = " " + host.context.getString(R.string.at) + " " + host.shownMembers.get(position).getLocation() + " " + host.context.getString(R.string.from);
				} else if (host.title.equals(host.context.getString(R.string.stars_given))) {
					location = " " + host.context.getString(R.string.at) + " " + host.shownMembers.get(position).getLocation() + " " + host.context.getString(R.string.to);
				}
				ss4 = SpannableString.valueOf(location);
				ss4.setSpan(new ForegroundColorSpan(0xFF7D1B7E), 0, ss4.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				ss4.setSpan(new AbsoluteSizeSpan(citySize), 0, ss4.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.text.append(ss4);
			}
			
			// Clears icons and greys the background so a recycled full row does not carry them
			// into this location row.
			holder.text.setCompoundDrawables(null, null, null, null);
			holder.text.setBackgroundColor(0xFFE8E8E8);
		}
		return(view);
	}
}
