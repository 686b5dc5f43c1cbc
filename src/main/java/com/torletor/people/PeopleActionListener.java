/*
 * Carries out the option a user picks from a member's action dialog, reading and updating shared
 * state on a ClusterOverlay. The item's value picks a branch: open the member's profile in a web
 * view, give the member a star through a server request and update their count in every member
 * list, open a picker for star lists, or show a pro feature dialog. Network and preference flags
 * are checked first, and problems are reported with toasts.
 */
package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Handles the option chosen in a person's action dialog
 */
final class PeopleActionListener implements DialogInterface.OnClickListener {
  /**
   * Screen whose context, preferences, member lists and selected position every branch reads; the
   * nested dialog listeners get this listener to reach it.
   */
  final ClusterOverlay peopleScreen;

  PeopleActionListener(ClusterOverlay peopleClass) {
    this.peopleScreen = peopleClass;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The branch is chosen by the item's value, not by its index in the dialog: "0" profile, "1"
    // give star, "6" star lists, and any other value the pro dialog.
    if(peopleScreen.menuItems[which].getValue().equals("0")) {
      // Needs both a network and the noData preference unset; the web view gets the profile url,
      // name and status as extras.
      if (peopleScreen.isNetworkAvailable() && !peopleScreen.prefs.getBoolean("noData", false) == true) {
        Intent openWebview = new Intent(peopleScreen.context, Webview.class);
        openWebview.putExtra("url", peopleScreen.profileUrl);
        openWebview.putExtra("name", peopleScreen.memberName);
        openWebview.putExtra("status", peopleScreen.memberStatus);
        peopleScreen.context.startActivity(openWebview);
      } else {
        // Only one toast is shown, and a missing network is reported ahead of noData.
        if (!peopleScreen.isNetworkAvailable() == true) {
          Toast.makeText(peopleScreen.context, R.string.no_network_available, Toast.LENGTH_LONG).show();
        } else if (peopleScreen.prefs.getBoolean("noData", false) == true) {
          Toast.makeText(peopleScreen.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
        }
      }
    } else if(peopleScreen.menuItems[which].getValue().equals("1")) {
      // For the server actions serverDown is checked before the network, so its message wins over
      // the other two.
      if(peopleScreen.prefs.getBoolean("serverDown", false) == true) {
        Toast.makeText(peopleScreen.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
      } else {
        if (peopleScreen.isNetworkAvailable() && !peopleScreen.prefs.getBoolean("noData", false) == true) {
          ArrayList<String> data = new ArrayList<String>();
          String reply = "empty";
          data.add(peopleScreen.userId);
          data.add(peopleScreen.otherUserId);
          // Repeats the "givestar" request while the reply is "empty", at most Login.TRIES times; a
          // reply still "empty" has no "|" and is told as a server problem below.
          for (int tries = 0; reply.equals("empty") && tries < Login.TRIES; tries++) {
            reply = Login.fetchServerResponse("givestar", data);
          }
          // The -1 limit keeps trailing empty fields, so "2|" still gives two parts. A reply with
          // no "|", including one still "empty" after the retries, falls to the server
          // difficulties toast.
          String[] stars = reply.split("\\|", -1);
          if (stars.length > 1) {
            // The first field is a status code; values other than 0, 1 and 2 show nothing.
            if (stars[0].equals("0")) {
              Toast.makeText(peopleScreen.context, peopleScreen.context.getString(R.string.gave_star) + " " + peopleScreen.memberName, Toast.LENGTH_LONG).show();
            } else if (stars[0].equals("2")) {
              // Code 2 shows the stars exceeded message with the second field as an hour count:
              // "2|1" uses the singular hour string, "2|3" the plural one.
              if (stars[1].equals("1")) {
                Toast.makeText(peopleScreen.context, peopleScreen.context.getString(R.string.stars_exceeded1) + " " + stars[1] + " " + peopleScreen.context.getString(R.string.hour) + " "  + peopleScreen.context.getString(R.string.stars_exceeded2), Toast.LENGTH_LONG).show();
              } else {
                Toast.makeText(peopleScreen.context, peopleScreen.context.getString(R.string.stars_exceeded1) + " " + stars[1] + " " + peopleScreen.context.getString(R.string.hours) + " "  + peopleScreen.context.getString(R.string.stars_exceeded2), Toast.LENGTH_LONG).show();
              }
            } else if (stars[0].equals("1")) {
              // Code 1 raises the shown member's count by one, so "4" becomes "5". The same value
              // goes to every entry with that user id in members and memberList, so all three
              // lists agree. A count that is not an integer throws here.
              int num = Integer.parseInt(peopleScreen.shownMembers.get(peopleScreen.position).getStars())+1;
              peopleScreen.shownMembers.get(peopleScreen.position).setStars(Integer.toString(num));
              for(int i=0;i<peopleScreen.members.size();i++) {
                if(((PersonEntry)peopleScreen.members.get(i)).getUserId().equals(peopleScreen.shownMembers.get(peopleScreen.position).getUserId())) {
                  ((PersonEntry)peopleScreen.members.get(i)).setStars(Integer.toString(num));
                }
              }
              for(int i=0;i<peopleScreen.memberList.size();i++) {
                if(((PersonEntry)peopleScreen.memberList.get(i)).getUserId().equals(peopleScreen.shownMembers.get(peopleScreen.position).getUserId())) {
                  ((PersonEntry)peopleScreen.memberList.get(i)).setStars(Integer.toString(num));
                }
              }
              // After the lists are rebuilt, the screen's dialog is closed and reopened: through
              // the menu when the title is the stars received list, otherwise through onTap(0).
              peopleScreen.populateMembers();
              peopleScreen.dialog.dismiss();
              if(peopleScreen.title.equals(peopleScreen.context.getString(R.string.stars_received))) {
                peopleScreen.showMenu();
              } else {
                peopleScreen.onTap(0);
              }
              Toast.makeText(peopleScreen.context, peopleScreen.memberName + " " + peopleScreen.context.getString(R.string.give_star), Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(peopleScreen.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
          }
        } else {
          if (!peopleScreen.isNetworkAvailable() == true) {
            Toast.makeText(peopleScreen.context, R.string.no_network_available, Toast.LENGTH_LONG).show();
          } else if (peopleScreen.prefs.getBoolean("noData", false) == true) {
            Toast.makeText(peopleScreen.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
          }
        }
      }
    } else if(peopleScreen.menuItems[which].getValue().equals("6")) {
      if(peopleScreen.prefs.getBoolean("serverDown", false) == true) {
        Toast.makeText(peopleScreen.context, R.string.no_server_available, Toast.LENGTH_LONG).show();
      } else {
        if (peopleScreen.isNetworkAvailable() && !peopleScreen.prefs.getBoolean("noData", false) == true) {
          // Two choices, received and given, with none preselected; StarsListDialogListener gets
          // this listener to reach the screen.
          final CharSequence[] items = {peopleScreen.context.getString(R.string.stars_received), peopleScreen.context.getString(R.string.stars_given)};
          AlertDialog.Builder builder = new AlertDialog.Builder(peopleScreen.context);
          builder.setTitle(R.string.my_stars);
          builder.setIcon(R.drawable.icon_star);
          builder.setSingleChoiceItems(items, -1, new StarsListDialogListener(this));
  
          builder.setOnKeyListener(new GarbageCollectKeyListener(this));
          builder.setNegativeButton(R.string.cancel, new GarbageCollectCancelListener(this));
          AlertDialog storeDialog = builder.create();
          // Window feature and flags are set on the created dialog before show, so it opens
          // without a title and full screen.
          storeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          storeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
          storeDialog.show();
        } else {
          if (!peopleScreen.isNetworkAvailable() == true) {
            Toast.makeText(peopleScreen.context, R.string.no_network_available, Toast.LENGTH_LONG).show();
          } else if (peopleScreen.prefs.getBoolean("noData", false) == true) {
            Toast.makeText(peopleScreen.context, R.string.server_dificulties, Toast.LENGTH_LONG).show();
          }
        }
      }
    } else {
      Context context = peopleScreen.context;
      // The context is cast to Activity for its inflater, so the screen's context must be an
      // Activity.
      LayoutInflater factory = ((Activity)context).getLayoutInflater();
      final View textEntryView = factory.inflate(R.layout.peopleproview, null);
      AlertDialog.Builder proDialog = new AlertDialog.Builder(context);
      proDialog.setView(textEntryView).setIcon(R.drawable.icon_group).setTitle(R.string.feature_pro).setCancelable(true)
      .setNegativeButton(R.string.close, new GcDismissListener())
      .setOnKeyListener(new KeyCollectListener());
      TextView tv = (TextView)textEntryView.findViewById(R.id.TextView01);
      // The text is cleared and rebuilt: the first resource string bold across its full length,
      // then the second in plain style.
      tv.setText("");
      SpannableString ss = SpannableString.valueOf(context.getString(R.string.people_pro1));
      StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
      ss.setSpan(boldSpan, 0, context.getString(R.string.people_pro1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      tv.append(ss);
      tv.append(context.getString(R.string.people_pro2));
      AlertDialog alertDialog = proDialog.create();
      alertDialog.show();
    }
    // Runs after every branch: a garbage collection hint, then the action dialog passed in is
    // dismissed.
    System.gc();
    dialog.dismiss();
  }
}
