/*
 * Drives the near tab end to end under Robolectric, both the BluetoothEclair activity reached
 * through TabPeople and the older Bluetooth activity started on its own. Helpers stand in for the
 * user and the radio: scan taps find, grants visibility, broadcasts discovery start, one
 * ACTION_FOUND per device and discovery end; tap, choose, press and menu work the dialogs and
 * menus. The canned server from AppTest answers the member lookups, and the saved list in
 * btlist.cfg ties a first run to a relaunch. Each test reads back what the user would see: rows,
 * toasts, dialog titles, started intents, the saved lines and the card bitmap.
 */
package com.torletor.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stub.PeopleServer;

/**
 * The near tab: BluetoothEclair as TabPeople opens it, and Bluetooth (SDK 4 and earlier) with the compat library,
 * with Robolectric's Bluetooth adapter finding the devices.
 */
public class NearTabTest extends AppTest {

	/**
	 * Bluetooth addresses of the devices the tests report as found; BOB is the one the bob helper
	 * registers on the server.
	 */
	static final String BOB = "66:77:88:99:AA:BB", LAPTOP = "12:34:56:78:9A:BC", HEADSET = "AA:BB:CC:DD:EE:FF";
	/**
	 * Class-of-device values handed to BluetoothClass for the found devices, as their names say.
	 */
	static final int SMART_PHONE = 524, LAPTOP_CLASS = 268, HEADSET_CLASS = 1028;

	/** Bob, another member, whose phone has the address BOB (his app sent it through "btupdate"). */
	PeopleServer.Member bob() {
		// Registers Bob on the canned server, then answers a "btupdate" for him with BOB, so a
		// later lookup of that address finds him.
		PeopleServer.Member bob = member("bob@example.com", "Bob", "male");
		server.answer("btupdate", Arrays.asList(bob.id, BOB));
		return bob;
	}

	BluetoothEclair near(TabPeople tabs) {
		// Tab index 1 is the near tab; switching to it starts its activity, which
		// getCurrentActivity then hands back.
		tabs.getTabHost().setCurrentTab(1);
		return (BluetoothEclair) tabs.getCurrentActivity();
	}

	/** The user launches the app again (a returning user) and gets to the tabs. */
	TabPeople relaunch() {
		// A fresh Login runs, and next steps through GatherInfoEclair to a new TabPeople, so the
		// near tab opened afterwards loads its list from btlist.cfg.
		Robolectric.buildActivity(Login.class).setup();
		next(GatherInfoEclair.class);
		return next(TabPeople.class);
	}

	/** The tab as it runs on SDK 4 and earlier, started directly once Login has run. */
	Bluetooth oldTab() {
		// Built straight from its class, with no tabs around it, so the caller must have run
		// startTabs first for the login state.
		return Robolectric.buildActivity(Bluetooth.class).setup().get();
	}

	/** A device in range answers the discovery. */
	void found(String address, String name, int deviceClass) {
		// Robolectric's adapter hands back a device for any well-formed address, and its shadow
		// takes the name and class that the broadcast then carries.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// BluetoothClass is built by reflection from the raw int, so any class value can be tried.
		BluetoothClass type = ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, deviceClass));
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(type);
		// The extras copy what a device sends: the device, its class, its name and an RSSI passed
		// as a short.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_CLASS, type).putExtra(BluetoothDevice.EXTRA_NAME, name)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
	}

	/** Taps the find button, allows the system's visibility request if one comes, and lets the devices answer. */
	void scan(Activity tab, Button find, Object... devices) {
		find.performClick();
		// Only the first start of the tab asks for visibility; later taps may start nothing, so
		// request can be null.
		ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
		if (request != null && BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(request.intent.getAction())) {
			// The result code of a visibility request is the granted duration, here 300 seconds,
			// which counts as allowed.
			shadowOf(tab).receiveResult(request.intent, 300, null);
		}
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// Discovery start is broadcast by the test, and the tab answers it with its waiting
		// dialog, checked next.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.bt_waiting), text(dialog().findViewById(android.R.id.message)));
		// The devices come in threes, address, name and class, so scan(tab, find, BOB, "Bob's
		// phone", SMART_PHONE) reports one device; a count that is not a multiple of three fails
		// on the index.
		for (int i = 0; i < devices.length; i += 3) {
			found((String) devices[i], (String) devices[i + 1], (Integer) devices[i + 2]);
		}
		// Discovery end makes the tab close the waiting dialog and work on what it found, which is
		// why the wait follows.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Every text shown in a view and its children. */
	static String texts(View view) {
		// A TextView ends the walk with its own text and a newline; a ViewGroup joins its children
		// in order, and any other view adds nothing.
		if (view instanceof TextView) {
			return text(view) + "\n";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	View row(ListActivity tab, int position) {
		// Builds the row fresh from the adapter rather than reading a laid-out child, so rows off
		// screen can be checked too.
		return tab.getListAdapter().getView(position, null, tab.getListView());
	}

	List<String> names(ListActivity tab) {
		List<String> names = new ArrayList<String>();
		// Collects the name shown in each row, in list order.
		for (int i = 0; i < tab.getListView().getCount(); i++) {
			names.add(text(row(tab, i).findViewById(R.id.name)));
		}
		return names;
	}

	/** How many requests of this name the server got. */
	int sent(String request) {
		// Counts only requests of exactly this name, across the whole test so far.
		return Collections.frequency(requests(), request);
	}

	String lastRequest() {
		// The latest request; on a test that has sent none the index is -1 and this throws.
		return requests().get(requests().size() - 1);
	}

	/** Taps a row of the list; the dialog it opened, or null when it opened none. */
	AlertDialog tap(ListActivity tab, int position) {
		Dialog before = ShadowDialog.getLatestDialog();
		// The dialog is found by comparing the latest dialog before and after the click, so a tap
		// that only shows a toast returns null.
		tab.getListView().performItemClick(null, position, 0);
		Dialog after = ShadowDialog.getLatestDialog();
		return after == before ? null : (AlertDialog) after;
	}

	/** The entries of a list dialog as the user reads them. */
	static List<String> entries(AlertDialog dialog) {
		ListAdapter adapter = dialog.getListView().getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each entry's texts end in a newline, which trim removes, so the strings compare with
			// plain labels.
			shown.add(texts(adapter.getView(i, null, dialog.getListView())).trim());
		}
		return shown;
	}

	/** Picks the entry with this label in a list dialog. */
	void choose(AlertDialog dialog, int label) {
		// Finds the entry by its shown label, so the test does not depend on where the menu puts
		// it; a missing label fails with the labels listed.
		int index = entries(dialog).indexOf(app.getString(label));
		assertTrue(app.getString(label) + " in " + entries(dialog), index >= 0);
		shadowOf(dialog).clickOnItem(index);
		// The wait lets the work the click posted run before the test reads toasts or requests.
		waitFor(() -> true);
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void press(int button) {
		// Taps a button of the latest dialog, such as DialogInterface.BUTTON_POSITIVE, then lets
		// the posted work run.
		dialog().getButton(button).performClick();
		waitFor(() -> true);
	}

	void menu(Activity tab, int item) {
		// The menu is opened first, and the item is then clicked by its id.
		tab.openOptionsMenu();
		shadowOf(tab).clickMenuItem(item);
		waitFor(() -> true);
	}

	/** The lines of the saved list, btlist.cfg. */
	List<String> savedList() throws Exception {
		List<String> lines = new ArrayList<String>();
		// The saved list sits in the app's private files; reading it throws when the tab has never
		// written it.
		BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput("btlist.cfg")));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			lines.add(line);
		}
		in.close();
		return lines;
	}

	String board(String found, String inList) {
		// Builds the board text: board("2", "2") reads "2 " + bt_people_found + " | 2 " + bt_list,
		// and only a count of exactly "1" takes the singular bt_people_one_found.
		return found + " " + app.getString(found.equals("1") ? R.string.bt_people_one_found : R.string.bt_people_found)
				+ " | " + inList + " " + app.getString(R.string.bt_list);
	}

	static int icon(View image) {
		// The resource the image's drawable was created from, so a status icon can be compared
		// with a drawable id.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void openingTheTabSwitchesBluetoothOnAndShowsTheSavedList() {
		// Bob is registered before the tabs start, so the first scan can look him up.
		bob();
		BluetoothEclair near = near(startTabs());
		assertEquals(board("0", "0"), text(near.boardText));
		// The first opening reports visibility off, yet scan still grants the request if the tab
		// makes one.
		assertEquals(app.getString(R.string.bt_dicoverable_off), toast());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, LAPTOP, "Laptop", LAPTOP_CLASS);

		TabPeople tabs = relaunch();
		// Bluetooth is off before the near tab of the relaunch opens, so the tab has to switch it
		// on itself.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		long opening = System.currentTimeMillis();
		BluetoothEclair again = near(tabs);
		// The tab waits for Bluetooth only until it is on.
		assertTrue(System.currentTimeMillis() - opening < 6000);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(Arrays.asList("Bob", "Laptop"), names(again));
		// Nothing is found yet on this opening, but both devices of the first scan come back from
		// the saved list.
		assertEquals(board("0", "2"), text(again.boardText));
		// The warning stays hidden while the list has people in it; the clearing test shows it
		// once the list is empty.
		assertEquals(View.INVISIBLE, again.warningText.getVisibility());
		// The visibility that was on is asked for again.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
				shadowOf(again).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void scanLooksUpTheDevicesAndShowsTheMembers() throws Exception {
		bob();
		BluetoothEclair near = near(startTabs());
		// The headset is found but not listed, so two of three devices remain.
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, LAPTOP, "Laptop", LAPTOP_CLASS, HEADSET,
				"Headset", HEADSET_CLASS);
		// All found addresses go to the server in one "bluetooth" request after discovery ends.
		assertEquals("bluetooth", lastRequest());
		// The toast counts the listed devices, two, with the plural string.
		assertEquals("2 " + app.getString(R.string.bt_people_found), toast());
		assertEquals(board("2", "2"), text(near.boardText));
		View bob = row(near, 0);
		assertEquals("Bob", text(bob.findViewById(R.id.name)));
		// Bob has received no stars yet, so the row shows 0.
		assertEquals("0", text(bob.findViewById(R.id.star_number)));
		// The server's photo (100 px), not the placeholder (50 px).
		assertEquals(100, ((ImageView) bob.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());
		assertEquals(android.R.drawable.presence_online, icon(bob.findViewById(R.id.status)));
		// The device class is shown as text, here "Smart Phone " with a trailing space.
		assertEquals("Smart Phone ", text(bob.findViewById(R.id.additional_info)));
		View laptop = row(near, 1);
		assertEquals("Laptop", text(laptop.findViewById(R.id.name)));
		assertEquals(app.getString(R.string.bt_no_member), text(laptop.findViewById(R.id.info)));
		assertEquals(2, savedList().size());
		// Each saved line begins with the row's position from 0, then the address, the name and
		// the first word of the class text.
		assertTrue(savedList().get(0).startsWith("0|" + BOB + "|Bob|Smart|"));
	}

	@Test
	public void tappingAPersonAsksTheServerThenOffersTheActions() throws Exception {
		PeopleServer.Member bob = bob();
		BluetoothEclair near = near(startTabs());
		String me = prefs().getString("iduser", "");
		// Bob gives me a star before anything else, so the stars received later list him.
		server.answer("givestar", Arrays.asList(bob.id, me));
		// MY_ADDRESS is the tester's own phone, so the list holds Bob at row 0 and me at row 1.
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, MY_ADDRESS, "My phone", SMART_PHONE);
		// Relaunching makes the tab read the saved list, so the taps below work on saved rows.
		near = near(relaunch());

		AlertDialog actions = tap(near, 0);
		// The tap asks the server for Bob's status first, and only then opens the dialog of
		// actions.
		assertEquals("memberstatus", lastRequest());
		assertEquals("Bob", shadowOf(actions).getTitle());
		assertEquals(Arrays.asList("View profile", "Give a star", "Message", "Email", "Call", "SMS"), entries(actions));
		choose(actions, R.string.contact_profile);
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(Webview.class.getName(), profile.getComponent().getClassName());
		assertEquals(server.profileUrl(bob), profile.getStringExtra("url"));
		// The status passed to the profile is "0" here.
		assertEquals("0", profile.getStringExtra("status"));

		choose(tap(near, 0), R.string.contact_star);
		assertEquals("Bob " + app.getString(R.string.give_star), toast());
		// The star reaches the server and the row and the saved line both show the new count.
		assertEquals(1, server.starCount(bob));
		assertEquals("1", text(row(near, 0).findViewById(R.id.star_number)));
		// Field 9 of a saved line is the star count: it reads "0" in the field-by-field test and
		// "1" here once Bob has his star.
		assertEquals("1", savedList().get(0).split("\\|")[9]);

		actions = tap(near, 1);
		// My own row is titled with R.string.me and offers my stars rather than Bob's actions.
		assertEquals(app.getString(R.string.me), shadowOf(actions).getTitle());
		choose(actions, R.string.my_stars);
		choose(dialog(), R.string.stars_received);
		assertEquals(app.getString(R.string.stars_received), shadowOf(dialog()).getTitle());
		assertTrue(entries(dialog()).toString(), entries(dialog()).toString().contains("Bob"));
	}

	/** The gallery: the photo that the user picks. */
	public static class Gallery extends ContentProvider {
		/**
		 * The file path the next query returns, shared by every query; a test sets it before
		 * registering the provider.
		 */
		static String picked;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] values, String order) {
			// Any query, for any uri, returns one row whose DATA column holds the picked path, the
			// column the tab reads to find the picked file.
			MatrixCursor photo = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			photo.addRow(new Object[] {picked});
			return photo;
		}

		public String getType(Uri uri) {
			// Every uri reports image/png, whatever the picked file holds.
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			// The tab only queries, so inserting, deleting and updating change nothing.
			return null;
		}

		public int delete(Uri uri, String where, String[] values) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] whereValues) {
			return 0;
		}
	}

	@Test
	public void composingACardShowsItsPreviewAndSharesIt() throws Exception {
		// The card is saved to external storage as message.jpg, which needs the storage reported
		// as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE);
		choose(tap(near, 0), R.string.contact_bt_textimg);
		Dialog compose = dialog();
		EditText entry = compose.findViewById(R.id.entry);
		entry.setText("Hello Bob");
		// "Hello Bob" has 9 characters; the counter shows them against the limit, 275.
		assertEquals("9/275", text(compose.findViewById(R.id.counter)));
		((Spinner) compose.findViewById(R.id.spinner)).setSelection(2);
		waitFor(() -> true);
		// The spinner's third choice opens the gallery pick and lowers the limit to 210, so the
		// same 9 characters now read 9/210.
		assertEquals("9/210", text(compose.findViewById(R.id.counter)));
		ShadowActivity.IntentForResult pick = shadowOf(near).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File photo = new File(app.getFilesDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// An 800 by 600 PNG written to the app's files serves as the photo that the gallery
		// returns.
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Gallery.picked = photo.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(near).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));

		compose.findViewById(R.id.bt_preview).performClick();
		Imageview preview = next(Imageview.class);
		ImageView image = preview.findViewById(R.id.imageview);
		// The preview card is 600 pixels wide, whatever the size of the picked photo.
		assertEquals(600, image.getDrawable().getIntrinsicWidth());
		// Item 0 of the preview's menu shares the card through a chooser.
		menu(preview, 0);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

		// Enter in the text field shares the card straight away, without the preview.
		entry.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share, a jpeg sent as a stream ending in message.jpg.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/message.jpg"));
	}

	@Test
	public void deleteClearVisibilityAndSort() throws Exception {
		bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, LAPTOP, "Laptop", LAPTOP_CLASS);

		// Tapping the laptop, a stranger, opens a dialog whose positive button deletes the row; a
		// second dialog asks to confirm.
		tap(near, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.bt_clear_position) + " Laptop " + app.getString(R.string.from_list),
				shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Bob"), names(near));
		assertEquals(1, savedList().size());
		// The found count drops with the deleted row, from two to one.
		assertEquals(board("1", "1"), text(near.boardText));

		near.sortButton.performClick();
		assertEquals(app.getString(R.string.feature_pro), shadowOf(dialog()).getTitle());
		// The sort button stays disabled for a while after showing the pro notice; one second of
		// idle main looper enables it again.
		assertFalse(near.sortButton.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(near.sortButton.isEnabled());

		// Item 1 switches visibility; when it is on, a confirmation comes first and turning it off
		// is stored in isBTDiscoverableOn.
		menu(near, 1);
		assertEquals(app.getString(R.string.bt_discoverable), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.bt_dicoverable_off), toast());
		assertFalse(prefs().getBoolean("isBTDiscoverableOn", true));
		assertEquals(app.getString(R.string.bt_menu_dicoverable_on), shadowOf(near).getOptionsMenu().findItem(1)
				.getTitle());
		menu(near, 1);
		// Turning visibility on goes through the system request, granted here with a 300 second
		// result.
		shadowOf(near).receiveResult(shadowOf(near).getNextStartedActivityForResult().intent, 300, null);
		assertEquals(app.getString(R.string.bt_dicoverable_on), toast());
		assertTrue(prefs().getBoolean("isBTDiscoverableOn", false));

		menu(near, 0);
		assertEquals(app.getString(R.string.bt_clear_list), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, near.getListView().getCount());
		assertEquals(0, savedList().size());
		assertEquals(board("0", "0"), text(near.boardText));
		// An empty list brings the warning back.
		assertEquals(View.VISIBLE, near.warningText.getVisibility());
		menu(near, 0);
		// Clearing a list that is already empty only shows a toast.
		assertEquals(app.getString(R.string.list_already_empty), toast());
	}

	@Test
	public void onSdk4TheTabScansAndOffersTheActionsThroughTheCompatLibrary() throws Exception {
		PeopleServer.Member bob = bob();
		startTabs();
		// Bob gives me a star before the old tab starts, as in the test for BluetoothEclair.
		server.answer("givestar", Arrays.asList(bob.id, prefs().getString("iduser", "")));
		Bluetooth tab = oldTab();
		assertEquals(board("0", "0"), text(tab.boardText));
		// The old tab scans from its menuFindButton; of four devices the headset is dropped,
		// leaving Bob, the laptop and me.
		scan(tab, tab.menuFindButton, BOB, "Bob's phone", SMART_PHONE, LAPTOP, "Laptop", LAPTOP_CLASS, HEADSET,
				"Headset", HEADSET_CLASS, MY_ADDRESS, "My phone", SMART_PHONE);
		assertEquals("bluetooth", lastRequest());
		assertEquals(board("3", "3"), text(tab.boardText));
		assertEquals("Bob", text(row(tab, 0).findViewById(R.id.name)));
		assertEquals(android.R.drawable.presence_online, icon(row(tab, 0).findViewById(R.id.status)));
		assertEquals(app.getString(R.string.bt_no_member), text(row(tab, 1).findViewById(R.id.info)));
		assertEquals(3, savedList().size());

		tab = oldTab();
		// A fresh old tab finds nothing yet but loads the three saved people.
		assertEquals(board("0", "3"), text(tab.boardText));
		AlertDialog actions = tap(tab, 0);
		assertEquals("memberstatus", lastRequest());
		assertEquals(Arrays.asList("View profile", "Give a star", "Message", "Email", "Call", "SMS"), entries(actions));
		choose(actions, R.string.contact_profile);
		assertEquals(server.profileUrl(bob), shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		choose(tap(tab, 0), R.string.contact_star);
		assertEquals("Bob " + app.getString(R.string.give_star), toast());
		assertEquals("1", text(row(tab, 0).findViewById(R.id.star_number)));
		assertEquals("1", savedList().get(0).split("\\|")[9]);
		// Row 2 is my own phone, after Bob and the laptop.
		choose(tap(tab, 2), R.string.my_stars);
		choose(dialog(), R.string.stars_received);
		assertTrue(entries(dialog()).toString().contains("Bob"));
	}

	@Test
	public void onSdk4TheTabComposesDeletesClearsAndSwitchesVisibility() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bob();
		startTabs();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is off when the old tab is built, so it must switch it on itself, within the
		// six seconds checked below.
		shadowOf(adapter).setEnabled(false);
		long opening = System.currentTimeMillis();
		Bluetooth tab = oldTab();
		// The tab waits for Bluetooth only until it is on.
		assertTrue(System.currentTimeMillis() - opening < 6000);
		assertTrue(adapter.isEnabled());
		scan(tab, tab.menuFindButton, BOB, "Bob's phone", SMART_PHONE, LAPTOP, "Laptop", LAPTOP_CLASS, MY_ADDRESS,
				"My phone", SMART_PHONE);
		// After a short idle the adapter is in the connectable and discoverable scan mode, which
		// is how this tab shows visibility.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, adapter.getScanMode());

		choose(tap(tab, 0), R.string.contact_bt_textimg);
		Dialog compose = dialog();
		((EditText) compose.findViewById(R.id.entry)).setText("Hello Bob");
		assertEquals("9/275", text(compose.findViewById(R.id.counter)));
		((Spinner) compose.findViewById(R.id.spinner)).setSelection(1);
		waitFor(() -> true);
		assertEquals("9/210", text(compose.findViewById(R.id.counter)));
		compose.findViewById(R.id.bt_preview).performClick();
		ImageView card = next(Imageview.class).findViewById(R.id.imageview);
		assertEquals(600, card.getDrawable().getIntrinsicWidth());
		compose.findViewById(R.id.entry).onKeyDown(KeyEvent.KEYCODE_ENTER,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

		// Deleting the laptop leaves Bob at row 0 and me at row 1.
		tap(tab, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, tab.getListView().getCount());
		assertEquals(board("2", "2"), text(tab.boardText));
		choose(tap(tab, 0), R.string.contact_star);
		// Giving Bob a star rewrites the list, with my line renumbered 1 after the deletion.
		assertTrue(savedList().get(1).startsWith("1|" + MY_ADDRESS + "|"));
		choose(tap(tab, 1), R.string.my_stars);
		choose(dialog(), R.string.stars_received);
		// Nobody gave me a star in this test, so the list of stars received is replaced by a
		// toast.
		assertEquals(app.getString(R.string.no_stars_received), toast());

		tab.menuSortButton.performClick();
		assertEquals(app.getString(R.string.feature_pro), shadowOf(dialog()).getTitle());

		menu(tab, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.bt_dicoverable_off), toast());
		// Turning visibility off leaves the adapter only connectable.
		assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, adapter.getScanMode());
		assertEquals(app.getString(R.string.bt_menu_dicoverable_on), shadowOf(tab).getOptionsMenu().findItem(1)
				.getTitle());
		// With Bluetooth off again, turning visibility on must first switch it on, still within
		// six seconds.
		shadowOf(adapter).setEnabled(false);
		long switching = System.currentTimeMillis();
		menu(tab, 1);
		assertTrue(System.currentTimeMillis() - switching < 6000);
		assertEquals(app.getString(R.string.bt_dicoverable_on), toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, adapter.getScanMode());

		menu(tab, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, tab.getListView().getCount());
		assertEquals(0, savedList().size());
	}

	@Test
	public void onlyNamedPhonesAndComputersAreListedAndStrangersGetNoMemberActions() {
		BluetoothEclair near = near(startTabs());
		// Of five devices only the laptop and the desk are listed: the headset, the phone with no
		// name and the one named "Server" are left out.
		scan(near, near.findButton, LAPTOP, "Laptop", LAPTOP_CLASS, HEADSET, "Headset", HEADSET_CLASS,
				"01:02:03:04:05:06", null, SMART_PHONE, "01:02:03:04:05:07", "Server", 256 + 0x10,
				"01:02:03:04:05:08", "Desk", 260);
		assertEquals(Arrays.asList("Laptop", "Desk"), names(near));
		// A stranger found now is offered only the card.
		assertEquals(Arrays.asList(app.getString(R.string.contact_bt_textimg)), entries(tap(near, 0)));
		// Seen before but not now: nothing to offer but the buttons.
		near = near(relaunch());
		// After the relaunch the laptop comes from the saved list but is not in range, so its
		// dialog lists no entries and keeps only its buttons.
		assertEquals(0, tap(near, 0).getListView().getAdapter().getCount());
		assertEquals(app.getString(R.string.delete_from_list),
				text(dialog().getButton(DialogInterface.BUTTON_POSITIVE)));
	}

	@Test
	public void aMemberWhoLeftCannotBeReachedAnyMore() {
		PeopleServer.Member bob = bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE);
		// Bob closes his account after the scan, so the status asked on the next tap reports him
		// gone.
		server.answer("close_account", Arrays.asList(bob.email, bob.id));
		near = near(relaunch());
		// Instead of a dialog, the tap shows a toast that Bob is no longer a member.
		assertNull(tap(near, 0));
		assertEquals("memberstatus", lastRequest());
		assertEquals("Bob " + app.getString(R.string.no_more_people), toast());
	}

	@Test
	public void withoutANetworkTheServerIsNotAsked() {
		bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE);
		near = near(relaunch());
		// No active network and Wi-Fi off together make the tab treat the phone as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Requests are counted from here, so the checks below show that none of these actions
		// reaches the server.
		int sent = requests().size();
		shadowOf(app).clearNextStartedActivities();
		choose(tap(near, 0), R.string.contact_profile);
		assertEquals(app.getString(R.string.no_network_available), toast());
		// The profile is not opened when the network is missing.
		assertNull(shadowOf(app).getNextStartedActivity());
		choose(tap(near, 0), R.string.contact_star);
		assertEquals(app.getString(R.string.no_network_available), toast());
		// A scan while offline still lists the laptop, at the top, marked as having no network
		// rather than no member.
		scan(near, near.findButton, LAPTOP, "Laptop", LAPTOP_CLASS);
		assertEquals(sent, requests().size());
		assertEquals(app.getString(R.string.bt_no_network), text(row(near, 0).findViewById(R.id.info)));
		assertEquals("Bob", text(row(near, 1).findViewById(R.id.name)));
		// Bob stays listed from the saved list, with the app's offline icon in place of the
		// system's online one.
		assertEquals(R.drawable.presence_offline, icon(row(near, 1).findViewById(R.id.status)));
	}

	@Test
	public void theSavedListKeepsOneNumberedLinePerPerson() throws Exception {
		PeopleServer.Member bob = bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, LAPTOP, "Laptop", LAPTOP_CLASS, BOB, "Bob's phone", SMART_PHONE);
		// The limit -1 keeps empty fields, including trailing ones, so all 15 fields count.
		String[] line = savedList().get(1).split("\\|", -1);
		assertEquals(15, line.length);
		// Fields 4, 12 and 13 are empty; the photo url is the server's with n.jpg changed to
		// s.jpg, and field 9 holds the stars, "0".
		assertEquals(Arrays.asList("1", BOB, "Bob", "Smart", "", bob.id,
				server.photoUrl(bob).replace("n.jpg", "s.jpg"), server.profileUrl(bob), "0", "Android", "male", "", "",
				"Phone"),
				Arrays.asList(line[0], line[1], line[2], line[3], line[4], line[6], line[7], line[8], line[9],
						line[10], line[11], line[12], line[13], line[14]));
		// Field 5 is the time the device was seen, as year/month/day hours:minutes:seconds.
		assertTrue(line[5].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// The laptop at row 0 is deleted through both confirmations, leaving Bob alone.
		tap(near, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		choose(tap(near, 0), R.string.contact_star);
		assertEquals(1, savedList().size());
		// After the deletion Bob's line is renumbered from 1 to 0.
		assertTrue(savedList().get(0).startsWith("0|" + BOB + "|Bob|"));
		assertEquals("1", savedList().get(0).split("\\|")[9]);
		near = near(relaunch());
		assertEquals("Bob", text(row(near, 0).findViewById(R.id.name)));
		// The star count survives a relaunch through the saved list.
		assertEquals("1", text(row(near, 0).findViewById(R.id.star_number)));
	}

	@Test
	public void starRepliesTheLimitAndNoStarsYet() {
		bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, MY_ADDRESS, "My phone", SMART_PHONE);
		choose(tap(near, 1), R.string.my_stars);
		choose(dialog(), R.string.stars_received);
		assertEquals(app.getString(R.string.no_stars_received), toast());
		choose(tap(near, 0), R.string.contact_star);
		// A second star for the same person is refused with gave_star followed by his name.
		choose(tap(near, 0), R.string.contact_star);
		assertEquals(app.getString(R.string.gave_star) + " Bob", toast());
		// Emptying the server's stars and then answering STARS_PER_DAY stars from me to new
		// members brings me to the day's limit.
		server.stars.clear();
		for (int i = 0; i < PeopleServer.STARS_PER_DAY; i++) {
			server.answer("givestar", Arrays.asList(prefs().getString("iduser", ""),
					member(i + "@example.com", "M" + i, "male").id));
		}
		choose(tap(near, 0), R.string.contact_star);
		// The limit message reads the first part, " 24 ", the word for hours, and the second part.
		assertEquals(app.getString(R.string.stars_exceeded1) + " 24 " + app.getString(R.string.hours) + " "
				+ app.getString(R.string.stars_exceeded2), toast());
	}

	/**
	 * With the server answering "empty": Bob's status and star, my stars, a scan's lookup and, once the splash could not
	 * send it, the device's address (sent by the tab that reopen opens) are each asked Login.TRIES times. Bob's actions.
	 */
	AlertDialog noAnswerYet(ListActivity tab, Button find, Runnable reopen) {
		// Primes the server to reply empty to the next 50 requests.
		server.emptyReplies = 50;
		AlertDialog actions = tap(tab, 0);
		// Each request is repeated Login.TRIES times before the tab gives up, yet the dialog of
		// actions still opens.
		assertEquals(Login.TRIES, sent("memberstatus"));
		choose(actions, R.string.contact_star);
		assertEquals(Login.TRIES, sent("givestar"));
		// A star that never gets an answer ends in no_server_available, while the stars received
		// end in server_dificulties.
		assertEquals(app.getString(R.string.no_server_available), toast());
		choose(tap(tab, 1), R.string.my_stars);
		choose(dialog(), R.string.stars_received);
		assertEquals(Login.TRIES, sent("starsreceived"));
		assertEquals(app.getString(R.string.server_dificulties), toast());
		// Lookups are counted from here, since the earlier scans already sent some.
		int lookups = sent("bluetooth");
		scan(tab, find, BOB, "Bob's phone", SMART_PHONE);
		assertEquals(lookups + Login.TRIES, sent("bluetooth"));
		// With the address no longer stored, the reopened tab sends it again with "btupdate",
		// tried Login.TRIES times.
		prefs().edit().remove("btaddress").commit();
		int updates = sent("btupdate");
		reopen.run();
		assertEquals(updates + Login.TRIES, sent("btupdate"));
		return actions;
	}

	@Test
	public void theTabGivesUpAfterAFewTriesWhenTheServerHasNoAnswerYet() {
		bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, MY_ADDRESS, "My phone", SMART_PHONE);
		near = near(relaunch());
		// A new BluetoothEclair reopens the tab, the one that sends the address again.
		AlertDialog actions = noAnswerYet(near, near.findButton, () -> Robolectric.buildActivity(BluetoothEclair.class).setup());
		assertEquals("Bob", shadowOf(actions).getTitle());
		// The rows stay listed even though no lookup got an answer.
		assertEquals(2, near.getListView().getCount());
	}

	@Test
	public void onSdk4TheTabGivesUpAfterAFewTriesWhenTheServerHasNoAnswerYet() {
		bob();
		startTabs();
		Bluetooth tab = oldTab();
		scan(tab, tab.menuFindButton, BOB, "Bob's phone", SMART_PHONE, MY_ADDRESS, "My phone", SMART_PHONE);
		tab = oldTab();
		// On this tab a new Bluetooth activity is what sends the address again.
		noAnswerYet(tab, tab.menuFindButton, this::oldTab);
	}

	@Test
	public void onMobileDataStrangersAreNoMembersOnBothTabs() {
		bob();
		TabPeople tabs = startTabs();
		// The phone's mobile network is up and its Wi-Fi is off.
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		BluetoothEclair near = near(tabs);
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, LAPTOP, "Laptop", LAPTOP_CLASS);
		assertEquals("bluetooth", lastRequest());
		// Mobile data still reaches the server, so the laptop is shown as no member rather than no
		// network.
		assertEquals(Arrays.asList("Bob", "Laptop"), names(near));
		assertEquals(app.getString(R.string.bt_no_member), text(row(near, 1).findViewById(R.id.info)));
		Bluetooth tab = oldTab();
		scan(tab, tab.menuFindButton, LAPTOP, "Laptop", LAPTOP_CLASS);
		assertEquals("bluetooth", lastRequest());
		// The old tab also loads the saved list, so the laptop is looked up by name instead of by
		// row.
		View laptop = row(tab, names(tab).indexOf("Laptop"));
		assertEquals(app.getString(R.string.bt_no_member), text(laptop.findViewById(R.id.info)));
	}

	/** Whether the card shows ink (text) between these two rows of pixels. */
	static boolean inked(Bitmap card, int top, int bottom) {
		for (int y = top; y < bottom; y++) {
			// Scans columns 10 to 589 of each row from top to bottom - 1; any pixel with red below
			// 128, dark on the card, counts as ink.
			for (int x = 10; x < 590; x++) {
				if (Color.red(card.getPixel(x, y)) < 128) {
					return true;
				}
			}
		}
		return false;
	}

	/** Composes a card with this text for the first person of the list and previews it; the card as saved. */
	Bitmap card(ListActivity tab, String text) throws Exception {
		// Picks the card action on row 0 and previews it; the preview writes message.jpg to
		// external storage, which is read back here.
		choose(tap(tab, 0), R.string.contact_bt_textimg);
		Dialog compose = dialog();
		((EditText) compose.findViewById(R.id.entry)).setText(text);
		compose.findViewById(R.id.bt_preview).performClick();
		next(Imageview.class);
		// The caller must mark external storage as mounted, or there is no file to read.
		FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), "message.jpg"));
		Bitmap card = BitmapFactory.decodeStream(in);
		in.close();
		return card;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCardShowsTheLastWordOnALineOfItsOwn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE);
		// Three words of ten letters: the third goes past the 30 characters of a line.
		Bitmap card = card(near, "aaaaaaaaaa bbbbbbbbbb cccccccccc");
		// Ink in both bands shows the card spans two lines of text, the last word alone on the
		// second.
		assertTrue(inked(card, 165, 205));
		assertTrue(inked(card, 215, 255));
		// The old tab has to draw the card the same way.
		Bluetooth tab = oldTab();
		scan(tab, tab.menuFindButton, BOB, "Bob's phone", SMART_PHONE);
		card = card(tab, "aaaaaaaaaa bbbbbbbbbb cccccccccc");
		assertTrue(inked(card, 165, 205));
		assertTrue(inked(card, 215, 255));
	}

	/** Composes a card for the first person of the list, picks a gallery file that is no image, and previews. */
	void previewAfterAPickThatIsNoImage(ListActivity tab) {
		choose(tap(tab, 0), R.string.contact_bt_textimg);
		Dialog compose = dialog();
		((EditText) compose.findViewById(R.id.entry)).setText("Hello Bob");
		((Spinner) compose.findViewById(R.id.spinner)).setSelection(2);
		waitFor(() -> true);
		// The spinner's third choice opens the gallery pick, which the test answers with a file
		// uri.
		ShadowActivity.IntentForResult pick = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(tab).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/file/2")));
		compose.findViewById(R.id.bt_preview).performClick();
	}

	@Test
	public void aPickedFileThatIsNoImageLeavesACardOfTextAlone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The decoder finds no image in what is no image, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File notes = new File(app.getFilesDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(notes);
		out.write("Not a photo".getBytes());
		out.close();
		// The gallery returns a text file in place of a photo.
		Gallery.picked = notes.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE);
		previewAfterAPickThatIsNoImage(near);
		// The preview still shows a card 600 pixels wide, made of the text alone.
		assertEquals(600, ((ImageView) next(Imageview.class).findViewById(R.id.imageview)).getDrawable()
				.getIntrinsicWidth());
		Bluetooth tab = oldTab();
		scan(tab, tab.menuFindButton, BOB, "Bob's phone", SMART_PHONE);
		// The old tab must cope with the same pick.
		previewAfterAPickThatIsNoImage(tab);
		assertEquals(600, ((ImageView) next(Imageview.class).findViewById(R.id.imageview)).getDrawable()
				.getIntrinsicWidth());
	}
}
