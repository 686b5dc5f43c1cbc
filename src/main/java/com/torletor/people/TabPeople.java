package com.torletor.people;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

public class TabPeople extends TabActivity {
	private String userId;
	private DisplayMetrics metrics = new DisplayMetrics();
	private String email;
	private TabSwitchReceiver mapReceiver;
	private IntentFilter mapFilter;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private FileSettings settings = new FileSettings(this);
	
	@Override
    protected void onChildTitleChanged(Activity childActivity, 
                                       CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
        // The child tab's title is mirrored onto this activity's window title.
        this.setTitle(title);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the Preference Manager which handle the settings xml
		prefs = getSharedPreferences("People", Context.MODE_PRIVATE);        
        prefsEditor = prefs.edit();
    	
		// Window features must be requested before setContentView, or the request throws.
		this.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	this.setContentView(R.layout.main);
    	// The left icon can only be set after FEATURE_LEFT_ICON has been requested.
    	this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
    	
		// Get the actual display resolution, this is useful to understand 
		// the size of items we are going to use like pictures or text
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
		// Listen to intents sent from the activity related to the map
		mapReceiver = new TabSwitchReceiver(this);
		mapFilter = new IntentFilter("map");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mapReceiver, mapFilter);

		//************* TABS CODE BEGIN  ****************
		
		Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab

	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, UserSettings.class);

	    // Initialize a TabSpec for each tab
	    Drawable tabIcon = res.getDrawable(android.R.drawable.ic_menu_crop);
	    if (metrics.widthPixels <= 432 && metrics.heightPixels <= 432) {
        		Login.scaleDrawable(tabIcon, 0.7);
        } else if ((metrics.widthPixels <= 480 && metrics.heightPixels <= 480)) 
        	Login.scaleDrawable(tabIcon, 0.9); 
        else Login.scaleDrawable(tabIcon, 1.3);
	    TextView tabTitle = new TextView(this);
	    tabTitle.setText(getString(R.string.tab_user));
	    tabTitle.setGravity(Gravity.CENTER);
	    spec = tabHost.newTabSpec("user").setIndicator(getString(R.string.tab_user)).setContent(intent);
	    tabHost.addTab(spec);

	    // Do the same for the other tabs
	    if (Integer.parseInt(Build.VERSION.SDK) <= 4)
			intent = new Intent().setClass(this, Bluetooth.class);
		else if (Integer.parseInt(Build.VERSION.SDK) >= 5)
			intent = new Intent().setClass(this, BluetoothEclair.class);
	    tabIcon = res.getDrawable(android.R.drawable.ic_menu_view);
	    if (metrics.widthPixels <= 432 && metrics.heightPixels <= 432) {
    		Login.scaleDrawable(tabIcon, 0.7);
	    } else if (metrics.widthPixels <= 480 && metrics.heightPixels <= 480) 
	    	Login.scaleDrawable(tabIcon, 0.9); 
	    else Login.scaleDrawable(tabIcon, 1.3);
	    TextView tabTitle2 = new TextView(this);
	    tabTitle2.setText(getString(R.string.tab_near));
	    tabTitle2.setGravity(Gravity.CENTER);
	    spec = tabHost.newTabSpec("near").setIndicator(getString(R.string.tab_near)).setContent(intent);
	    tabHost.addTab(spec);

	    intent = new Intent().setClass(this, MapLocation.class);
	    tabIcon = res.getDrawable(android.R.drawable.ic_menu_mapmode);
	    if (metrics.widthPixels <= 432 && metrics.heightPixels <= 432) {
    		Login.scaleDrawable(tabIcon, 0.7);
	    } else if (metrics.widthPixels <= 480 && metrics.heightPixels <= 480) 
	    	Login.scaleDrawable(tabIcon, 0.9); 
	    else Login.scaleDrawable(tabIcon, 1.3);
	    TextView tabTitle3 = new TextView(this);
	    tabTitle3.setText(getString(R.string.tab_far));
	    tabTitle3.setGravity(Gravity.CENTER);
	    spec = tabHost.newTabSpec("far").setIndicator(getString(R.string.tab_far)).setContent(intent);
	    tabHost.addTab(spec);

	    // Make the first tab active
	    tabHost.setCurrentTab(0);
	    
	    // Reduce the height of the tabs
	    int noOfTabs = tabHost.getTabWidget().getChildCount();
	    for(int i =0; i< noOfTabs; i++){ 
	    ViewGroup.LayoutParams params = tabHost.getTabWidget().getChildAt(i).getLayoutParams();
	    // Integer truncation shrinks each tab, for example 64 becomes 35 (64/1.8 = 35.5).
	    params.height = (int)(params.height/1.8);      
	    }

	  //************* TABS CODE END  ***********
	}

	@Override
	protected void onDestroy() {
		userId=prefs.getString("iduser","");
		email=prefs.getString("email","");
        
        // Call the logout if we were fully authenticated in the service
        if (!email.equals("") && !userId.equals("")) {
    		
        	// Check if the network connection is available and active
        	boolean isNetworkAvailable = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
        			.getActiveNetworkInfo() != null;
        	
        	// Send the logout message only if there is connectivity and the service is running
        	if (!prefs.getBoolean("noData", false) &&
        			!prefs.getBoolean("serverDown", false) &&
    				isNetworkAvailable) {
        	
	        	// Parameters of the logout request
	            ArrayList fields = new ArrayList(); 
	            fields.add(email);
	    		fields.add(userId);
	    		
	    		// Repeat the logout request until the answer is no longer "empty"
	    		String result="empty";
	    		// The call repeats with no delay, up to Login.TRIES times, for as long as the server
	    		// answers "empty", which blocks onDestroy.
	    		for (int tries = 0; result.equals("empty") && tries < Login.TRIES; tries++) {
	    			result=Login.fetchServerResponse("logout",fields);
	    		}
        	}
        }
		
		// Delete temporary update from contacts
		if (prefs.getBoolean("loginpass", false)) {
			// Clear any temporary update and remove lists of friends
	        prefsEditor.clear();
	        
	        prefsEditor.putBoolean("showPeopleNews", false);
	        // Everything else is wiped, but the login flag and entriesDate survive the clear. A
	        // missing entriesDate is stored as " ".
	        prefsEditor.putBoolean("loginpass", true);
	        prefsEditor.putString("entriesDate", prefs.getString("entriesDate", " "));
	        prefsEditor.commit();

	        ArrayList pairedList = new ArrayList();
	        // Saving an empty list replaces the stored paired device list.
	        settings.saveBtList(pairedList);
		}
		unregisterReceiver(mapReceiver);
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		System.gc();
		super.onPause();
	}
}
