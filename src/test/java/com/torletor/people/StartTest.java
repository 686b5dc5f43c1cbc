/*
 * Drives the sign-in and account screens through Robolectric. Each test builds Login or a later
 * activity and clicks its buttons. It then checks the request names the server recorded, the
 * stored preferences, the dialogs and toasts shown, and the next started activity. The unqualified
 * helpers signIn, startTabs, next, waitFor, press and destroy come from AppTest, so every test
 * shares its app, server and preferences. Tests vary the server through emptyReplies, answer and
 * stop. Before signing in, they set facebook.* system properties to get a profile with no gender,
 * no email or an error.
 */
package com.torletor.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start and account: sign-in, registration, splash, tabs, exit, closing the account, web pages, rating. */
public class StartTest extends AppTest {

	/**
	 * Runs after every test and clears the three properties that tests here set, so a value left
	 * by one test cannot reach the next test's sign-in.
	 */
	@After
	public void signInSettings() {
		System.clearProperty("facebook.gender");
		System.clearProperty("facebook.email");
		System.clearProperty("facebook.error");
	}

	/**
	 * Without a stored iduser, Login shows only its sign-in button and starts nothing. Once iduser
	 * and email are stored, a freshly built Login finishes at once, and the next started activity
	 * is GatherInfoEclair.
	 */
	@Test
	public void newUserSeesTheSignInScreenAndReturningUserGoesOnToTheSplash() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(View.VISIBLE, login.loginButton.getVisibility());
		assertEquals(View.GONE, login.welcomeButton.getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());

		// These two keys alone are enough for the second Login to treat the user as returning and
		// skip its screen.
		prefs().edit().putString("iduser", "u7").putString("email", "ann.example@example.org").commit();
		login = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(login.isFinishing());
		next(GatherInfoEclair.class);
	}

	/**
	 * signIn leaves exactly one request, register. The reply's id u1 is stored with regist "0",
	 * marking a new account (an existing one gives "1", as a later test shows). The profile's
	 * gender is stored too, and a thank-you dialog is shown.
	 */
	@Test
	public void newUserSignsInAndRegisters() {
		Login login = signIn();
		assertEquals(Arrays.asList("register"), requests());
		assertEquals(app.getString(R.string.welcome) + ", Ann Example", text(login.welcomeText));
		assertEquals(app.getString(R.string.thank_you),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("0", prefs().getString("regist", ""));
		assertEquals("u1", prefs().getString("iduser", ""));
		assertEquals("female", prefs().getString("gender", ""));
		assertEquals("ann.example@example.org", server.members.get("u1").email);
	}

	/**
	 * An empty gender makes Login show the gender choice. The first welcome click, with nothing
	 * chosen, only shows the choose_gender message and sends nothing, which is why genderupdate
	 * sits at index 1, right after register.
	 */
	@Test
	public void profileWithoutGenderAsksForOneAndSendsIt() {
		System.setProperty("facebook.gender", "");
		Login login = signIn();
		assertEquals(View.VISIBLE, login.genderGroup.getVisibility());
		login.welcomeButton.performClick();
		assertEquals(app.getString(R.string.choose_gender), text(ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(android.R.id.message)));
		login.femaleButton.performClick();
		login.welcomeButton.performClick();
		assertEquals("genderupdate", requests().get(1));
		assertEquals("female", server.members.get("u1").gender);
		assertEquals("female", prefs().getString("gender", ""));
		next(GatherInfoEclair.class);
	}

	/**
	 * startTabs runs the whole path to the tabs. The first three requests come in this order:
	 * register at sign-in, btupdate with the adapter address, then locateuser with the geocoded
	 * city, which is also stored as myCity. Tab indexes map to 0 UserSettings, 1 BluetoothEclair
	 * and 2 MapLocation.
	 */
	@Test
	public void splashRegistersBluetoothAndCityThenOpensTheThreeTabs() {
		TabPeople tabs = startTabs();
		assertEquals(Arrays.asList("register", "btupdate", "locateuser"), requests().subList(0, 3));
		assertEquals(MY_ADDRESS, server.members.get("u1").btAddress);
		assertEquals("London", server.members.get("u1").city);
		assertEquals("UK", server.members.get("u1").country);
		assertEquals("London", prefs().getString("myCity", ""));
		assertTrue(tabs.getCurrentActivity() instanceof UserSettings);
		tabs.getTabHost().setCurrentTab(1);
		assertTrue(tabs.getCurrentActivity() instanceof BluetoothEclair);
		tabs.getTabHost().setCurrentTab(2);
		assertTrue(tabs.getCurrentActivity() instanceof MapLocation);
	}

	/**
	 * With GeocoderShadow.addresses null, no city is found, so locateuser is never sent. The
	 * splash still opens TabPeople, and the assertNull after it proves that no second start
	 * follows.
	 */
	@Test
	public void splashOpensTheTabsOnceWhenTheCityCannotBeFound() {
		GeocoderShadow.addresses = null;
		Login login = signIn();
		login.welcomeButton.performClick();
		next(GatherInfoEclair.class);
		// The end is measured on the wall clock, so six real seconds pass before the check,
		// whatever waitFor does between checks.
		long end = System.currentTimeMillis() + 6000;
		waitFor(() -> System.currentTimeMillis() > end);
		next(TabPeople.class);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(Arrays.asList("register", "btupdate"), requests().subList(0, 2));
		assertFalse(requests().contains("locateuser"));
	}

	/**
	 * The loop goes from the map tab down to the user tab. On tabs 2 and 1, the exit dialog's
	 * background button only closes the dialog. On tab 0, the loginpass box is ticked and the
	 * positive button confirms the exit.
	 */
	@Test
	public void exitAsksFirstThenLogsOutAndForgetsTheUserWhenAsked() {
		TabPeople tabs = startTabs();
		// The connectivity broadcast logs the user in to the server; waiting until the member is
		// online gives the later logout something to undo.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> server.members.get("u1").online);
		for (int tab = 2; tab >= 0; tab--) {
			tabs.getTabHost().setCurrentTab(tab);
			tabs.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.exit), shadowOf(exit).getTitle().toString());
			if (tab > 0) {
				((Button) exit.findViewById(R.id.background)).performClick();
				assertFalse(exit.isShowing());
			} else {
				((CheckBox) exit.findViewById(R.id.loginpass)).setChecked(true);
				press(exit, DialogInterface.BUTTON_POSITIVE);
			}
		}
		// The framework hands the tab's finish on to TabPeople.
		assertTrue(tabs.getCurrentActivity().isFinishing());
		// finish alone leaves the member online; logout is only sent when destroy runs below.
		tabs.finish();
		assertTrue(server.members.get("u1").online);
		destroy(tabs);
		assertEquals("logout", requests().get(requests().size() - 1));
		assertFalse(server.members.get("u1").online);
		assertEquals("", prefs().getString("iduser", ""));
		// After the ticked exit, loginpass stays true while iduser is cleared, so the next Login
		// shows its sign-in button again.
		assertTrue(prefs().getBoolean("loginpass", false));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(View.VISIBLE, login.loginButton.getVisibility());
	}

	/**
	 * Menu item 0 asks for confirmation. Its positive button marks the member closed and clears
	 * iduser before the come_again dialog appears; that dialog's neutral button starts Login.
	 */
	@Test
	public void closingTheAccountWipesItAndLeadsBackToSignIn() {
		TabPeople tabs = startTabs();
		UserSettings user = (UserSettings) tabs.getCurrentActivity();
		user.onOptionsItemSelected(new RoboMenuItem(0));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(server.members.get("u1").closed);
		assertEquals("", prefs().getString("iduser", ""));
		AlertDialog comeAgain = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.come_again), shadowOf(comeAgain).getMessage().toString());
		press(comeAgain, DialogInterface.BUTTON_NEUTRAL);
		Login login = next(Login.class);
		assertEquals(View.VISIBLE, login.loginButton.getVisibility());
	}

	@Test
	public void webPagesOpenAndSwitchBetweenMobileAndDesktop() {
		TabPeople tabs = startTabs();
		UserSettings user = (UserSettings) tabs.getCurrentActivity();
		user.likeButton.performClick();
		Webview page = next(Webview.class);
		WebView web = page.webView;
		assertEquals(app.getString(R.string.url_people_fb), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(app.getString(R.string.app_name) + " " + app.getString(R.string.on) + " Facebook",
				page.getTitle().toString());
		page.openOptionsMenu();
		shadowOf(page).clickMenuItem(0);
		assertEquals(app.getString(R.string.url_people_fb).replace("http://m", "http://www"),
				shadowOf(web).getLastLoadedUrl());
		shadowOf(page).clickMenuItem(1);
		assertTrue(page.isFinishing());
	}

	@Test
	public void rateOpensTheMarketPage() {
		TabPeople tabs = startTabs();
		((UserSettings) tabs.getCurrentActivity()).rateButton.performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.torletor.people", market.getDataString());
	}

	@Test
	public void registerRepliesForAnExistingAccountAndForAServerDown() {
		// A member already registered with the same email makes register answer as for an existing
		// account: regist becomes "1" and no thank-you dialog is shown.
		member("ann.example@example.org", "Ann Example", "female");
		signIn();
		assertEquals("1", prefs().getString("regist", ""));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Clearing the preferences makes the next Login treat the user as new. With the server
		// stopped, the attempt ends in the no_server_available toast, and nothing is stored.
		prefs().edit().clear().commit();
		server.stop();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.loginButton.performClick();
		waitFor(() -> app.getString(R.string.no_server_available).equals(toast()));
		assertEquals(View.VISIBLE, login.loginButton.getVisibility());
		assertEquals("", prefs().getString("iduser", ""));
	}

	/**
	 * In the first part, a member closed between picking the gender and pressing welcome makes
	 * genderupdate fail with server_dificulties, and no activity starts. In the second part, an
	 * empty email sends no request at all and keeps the welcome button hidden. So the final list
	 * still holds only the first part's three requests.
	 */
	@Test
	public void continueWithNoDataOrNoEmail() {
		System.setProperty("facebook.gender", "");
		Login login = signIn();
		login.maleButton.performClick();
		// server.answer plays a close_account for u1, and it shows up in requests() like any other
		// request.
		server.answer("close_account", Arrays.asList("ann.example@example.org", "u1"));
		login.welcomeButton.performClick();
		assertEquals(app.getString(R.string.server_dificulties), toast());
		assertNull(shadowOf(app).getNextStartedActivity());

		System.setProperty("facebook.email", "");
		prefs().edit().clear().commit();
		Login second = Robolectric.buildActivity(Login.class).setup().get();
		second.loginButton.performClick();
		// Half a real second gives a register request, if any were sent, time to be recorded
		// before the checks.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(View.GONE, second.welcomeButton.getVisibility());
		assertEquals(Arrays.asList("register", "close_account", "genderupdate"), requests());
	}

	/**
	 * A profile error shows R.string.error and sends no request. Once the property is cleared and
	 * the failed session is no longer valid, a second click signs in and sends the only register.
	 */
	@Test
	public void aProfileErrorIsShownAndTheUserCanSignInAgain() {
		System.setProperty("facebook.error", "Error validating access token.");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.loginButton.performClick();
		waitFor(() -> login.loginButton.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.error), text(login.welcomeText));
		assertTrue(requests().isEmpty());

		System.clearProperty("facebook.error");
		// Waits for the failed attempt's session to end before signing in again.
		waitFor(() -> !login.facebook.isSessionValid());
		login.loginButton.performClick();
		waitFor(() -> login.welcomeButton.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("register"), requests());
	}

	/**
	 * 50 empty replies outlast the retries, so register is sent exactly Login.TRIES times before
	 * the no_server_available toast. The same count holds later for genderupdate, after which
	 * Login neither finishes nor starts an activity.
	 */
	@Test
	public void signInAndGenderGiveUpWhenTheServerHasNoAnswer() {
		System.setProperty("facebook.gender", "");
		server.emptyReplies = 50;
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.loginButton.performClick();
		waitFor(() -> app.getString(R.string.no_server_available).equals(toast()));
		assertEquals(Collections.nCopies(Login.TRIES, "register"), requests());
		assertEquals(View.VISIBLE, login.loginButton.getVisibility());

		server.emptyReplies = 0;
		waitFor(() -> !login.facebook.isSessionValid());
		login.loginButton.performClick();
		waitFor(() -> login.welcomeButton.getVisibility() == View.VISIBLE);
		login.maleButton.performClick();
		server.emptyReplies = 50;
		login.welcomeButton.performClick();
		assertEquals(Login.TRIES, Collections.frequency(requests(), "genderupdate"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	/**
	 * Empty replies are set only around each step. The splash tries btupdate and locateuser
	 * Login.TRIES times each and still opens the tabs, and logout on destroy is also tried
	 * Login.TRIES times. In the second part, with no last known position and an empty fblocation,
	 * no locateuser is sent until a location fix arrives.
	 */
	@Test
	public void splashAndLogoutGiveUpWhenTheServerHasNoAnswer() {
		Login login = signIn();
		login.welcomeButton.performClick();
		server.emptyReplies = 50;
		next(GatherInfoEclair.class);
		server.emptyReplies = 0;
		TabPeople tabs = next(TabPeople.class);
		assertEquals(Login.TRIES, Collections.frequency(requests(), "btupdate"));
		assertEquals(Login.TRIES, Collections.frequency(requests(), "locateuser"));
		tabs.finish();
		server.emptyReplies = 50;
		destroy(tabs);
		assertEquals(Login.TRIES, Collections.frequency(requests(), "logout"));

		// Back again, with no known position: the position comes with the location updates.
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		prefs().edit().putString("fblocation", "").commit();
		Robolectric.buildActivity(Login.class).setup();
		server.emptyReplies = 50;
		next(GatherInfoEclair.class);
		// Still only the first part's tries: the splash has sent no locateuser without a position.
		assertEquals(Login.TRIES, Collections.frequency(requests(), "locateuser"));
		// The simulated fix makes the splash send locateuser, which fails Login.TRIES more times,
		// for 2 * Login.TRIES in all. TabPeople is then started anyway.
		shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 51.5072, -0.1276));
		waitFor(() -> Collections.frequency(requests(), "locateuser") == 2 * Login.TRIES);
		assertEquals(TabPeople.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A longitude of -0.00012345678 reaches the server rounded to six decimals, -0.000123. It is
	 * stored as the int that the assertion computes from -0.000123 * 1E6. Double.toString would
	 * write numbers below 10^-3 in magnitude with an exponent (for example -1.23E-4), which the
	 * test name rules out.
	 */
	@Test
	public void splashStoresACoordinateNearZeroWithoutItsExponent() {
		GeocoderShadow.addresses = place("Greenwich", "England", "United Kingdom", 51.47687502, -0.00012345678);
		startTabs();
		assertEquals(-0.000123, server.members.get("u1").longitude, 1e-12);
		assertEquals((int) (-0.000123 * 1E6), prefs().getInt("longitude", 0));

		// The same on devices before Eclair.
		prefs().edit().remove("longitude").commit();
		Robolectric.buildActivity(GatherInfo.class).setup();
		assertEquals((int) (-0.000123 * 1E6), prefs().getInt("longitude", 0));
	}

	/**
	 * With Bluetooth off, the splash must move on in under five real seconds. It stores false
	 * under isBTonGatherInfo and still sends the adapter's address. The pre-Eclair GatherInfo must
	 * also finish within five seconds and leave the adapter enabled.
	 */
	@Test
	public void splashGoesOnAsSoonAsBluetoothIsOn() {
		Login login = signIn();
		login.welcomeButton.performClick();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		long start = System.currentTimeMillis();
		next(GatherInfoEclair.class);
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertFalse(prefs().getBoolean("isBTonGatherInfo", true));
		assertEquals(MY_ADDRESS, server.members.get("u1").btAddress);

		// The same on devices before Eclair.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		start = System.currentTimeMillis();
		Robolectric.buildActivity(GatherInfo.class).setup();
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}
}
