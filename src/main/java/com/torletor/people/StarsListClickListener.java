/*
 * Handles a choice in the stars list: index 0 asks the server for stars received, index 1 for
 * stars given, for the activity's user. Reply '9' means no server, '8' server difficulties and '0'
 * none. Any other reply is split on '!' into a status field and person records. When the status is
 * '1', the records become PersonEntry objects shown in a PopupGroupView titled after the choice.
 * The dialog is dismissed on every path.
 */
package com.torletor.people;

import android.content.DialogInterface;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class StarsListClickListener implements DialogInterface.OnClickListener {

	private ListOptionClickListener owner;

	StarsListClickListener(ListOptionClickListener listoptionclicklistener) {
		owner = listoptionclicklistener;
	}
	
	/**
	 * Runs on the click thread and repeats each request while the reply is "empty", at most
	 * Login.TRIES times.
	 */
	public final void onClick(DialogInterface dialogifc, int i) 
	{
		String answer = "empty";
		ArrayList<String> arraylist = new ArrayList<String>();
		arraylist.add(owner.activity.userId);
		if (i == 0) {
			for (int tries = 0; answer.equals("empty") && tries < Login.TRIES; tries++)
				answer = Login.fetchServerResponse("starsreceived", arraylist);
			// After a '0' reply the toast is the only output, because the parsing branch below
			// excludes '0'.
			if (answer.equals("0"))
				Toast.makeText(owner.activity.appContext, 
								R.string.no_stars_received, 
								Toast.LENGTH_SHORT).show();
		} else if (i == 1) {
			for (int tries = 0; answer.equals("empty") && tries < Login.TRIES; tries++)
				answer = Login.fetchServerResponse("starsgiven", arraylist);
			if (answer.equals("0"))
				Toast.makeText(owner.activity.appContext, 
								R.string.no_stars_given, 
								Toast.LENGTH_SHORT).show();
		}
		// A reply still 'empty' after all tries also lands here. 'empty' split on '!' gives one
		// field that is not '1', so it shows the server-difficulties toast.
		if (!answer.equals("9") && !answer.equals("8") && !answer.equals("0")) {
			String s2[];
			ArrayList pArrayList = new ArrayList();
			s2 = answer.split("\\!");
			if (s2[0].equals("1")) {
				pArrayList.clear();
				for (int j = 1; j < s2.length; j++) {
					String as2[];
					PersonEntry pPerson = new PersonEntry();
					// The -1 limit keeps trailing empty fields. A record needs at least 13 fields,
					// indexes 0 to 12; index 10, the timestamp, is handled below.
					as2 = s2[j].split("\\|", -1);
					pPerson.setUserId(as2[0]);
					pPerson.setNickname(as2[1]);
					pPerson.setAvatarUrl(as2[2]);
					pPerson.setTitle(as2[3]);
					pPerson.setSubtitle(as2[4]);
					pPerson.setPhoto(as2[5]);
					pPerson.setPresence(as2[6]);
					pPerson.setStars(as2[7]);
					pPerson.setCountry(as2[8]);
					pPerson.setRegion(as2[9]);
					pPerson.setCity(as2[11]);
					pPerson.setState(as2[12]);
					
					try 
					{
						// The timestamp is parsed in the default zone, shifted, and reformatted
						// with slashes. For example, a 13:00:00 value under UTC+2 is stored as
						// 15:00:00 in yyyy/MM/dd form.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(as2[10]);
						// Same zone-offset shift as in the stars sync.
						date.setTime(Calendar.getInstance().getTimeZone().getOffset(date.getTime()) + date.getTime());
						sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						pPerson.setLocation(sdf.format(date));
					} catch (ParseException dateException) { pPerson.setLocation(as2[10]);}
					
					pArrayList.add(pPerson);
				}
				// Reaching this point needs a fetched reply, and only index 0 or 1 fetches one, so
				// one branch always sets the view.
				PopupGroupView popupgroupview = null;
				if (i == 0)
					popupgroupview = new PopupGroupView(owner.activity.appContext, pArrayList, owner.activity.appContext.getString(R.string.stars_received), null);
				else 
					if (i == 1)
						popupgroupview = new PopupGroupView(owner.activity.appContext, pArrayList, owner.activity.appContext.getString(R.string.stars_given), null);
				popupgroupview.showOptions();

			} else {
				Toast.makeText(owner.activity.appContext, 
								R.string.server_dificulties, 
								Toast.LENGTH_LONG).show();
			}
		} else if (answer.equals("9")) {
			Toast.makeText(owner.activity.appContext, 
							R.string.no_server_available, 
							Toast.LENGTH_LONG).show();
		} else if (answer.equals("8")) {
			Toast.makeText(owner.activity.appContext, 
							R.string.server_dificulties, 
							Toast.LENGTH_LONG).show();
		}
		// Runs after every branch, so the list dialog closes whether or not the request succeeded.
		dialogifc.dismiss();
	}
	
}
