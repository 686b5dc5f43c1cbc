/*
 * Map overlay whose pins all belong to one member; the owner id, image, status, city, country and
 * gender go to the balloon superclass. Pins are appended through addItem and served back to the
 * map by createItem and size. Tapping a pin stores the member's coordinates in the "People"
 * preferences and locks or unlocks MapLocation's map, depending on whether the viewer owns the
 * pin. Tapping a balloon with a profile URL copies the tap's details into the selected fields and
 * opens a dialog of contact actions chosen by ownership, platform and status.
 */
package com.torletor.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public final class MemberOverlay extends BalloonItemizedOverlay {
	
	private String ownerId, profileUrl, viewerId, platform;
	
	/**
	 * Backing list; its order defines the indexes given to createItem, onTap and onBalloonTap.
	 */
	ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	
	SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Snapshot of the balloon last tapped, rewritten on each onBalloonTap; the dialog listeners
	 * are built with this overlay.
	 */
	String selectedId, selectedProfileUrl, 
    	selectedTitle, selectedStatus, selectedOwnerId,
    	currentUserId;
	private String selectedPlatform;
    /**
     * Rebuilt on each balloon tap and handed to PopupItemAdapter as the dialog's rows.
     */
    MemberActionItem actions[];
    
    /**
     * Stays null until onBalloonTap assigns the map's context, so createIcon and isOnline need a
     * balloon tap first.
     */
    Context context;
    private MapView mapView;
    /**
     * Set from outside through the setters and written to preferences as microdegrees on each pin
     * tap.
     */
    private double latitude, longitude;
    private String status;
    int selectedIndex2;
	
	public MemberOverlay(Drawable defaultMarker, MapView mapView, String ownerId,
			String imageUrl, String status, String city, 
			String country, String gender){
		// boundCenterBottom sets the marker bounds so its bottom centre sits on the pin's point.
		super(boundCenterBottom(defaultMarker), mapView, ownerId, imageUrl, status, city, country, gender);
		// ownerId is the pin's member, so comparing it with viewerId tells whether the balloon
		// is the viewer's own.
		this.ownerId = ownerId;
		this.mapView = mapView;
		this.status = status;
		// The editor is kept for onTap, and the current user id is read once here from "iduser".
		preferences = mapView.getContext().getSharedPreferences("People", Context.MODE_PRIVATE);
		editor = preferences.edit();
		currentUserId = preferences.getString("iduser","");
	}
	
	/**
	 * Icons default to 53x53 px. With both sides at most 432 they shrink to 40, with both sides
	 * between 480 and 800 they grow to 75, and any other size keeps 53. So 240x320 gives 40,
	 * 480x800 gives 75, and 320x480 or 480x854 give 53.
	 */
	private Drawable createIcon(int res){
		// scale image
    	Drawable img = context.getResources().getDrawable(res);
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	((Activity) context).
        	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	img.setBounds(0, 0, 53, 53);
    	if ((displayMetrics.widthPixels <= 432)&&
                	(displayMetrics.heightPixels <= 432)){
    		img.setBounds(0, 0, 40, 40);
    	}
    	else if ((displayMetrics.widthPixels >= 480)&&
            		(displayMetrics.heightPixels >= 480)&&
            		(displayMetrics.widthPixels <= 800)&&
            		(displayMetrics.heightPixels <= 800)){
            img.setBounds(0, 0, 75, 75);
        }
    	return img;
	}
	
	public void setLatitude(double lat){
		this.latitude = lat;
	}
	
	/**
	 * populate makes the map re-read size and createItem, so the new pin appears.
	 */
	public void addItem(OverlayItem item) {
		items.add(item);
		populate();
	}
	
	public void setProfileUrl(String profileUrl){
		this.profileUrl = profileUrl;
	}
	
	/**
	 * True whenever an active network is reported, whether or not it is connected yet.
	 */
	public boolean isOnline(){
		ConnectivityManager cm =
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    	if (networkInfo != null){
    		return true;
    	}
    	else {
    		return false;
    	}
	}
	
	@Override
	protected boolean onBalloonTap(int index){
		// Taps do nothing unless a profile URL has been set.
		if ((profileUrl!=null)&&(!profileUrl.equals(""))){
            // present options to user
    		context = mapView.getContext();
            // Tap details are copied into the selected fields so the dialog listeners read the
            // values from this tap.
            selectedProfileUrl = profileUrl;
            selectedTitle = items.get(index).getTitle();
            selectedStatus = status;
            selectedId = viewerId;
            selectedOwnerId = ownerId;
            selectedPlatform = platform;
            selectedIndex2 = -1;
			// Throws if no viewer id was set; the null checks below come too late to prevent that.
			if (!selectedId.equals(selectedOwnerId)){
				// The 7-entry list, which adds instant message, applies only to another member on
				// the "Android" platform with status "1". The last constructor argument is each
				// entry's action code, and instant message uses "9".
				if ((selectedPlatform!=null)&&(selectedPlatform.equals("Android"))&&
						(selectedStatus.equals("1"))){
            		actions = new MemberActionItem[7];
            		// profile
                	actions[0] = new MemberActionItem(
                			this,context.getString(
                            R.string.contact_profile),
                            createIcon(
                            R.drawable.ic_facebook), "0");
                	// stars
                	actions[1] = new MemberActionItem(
                			this,context.getString(
                      	    R.string.contact_star),
                            createIcon(
                            R.drawable.ic_star), "1");
            		// instant message
            		actions[2] = new MemberActionItem(
            				this,context.getString(
                	        R.string.contact_instant_msg),
                            createIcon(
                            R.drawable.ic_instant_msg), "9");
                	// message
                	actions[3] = new MemberActionItem(
                			this,context.getString(
                      	        R.string.contact_msg),
                                createIcon(
                                R.drawable.ic_message), "2");
                	// email
                	actions[4] = new MemberActionItem(
                			this,context.getString(
                      	        R.string.contact_email),
                                createIcon(
                                R.drawable.ic_email), "3");
                	// call
                	actions[5] = new MemberActionItem(
                			this,context.getString(
                      	        R.string.contact_phone),
                                createIcon(
                                R.drawable.ic_phone), "4");
                	// sms
                	actions[6] = new MemberActionItem(
                			this,context.getString(
               	                R.string.contact_sms),
                                createIcon(
                            	R.drawable.ic_sms), "5");
				}
				else if ((selectedId!=null)&&
						(selectedOwnerId!=null)&&
						(!selectedId.equals(selectedOwnerId))){
					// show profile, stars, message, email, phone and sms
        		 	actions = new MemberActionItem[6];
            		// profile
                	actions[0] = new MemberActionItem(
                			this,context.getString(
                            R.string.contact_profile),
                            createIcon(
                            R.drawable.ic_facebook), "0");
                	// stars
                	actions[1] = new MemberActionItem(
                			this,context.getString(
                      	    R.string.contact_star),
                            createIcon(
                            R.drawable.ic_star), "1");
                	// message
                	actions[2] = new MemberActionItem(
                			this,context.getString(
                      	        R.string.contact_msg),
                                createIcon(
                                R.drawable.ic_message), "2");
                	// email
                	actions[3] = new MemberActionItem(
                			this,context.getString(
                      	        R.string.contact_email),
                                createIcon(
                                R.drawable.ic_email), "3");
                	// call
                	actions[4] = new MemberActionItem(
                			this,context.getString(
                      	        R.string.contact_phone),
                                createIcon(
                                R.drawable.ic_phone), "4");
                	// sms
                	actions[5] = new MemberActionItem(
                			this,context.getString(
               	                R.string.contact_sms),
                                createIcon(
                            	R.drawable.ic_sms), "5");
				}
			}
			else {
				// show only my stars instead of interests
				actions = new MemberActionItem[2];
        		
        		// profile
            	actions[0] = new MemberActionItem(
            			this,context.getString(
                        R.string.contact_profile),
                        createIcon(
                        R.drawable.ic_facebook), "0");
            	// stars
            	actions[1] = new MemberActionItem(
            			this,context.getString(
                  	    R.string.my_stars),
                        createIcon(
                        R.drawable.ic_star), "6");
			}
    		// PopupItemAdapter gets this overlay together with the action array just built.
    		PopupItemAdapter adapter = new PopupItemAdapter(this,actions);
    		AlertDialog.Builder builder =
    			new AlertDialog.Builder(context);
    		builder.setTitle(selectedTitle);
    		// Status "0" gets the app's offline icon and "1" the platform's online icon. Any other
    		// status leaves the dialog with no icon.
    		if (selectedStatus.equals("0")){
    			builder.setIcon(R.drawable.presence_offline);
    		}
    		else if (selectedStatus.equals("1")){
				builder.setIcon(android.R.drawable.presence_online);
    		}
    		// A checked index of -1 leaves no row selected; a click goes to
    		// PeopleMenuClickListener.
    		builder.setSingleChoiceItems(adapter, -1,
    			new PeopleMenuClickListener(this));
    		builder.setOnKeyListener(new MemberActionKeyListener(this));
    		builder.setNegativeButton(R.string.cancel, new
    				MemberActionCancelListener(this));
    		AlertDialog dialog = builder.create();
    		// The window feature has to be requested before show, and the fullscreen flags hide
    		// the status bar while the dialog is up.
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.getWindow().
    			setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();
		}
	   	// The tap is reported as handled whether or not a dialog opened.
	   	return true;
	}

	@Override
	protected boolean onTap(int index){
		boolean result;
		super.onTap(index);
		// Coordinates are stored as integer microdegrees, so 51.5 becomes 51500000; the cast drops
		// finer digits.
		editor.putInt("memberLatitude",(int)(latitude*1000000));
		editor.putInt("memberLongitude",(int)(longitude*1000000));
		editor.commit();
		// unlock the map unless the tapped member is the owner
		if (viewerId == null ? ownerId != null : !viewerId.equals(ownerId)){
			MapLocation.lockButton.setImageResource(R.drawable.lock_off);
			MapLocation.locked = false;
		}
		else {
			MapLocation.lockButton.setImageResource(R.drawable.lock_on);
			MapLocation.locked = true;
		}
		result = true;
		return result;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		// The index maps straight onto items, so it must be below size().
		return items.get(i);
	}
	
	@Override
	public int size() {
		return items.size();
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setViewerId(String viewerId) {
		this.viewerId = viewerId;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
}
