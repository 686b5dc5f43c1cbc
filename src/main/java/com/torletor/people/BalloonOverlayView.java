/*
 * Builds the info balloon shown for a member on the map, and does all of its work in the
 * constructor. It first picks a profile photo. A photo URL is rewritten to a size that suits the
 * screen and is looked up in the FileSettings cache. On a cache miss it is downloaded with
 * Login.loadDrawable and then cached. If both fail, a bundled placeholder chosen by gender is
 * used. The photo is then scaled by screen size, a city and country line is resolved, and a
 * presence icon is set. For the device's own user, the place is read from and written back to the
 * "People" preferences. showItem later fills in the title and snippet.
 */
package com.torletor.people;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A view representing a MapView marker information balloon.
 */
public final class BalloonOverlayView extends FrameLayout {

	private LinearLayout balloonLayout;
	private TextView cityView;
	private TextView titleView;
	private TextView snippetView;
	private ImageView statusView;
	private Geocoder geocoder;
	private SharedPreferences prefs;
	private String userId;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Filled once by the display query in the constructor, then read by both the photo-size choice
	 * and the scale-tier choice.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Set to true whenever a bundled placeholder replaces a cached or downloaded photo.
	 */
	private boolean usingPlaceholder = false;
	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param context - The activity context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
	 * when rendering this view.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset, String profileId, String profileImage,String presence, 
			double latitude, double longitude, String city, String country, String gender) {
		super(context);
		// These private "People" preferences supply the iduser, myCity, myCountry, noData and
		// stars keys used below.
		this.prefs = context.getSharedPreferences("People", Context.MODE_PRIVATE);
		this.prefsEditor = this.prefs.edit();
		// 10 px of padding on each side, and the caller's offset as bottom padding so the balloon
		// sits above its marker.
		setPadding(10, 0, 10, balloonBottomOffset);
		this.balloonLayout = new LinearLayout(context);
		this.balloonLayout.setVisibility(VISIBLE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a non-null root attaches the layout to balloonLayout and returns that
		// root, so v is balloonLayout itself.
		View v = inflater.inflate(R.layout.balloon_overlay, balloonLayout);
		this.titleView = (TextView) v.findViewById(R.id.balloon_item_title);
		this.snippetView = (TextView) v.findViewById(R.id.balloon_item_snippet);
		this.geocoder = new Geocoder(context,Locale.ENGLISH);
		this.prefs = context.getSharedPreferences("People", Context.MODE_PRIVATE);
		this.userId = profileId;

		ImageView imgMember = (ImageView) v.findViewById(R.id.img_member);
		// Precondition: context must be an Activity, since it is cast here and again in
		// hasNetwork.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); 
		display.getMetrics(this.displayMetrics);
		// Set profile image
		Drawable place = null;
		FileSettings fsettings = new FileSettings(context);
		// Only URLs containing "q.jpg" get a sized variant; an empty or other URL goes straight to
		// a placeholder. profileImage and gender must be non-null, since equals and contains are
		// called on them.
		if (!profileImage.equals("") && profileImage.contains("q.jpg"))
		{
			// Size example: an 480x800 screen passes both checks and gets "n.jpg"; a 320x480
			// screen gets "s.jpg".
			if (this.displayMetrics.widthPixels >= 480 &&
					this.displayMetrics.heightPixels >= 480) {
				profileImage = profileImage.replaceAll("q.jpg", "n.jpg");					

			} else {
				profileImage = profileImage.replaceAll("q.jpg", "s.jpg");					

			}
			// The cache file name is the last path segment. The -1 limit keeps a trailing empty
			// segment, so a URL ending in "/" gives an empty name.
			String[] parts = profileImage.split("\\/", -1);
			if (parts.length > 0)
				place = fsettings.loadImage(parts[parts.length - 1]);
			if (place == null)
			{

				if (hasNetwork(context))
				{

					place = Login.loadDrawable(profileImage);

					// If the download fails, the placeholder size follows the rewritten suffix.
					// Any gender value other than "female" gets the male image.
					if (place == null) {
						this.usingPlaceholder = true;
						if (profileImage.contains("n.jpg")) 
						{
							if (gender.equals("female")) {
								place = getResources().getDrawable(R.drawable.female_n);
							} else {
								place = getResources().getDrawable(R.drawable.male_n);
							}
						}
						else if (profileImage.contains("s.jpg")) 
						{

							if (gender.equals("female")) {
								place = getResources().getDrawable(R.drawable.female_s);
							} else {
								place = getResources().getDrawable(R.drawable.male_s);
							}
						}
					} else {

						this.usingPlaceholder = false;
						// A downloaded photo is saved under the same file name, so the cache
						// lookup above finds it next time.
						if (parts.length > 0)
							fsettings.saveImage(place, parts[parts.length - 1]);
					}
				} else {
					this.usingPlaceholder = true;
					if (profileImage.contains("n.jpg")) 
					{

						if (gender.equals("female")) {
							place = getResources().getDrawable(R.drawable.female_n);
						} else {
							place = getResources().getDrawable(R.drawable.male_n);
						}
					}
					else if (profileImage.contains("s.jpg")) 
					{

						if (gender.equals("female")) {
							place = getResources().getDrawable(R.drawable.female_s);
						} else {
							place = getResources().getDrawable(R.drawable.male_s);
						}

					}

				}

			}

		} else {
			// With no usable URL, the placeholder size uses the same 480 px rule as the URL
			// rewrite.
			if (this.displayMetrics.widthPixels >= 480 &&
					this.displayMetrics.heightPixels >= 480) {
				if (gender.equals("female")) {
					place = getResources().getDrawable(R.drawable.female_n);
				} else {
					place = getResources().getDrawable(R.drawable.male_n);
				}
			} else {
				if (gender.equals("female")) {
					place = getResources().getDrawable(R.drawable.female_s);
				} else {
					place = getResources().getDrawable(R.drawable.male_s);
				}
			}
		}

		BitmapDrawable scaledPlace = Login.scaleToFit(place);

		// The first matching tier wins. For example, 800x1280 gets 0.55, 240x320 gets 0.5, 320x480
		// gets 0.85 and 480x800 gets 1.15. A 600x400 screen matches no tier and keeps the
		// scaleToFit size.
		if (this.displayMetrics.widthPixels >= 800 &&
				this.displayMetrics.heightPixels >= 800)
		{
			scaledPlace = Login.scaleDrawable(scaledPlace, 0.55);
		} else if (this.displayMetrics.widthPixels <= 432 &&
				this.displayMetrics.heightPixels <= 432) { 
			scaledPlace = Login.scaleDrawable(scaledPlace, 0.5);
		} else if (this.displayMetrics.widthPixels <= 480 &&
				this.displayMetrics.heightPixels <= 480) { 
			scaledPlace = Login.scaleDrawable(scaledPlace, 0.85);
		} else if (this.displayMetrics.widthPixels >= 480 &&
				this.displayMetrics.heightPixels >= 480) { 
			scaledPlace = Login.scaleDrawable(scaledPlace, 1.15);
		}
		imgMember.setImageDrawable(scaledPlace);

		String localityString="";
		String countryString="";

		// Reverse geocoding is tried only when a network exists, no city was passed and the noData
		// preference is off. Every other case uses the stored own place or the passed city and
		// country.
		if (hasNetwork(context) && city.equals("")) {
			if (!this.prefs.getBoolean("noData", false)) {
				try {
					// At most one address is requested. An empty result or an IOException falls
					// back to the passed values, whose city is empty here.
					List<Address> addresses = this.geocoder.getFromLocation(latitude, longitude, 1);
					if (addresses.size() > 0) {

						// Address getters may return null; both strings are null-checked further
						// down.
						localityString = addresses.get(0).getLocality();
						countryString = addresses.get(0).getCountryName();

					} else {

						localityString = city;
						countryString = country;

					}
				} catch (IOException e) {
					localityString = city;
					countryString = country;
				}

			} else {
				if (this.userId.equals(this.prefs.getString("iduser", ""))) {
					localityString = this.prefs.getString("myCity", "");
					countryString = this.prefs.getString("myCountry", "");
				}
				else {
					localityString = city;
					countryString = country;
				}
			}
		}
		else {
			if (this.userId.equals(this.prefs.getString("iduser", ""))) {
				localityString = this.prefs.getString("myCity", "");
				countryString = this.prefs.getString("myCountry", "");
			}
			else {
				localityString = city;
				countryString = country;
			}
		}

		if (localityString!=null) {
			// Strips these suffixes, so "North District" becomes "North".
			localityString = localityString.replaceAll(" Municipality", "");
			localityString = localityString.replaceAll(" District", "");
		}

		// The own user's resolved place is stored and committed synchronously. Later balloons
		// without network or geocoding then read it back.
		if (this.userId.equals(this.prefs.getString("iduser", ""))) {
			this.prefsEditor.putString("myCity", localityString);
			this.prefsEditor.putString("myCountry", countryString);

			this.prefsEditor.commit();
		}

		String myCity = "";
		String myCountry = "";

		// The city ends with ",\n" so the country sits on a second line. For example, "Paris" and
		// "France" give "Paris,\nFrance", and an empty or null city gives "\nFrance".
		if (localityString!=null)
			myCity = localityString.equals("") ? "\n" : localityString + ",\n";
		else
			myCity = "\n";

		if (countryString==null) countryString = "";
		else if (countryString.equals("United Kingdom")) countryString = "UK";
		else if (countryString.equals("United States")) countryString = "US";

		myCountry = countryString;

		
		
		this.cityView = (TextView) v.findViewById(R.id.city_member);
		this.cityView.setText(myCity+myCountry);

		this.statusView = (ImageView) v.findViewById(R.id.status);

		// Presence "0" shows the app's offline icon and "1" shows the platform online icon; any
		// other value leaves the layout's default image.
		if (presence.equals("0"))
			this.statusView.setImageDrawable(getResources().getDrawable(R.drawable.presence_offline));
		else if (presence.equals("1"))
			this.statusView.setImageDrawable(getResources().getDrawable(android.R.drawable.presence_online));

		final LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(this.balloonLayout, params);

	}

	private static boolean hasNetwork(Context context) {
		// Returns true whenever any active network info exists, whether or not it is actually
		// connected.
		return ((ConnectivityManager)((Activity) context).getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo() != null;
	}		

	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item - The overlay item containing the relevant view data 
	 * (title and snippet). 
	 */
	public final void showItem(OverlayItem item) {
		this.balloonLayout.setVisibility(VISIBLE);
		if(item.getTitle() != null) {
			this.titleView.setVisibility(VISIBLE);
			this.titleView.setText(item.getTitle());		
		} else {
			this.titleView.setVisibility(GONE);
		}
		if(item.getSnippet() != null) {
			this.snippetView.setVisibility(VISIBLE);			
			// For the own user, the snippet and the stored "stars" are both parsed as integers and
			// the larger is shown. For example, snippet "3" with stars "5" shows "5". Both must be
			// numeric, or parseInt throws NumberFormatException.
			if (this.userId.equals(this.prefs.getString("iduser", "")))
			{
				if (Integer.parseInt(item.getSnippet()) < Integer.parseInt(this.prefs.getString("stars", "0"))) {
					this.snippetView.setText(this.prefs.getString("stars", "0"));
				} else { 
					this.snippetView.setText(item.getSnippet());
				}
			} else {
				this.snippetView.setText(item.getSnippet());
			}

		} else {
			this.snippetView.setVisibility(GONE);
		}

	}

}
