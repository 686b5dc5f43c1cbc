package com.torletor.people;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

/**
 * A layout-managed item overlay with balloon functionality. 
 *
 */
public abstract class BalloonItemizedOverlay extends ItemizedOverlay 
{
	/**
	 * Package-visible so the touch listener can report which item was tapped.
	 */
	int selectedIndex;
	private OverlayItem item; 		// The item being displayed (may be null)
	private BalloonOverlayView balloon; 		// The balloon displayed above the item
	private MapController mapController; 	// To re-center the map on the tapped item
	private MapView mapView; 		// The view upon which the balloon is displayed
	private GeoPoint point; 		// The position to which the ballon is anchored
	private View innerLayout; 		// The layout displayed in the balloon

	private DisplayMetrics metrics = new DisplayMetrics(); 	// Measures the screen size, for sizing the balloon
	private ImageView photo;
	private String memberImage;
	private String memberStatus;
	private String memberCity;
	private String memberCountry;
	private String memberGender;
	private String memberId;
	private Activity activity;
	private int balloonSize;
	

	/**
	 * Create a new balloon overlay
	 * @param defaultMarker the bounding boxes of the drawable determine
	 * 			where the balloon will be positioned, relative to the item's location
	 * @param mapView the view upon which the balloon will be displayed -- 
	 * 			this must have an associated MapController
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView, String memberId, 
			String imageUrl, String status, String city, String country, String gender) 
	{		
		// Must come first in the constructor.
		super(defaultMarker);
		
		
		this.mapView = mapView;
		// The map view's context must be an Activity, because the display metrics are read through
		// it.
		activity = (Activity)this.mapView.getContext();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// set size of balloon relative to resolution
		if(metrics.widthPixels <= 432 && metrics.heightPixels <= 432)
			balloonSize = 20;
		else 						
			balloonSize = 30;
		mapController = mapView.getController();
		this.memberId = memberId;
		memberImage = imageUrl;
		memberStatus = status;
		memberCity = city;
		memberCountry = country;
		memberGender = gender;
	}
	
	private View.OnTouchListener createTouchListener() 
	{		
		// A new listener is created for each view that needs one.
		return new BalloonTouchListener(this);
	}
	
	/**
	 * Override this to specify action you want performed whenever a balloon is tapped. 
	 * Default implementation returns false.
	 * @param index index of the item tapped
	 * @return true if you handled the tap, otherwise false
	 */
	protected boolean onBalloonTap(int index) 
	{
		// The default leaves a tap unhandled.
		return false;
	}

	@Override
	protected boolean onTap (int index) 
	{
		// One balloon view is created on the first tap and reused on later taps.
		boolean isRecycled; // Is the balloon being recycled or created fresh?
		
		// Check if the balloon exists already
		if (balloon == null) 
		{			
			isRecycled = false;
		} 
		else 
		{
			isRecycled = true;
		}
		
		// Stored so the touch listener can pass this index on.
		selectedIndex = index; 		// Save this in case of tap
		item = createItem(index);	// Get item that was tapped
		point = item.getPoint(); 	// Find its location
		
		
		if(!isRecycled)
		{
	    	// Coordinates are stored as microdegrees, so dividing by 1E6 gives degrees, e.g.
	    	// 48123456 becomes 48.123456.
	    	balloon = new BalloonOverlayView(mapView.getContext(), balloonSize, memberId, memberImage, memberStatus, 
	    			point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 
	    			memberCity, memberCountry, memberGender);
	    	
	 		// Setup the balloon to recognize tap
			innerLayout = balloon.findViewById(R.id.balloon_inner_layout);
			// The inner layout and the photo each get a listener, so a tap on either counts as a
			// balloon tap.
			innerLayout.setOnTouchListener(createTouchListener());
			
			photo = (ImageView)balloon.findViewById(R.id.img_member);
			photo.setOnTouchListener(createTouchListener());
		}
		// Hiding first makes the later VISIBLE call an actual change, so the view is redrawn.
		balloon.setVisibility(View.GONE); // So setVisibility() will really do something
		
		// Hide other balloons

		List<Overlay> overlays = mapView.getOverlays(); // overlays on this MapView
		// Hides balloons of every other balloon overlay, so only one shows at a time.
		if (overlays.size() > 1) { // if only this one, don't bother
			for (Overlay o : overlays) {
				if (o instanceof BalloonItemizedOverlay) {
					if (o != this) { // don't hide the current one (may be recycled)
						((BalloonItemizedOverlay)o).hideBalloon();
					}
				}
			}
		}
		
		
		balloon.showItem(item);  // Configure the balloon for the current item
		
		// Set the balloon's LayoutParams so the balloon appears at the correct location
		// and the pointy "arrow" of the balloon graphic is properly positioned under the 
		// cross-hair of the map. For mode, set MODE_MAP so the balloon's layout will
		// change as the map is panned or zoomed.
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
				MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
		// MODE_MAP keeps the balloon attached to the geo point while the map pans or zooms.
		params.mode = MapView.LayoutParams.MODE_MAP;

		balloon.setVisibility(View.VISIBLE);

		// A recycled balloon is already a child of the map, so only its position changes; adding
		// it again would add a second parent.
		if (isRecycled) {
			balloon.setLayoutParams(params);
		} else {
			mapView.addView(balloon, params);
		}
		
		mapController.animateTo(point); // Re-center the map on the balloon point

		return true;
	}
	/**
	 * Hide the balloon view.
	 */
	protected final void hideBalloon() 
	{
		// Does nothing if no item has been tapped yet.
		if (balloon != null) 
		{
			balloon.setVisibility(View.GONE);
		}
	}
	
}
