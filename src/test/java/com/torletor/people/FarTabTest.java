package com.torletor.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.SubMenu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowZoomButtonsController;

import com.google.android.maps.GeoPoint;

import stub.PeopleServer;

/** The far tab's jobs, run from the start as a user would, with other members located on the server stand-in. */
public class FarTabTest extends AppTest {

	TabPeople tabs;

	/**
	 * Cat and Dan share PAIR_LAT, PAIR_LON exactly, so they form one cluster; Bob's point is
	 * apart.
	 */
	static final double BOB_LAT = 51.51, BOB_LON = -0.13, PAIR_LAT = 51.505, PAIR_LON = -0.125;

	/** Registers another member and locates them on the server, as their own phone would. */
	PeopleServer.Member located(String email, String name, String gender, double lat, double lon, String city,
			String country) {
		PeopleServer.Member m = member(email, name, gender);
		// Concatenation uses Double.toString, which writes magnitudes below 0.001 in scientific
		// form, so 0.00071234567 reaches the server as "7.1234567E-4"; the meridian test needs
		// that form read back as 0.000712.
		server.answer("locateuser", Arrays.asList(m.id, "" + lat, "" + lon, city, country));
		return m;
	}

	/** Bob alone near the user's London, Cat and Dan together at another point, Fay in Paris. */
	void london() {
		located("bob@x.org", "Bob", "male", BOB_LAT, BOB_LON, "London", "UK");
		located("cat@x.org", "Cat", "female", PAIR_LAT, PAIR_LON, "London", "UK");
		located("dan@x.org", "Dan", "male", PAIR_LAT, PAIR_LON, "London", "UK");
		located("fay@x.org", "Fay", "female", 48.8566, 2.3522, "Paris", "France");
	}

	/** Signs in (the user tab loads the entries), opens the far tab and waits for the people to be shown. */
	MapLocation openMap() {
		tabs = startTabs();
		// The user tab sends the entries request; waiting on it means the people are loaded before
		// tab 2, the far tab, opens.
		waitFor(() -> requests().contains("entries"));
		tabs.getTabHost().setCurrentTab(2);
		MapLocation map = (MapLocation) tabs.getCurrentActivity();
		// Two seconds let the map place and draw the pins.
		later(2);
		return map;
	}

	void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** What the map shows: the pins drawn (with their pixel) and the badge texts. */
	static String drawn(MapLocation map) {
		// The bitmap is 320 by 385 pixels, so its middle is (160,192), 385/2 rounded down; every
		// "at (160,192)" check means centred on the map.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 385, Bitmap.Config.ARGB_8888));
		map.mapView.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		// Stripping the package prefix leaves entries such as "pin_male at (x,y)"; drawn texts are
		// appended after, so badges come last, in draw order.
		StringBuilder text = new StringBuilder(shadow.getDescription().replace("resource:com.torletor.people:drawable/", ""));
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			text.append(" badge ").append(shadow.getDrawnTextEvent(i).text);
		}
		return text.toString();
	}

	static Point pixel(MapLocation map, double lat, double lon) {
		// GeoPoint takes microdegrees, and the int cast drops any fraction of one: 51.5 becomes
		// 51500000.
		return map.mapView.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
	}

	static String at(MapLocation map, double lat, double lon) {
		Point p = pixel(map, lat, lon);
		return "(" + p.x + "," + p.y + ")";
	}

	static void touch(View view, long down, int action, long time, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	/** A finger tap on the view at x, y, and the half second before the next one. */
	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		touch(view, now, MotionEvent.ACTION_DOWN, now, x, y);
		touch(view, now, MotionEvent.ACTION_UP, now + 50, x, y);
		// Half a second is longer than Android's double-tap timeout, so two helper taps in a row
		// stay two single taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Taps the pin standing on the point (the pin rises above its point). */
	static void tapPin(MapLocation map, double lat, double lon) {
		Point p = pixel(map, lat, lon);
		tap(map.mapView, p.x, p.y - 5);
	}

	/** Taps the balloon shown on the map. */
	static void tapBalloon(MapLocation map) {
		// The tap lands 5 pixels into the balloon's inner layout, which takes the click.
		tap(balloon(map).findViewById(R.id.balloon_inner_layout), 5, 5);
	}

	static View balloon(MapLocation map) {
		// Children are scanned from the last, so the most recently added visible view is taken as
		// the balloon; with none visible this returns null and balloonText and tapBalloon throw.
		for (int i = map.mapView.getChildCount() - 1; i >= 0; i--) {
			if (map.mapView.getChildAt(i).getVisibility() == View.VISIBLE) {
				return map.mapView.getChildAt(i);
			}
		}
		return null;
	}

	static String balloonText(MapLocation map) {
		View balloon = balloon(map);
		return text(balloon.findViewById(R.id.balloon_item_title)) + "|" + text(balloon.findViewById(R.id.balloon_item_snippet))
				+ "|" + text(balloon.findViewById(R.id.city_member));
	}

	/** The dialog on top: the latest one still showing. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks back from the newest dialog, skipping dismissed and non-alert ones; with none
		// showing it returns null, so rows(), choose() and title() would throw.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** The rows of the latest list dialog, as shown. */
	static List<String> rows() {
		ListView list = dialog().getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row is either a layout whose text sits in R.id.contacts or a single text view;
			// both are trimmed before matching.
			rows.add(row instanceof ViewGroup ? text(row.findViewById(R.id.contacts)).trim() : text(row).trim());
		}
		return rows;
	}

	/** Picks the row that shows the text in the latest list dialog. */
	static void choose(String text) {
		List<String> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			// The first row containing the text wins, so a text shared by several rows picks the
			// topmost.
			if (rows.get(i).contains(text)) {
				shadowOf(dialog()).clickOnItem(i);
				// Idling lets the click's dialog or request settle before the caller looks for the
				// next dialog.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(text + " not in " + rows);
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Opens the options menu and picks the item with the title. */
	static void menu(MapLocation map, String title) {
		RoboMenu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		MenuItem item = menu.findMenuItem(title);
		// The top level is searched first and the loop stops once an item is found; within one
		// submenu a later item of the same title replaces an earlier one.
		for (int i = 0; item == null && i < menu.size(); i++) {
			SubMenu sub = menu.getItem(i).getSubMenu();
			for (int j = 0; sub != null && j < sub.size(); j++) {
				item = title.equals(sub.getItem(j).getTitle()) ? sub.getItem(j) : item;
			}
		}
		// Fails with the title when no item has it, rather than selecting null.
		assertNotNull(title, item);
		map.onOptionsItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int image(ImageView button) {
		// The resource id the drawable was made from, comparable with R.drawable values.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	String me() {
		// Empty when no user id is stored yet.
		return prefs().getString("iduser", "");
	}

	// ---------------------------------------------------------------------------------- the jobs

	@Test
	public void openingTheMapLocatesMeAndSharesMyPosition() {
		MapLocation map = openMap();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.please_wait)));
		// City mode: my pin stands at the city centre, in the middle of the locked map.
		assertTrue(drawn(map), drawn(map).contains("pin_user_en at (160,192)"));
		assertEquals(R.drawable.lock_on, image(MapLocation.lockButton));
		assertEquals(51.50735, server.members.get(me()).latitude, 0);
		// The exact position: the device's fix is shared, and every later fix too, cut to six decimals.
		menu(map, app.getString(R.string.map_share_location));
		assertEquals(app.getString(R.string.my_location), toast());
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.5012345678, -0.1412345678));
		// The fix is cut, not rounded: 51.5012345678 becomes 51.501234 and -0.1412345678 becomes
		// -0.141234, where rounding would end each in 5.
		waitFor(() -> server.members.get(me()).latitude == 51.501234);
		assertEquals(-0.141234, server.members.get(me()).longitude, 0);
		assertTrue(drawn(map).contains("pin_user_en at (160,192)"));
	}

	/** Opens the map with no position known at all: none at the splash (no fix, no profile location), no provider on. */
	MapLocation openMapWithNoPosition() {
		// Both providers off and no last network fix, so the splash finds no position.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		signIn().welcomeButton.performClick();
		next(GatherInfoEclair.class);
		// GatherInfoEclair starts the tabs on its own; waiting for that start keeps next() from
		// running too early.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		TabPeople tabs = next(TabPeople.class);
		tabs.getTabHost().setCurrentTab(2);
		return (MapLocation) tabs.getCurrentActivity();
	}

	@Test
	public void withNoProviderTheMapWarnsAndOffersTheLocationSettings() {
		// The system property is global to the JVM, so it is cleared in finally to keep it out of
		// other tests.
		System.setProperty("facebook.location", "");
		try {
			MapLocation map = openMapWithNoPosition();
			AlertDialog warning = dialog();
			assertEquals(app.getString(R.string.enable_location), shadowOf(warning).getMessage().toString());
			assertEquals(R.drawable.lock_off, image(MapLocation.lockButton));
			// Scan says the same, and comes back a second later.
			map.scanButton.performClick();
			assertFalse(map.scanButton.isEnabled());
			// The scan button stays disabled for one second after a click.
			later(1);
			assertTrue(map.scanButton.isEnabled());
			press(warning, DialogInterface.BUTTON_POSITIVE);
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
			// The user turns GPS on and comes back: the map locates them at its first fix.
			shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			// RESULT_CANCELED is passed, so the map must recheck the providers whatever the
			// settings screen returns.
			shadowOf(map).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
			shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.5072, -0.1276));
			waitFor(() -> requests().contains("locateuser"));
			later(2);
			assertTrue(drawn(map).contains("pin_user_en at (160,192)"));
			assertEquals(R.drawable.lock_on, image(MapLocation.lockButton));
		} finally {
			System.clearProperty("facebook.location");
		}
	}

	@Test
	public void theNetworkLocationTurnedOnInCityModeSharesTheCityOfItsFirstFix() {
		System.setProperty("facebook.location", "");
		try {
			MapLocation map = openMapWithNoPosition();
			press(dialog(), DialogInterface.BUTTON_POSITIVE);
			// The network location is turned on but has no fix yet; its first fix comes a moment later.
			shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			shadowOf(map).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
			shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 51.5012, -0.1412));
			waitFor(() -> requests().contains("locateuser"));
			// The network fix at 51.5012 is turned into its city's centre, 51.50735, -0.127758,
			// not shared as is.
			assertEquals(51.50735, server.members.get(me()).latitude, 0);
			assertEquals(-0.127758, server.members.get(me()).longitude, 0);
			later(2);
			assertTrue(drawn(map).contains("pin_user_en at (160,192)"));
		} finally {
			System.clearProperty("facebook.location");
		}
	}

	@Test
	public void thePeopleOfTheEntriesListAreOnTheMapAsPinsAndClusters() {
		london();
		located("eve@x.org", "Eve", "female", 51.50735, -0.127758, "London", "UK");
		MapLocation map = openMap();
		// Five found: Bob, Cat, Dan, Eve and Fay, Fay counted though Paris is off screen.
		assertTrue(ShadowToast.showedToast("5 " + app.getString(R.string.people_found)));
		String drawn = drawn(map);
		// Bob's own pin; Cat and Dan under one people pin with a badge of 2; Eve with me under my pin (1 besides me).
		assertTrue(drawn, drawn.contains("pin_male at " + at(map, BOB_LAT, BOB_LON)));
		assertTrue(drawn, drawn.contains("pin_people at " + at(map, PAIR_LAT, PAIR_LON)));
		assertTrue(drawn, drawn.contains("pin_user_en at (160,192)"));
		// The two badges may be drawn in either order.
		assertTrue(drawn, drawn.endsWith(" badge 2 badge 1") || drawn.endsWith(" badge 1 badge 2"));
		// Fay is off screen at this zoom and Eve is under my pin, so no female pin is drawn.
		assertFalse(drawn, drawn.contains("pin_female"));
	}

	@Test
	public void tappingAPinShowsTheBalloonAndItsActions() {
		london();
		MapLocation map = openMap();
		tapPin(map, BOB_LAT, BOB_LON);
		// The balloon text is title, star count and city, joined by "|".
		assertEquals("Bob|0|London,\nUK", balloonText(map));
		assertNotNull(((ImageView) balloon(map).findViewById(R.id.img_member)).getDrawable());
		tapBalloon(map);
		assertEquals("Bob", title(dialog()));
		choose(app.getString(R.string.contact_profile));
		// This test takes u1 to be Bob, the first member london() registers; Cat and Dan follow as
		// u2 and u3.
		assertEquals(server.profileUrl(server.members.get("u1")),
				shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		tapBalloon(map);
		choose(app.getString(R.string.contact_star));
		assertEquals(1, server.starCount(server.members.get("u1")));
		assertEquals("Bob " + app.getString(R.string.give_star), toast());
		assertEquals("Bob|1|London,\nUK", balloonText(map));
		tapBalloon(map);
		choose(app.getString(R.string.contact_msg));
		assertEquals(app.getString(R.string.feature_pro), title(dialog()));
		// My own pin: my profile and my stars.
		server.answer("givestar", Arrays.asList("u1", me()));
		tapPin(map, 51.50735, -0.127758);
		assertEquals(app.getString(R.string.me) + "|0|London,\nUK", balloonText(map));
		tapBalloon(map);
		assertEquals(Arrays.asList(app.getString(R.string.contact_profile), app.getString(R.string.my_stars)), rows());
		choose(app.getString(R.string.my_stars));
		choose(app.getString(R.string.stars_received));
		assertEquals(app.getString(R.string.stars_received), title(dialog()));
		assertTrue(rows().toString(), rows().get(1).startsWith("Bob"));
	}

	@Test
	public void tappingAClusterListsItsPeopleAndTheirActions() {
		london();
		MapLocation map = openMap();
		tapPin(map, PAIR_LAT, PAIR_LON);
		assertEquals("London, UK", title(dialog()));
		assertEquals(2, rows().size());
		choose("Dan");
		assertEquals("Dan", title(dialog()));
		choose(app.getString(R.string.contact_star));
		assertEquals(1, server.starCount(server.members.get("u3")));
		assertEquals("Dan " + app.getString(R.string.give_star), toast());
		tapPin(map, PAIR_LAT, PAIR_LON);
		choose("Cat");
		choose(app.getString(R.string.contact_profile));
		assertEquals(server.profileUrl(server.members.get("u2")),
				shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		tapPin(map, PAIR_LAT, PAIR_LON);
		choose("Cat");
		choose(app.getString(R.string.contact_email));
		assertEquals(app.getString(R.string.feature_pro), title(dialog()));
	}

	@Test
	public void theButtonsMoveTheMapAndListThePeople() {
		london();
		MapLocation map = openMap();
		// The distance list: the nearest first (each under a distance row), titled with the nearest one's city.
		map.distanceButton.performClick();
		assertEquals("London, UK", title(dialog()));
		List<String> rows = rows();
		assertTrue(rows.toString(), rows.get(0).contains("0.0 Km") && rows.get(rows.size() - 1).contains("Fay"));
		dialog().dismiss();
		// The world view: everyone, Paris too.
		map.minusButton.performClick();
		// Four found here: Eve is not located in this test.
		assertEquals("4 " + app.getString(R.string.people_found), toast());
		later(1);
		// The minus button goes straight to zoom level 1 and unlocks the map.
		assertEquals(1, map.mapView.getZoomLevel());
		assertEquals(R.drawable.lock_off, image(MapLocation.lockButton));
		assertTrue(drawn(map), drawn(map).contains("pin_female at " + at(map, 48.8566, 2.3522)));
		// Unlocked, the distances are measured from the member last tapped.
		tapPin(map, 48.8566, 2.3522);
		map.distanceButton.performClick();
		assertEquals("Paris, France", title(dialog()));
		assertTrue(rows().toString(), rows().get(0).contains("0.0 Km") && rows().get(1).startsWith("Fay"));
		dialog().dismiss();
		// The lock brings the map back to me, close up.
		MapLocation.lockButton.performClick();
		// Three seconds let the map move back to the user at zoom 15.
		later(3);
		assertEquals(15, map.mapView.getZoomLevel());
		assertEquals(R.drawable.lock_on, image(MapLocation.lockButton));
		assertTrue(drawn(map), drawn(map).contains("pin_user_en at (160,192)") && drawn(map).contains("pin_male"));
		// The zoom buttons.
		ShadowZoomButtonsController zoom = Shadow.extract(map.mapView.getZoomButtonsController());
		zoom.simulateZoomOutButtonClick();
		assertEquals(14, map.mapView.getZoomLevel());
		zoom.simulateZoomInButtonClick();
		assertEquals(15, map.mapView.getZoomLevel());
		// Scan: a member who joined since is put on the map.
		server.clockOffset = 2000;
		// Gus is located after the people were loaded, so only a fresh load brings him in.
		located("gus@x.org", "Gus", "male", 51.5, -0.12, "London", "UK");
		tabs.getTabHost().setCurrentTab(0);
		((UserSettings) tabs.getCurrentActivity()).entriesButton.performClick();
		later(1);
		waitFor(() -> MapLocation.people.size() == 5);
		tabs.getTabHost().setCurrentTab(2);
		// Loaded but not drawn yet: only scan puts the new people on the map.
		assertFalse(drawn(map).contains("at " + at(map, 51.5, -0.12)));
		map.scanButton.performClick();
		assertTrue(drawn(map), drawn(map).contains("pin_male at " + at(map, 51.5, -0.12)));
		assertTrue(map.scanButton.isEnabled());
	}

	@Test
	public void gesturesZoomAndMoveTheMap() {
		london();
		MapLocation map = openMap();
		View view = map.mapView;
		// A double tap zooms in on the tapped point and unlocks the map.
		GeoPoint tapped = map.mapView.getProjection().fromPixels(60, 320);
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, t, 60, 320);
		touch(view, t, MotionEvent.ACTION_UP, t + 50, 60, 320);
		// The second tap starts 150 ms after the first, inside the double-tap timeout, so the pair
		// is read as one double tap.
		touch(view, t + 150, MotionEvent.ACTION_DOWN, t + 150, 60, 320);
		touch(view, t + 150, MotionEvent.ACTION_UP, t + 200, 60, 320);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16, map.mapView.getZoomLevel());
		assertEquals(tapped.getLatitudeE6(), map.mapView.getMapCenter().getLatitudeE6());
		assertEquals(R.drawable.lock_off, image(MapLocation.lockButton));
		// A long press zooms out.
		t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, t, 60, 320);
		// Holding one second passes the long-press timeout before the finger lifts.
		later(1);
		touch(view, t, MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), 60, 320);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, map.mapView.getZoomLevel());
		// A fling moves the map, unlocked.
		MapLocation.lockButton.performClick();
		later(3);
		t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, t, 160, 350);
		touch(view, t, MotionEvent.ACTION_MOVE, t + 10, 160, 300);
		touch(view, t, MotionEvent.ACTION_MOVE, t + 20, 160, 200);
		touch(view, t, MotionEvent.ACTION_UP, t + 30, 160, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.lock_off, image(MapLocation.lockButton));
		// 51507350 is the city centre latitude 51.50735 in microdegrees; dragging the finger up
		// from y 350 to 100 moves the centre south of it.
		assertTrue(map.mapView.getMapCenter().getLatitudeE6() < 51507350);
	}

	@Test
	public void theMenuSwitchesSettingsViewsAndModes() {
		london();
		MapLocation map = openMap();
		menu(map, app.getString(R.string.map_disable_gps));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		String street = drawn(map);
		menu(map, app.getString(R.string.map_satellite_view));
		assertTrue(prefs().getBoolean("isSatelliteView", false));
		// Only the first description line must change in satellite view; back in map view the
		// whole description must match again.
		assertFalse(drawn(map).startsWith(street.substring(0, street.indexOf('\n'))));
		menu(map, app.getString(R.string.map_map_view));
		assertEquals(street, drawn(map));
		// Exact position, then back to the city centre.
		menu(map, app.getString(R.string.map_share_location));
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.52, -0.1));
		waitFor(() -> server.members.get(me()).latitude == 51.52);
		menu(map, app.getString(R.string.map_share_city));
		assertEquals("London", toast());
		waitFor(() -> server.members.get(me()).latitude == 51.50735);
		assertEquals(-0.127758, server.members.get(me()).longitude, 0);
		// The gender filter: all, or the Pro dialog.
		menu(map, app.getString(R.string.men_pro));
		assertEquals(app.getString(R.string.feature_pro), title(dialog()));
		menu(map, app.getString(R.string.women_pro));
		assertEquals(app.getString(R.string.feature_pro), title(dialog()));
		menu(map, app.getString(R.string.map_gender_all));
		assertTrue(drawn(map).contains("pin_male at " + at(map, BOB_LAT, BOB_LON)));
	}

	@Test
	public void aMemberOfAPeopleListIsShownOnTheMap() {
		london();
		tabs = startTabs();
		waitFor(() -> requests().contains("entries"));
		((UserSettings) tabs.getCurrentActivity()).entriesButton.performClick();
		later(1);
		waitFor(() -> dialog().getListView() != null);
		choose("Fay");
		choose(app.getString(R.string.contact_map));
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		MapLocation map = (MapLocation) tabs.getCurrentActivity();
		later(2);
		assertEquals(15, map.mapView.getZoomLevel());
		assertEquals(R.drawable.lock_off, image(MapLocation.lockButton));
		assertTrue(drawn(map), drawn(map).contains("pin_female at (160,192)"));
		// Once more, with the map already open.
		tabs.getTabHost().setCurrentTab(0);
		((UserSettings) tabs.getCurrentActivity()).entriesButton.performClick();
		later(1);
		waitFor(() -> dialog().getListView() != null);
		choose("Bob");
		choose(app.getString(R.string.contact_map));
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		later(2);
		assertTrue(drawn(map), drawn(map).contains("pin_male at (160,192)"));
	}

	// ------------------------------------------------------------------- the rules the jobs rest on

	@Test
	public void onlyPeopleAtExactlyTheSamePointAreGroupedAndMeFirst() {
		located("eve@x.org", "Eve", "female", 51.50735, -0.127758, "London", "UK");
		located("ian@x.org", "Ian", "male", 51.50735, -0.125758, "London", "UK");
		MapLocation map = openMap();
		String drawn = drawn(map);
		// Ian, a street away, keeps his own pin; Eve shares mine, whose badge counts her only.
		assertTrue(drawn, drawn.contains("pin_user_en at (160,192)") && drawn.endsWith("pin_male at " + at(map, 51.50735, -0.125758) + " badge 1"));
		assertFalse(drawn, drawn.contains("pin_female") || drawn.contains("pin_people"));
		// My cluster lists me first; my own row offers my stars, and none received is said once.
		tapPin(map, 51.50735, -0.127758);
		assertEquals("London, UK", title(dialog()));
		assertTrue(rows().toString(), rows().get(0).startsWith(app.getString(R.string.me)) && rows().get(1).startsWith("Eve"));
		choose(app.getString(R.string.me));
		assertEquals(Arrays.asList(app.getString(R.string.contact_profile), app.getString(R.string.my_stars)), rows());
		choose(app.getString(R.string.my_stars));
		choose(app.getString(R.string.stars_received));
		assertEquals(app.getString(R.string.no_stars_received), toast());
		// While the server has no answer yet, the list gives up after a few tries.
		server.emptyReplies = 50;
		tapPin(map, 51.50735, -0.127758);
		choose(app.getString(R.string.me));
		choose(app.getString(R.string.my_stars));
		choose(app.getString(R.string.stars_received));
		// One request answered earlier, then Login.TRIES tries that all came back empty.
		assertEquals(1 + Login.TRIES, Collections.frequency(requests(), "starsreceived"));
		assertEquals(app.getString(R.string.server_dificulties), toast());
	}

	@Test
	public void singlePinsFarAwayAreDrawnOnlyAtZoomFourOrLess() {
		located("nat@x.org", "Nat", "male", 40.7128, -74.006, "New York", "New York US");
		MapLocation map = openMap();
		ShadowZoomButtonsController zoom = Shadow.extract(map.mapView.getZoomButtonsController());
		// Ten clicks, from zoom 15 down to 5.
		for (int level = 14; level >= 5; level--) {
			zoom.simulateZoomOutButtonClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, map.mapView.getZoomLevel());
		assertFalse(drawn(map), drawn(map).contains("pin_male"));
		// One more click reaches zoom 4, where the New York pin appears.
		zoom.simulateZoomOutButtonClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawn(map), drawn(map).contains("pin_male at " + at(map, 40.7128, -74.006)));
	}

	@Test
	public void cityModeSharesTheCityCentreAndExactModeTheFixCutToSixDecimals() {
		MapLocation map = openMap();
		// From this answer "Manhattan Municipality" is shared as "Manhattan", and the centre
		// 40.71277634, -74.00597123 as 40.712776, -74.005971.
		GeocoderShadow.addresses = place("Manhattan Municipality", "New York", "United States", 40.71277634,
				-74.00597123);
		// City mode does not follow the device.
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.7306123456, -73.9866123456));
		later(1);
		assertEquals(51.50735, server.members.get(me()).latitude, 0);
		// Exact position: the fix, cut to six decimals, with the place names shortened.
		menu(map, app.getString(R.string.map_share_location));
		// The fix 40.7306123456, -73.9866123456 is shared as 40.730612, -73.986612.
		waitFor(() -> server.members.get(me()).latitude == 40.730612);
		assertEquals(-73.986612, server.members.get(me()).longitude, 0);
		assertEquals("Manhattan", server.members.get(me()).city);
		assertEquals("New York US", server.members.get(me()).country);
		// City mode again: the city centre, cut to six decimals, and no more following.
		menu(map, app.getString(R.string.map_share_city));
		assertEquals("Manhattan", toast());
		waitFor(() -> server.members.get(me()).latitude == 40.712776);
		assertEquals(-74.005971, server.members.get(me()).longitude, 0);
		assertTrue(drawn(map).contains("pin_user_en at (160,192)"));
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.75, -73.99));
		later(1);
		assertEquals(40.712776, server.members.get(me()).latitude, 0);
	}

	@Test
	public void aStarOrAPositionThatTheServerKeepsAnsweringEmptyIsGivenUpAfterSomeTries() {
		london();
		MapLocation map = openMap();
		server.emptyReplies = 50;
		// A star from a balloon, and one from a cluster's list: the server difficulties are said, no star is given.
		tapPin(map, BOB_LAT, BOB_LON);
		tapBalloon(map);
		choose(app.getString(R.string.contact_star));
		// Each give-up costs Login.TRIES requests, so two make 2 * Login.TRIES.
		assertEquals(Login.TRIES, Collections.frequency(requests(), "givestar"));
		assertEquals(app.getString(R.string.server_dificulties), toast());
		tapPin(map, PAIR_LAT, PAIR_LON);
		choose("Dan");
		choose(app.getString(R.string.contact_star));
		assertEquals(2 * Login.TRIES, Collections.frequency(requests(), "givestar"));
		assertEquals(app.getString(R.string.server_dificulties), toast());
		assertEquals(0, server.stars.size());
		// My stars from my own balloon: the list gives up too.
		tapPin(map, 51.50735, -0.127758);
		tapBalloon(map);
		choose(app.getString(R.string.my_stars));
		choose(app.getString(R.string.stars_received));
		// No stars-received request was sent before in this test, so only the tries count.
		assertEquals(Login.TRIES, Collections.frequency(requests(), "starsreceived"));
		assertEquals(app.getString(R.string.server_dificulties), toast());
		// My exact position: its upload gives up too, and the map stops sharing until the server answers.
		int located = Collections.frequency(requests(), "locateuser");
		menu(map, app.getString(R.string.map_share_location));
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.52, -0.1));
		waitFor(() -> prefs().getBoolean("noData", false));
		assertEquals(located + Login.TRIES, Collections.frequency(requests(), "locateuser"));
	}

	@Test
	public void positionsNearTheMeridianAreCutToSixDecimalsWithoutTheirExponentLost() {
		// Greenwich: my city centre, a member's position and my exact fix each within 0.001 degrees of it.
		GeocoderShadow.addresses = place("Greenwich", "England", "United Kingdom", 51.4778, 0.00051234567);
		located("ned@x.org", "Ned", "male", 51.4778, 0.00071234567, "Greenwich", "UK");
		MapLocation map = openMap();
		// The centre's longitude 0.00051234567 has an exponent in its default text form
		// (5.1234567E-4); cut to six decimals it must come out as 0.000512.
		waitFor(() -> server.members.get(me()).longitude == 0.000512);
		// The member's longitude 0.00071234567 is drawn cut to 0.000712.
		assertTrue(drawn(map), drawn(map).contains("pin_male at " + at(map, 51.4778, 0.000712)));
		menu(map, app.getString(R.string.map_share_location));
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.4779, -0.00061234567));
		waitFor(() -> server.members.get(me()).latitude == 51.4779);
		assertEquals(-0.000612, server.members.get(me()).longitude, 0);
	}

	@Test
	public void withTheServerDownOrNoDataTheMapStopsSharingAndSaysSo() {
		london();
		MapLocation map = openMap();
		menu(map, app.getString(R.string.map_share_location));
		later(2);
		// No data: the server does not know my account any more ("0" to my position).
		PeopleServer.Member mine = server.members.remove(me());
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.5, -0.1));
		waitFor(() -> prefs().getBoolean("noData", false));
		menu(map, app.getString(R.string.map_satellite_view));
		assertEquals(app.getString(R.string.server_dificulties), toast());
		tapPin(map, BOB_LAT, BOB_LON);
		tapBalloon(map);
		choose(app.getString(R.string.contact_profile));
		assertEquals(app.getString(R.string.server_dificulties), toast());
		// The server down: my pin shows me offline, and no star can be given.
		server.members.put(mine.id, mine);
		server.stop();
		// noData is cleared so the next fix is uploaded again and meets the stopped server.
		prefs().edit().putBoolean("noData", false).commit();
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.51, -0.1));
		waitFor(() -> prefs().getBoolean("serverDown", false));
		tapPin(map, BOB_LAT, BOB_LON);
		tapBalloon(map);
		choose(app.getString(R.string.contact_star));
		assertEquals(app.getString(R.string.no_server_available), toast());
		shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.52, -0.1));
		later(1);
		tapPin(map, 51.52, -0.1);
		assertEquals(R.drawable.presence_offline, image((ImageView) balloon(map).findViewById(R.id.status)));
	}

	@Test
	public void aClusterOfMoreThanTenIsListedTenAtATime() {
		for (int i = 0; i < 12; i++) {
			// Twelve members at one point, alternating male and female, make one cluster.
			located("p" + i + "@x.org", "P" + i, i % 2 == 0 ? "male" : "female", PAIR_LAT, PAIR_LON, "London", "UK");
		}
		MapLocation map = openMap();
		assertTrue(drawn(map).endsWith("badge 12"));
		tapPin(map, PAIR_LAT, PAIR_LON);
		assertEquals(10, rows().size());
		// The negative button pages on to the last two and then reads "end"; the positive one goes
		// back to the first ten.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows().size());
		assertEquals(app.getString(R.string.end), dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(10, rows().size());
	}

	@Test
	public void starRepliesOnTheBalloon() {
		london();
		located("eve@x.org", "Eve", "female", 51.509, -0.125, "London", "UK");
		PeopleServer.Member kim = member("kim@x.org", "Kim", "female");
		MapLocation map = openMap();
		tapPin(map, 51.50735, -0.127758);
		tapBalloon(map);
		choose(app.getString(R.string.my_stars));
		choose(app.getString(R.string.stars_given));
		assertEquals(app.getString(R.string.no_stars_given), toast());
		// Four stars given today elsewhere; Bob's is the fifth, and a second one to him is refused.
		for (String other : new String[] {"u2", "u3", "u4", kim.id}) {
			server.answer("givestar", Arrays.asList(me(), other));
		}
		tapPin(map, BOB_LAT, BOB_LON);
		tapBalloon(map);
		choose(app.getString(R.string.contact_star));
		tapBalloon(map);
		choose(app.getString(R.string.contact_star));
		assertEquals(app.getString(R.string.gave_star) + " Bob", toast());
		// No sixth star today.
		tapPin(map, 51.509, -0.125);
		tapBalloon(map);
		choose(app.getString(R.string.contact_star));
		// The sixth star of the day, to Eve, is refused with the 24-hour message.
		assertEquals(app.getString(R.string.stars_exceeded1) + " 24 " + app.getString(R.string.hours) + " "
				+ app.getString(R.string.stars_exceeded2), toast());
		assertEquals(5, server.stars.size());
	}

}
