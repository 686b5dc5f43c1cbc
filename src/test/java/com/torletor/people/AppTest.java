package com.torletor.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.core.bluetooth.compat.BluetoothHelper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.PeopleServer;

/**
 * Runs the app as a user would, against the server stand-in on the address of the server_url setting, with
 * Robolectric standing in for the device: a Bluetooth adapter, a network location in London and a geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GeocoderShadow.class, TabHostShadow.class, TabHostShadow.TabActivityShadow.class, TabHostShadow.TabSpecShadow.class,
		TabHostShadow.LocalActivityManagerShadow.class})
public abstract class AppTest {

	// Set as the Bluetooth adapter's address before every test.
	static final String MY_ADDRESS = "00:11:22:33:44:55";

	Application app;
	PeopleServer server;

	@Before
	public void startDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The server listens on the port of server_url, so the app's requests reach it unchanged.
		// server_url must name its port, since getPort gives -1 otherwise.
		server = new PeopleServer(new URL(app.getString(R.string.server_url)).getPort());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(MY_ADDRESS);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
				fix(LocationManager.NETWORK_PROVIDER, 51.5072, -0.1276));
		// Reassigned before every test, so a test that changes the geocoder's places affects only
		// itself.
		GeocoderShadow.addresses = place("London", "England", "United Kingdom", 51.50735091, -0.12775829);
	}

	@After
	public void stopDevice() throws Exception {
		server.stop();
		// The app's session registry lives as long as the process; each test is a new process.
		for (String name : new String[] {"listeners", "handlers"}) {
			// Found by name: renaming these fields in MessageBroadcaster makes every teardown fail
			// with NoSuchFieldException. Each must be a static LinkedList.
			Field field = MessageBroadcaster.class.getDeclaredField(name);
			field.setAccessible(true);
			((LinkedList<?>) field.get(null)).clear();
		}
		// The map's people and its follow flags are static too.
		MapLocation.people = new ArrayList<PersonEntry>();
		MapLocation.hasPeople = false;
		MapLocation.followingMember = false;
		MapLocation.needsRefresh = false;
		// The user tab's entries cache is static; the user tab's tests wait for it to fill.
		UserSettings.entryList = new ArrayList<PersonEntry>();
		// The Bluetooth compat library keeps one helper per process, bound to the application of its first test.
		Field helper = BluetoothHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		// The field must be static; clearing it makes the next test build a helper for its own
		// application.
		helper.set(null, null);
	}

	/** A position fix of the device, taken now. */
	static Location fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** What the geocoder finds for a place: its names and its centre. */
	static List<Address> place(String locality, String area, String country, double lat, double lon) {
		Address address = new Address(Locale.ENGLISH);
		address.setLocality(locality);
		address.setAdminArea(area);
		address.setCountryName(country);
		address.setLatitude(lat);
		address.setLongitude(lon);
		return Arrays.asList(address);
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("People", Context.MODE_PRIVATE);
	}

	/** Runs the main looper, and waits for the app's own threads, until the condition holds. */
	void waitFor(BooleanSupplier condition) {
		// At most 10 s. Each pass runs the main looper's queued tasks, then sleeps 10 ms so the
		// app's request and logout threads can post theirs.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more pass runs what was posted as the condition came true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The controllers of the activities that the tests started, to end them as the system would. */
	final Map<Activity, ActivityController<? extends Activity>> controllers =
			new HashMap<Activity, ActivityController<? extends Activity>>();

	/** Starts the activity that the app asked for last, which must be of the given class. */
	<T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The intent must name a component. With no started activity it is null, and this throws
		// NullPointerException.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, as a launch would.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// destroy looks activities up here, so it only works on ones started through next.
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The system ends a finished activity. */
	void destroy(Activity activity) {
		// Pause, stop and destroy, in the order the system uses.
		controllers.get(activity).pause().stop().destroy();
	}

	/** Registers another member on the server, as their own phone would. */
	PeopleServer.Member member(String email, String name, String gender) {
		// The id is the second '|'-separated field of the answer: "x|17" gives "17".
		String id = server.answer("register", Arrays.asList(email, name, "fb-" + email, gender, "free", "1.0",
				"Android", "15", "EN", "Phone", "false")).split("\\|")[1];
		return server.members.get(id);
	}

	/** A new user launches the app and signs in: the sign-in screen with the welcome and continue button. */
	Login signIn() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.loginButton.performClick();
		// The profile request runs on its own thread, so the click returns before the button
		// shows; waitFor covers that gap.
		waitFor(() -> login.welcomeButton.getVisibility() == View.VISIBLE);
		return login;
	}

	/** Signs in, continues through the splash and opens the tabs. */
	TabPeople startTabs() {
		Login login = signIn();
		login.welcomeButton.performClick();
		// The next calls must follow the order in which the app starts activities.
		next(GatherInfoEclair.class);
		return next(TabPeople.class);
	}

	/** Presses a button of a dialog; the dialog hands the press to its listener through the main looper. */
	void press(android.app.AlertDialog dialog, int which) {
		// getButton gives null until the dialog is shown, so only shown dialogs can be pressed.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	List<String> requests() {
		// A copy, so requests that arrive later do not change the list a test holds.
		return new ArrayList<String>(server.requests);
	}
}
