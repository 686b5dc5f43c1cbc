/*
 * Builds each row of a people popup list as one TextView filled with styled spans, with text sizes
 * picked from screen size, orientation and name length. Items come from the array given to
 * ArrayAdapter, while per-person details such as stars, city, presence, location and distance are
 * read from popup.contacts at the same position, so the two must line up. In grouped mode,
 * positions where PopupGroupView.isEven is true get a detail line and the rest get a person row.
 */
package com.torletor.people;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Holds the adapter for the custom people list screens
 */
public final class PeopleListAdapter extends ArrayAdapter<PopupGroupItem> {
  /**
   * Owning popup; it supplies the context, contacts, preferences, grouping and offset for every
   * row.
   */
  private PopupGroupView popup;
  private LayoutInflater inflater;

  /**
   * @param popup    owning popup view
   * @param items     items
   */
  public PeopleListAdapter(
      final PopupGroupView popup, final PopupGroupItem[] items) {
    // Every row uses the popupview layout; items supplies getItem and the row count.
    super(popup.context, R.layout.popupview, items);
    this.popup = popup;
    this.inflater = LayoutInflater.from(popup.context);
  }

  @Override
  public final View getView(final int position, final View convertView, final ViewGroup parent) {
    // Builds one row from spans, with text sizes chosen by screen size, orientation and name
    // length.
    final View view;
    final StatusViewHolder holder;
    // Screen metrics are read for every row to pick one of three size sets.
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity)popup.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // A recycled row keeps its holder in the tag, so findViewById runs only when a row is
    // inflated.
    if (convertView == null) {
      view = inflater.inflate(R.layout.popupview, null);
      holder = new StatusViewHolder(this);
      holder.text = (TextView) view.findViewById(R.id.contacts);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (StatusViewHolder) view.getTag();
    }
    final PopupGroupItem item = getItem(position);
    // Cleared because everything below appends to it, and a recycled row still holds its old text.
    holder.text.setText("");
    // Default name text size, used for screens outside the two known size ranges
    int defaultSize = 17;
    // Portrait shrinks long names by one per character past 15: a 17-character name gets 15, and
    // names of 20 or more get 13.
    if(popup.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      if(item.getText().length()>15 && item.getText().length()<20) {
        defaultSize = 17-(item.getText().length()-15);
      } else if (item.getText().length()>=20) {
        defaultSize = 13;
      } else if (item.getText().length()>=24) {
        defaultSize = 12;
      }
    }
    int size;
    int size1;
    int size2;
    int size3;
    int size4;
    int size5;
    // Screens with both sides from 480 to 800 pixels get the larger set; in portrait an
    // 18-character name gets 24-3 = 21.
    if (metrics.widthPixels>=480 && metrics.heightPixels>=480 && metrics.widthPixels<=800 && metrics.heightPixels<=800) {
      size = 24;
      size1 = 26;
      size2 = 34;
      size3 = 10;
      size4 = 18;
      size5 = 15;
      if(popup.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        if(item.getText().length()>15 && item.getText().length()<20) {
          size = 24-(item.getText().length()-15);
        } else if (item.getText().length()>=20) {
          size = 20;
        } else if (item.getText().length()>=24) {
          size = 19;
        }
      }
    } else if (metrics.widthPixels<=432 && metrics.heightPixels<=432) {
      size = 12;
      size1 = 14;
      size2 = 20;
      size3 = 6;
      size4 = 10;
      size5 = 8;
      if(popup.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        if(item.getText().length()>16 && item.getText().length()<20) {
          size = 12-(item.getText().length()-16);
        } else if (item.getText().length()>=20) {
          size = 10;
        } else if (item.getText().length()>=24) {
          size = 9;
        }
      }
    } else {
      // Any other screen takes the defaultSize worked out above.
      size = defaultSize;
      size1 = 18;
      size2 = 26;
      size3 = 8;
      size4 = 14;
      size5 = 9;
    }

    // A person row is drawn when the list is not grouped or when isEven is false for this
    // position; the other case is a detail row.
    if((!popup.grouped || !PopupGroupView.isEven(position)) || !popup.grouped) {
      if(!popup.grouped) {
        // Ungrouped rows are numbered from the popup offset: position 0 with offset 20 shows "
        // 21.".
        int entryIndex = position + 1 + popup.offset;
        if(popup.groupName.contains(popup.context.getString(R.string.app_name) + " " + popup.context.getString(R.string.entries))) {
          // Lists whose group name holds the app's entries label count down instead: 50 people,
          // offset 0 and position 0 show " 50.".
          entryIndex = popup.people.size() - position - popup.offset;
        }
        String text = " " + Integer.toString(entryIndex) + ".";
        SpannableString ss = SpannableString.valueOf(text);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(size5), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.text.append(ss);
      } else {
        holder.text.append(" "); 
      }
      SpannableString ss1 = SpannableString.valueOf(item.getText());
      ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ss1.setSpan(new AbsoluteSizeSpan(size), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.text.append(ss1);
      SpannableString ss2;
      // The user's own row takes its star count from the stars preference, default "0", not from
      // the contact.
      if(popup.myId.equals(popup.contacts.get(position).getUserId())) {
        ss2 = SpannableString.valueOf("  "+popup.prefs.getString("stars", "0"));
      } else {
        ss2 = SpannableString.valueOf("  "+popup.contacts.get(position).getStars());
      }
      ss2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ss2.setSpan(new AbsoluteSizeSpan(size1), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.text.append(ss2);
      // Star glyph parsed from an HTML entity, drawn in its own color at size2.
      SpannableString ss3 = SpannableString.valueOf(Html.fromHtml("&#9733;"));
      ss3.setSpan(new ForegroundColorSpan(0xFFE9AB17), 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ss3.setSpan(new AbsoluteSizeSpan(size2), 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.text.append(ss3);
      // The newline starts the second line; the indent spaces use the small size3.
      SpannableString ss4 = SpannableString.valueOf("\n    ");
      ss4.setSpan(new AbsoluteSizeSpan(size3), 0, ss4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.text.append(ss4);
      String details01 = "";
      // An empty city leaves only the state; otherwise the text is "city, state".
      if(popup.contacts.get(position).getCity().equals("")) {
        details01 = popup.contacts.get(position).getState();
      } else {
        details01 = popup.contacts.get(position).getCity()+", "+popup.contacts.get(position).getState();          
      }
      int sizer = size4;
      // In portrait, details over 27 characters drop one size step.
      if(popup.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && details01.length()>27) {
        sizer = sizer-1;
      }
      SpannableString ss5 = SpannableString.valueOf(details01);
      ss5.setSpan(new ForegroundColorSpan(0xFF330099), 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ss5.setSpan(new AbsoluteSizeSpan(sizer), 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.text.append(ss5);
      Drawable draw = null;
      // Presence "1" and "x" use platform icons and "0" the app's own offline icon; other values
      // leave no right icon.
      if(popup.contacts.get(position).getPresence().equals("1")) {
        draw = popup.getSmallIcon(android.R.drawable.presence_online);
      } else if(popup.contacts.get(position).getPresence().equals("0")) {
        draw = popup.getSmallIcon(R.drawable.presence_offline);
      } else if(popup.contacts.get(position).getPresence().equals("x")) {
        draw = popup.getSmallIcon(android.R.drawable.presence_offline);
      }
      // The user's own row shows offline whenever there is no network, overriding its presence.
      if(popup.contacts.get(position).getUserId().equals(popup.myId) && !popup.isNetworkAvailable()) {
        draw = popup.getSmallIcon(R.drawable.presence_offline);
      }
      // The item's icon sits on the left and the presence icon on the right.
      holder.text.setCompoundDrawables(item.getIcon(), null, draw, null);
      holder.text.setBackgroundColor(Color.TRANSPARENT);
    } else {
      // A non-null location wins over distance. The "from" or "to" wording follows the group name,
      // and other groups get empty text.
      if(popup.contacts.get(position).getLocation() != null) {
        String details01 = "";
        if(popup.groupName.equals(popup.context.getString(R.string.stars_received)) || popup.groupName.equals(popup.context.getString(R.string.stars_latest))) {
          details01 = " " + popup.context.getString(R.string.at) + " " + popup.contacts.get(position).getLocation() + " " + popup.context.getString(R.string.from);
        } else if(popup.groupName.equals(popup.context.getString(R.string.stars_given))) {
          details01 = " " + popup.context.getString(R.string.at) + " " + popup.contacts.get(position).getLocation() + " " + popup.context.getString(R.string.to);
        }
        SpannableString ss5 = SpannableString.valueOf(details01);
        ss5.setSpan(new ForegroundColorSpan(0xFF7D1B7E), 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss5.setSpan(new AbsoluteSizeSpan(size4), 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.text.append(ss5);
      } else if(popup.contacts.get(position).getDistance()>=0) {
        double distanceKm = popup.contacts.get(position).getDistance()/10.0;
        DecimalFormat df = new DecimalFormat("####.##");
        String details01 = "  " + popup.context.getString(R.string.distance) + " " + distanceKm + " Km (" + df.format(popup.contacts.get(position).getDistance()/16.09343910217285) + " Mi)";      
        SpannableString ss5 = SpannableString.valueOf(details01);
        ss5.setSpan(new ForegroundColorSpan(0xFF7D1B7E), 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss5.setSpan(new AbsoluteSizeSpan(size4), 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.text.append(ss5);
      }
      // Detail rows carry no icons and a fixed background, which sets them apart from person rows.
      holder.text.setCompoundDrawables(null, null, null, null);
      holder.text.setBackgroundColor(0xFFE8E8E8);
    }

    return view;
  }
}
