package com.torletor.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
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
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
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

	static final String BOB = "66:77:88:99:AA:BB", LAPTOP = "12:34:56:78:9A:BC", HEADSET = "AA:BB:CC:DD:EE:FF";
	static final int SMART_PHONE = 524, LAPTOP_CLASS = 268, HEADSET_CLASS = 1028;

	/** Bob, another member, whose phone has the address BOB (his app sent it through "btupdate"). */
	PeopleServer.Member bob() {
		PeopleServer.Member bob = member("bob@example.com", "Bob", "male");
		server.answer("btupdate", Arrays.asList(bob.id, BOB));
		return bob;
	}

	BluetoothEclair near(TabPeople tabs) {
		tabs.getTabHost().setCurrentTab(1);
		return (BluetoothEclair) tabs.getCurrentActivity();
	}

	/** The user launches the app again (a returning user) and gets to the tabs. */
	TabPeople relaunch() {
		Robolectric.buildActivity(Login.class).setup();
		next(GatherInfoEclair.class);
		return next(TabPeople.class);
	}

	/** The tab as it runs on SDK 4 and earlier, started directly once Login has run. */
	Bluetooth oldTab() {
		return Robolectric.buildActivity(Bluetooth.class).setup().get();
	}

	/** A device in range answers the discovery. */
	void found(String address, String name, int deviceClass) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		BluetoothClass type = ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, deviceClass));
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(type);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_CLASS, type).putExtra(BluetoothDevice.EXTRA_NAME, name)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
	}

	/** Taps the find button, allows the system's visibility request if one comes, and lets the devices answer. */
	void scan(Activity tab, Button find, Object... devices) {
		find.performClick();
		ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
		if (request != null) {
			assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
			shadowOf(tab).receiveResult(request.intent, 300, null);
		}
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.bt_waiting), text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
		for (int i = 0; i < devices.length; i += 3) {
			found((String) devices[i], (String) devices[i + 1], (Integer) devices[i + 2]);
		}
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Every text shown in a view and its children. */
	static String texts(View view) {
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
		return tab.getListAdapter().getView(position, null, tab.getListView());
	}

	String shownRows(ListActivity tab) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < tab.getListView().getCount(); i++) {
			all.append(texts(row(tab, i))).append("|");
		}
		return all.toString();
	}

	/** Taps a row of the list; the dialog it opened, or null when it opened none. */
	AlertDialog tap(ListActivity tab, int position) {
		Dialog before = ShadowDialog.getLatestDialog();
		tab.getListView().performItemClick(null, position, 0);
		Dialog after = ShadowDialog.getLatestDialog();
		return after == before ? null : (AlertDialog) after;
	}

	/** The entries of a list dialog as the user reads them. */
	static List<String> entries(AlertDialog dialog) {
		ListAdapter adapter = dialog.getListView().getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add(texts(adapter.getView(i, null, dialog.getListView())).trim());
		}
		return shown;
	}

	/** Picks the entry with this label in a list dialog. */
	void choose(AlertDialog dialog, int label) {
		int index = entries(dialog).indexOf(app.getString(label));
		assertTrue(app.getString(label) + " in " + entries(dialog), index >= 0);
		shadowOf(dialog).clickOnItem(index);
		waitFor(() -> true);
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void press(int button) {
		dialog().getButton(button).performClick();
		waitFor(() -> true);
	}

	void menu(Activity tab, int item) {
		tab.openOptionsMenu();
		shadowOf(tab).clickMenuItem(item);
		waitFor(() -> true);
	}

	/** The lines of the saved list, btlist.cfg. */
	List<String> savedList() throws Exception {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput("btlist.cfg")));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			lines.add(line);
		}
		in.close();
		return lines;
	}

	String board(String found, String inList) {
		return found + " " + app.getString(found.equals("1") ? R.string.bt_people_one_found : R.string.bt_people_found)
				+ " | " + inList + " " + app.getString(R.string.bt_list);
	}

	static int icon(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void openingTheTabSwitchesBluetoothOnAndShowsTheSavedList() {
		bob();
		BluetoothEclair near = near(startTabs());
		assertEquals(board("0", "0"), text(near.boardText));
		assertEquals(app.getString(R.string.bt_dicoverable_off), toast());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, LAPTOP, "Laptop", LAPTOP_CLASS);

		TabPeople tabs = relaunch();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothEclair again = near(tabs);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals("Bob\n|Laptop\n|", shownRows(again).replaceAll("\n[^|]*\\|", "\n|"));
		assertEquals(board("0", "2"), text(again.boardText));
		assertEquals(View.INVISIBLE, again.warningText.getVisibility());
		// The visibility that was on is asked for again.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
				shadowOf(again).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void scanLooksUpTheDevicesAndShowsTheMembers() throws Exception {
		bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, LAPTOP, "Laptop", LAPTOP_CLASS, HEADSET,
				"Headset", HEADSET_CLASS);
		assertEquals("bluetooth", requests().get(requests().size() - 1));
		assertEquals("2 " + app.getString(R.string.bt_people_found), toast());
		assertEquals(board("2", "2"), text(near.boardText));
		View bob = row(near, 0);
		assertEquals("Bob", text(bob.findViewById(R.id.name)));
		assertEquals("0", text(bob.findViewById(R.id.star_number)));
		assertNotNull(((ImageView) bob.findViewById(R.id.image)).getDrawable());
		assertEquals(android.R.drawable.presence_online, icon(bob.findViewById(R.id.status)));
		assertEquals("Smart Phone ", text(bob.findViewById(R.id.additional_info)));
		View laptop = row(near, 1);
		assertEquals("Laptop", text(laptop.findViewById(R.id.name)));
		assertEquals(app.getString(R.string.bt_no_member), text(laptop.findViewById(R.id.info)));
		assertEquals(2, savedList().size());
		assertTrue(savedList().get(0).startsWith("0|" + BOB + "|Bob|Smart|"));
	}

	@Test
	public void tappingAPersonAsksTheServerThenOffersTheActions() throws Exception {
		PeopleServer.Member bob = bob();
		BluetoothEclair near = near(startTabs());
		String me = prefs().getString("iduser", "");
		server.answer("givestar", Arrays.asList(bob.id, me));
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE, MY_ADDRESS, "My phone", SMART_PHONE);
		near = near(relaunch());

		AlertDialog actions = tap(near, 0);
		assertEquals("memberstatus", requests().get(requests().size() - 1));
		assertEquals("Bob", shadowOf(actions).getTitle());
		assertEquals(Arrays.asList("View profile", "Give a star", "Message", "Email", "Call", "SMS"), entries(actions));
		choose(actions, R.string.contact_profile);
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(Webview.class.getName(), profile.getComponent().getClassName());
		assertEquals(server.profileUrl(bob), profile.getStringExtra("url"));
		assertEquals("0", profile.getStringExtra("status"));

		choose(tap(near, 0), R.string.contact_star);
		assertEquals("Bob " + app.getString(R.string.give_star), toast());
		assertEquals(1, server.starCount(bob));
		assertEquals("1", text(row(near, 0).findViewById(R.id.star_number)));
		assertEquals("1", savedList().get(0).split("\\|")[9]);

		actions = tap(near, 1);
		assertEquals(app.getString(R.string.me), shadowOf(actions).getTitle());
		choose(actions, R.string.my_stars);
		choose(dialog(), R.string.stars_received);
		assertEquals(app.getString(R.string.stars_received), shadowOf(dialog()).getTitle());
		assertTrue(entries(dialog()).toString(), entries(dialog()).toString().contains("Bob"));
	}

	@Test
	public void composingACardShowsItsPreviewAndSharesIt() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bob();
		BluetoothEclair near = near(startTabs());
		scan(near, near.findButton, BOB, "Bob's phone", SMART_PHONE);
		choose(tap(near, 0), R.string.contact_bt_textimg);
		Dialog compose = dialog();
		EditText entry = compose.findViewById(R.id.entry);
		entry.setText("Hello Bob");
		assertEquals("9/275", text(compose.findViewById(R.id.counter)));
		((Spinner) compose.findViewById(R.id.spinner)).setSelection(1);
		waitFor(() -> true);
		assertEquals("9/210", text(compose.findViewById(R.id.counter)));

		compose.findViewById(R.id.bt_preview).performClick();
		Imageview preview = next(Imageview.class);
		ImageView image = preview.findViewById(R.id.imageview);
		assertEquals(600, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		entry.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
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

		tap(near, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.bt_clear_position) + " Laptop " + app.getString(R.string.from_list),
				shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Bob\n", texts(row(near, 0)).substring(0, 4));
		assertEquals(1, near.getListView().getCount());
		assertEquals(1, savedList().size());
		assertEquals(board("1", "1"), text(near.boardText));

		near.sortButton.performClick();
		assertEquals(app.getString(R.string.feature_pro), shadowOf(dialog()).getTitle());
		assertFalse(near.sortButton.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(near.sortButton.isEnabled());

		menu(near, 1);
		assertEquals(app.getString(R.string.bt_discoverable), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.bt_dicoverable_off), toast());
		assertFalse(prefs().getBoolean("isBTDiscoverableOn", true));
		assertEquals(app.getString(R.string.bt_menu_dicoverable_on), shadowOf(near).getOptionsMenu().findItem(1).getTitle());
		menu(near, 1);
		shadowOf(near).receiveResult(shadowOf(near).getNextStartedActivityForResult().intent, 300, null);
		assertEquals(app.getString(R.string.bt_dicoverable_on), toast());
		assertTrue(prefs().getBoolean("isBTDiscoverableOn", false));

		menu(near, 0);
		assertEquals(app.getString(R.string.bt_clear_list), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, near.getListView().getCount());
		assertEquals(0, savedList().size());
		assertEquals(board("0", "0"), text(near.boardText));
		assertEquals(View.VISIBLE, near.warningText.getVisibility());
		menu(near, 0);
		assertEquals(app.getString(R.string.list_already_empty), toast());
	}
}
