/*
 * Map overlay whose marker tap opens a paged dialog listing the people at that point. onTap saves
 * the first member's coordinates, copies the lock state into MapLocation, hides the balloons of
 * other overlays, centers the map and builds a "city, country" title, from the entry or by reverse
 * geocoding. It then calls loadMembers, which resets paging and calls populateMembers to fill
 * menuItems and shownMembers from members[offset, limit), and showMenu shows that page. configure
 * replaces menuItems with actions for one selected person, which showPresenceDialog then displays.
 * Because members, offset, limit, title and menuItems are shared fields, each dialog shows
 * whatever the last loader or configure call left there.
 */
package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ClusterOverlay extends ItemizedOverlay {
	
    Context context;
    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private MapView mapView;
    /**
     * offset is the index of the first member on the page and limit is one past the last;
     * loadMembers sets them to 0 and min(10, size). position keeps the memberEntry passed to
     * configure.
     */
    int offset, limit, position;
    /**
     * The list being paged, set by loadMembers; onTap passes memberList here.
     */
    ArrayList members;
    /**
     * Members of the current page in menu order. In two-column mode each member is added twice, so
     * index n here matches menuItems[n].
     */
    ArrayList<PersonEntry> shownMembers;
    AlertDialog dialog;
    private FileSettings imageCache;
    String title, currentUserId;
    private String city = "", country = "";
    String memberStatus, userId, otherUserId, profileUrl, memberName;
    private String platform;
    private boolean locked;
    /**
     * Rows of the open dialog: a page of people after populateMembers, or a person's actions after
     * configure.
     */
    PopupListItem[] menuItems;
    /**
     * Backing list for createItem and size; filled through addItem.
     */
    private ArrayList overlayItems = new ArrayList();
    ArrayList memberList = new ArrayList();
    /**
     * Set by populateMembers when the first member has a non-null location, meaning every row was
     * preceded by a blank placeholder.
     */
    boolean twoColumn;
    
	/**
	 * memberList is the cluster's people; onTap always reads its first entry for coordinates and
	 * place names. The editor is created once here and reused by onTap.
	 */
	public ClusterOverlay(Drawable defaultMarker, MapView mapView, ArrayList memberList, boolean locked) {
	    // boundCenterBottom anchors the marker's bottom center on the map point.
	    super(boundCenterBottom(defaultMarker));
        context = mapView.getContext();
        this.mapView = mapView;
        this.memberList = memberList;
        this.locked = locked;
        prefs = context.getSharedPreferences("People", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
	}
	
    public static boolean isEven(int n)
    // Return true if this is an even number.
    {
        return (n%2 == 0);
    }
    
	/**
	 * Sizes an action icon by screen: 53 px square by default, 40 when both sides are at most 432,
	 * 75 when both lie in 480..800. For example 320x480 stays 53 (480 exceeds 432 and 320 is below
	 * 480), 480x800 gives 75 and 1080x1920 stays 53. context must be an Activity because of the
	 * cast.
	 */
	private Drawable createIcon(int resourceId) {
		
		Drawable contactIcon = context.getResources().getDrawable(resourceId);
	    	// Set the bounds for the button and its image
	        DisplayMetrics myDisplayMetrics = new DisplayMetrics();
	        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
	        contactIcon.setBounds(0, 0, 53, 53);
	        if ((myDisplayMetrics.widthPixels <= 432) && (myDisplayMetrics.heightPixels <= 432)) {
	        	contactIcon.setBounds(0, 0, 40, 40);
	        	}
	        else if ((myDisplayMetrics.widthPixels >= 480) && (myDisplayMetrics.heightPixels >= 480) && (myDisplayMetrics.widthPixels <= 800) && (myDisplayMetrics.heightPixels <= 800)) {
	        	contactIcon.setBounds(0, 0, 75, 75);
	        	}
	        return contactIcon;
	}

//show cluster list	
public final void showMenu() {
    // The adapter wraps menuItems as they stand, so populateMembers has to run before this.
    PopupContactAdapter listAdapter = new PopupContactAdapter(
    this,
    menuItems);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    // The four star and top-people lists get a star icon; any other title, such as a place name
    // from onTap, gets the group icon.
    if (title.equals(context.getString(R.string.stars_latest))||
    		title.equals(context.getString(R.string.stars_given))||
    		title.equals(context.getString(R.string.stars_received))||
    		title.equals(context.getString(R.string.top_people))) {
    		builder.setIcon(R.drawable.icon_star);
    }
    else {
    builder.setIcon(R.drawable.icon_group);
    }
    builder.setSingleChoiceItems(listAdapter, -1, new PersonSelectListener(this));
    builder.setOnKeyListener(new PeopleBackKeyListener(this));
    // "-10" is offered only past the first page.
    if (offset > 0) {
    	builder.setPositiveButton("-10", new PagePrevListener(this));
    }
    builder.setNeutralButton(R.string.cancel, new PeopleCancelListener(this));
    // "+10" appears while members lie beyond limit. Otherwise "end" appears only when limit has
    // reached the list size and exceeds 10. With 25 members the first page (limit 10) gets "+10";
    // a list of exactly 10 or fewer gets neither button.
    if (members.size() > limit) { 
    	builder.setNegativeButton("+10", new PageNextListener(this));
    	}
    else {
    if (members.size() == limit && limit > 10) {
    	builder.setNegativeButton(R.string.end, new PeopleRefreshListener(this));
    	}
    }
    // The created dialog is kept in the dialog field.
    dialog = builder.create();
    // The window feature must be requested before show is called.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.show();
}

/**
 * Builds the action menu for a selected member. The string codes passed to PopupListItem pick the
 * action. The viewerId argument becomes userId and memberUserId becomes otherUserId. If
 * otherUserId is null and the member is not online on Android, no branch assigns menuItems, so the
 * previous menu stays.
 */
public final void configure(Context context, String profileUrl, String personName, String status, String viewerId, String memberUserId, String memberPlatform, int memberEntry) {
	this.context = context;
	this.profileUrl = profileUrl;
	memberName = personName;
	memberStatus = status;
	this.userId = viewerId;
	otherUserId = memberUserId;
	platform = memberPlatform;
	position = memberEntry;
    // viewerId must be non-null here, since equals is called on it. Selecting one's own entry
    // offers only profile ("0") and own stars ("6").
    if (this.userId.equals(this.otherUserId)) {   // If I am the one that has been selected
	    	menuItems = new PopupListItem[2];
	    	menuItems[0] = new PopupListItem(this, this.context.getString(R.string.contact_profile), createIcon(R.drawable.ic_facebook), "0");
	    	menuItems[1] = new PopupListItem(this, this.context.getString(R.string.my_stars), createIcon(R.drawable.ic_star), "6");
    		}
    else {
        // An Android member with status "1" counts as online and also gets instant message ("9").
        // That is seven actions in all.
        if ((platform != null) && platform.equals("Android") && memberStatus.equals("1")) {
        	// Online
        	menuItems = new PopupListItem[7];
        	menuItems[0] = new PopupListItem(this, this.context.getString(R.string.contact_profile), createIcon(R.drawable.ic_facebook), "0");
        	menuItems[1] = new PopupListItem(this, this.context.getString(R.string.contact_star), createIcon(R.drawable.ic_star), "1");
	        menuItems[2] = new PopupListItem(this, this.context.getString(R.string.contact_instant_msg), createIcon(R.drawable.ic_instant_msg), "9");
            menuItems[3] = new PopupListItem(this, this.context.getString(R.string.contact_msg), createIcon(R.drawable.ic_message), "2");
            menuItems[4] = new PopupListItem(this, this.context.getString(R.string.contact_email), createIcon(R.drawable.ic_email), "3");
            menuItems[5] = new PopupListItem(this, this.context.getString(R.string.contact_phone), createIcon(R.drawable.ic_phone), "4");
            menuItems[6] = new PopupListItem(this, this.context.getString(R.string.contact_sms), createIcon(R.drawable.ic_sms), "5");
    	}
        else {
        	// Offline branch: the same actions without instant message, and only when both ids are
        	// present and different.
        	if (this.userId != null) {
        		if (this.otherUserId != null) {
		        	if (!this.userId.equals(this.otherUserId)) {
		        		// Not online
		        		menuItems = new PopupListItem[6];
		        		menuItems[0] = new PopupListItem(this, this.context.getString(R.string.contact_profile), createIcon(R.drawable.ic_facebook), "0");
		        		menuItems[1] = new PopupListItem(this, this.context.getString(R.string.contact_star), createIcon(R.drawable.ic_star), "1");
			            menuItems[2] = new PopupListItem(this, this.context.getString(R.string.contact_msg), createIcon(R.drawable.ic_message), "2");
			            menuItems[3] = new PopupListItem(this, this.context.getString(R.string.contact_email), createIcon(R.drawable.ic_email), "3");
			            menuItems[4] = new PopupListItem(this, this.context.getString(R.string.contact_phone), createIcon(R.drawable.ic_phone), "4");
			            menuItems[5] = new PopupListItem(this, this.context.getString(R.string.contact_sms), createIcon(R.drawable.ic_sms), "5");
		        	}
        		}
        	}
	    }
	}
}

/**
 * Every call restarts at the first page.
 */
public final void loadMembers(Context context, ArrayList memberList, String text) {
	this.context = context;
	members = memberList;
	title = text;
    imageCache = new FileSettings(this.context);
    prefs = this.context.getSharedPreferences("People", Context.MODE_PRIVATE);
    // The logged-in user's id, default "", lets populateMembers label the user's own row.
    currentUserId = prefs.getString("iduser", "");
    offset = 0;
    limit = 10;
	// Clamps limit to the list size: 4 members give limit 4, while 25 give 10.
	if (members.size() - limit < 0) {
		limit = members.size();
	}
	populateMembers();
}

/**
 * populate must follow each change so ItemizedOverlay reads size and createItem again.
 */
public final void addItem(OverlayItem item) {
    overlayItems.add(item);
    populate();
}

/**
 * Same screen rule as createIcon at a smaller scale: 20 px by default, 15 on small screens, 28 on
 * screens of 480..800.
 */
public final Drawable createSmallIcon(int resourceId) {

	Drawable contactIcon = context.getResources().getDrawable(resourceId);
    	// Set the bounds for the button and its image
        DisplayMetrics myDisplayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
        contactIcon.setBounds(0, 0, 20, 20);
        if ((myDisplayMetrics.widthPixels <= 432) && (myDisplayMetrics.heightPixels <= 432)) {
        	contactIcon.setBounds(0, 0, 15, 15);
        }
        else if ((myDisplayMetrics.widthPixels >= 480) && (myDisplayMetrics.heightPixels >= 480) && (myDisplayMetrics.widthPixels <= 800) && (myDisplayMetrics.heightPixels <= 800)) {
        	contactIcon.setBounds(0, 0, 28, 28);
        	}
        return contactIcon;
}

@SuppressWarnings("unchecked")
public final void populateMembers() {
	
	Drawable icon;
	
    // One slot per member on the page. The size doubles when the first member has a location,
    // because each member then takes a blank slot and an entry slot; offset 0 and limit 10 give 20
    // slots.
    menuItems = new PopupListItem[limit - offset];
    if (((PersonEntry)members.get(0)).getLocation() != null) {
    	menuItems = new PopupListItem[(limit - offset) * 2];
    }
    
    shownMembers = new ArrayList();
    int count = 0;
    int entryCount = 0;
    for (int i = offset; i < limit; i++) {
    	Drawable drawableImage = null;
    	String photoUrl = ((PersonEntry) members.get(i)).getTitle();
   		// Rewrites "n.jpg" in the photo URL to "q.jpg". As a regex, the dot matches any character.
   		photoUrl = photoUrl.replaceAll("n.jpg", "q.jpg");
		// The -1 limit keeps a trailing empty part, so a URL ending in "/" yields an empty file
		// name.
		String[] parts = photoUrl.split("\\/", -1); // String array, each element is text between slashes
		// The last element has the file name
		// First we fetch the file from the cache
		if (parts.length > 0) {
			String fileName = parts[parts.length-1];
			// The cache is looked up by the URL's last path segment.
			drawableImage = imageCache.loadImage(fileName);
		}
		// If there was no file in the cache we download it from internet
		if (drawableImage == null) {
			// A download is tried only when an active network is reported.
			if (isNetworkAvailable()) {
	    		drawableImage = Login.loadDrawable(photoUrl);	
	    	}
			boolean defaultImage;
			// If there is no profile picture we use a default
	        if (drawableImage == null) {
	        	defaultImage = true;
				// A member with no photo gets the female default when getPhoto is "female" and the
				// male default for any other value.
				if (((PersonEntry) members.get(i)).getPhoto().equals("female")) {
					drawableImage = context.getResources().getDrawable(R.drawable.female_q);
				}
				else {
					drawableImage = context.getResources().getDrawable(R.drawable.male_q);
				}
	        }
	        else {
	        	defaultImage = false;
	        }
	        // To set a border around the image
			Bitmap bitmapImage = ((BitmapDrawable) drawableImage).getBitmap();
			int width = bitmapImage.getWidth();
			int height = bitmapImage.getHeight();
			// Paints white under the photo so transparent pixels come out white.
			Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Create a canvas with the specified bitmap to draw into
			Canvas canvas = new Canvas(returnedBitmap);
		 
			// Create a paint with settings to match the image
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawRect(new RectF(0, 0, width, height), paint);
			canvas.drawBitmap(bitmapImage, 0, 0, new Paint());
			Paint myPaint = new Paint();
			// A 4 px strip along the bottom is blue for "male" and pink for "female". Other values
			// keep Paint's default color, black.
			if (((PersonEntry) members.get(i)).getPhoto().equals("male")) {
				myPaint.setColor(0xFF1589FF);
			}
			else {
				if (((PersonEntry) members.get(i)).getPhoto().equals("female")) {
					myPaint.setColor(0xFFEE88CD);
				}
			}
			myPaint.setAntiAlias(true);
			RectF rectangle = new RectF(0, height-4, width, height);
			canvas.drawRoundRect(rectangle, 0, 0, myPaint);
			canvas.drawBitmap(returnedBitmap, width, height, null);
			drawableImage = new BitmapDrawable(returnedBitmap);
	        // Only downloaded photos are cached, and they are saved with the strip already drawn.
	        // That is why cache hits skip this whole block.
	        if (!defaultImage) {
	        	// Store the image in the cache
	        	imageCache.saveImage(drawableImage, parts[parts.length-1]);
	        }
		}

        
        DisplayMetrics myDisplayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
        // Same 53/40/75 screen rule as createIcon.
        drawableImage.setBounds(0, 0, 53, 53);
        if ((myDisplayMetrics.widthPixels <= 432) && (myDisplayMetrics.heightPixels <= 432)) {
        	drawableImage.setBounds(0, 0, 40, 40);
        	}
        else if ((myDisplayMetrics.widthPixels >= 480) && (myDisplayMetrics.heightPixels >= 480) && (myDisplayMetrics.widthPixels <= 800) && (myDisplayMetrics.heightPixels <= 800)) {
        	drawableImage.setBounds(0, 0, 75, 75);
        	}
    	icon = (BitmapDrawable) drawableImage;
		String myText;
		// The user's own row is labelled with the "me" string instead of a nickname.
		if (currentUserId.equals(((PersonEntry) members.get(i)).getUserId())) {
            myText = context.getString(R.string.me);
		}
		else {
            myText = ((PersonEntry) members.get(i)).getNickname();
		}
    	// Two-column mode depends on member 0 only and applies to every row. count rises by 2 per
    	// member: the first fills slot 0 blank and slot 1 with code "1", the second fills slot 2
    	// blank and slot 3 with code "3".
    	if (((PersonEntry)members.get(0)).getLocation() != null) {
    		twoColumn = true;
        	count++;
        	menuItems[count-1] = new PopupListItem(this, null, null, null);
        	menuItems[count] = new PopupListItem(this, myText, icon, Integer.toString(count));
        	shownMembers.add((PersonEntry)members.get(i));
    		shownMembers.add((PersonEntry)members.get(i));
        	count++;
    	}
    	else {
    		// In single-column mode the code is the absolute member index, so the first row of a
    		// second page (offset 10) sits in slot 0 with code "10".
    		twoColumn = false;
    		shownMembers.add((PersonEntry)members.get(i));
        	menuItems[entryCount] = new PopupListItem(this, myText, icon, Integer.toString(i));
	        entryCount++; 
    	}
    }
}

/**
 * Shows the actions that configure last put in menuItems, titled with that person's name.
 */
public final void showPresenceDialog() {
    // Prepare menu items
    PopupNameAdapter listAdapter = new PopupNameAdapter(
    this,
    menuItems);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(memberName);
    // Status "0" shows the offline icon and "1" the online icon; any other value leaves the dialog
    // without an icon.
    if (memberStatus.equals("0")) {
        builder.setIcon(R.drawable.presence_offline);
    }
    else {
        if (memberStatus.equals("1")) {
            builder.setIcon(android.R.drawable.presence_online);
        }
    }
    builder.setSingleChoiceItems(listAdapter, -1, new PeopleActionListener(this));
    builder.setOnKeyListener(new PeopleExitKeyListener(this));
    builder.setNegativeButton(R.string.cancel, new PeopleDialogCancelListener(this));
    // This dialog is local and does not replace the dialog field used by showMenu.
    AlertDialog dialog = builder.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.show();
}

@Override
protected final OverlayItem createItem(int i) {
    // Serves ItemizedOverlay from overlayItems, in the order addItem added them.
    return (OverlayItem) overlayItems.get(i);
}

@Override
public final int size() {
    return overlayItems.size();
}

public final boolean isNetworkAvailable() {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // True whenever the system reports an active network. The connection state itself is not
    // checked.
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // if no network is available activeNetwork will be null
    return activeNetwork != null;
}

@Override
protected final boolean onTap(int i) {
    // The coordinates are stored in microdegrees and always come from the first member, whatever
    // index was tapped; 51.5 becomes 51500000.
    prefsEditor.putInt("memberLatitude", (int) (((PersonEntry)memberList.get(0)).getLatitude() * 1E6));
    prefsEditor.putInt("memberLongitude", (int) (((PersonEntry)memberList.get(0)).getLongitude() * 1E6));
    prefsEditor.commit(); // Clean up
	// Copies this overlay's lock flag into MapLocation's static state and lock button image.
	if (locked) {
	    MapLocation.lockButton.setImageResource(R.drawable.lock_on);
	    MapLocation.locked = true;
	}
	else {
	    MapLocation.lockButton.setImageResource(R.drawable.lock_off);
	    MapLocation.locked = false;
	}
    List nearbyOverlays = mapView.getOverlays();
    // Closes the balloon of every other BalloonItemizedOverlay on the map, so only this cluster's
    // dialog stays open.
    if (nearbyOverlays.size() > 1) {
        Iterator <Overlay> iterator = nearbyOverlays.iterator();
        while (iterator.hasNext()) {
            Overlay overlay = iterator.next();
            if ((overlay instanceof BalloonItemizedOverlay) && (overlay != this)) {
                ((BalloonItemizedOverlay) overlay).hideBalloon();
            }
        }
    }
    // The map centers on the tapped item's own point.
    GeoPoint itemPoint = ((OverlayItem) overlayItems.get(i)).getPoint();
    mapView.getController().animateTo(itemPoint);
    // The first member's city, and its state used as the country, are the defaults. Reverse
    // geocoding is tried only when a network exists, the city is empty and the "noData" preference
    // is false.
    city = ((PersonEntry)memberList.get(0)).getCity();
    country = ((PersonEntry)memberList.get(0)).getState();
    if (isNetworkAvailable() && city.equals("") && !prefs.getBoolean("noData", false)) {
        // Get the point coordinates
        // Create a Locale object
        Locale currentLocale = new Locale("en"); // English
        //build the Geocoder
        Geocoder gcd = new Geocoder(context, currentLocale);
        List<Address> addresses;
        try 
        {
	        // Converts microdegrees back to degrees and asks for at most one address. On
	        // IOException the member's values are kept.
	        addresses = gcd.getFromLocation(itemPoint.getLatitudeE6()/(1000000.0),
	        		itemPoint.getLongitudeE6()/(1000000.0), 1);
	        if (addresses.size() > 0)
	        {
	            city = addresses.get(0).getLocality();
	            country = addresses.get(0).getCountryName();
	        }
        } 
        catch (IOException e)
        {
        }
    }
	// Normalizes the title prefix: "Paris" becomes "Paris, ", while null or "" become "".
	if (city != null) {
		if (!city.equals("")) {
			city = city + ", ";
		}
		else {
			city = "";
		}
	}
	else {
		city = "";
	}
	// A null country becomes "" and the two long names are shortened, so a London tap can title
	// the list "London, UK".
	if (country == null) {
		country = "";
	}
	else {
		if (country.equals("United Kingdom")) {
			country = "UK";
		}
		else {
			if (country.equals("United States")) {
				country = "US";
			}
		}
			
	}
	// Reset here; populateMembers sets it again from the first member.
	twoColumn = false;
	loadMembers(mapView.getContext(), memberList, city+country);
	
	showMenu();
	
    return true;
}

}
