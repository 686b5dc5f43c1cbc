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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class PopupGroupView extends Activity {
	 
	// Initialize variables and classes
	Context context;
	ArrayList<PersonEntry> people;
	PopupGroupItem[] items;
	String profileUrl;
	String title;
	String presence;
	String userId;
	String memberId;
	private String platform; 
	int selectedRow;
	String subtitle;
	boolean grouped;
	int offset=0;
	int pageSize=10;
	double latitude=0;
	double longitude=0;
	String groupName;
	AlertDialog dialog;
	ArrayList<PersonEntry> contacts;
	private FileSettings settings;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String myId;
    
	// Store the group data and build the list items
    public PopupGroupView(Context context, ArrayList people, String title, String subtitle) {
		this.context=context;
		this.people=people;
		this.groupName=title;
		this.subtitle=subtitle;
			
		// groupName becomes "title subtitle" and is used both as the dialog title and for icon
		// matching.
		if (subtitle!=null) {
			this.groupName=title+" "+subtitle;	
		}
		settings = new FileSettings(this.context);
		prefs = this.context.getSharedPreferences("People", Context.MODE_PRIVATE);    
        prefsEditor = prefs.edit();
        // An empty myId matches no one unless a person has an empty user id.
        myId=prefs.getString("iduser","");
        
        // With fewer than 10 people the page shrinks to the list size, for example 7 people give
        // pageSize 7. pageSize acts as the exclusive end index of the current page, not as its
        // length.
        if ((this.people.size()-pageSize)<0) {
    		pageSize=this.people.size();
    	}
		buildItems();
	}

	public static boolean isEven(int number) {
        return number % 2 == 0;
    }
	
	// Load the resources and apply the correct size suitable for the resolution of the display screen
	private Drawable getScaledIcon(int resId) {
        Drawable icon = this.context.getResources().getDrawable(resId);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        icon.setBounds(0, 0, 53, 53);
            // A 480x800 screen gets 75. Screens larger than 800 on either side keep the default
            // 53.
            if (metrics.widthPixels <= 432 && metrics.heightPixels <= 432) {
            	icon.setBounds(0, 0, 40, 40);
            }
            else if ((metrics.widthPixels >= 480 && metrics.heightPixels >= 480) && (metrics.widthPixels <= 800 && metrics.heightPixels <= 800)) {
            	icon.setBounds(0, 0, 75, 75);
            }
        return icon;
    }
    
	// Show the group list dialog
    public final void showOptions() {
    	// Create the Adapter for the popup dialog
		PeopleListAdapter adapter = new PeopleListAdapter(this, items);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.groupName);
		// Set the right icon
		if (groupName.equals(this.context.getString(R.string.stars_latest)) ||
				groupName.equals(this.context.getString(R.string.stars_given)) ||
				groupName.equals(this.context.getString(R.string.stars_received)) ||
				groupName.equals(this.context.getString(R.string.top_people)+" "+subtitle)) {
			builder.setIcon(R.drawable.icon_star);
		}
		else {
			builder.setIcon(R.drawable.icon_group);
		}
		
		// Create action to do for all the available options
		builder.setSingleChoiceItems(adapter, -1,new PopupItemClickListener(this));
		builder.setOnKeyListener(new PopupGroupKeyListener(this));			
		// Offset above 0 means a later page is shown, so a way back is offered.
		if (offset>0) {
			builder.setPositiveButton("-10", new PreviousPageListener(this));
		}
		builder.setNeutralButton(R.string.cancel, new DismissGcClickListener(this));
		// "+10" appears while people remain past the current end index. "end" appears once a paged
		// list reaches its last person. A short list of 10 or fewer shows neither button.
		if (people.size()>pageSize) {
			builder.setNegativeButton("+10", new NextPageListener(this));
		}
		else if (people.size()==pageSize && pageSize>10) {
			// Refresh listener
			builder.setNegativeButton(R.string.end, new RefreshClickListener(this));
		}
		
		dialog = builder.create();
		// Window features have to be requested before the dialog is shown.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
	        WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
		
	}
	
	// Store the contact data and build the list of available actions
    public final void configure(Context context, String profileUrl, String title, String presence, String userId,
			String memberId, String platform, double latitude, double longitude, int selectedRow) {
		this.context=context;
		this.profileUrl=profileUrl;
		this.title=title;
		this.presence=presence;
		this.userId=userId;
		this.memberId=memberId;
		this.platform=platform;
		this.selectedRow=selectedRow;
		this.latitude=latitude;
		this.longitude=longitude;
			
		// userId must not be null here. Your own profile only gets the profile and stars entries.
		if (this.userId.equals(this.memberId)) {
			// my profile
			items = new PopupGroupItem[2];
			
			// Contact profile
			items[0] = new PopupGroupItem(this, this.context.getString(R.string.contact_profile), getScaledIcon(R.drawable.ic_facebook), "0");
			// My stars received list
			items[1] = new PopupGroupItem(this, this.context.getString(R.string.my_stars), getScaledIcon(R.drawable.ic_star), "6");
		}
		else if (this.platform!=null && this.platform.equals("Android") && this.presence.equals("1")) {
			// Connect through IM if he's online (only for android users)
			
			if (this.latitude!=0 && this.longitude!=0) {
				items = new PopupGroupItem[8];	
			}
			else {
				items = new PopupGroupItem[7];
			}
			
			// Contact profile
			items[0] = new PopupGroupItem(this, this.context.getString(R.string.contact_profile), getScaledIcon(R.drawable.ic_facebook), "0");
			if (this.latitude!=0 && this.longitude!=0) {
				// Show contact on the map
				items[1] = new PopupGroupItem(this, this.context.getString(R.string.contact_map), getScaledIcon(R.drawable.ic_world), "10");
				// Give a star
				items[2] = new PopupGroupItem(this, this.context.getString(R.string.contact_star), getScaledIcon(R.drawable.ic_star), "1");
				// Instant Message
				items[3] = new PopupGroupItem(this, this.context.getString(R.string.contact_instant_msg), getScaledIcon(R.drawable.ic_instant_msg), "9");
				// Message
				items[4] = new PopupGroupItem(this, this.context.getString(R.string.contact_msg), getScaledIcon(R.drawable.ic_message), "2");
				// Email
				items[5] = new PopupGroupItem(this, this.context.getString(R.string.contact_email), getScaledIcon(R.drawable.ic_email), "3");
				// Phone
				items[6] = new PopupGroupItem(this, this.context.getString(R.string.contact_phone), getScaledIcon(R.drawable.ic_phone), "4");
				// SMS
				items[7] = new PopupGroupItem(this, this.context.getString(R.string.contact_sms), getScaledIcon(R.drawable.ic_sms), "5");
			}	
			else {
				// Give a star
				items[1] = new PopupGroupItem(this, this.context.getString(R.string.contact_star), getScaledIcon(R.drawable.ic_star), "1");
				// Instant Message
				items[2] = new PopupGroupItem(this, this.context.getString(R.string.contact_instant_msg), getScaledIcon(R.drawable.ic_instant_msg), "9");
				// Message
				items[3] = new PopupGroupItem(this, this.context.getString(R.string.contact_msg), getScaledIcon(R.drawable.ic_message), "2");
				// Email
				items[4] = new PopupGroupItem(this, this.context.getString(R.string.contact_email), getScaledIcon(R.drawable.ic_email), "3");
				// Phone
				items[5] = new PopupGroupItem(this, this.context.getString(R.string.contact_phone), getScaledIcon(R.drawable.ic_phone), "4");
				// SMS
				items[6] = new PopupGroupItem(this, this.context.getString(R.string.contact_sms), getScaledIcon(R.drawable.ic_sms), "5");
			}
		}
		else {
			// If memberId is null and the Android branch does not apply, items keeps its previous
			// contents.
			if (this.userId!=null && this.memberId!=null && !this.userId.equals(this.memberId)) {
				// others profile
				if (this.latitude!=0 && this.longitude!=0) {
					items = new PopupGroupItem[7];	
				}
				else {
					items = new PopupGroupItem[6];
				}
				// Contact profile
				items[0] = new PopupGroupItem(this, this.context.getString(R.string.contact_profile), getScaledIcon(R.drawable.ic_facebook), "0");
				if (this.latitude!=0 && this.longitude!=0) {
					// Show contact on the map
					items[1] = new PopupGroupItem(this, this.context.getString(R.string.contact_map), getScaledIcon(R.drawable.ic_world), "10");
					// Give a star
					items[2] = new PopupGroupItem(this, this.context.getString(R.string.contact_star), getScaledIcon(R.drawable.ic_star), "1");
					// Message
					items[3] = new PopupGroupItem(this, this.context.getString(R.string.contact_msg), getScaledIcon(R.drawable.ic_message), "2");
					// Email
					items[4] = new PopupGroupItem(this, this.context.getString(R.string.contact_email), getScaledIcon(R.drawable.ic_email), "3");
					// Phone
					items[5] = new PopupGroupItem(this, this.context.getString(R.string.contact_phone), getScaledIcon(R.drawable.ic_phone), "4");
					// SMS
					items[6] = new PopupGroupItem(this, this.context.getString(R.string.contact_sms), getScaledIcon(R.drawable.ic_sms), "5");
				}	
				else {
					// Give a star
					items[1] = new PopupGroupItem(this, this.context.getString(R.string.contact_star), getScaledIcon(R.drawable.ic_star), "1");
					// Message
					items[2] = new PopupGroupItem(this, this.context.getString(R.string.contact_msg), getScaledIcon(R.drawable.ic_message), "2");
					// Email
					items[3] = new PopupGroupItem(this, this.context.getString(R.string.contact_email), getScaledIcon(R.drawable.ic_email), "3");
					// Phone
					items[4] = new PopupGroupItem(this, this.context.getString(R.string.contact_phone), getScaledIcon(R.drawable.ic_phone), "4");
					// SMS
					items[5] = new PopupGroupItem(this, this.context.getString(R.string.contact_sms), getScaledIcon(R.drawable.ic_sms), "5");
				}
			}
		}
	}
    
    // Load the drawable for the action icon and apply a suitable size
	public final Drawable getSmallIcon(int resId) {
	   Drawable icon = this.context.getResources().getDrawable(resId);	
       DisplayMetrics metrics = new DisplayMetrics();
       ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
       // Same screen ranges as the contact icons, with sizes 15, 20 and 28.
       icon.setBounds(0, 0, 20, 20);
           if (metrics.widthPixels <= 432 && metrics.heightPixels <= 432) icon.setBounds(0, 0, 15, 15);
           else if ((metrics.widthPixels >= 480 && metrics.heightPixels >= 480) && (metrics.widthPixels <= 800 && metrics.heightPixels <= 800)) icon.setBounds(0, 0, 28, 28);
       return icon;
   }
    
	// Build the contact list
    public final void buildItems() {
    	// Fill the list with contacts
		
    	// One slot for each contact of the current page
    	PopupGroupItem[] newItems = new PopupGroupItem[pageSize-offset];
    	
    	// With location data every contact takes two slots; an empty list has no rows
    	if (people.size()>0 && (people.get(0).getLocation()!=null || people.get(0).getDistance()>=0)) {
    		// An empty header entry followed by the contact entry
        	newItems = new PopupGroupItem[(pageSize-offset)*2];    		
    	}
		
    	// Create the contacts ArrayList used to initialize the adapter
    	contacts = new ArrayList();
    	
		// Picture of the current contact
		Drawable temp=null;
		// Create a string for title
		String friend;
		// Fill the array with items
		for (int i=offset;i<pageSize;i++) {
			// Load the thumbnail 
			
			// Check if the image is already stored locally
			String avatarUrl = people.get(i).getTitle().replaceAll("n.jpg", "q.jpg");
	        // The limit -1 keeps trailing empty strings, so a URL ending in "/" yields an empty
	        // file name.
	        String[] fileUrl = avatarUrl.split("\\/", -1);
			if (fileUrl.length>0) temp=settings.loadImage(fileUrl[fileUrl.length-1]);
			
			// if we were not able to load it locally, load it from the server
			if (temp==null) {
				// Check if the network connection is available and active
				if (isNetworkAvailable()) temp=Login.loadDrawable(avatarUrl);
				
				// If we were not able to load one photo we set another one from our collection
				boolean alternateImage = false;
				if (temp==null) {
					alternateImage = true;
					// Any photo value other than "female" falls back to the male placeholder.
					if (people.get(i).getPhoto().equals("female")) {
						 temp=this.context.getResources().getDrawable(R.drawable.female_q);
					 }
					 else {
						 temp=this.context.getResources().getDrawable(R.drawable.male_q);
					 }
				}
				
				// Draw the picture on a white background with a coloured bar at the bottom
				Bitmap bitmap = ((BitmapDrawable)temp).getBitmap();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Bitmap framed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(framed);
				Paint background = new Paint();
				background.setColor(Color.WHITE);
				canvas.drawRect(new RectF(0.0F, 0.0F, width, height), background);
				canvas.drawBitmap(bitmap, 0.0F, 0.0F, new Paint());
				Paint bar = new Paint();
				// For photo values other than "male" or "female", the bar keeps the Paint's
				// default color.
				if (people.get(i).getPhoto().equals("male")) {
					bar.setColor(-15365633);
				}
				else if (people.get(i).getPhoto().equals("female")) {
					bar.setColor(-1144627);
				}
				bar.setAntiAlias(true);
				// The bar covers the bottom 4 pixel rows of the image.
				canvas.drawRoundRect(new RectF(0.0F, height - 4, width, height), 0.0F, 0.0F, bar);
				canvas.drawBitmap(framed, width, height, null);
				// Only newly loaded images are framed. A cached copy was saved after framing, so
				// it already carries the bar.
				temp = new BitmapDrawable(framed);
				
				// Store the downloaded image so it can be loaded locally next time
				if (!alternateImage) {                   	
					settings.saveImage(temp, fileUrl[fileUrl.length-1]);
				}
			}
			
			// Get the size of the actual display
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    // The sizes are 53 by default, 40 when both sides are at most 432, and 75 when both
		    // sides are within 480..800. A 320x480 screen matches neither range and keeps 53.
		    temp.setBounds(0, 0, 53, 53);
			// Scale the drawable based on the actual resolution
				if (metrics.widthPixels <= 432 && metrics.heightPixels <= 432) temp.setBounds(0, 0, 40, 40);
				else if ((metrics.widthPixels >= 480 && metrics.heightPixels >= 480) && (metrics.widthPixels <= 800 && metrics.heightPixels <= 800)) temp.setBounds(0, 0, 75, 75);
			
			// If the contact is me then we show something different
			if (myId.equals(people.get(i).getUserId())) {
				friend=this.context.getString(R.string.me);
			}
			else {
				friend=people.get(i).getNickname();
			}
			
			if (people.get(0).getLocation()==null && people.get(0).getDistance()<0) {
				grouped=false;
				// Add the contacts ArrayList used to initialize the adapter
		    	contacts.add(people.get(i));
				// The id here is the person index i. With offset 10 the first row is slot 0 with
				// id "10".
				newItems[i-offset]=new PopupGroupItem(this, friend, temp, Integer.toString(i));
			}
			else {
				grouped=true;
				// An empty header entry followed by the contact entry
		    	newItems[((i-offset)*(2))]=new PopupGroupItem(this, null, null, null);
				// The contact entry is identified by its slot
		    	newItems[((i-offset)*(2))+1]=new PopupGroupItem(this, friend, temp, Integer.toString(((i-offset)*(2))+1));
		    	
		    	// Add the contacts ArrayList used to initialize the adapter
		    	contacts.add(people.get(i));
		    	// The contact is added twice so that contacts stays index-aligned with the item
		    	// slots, header included.
		    	contacts.add(people.get(i));
			}
		}
		// Copy all the items from before
		items = new PopupGroupItem[newItems.length];
		System.arraycopy(newItems, 0, items, 0, newItems.length);
	}

	// Show a popup menu when the user tap on a friend
	public final void showStatusDialog() {
		// Create the Adapter for the popup dialog
		PopupGroupAdapter dialogAdapter = new PopupGroupAdapter(this,items);
					
		AlertDialog.Builder actionDialog = new AlertDialog.Builder(context);
		actionDialog.setTitle(this.title);
		if (this.presence.equals("0"))
			actionDialog.setIcon(R.drawable.presence_offline);
		else if (this.presence.equals("1"))
			actionDialog.setIcon(android.R.drawable.presence_online);
		
		// Create action to do for all the available options
		actionDialog.setSingleChoiceItems(dialogAdapter, -1,new PopupActionClickListener(this));
		actionDialog.setOnKeyListener(new PopupKeyListener(this));
		actionDialog.setNegativeButton(R.string.cancel, new CloseGcClickListener(this));
					
		AlertDialog dialog = actionDialog.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
	}
		
	public final boolean isNetworkAvailable() {
        ConnectivityManager cm = 
            (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // This only checks that an active network exists, not that it is connected.
        return networkInfo != null;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set the layout of the popup view
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupview);
	}
}
