/*
 * Exercises the user tab the way a user would. Tests register members and open the tabs, then
 * drive clicks, menu items, broadcasts and the main looper's clock. They check the title line, the
 * tab's views, dialogs, toasts and the requests the server recorded. The helpers build on one
 * another: open registers members and waits for the downloaded entries, dialog waits for a showing
 * dialog with a given title or message, and pick and press click and then run the looper. Counts
 * and replies on the server are read or changed under synchronized (server). noAnswer and
 * whoGaveGivesUp check that a request left without an answer is sent exactly Login.TRIES times.
 */
package com.torletor.people;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.PeopleServer;

/** The user tab's jobs, run as a user would from the tabs, against the server stand-in. */
public class UserTabTest extends AppTest {

	/**
	 * Set by open, or directly by a test that reaches the tabs by hand; any helper using them
	 * needs one of these first.
	 */
	TabPeople tabs;
	UserSettings user;

	/** Registers the members (a name ending in "a" is a woman's). */
	void members(String... names) {
		for (String name : names) {
			member(name.toLowerCase() + "@example.org", name, name.endsWith("a") ? "female" : "male");
		}
	}

	/** A new user signs in and reaches the user tab, which downloads the entries. */
	void open(String... names) {
		members(names);
		tabs = startTabs();
		user = (UserSettings) tabs.getCurrentActivity();
		// Waits until the static entry list holds one entry per server member, the signed-in user
		// included, so each test starts after the download.
		waitFor(() -> UserSettings.entryList.size() == server.members.size());
	}

	String me() {
		// The signed-in user's id, or "" once the account has been closed or the user forgotten.
		return prefs().getString("iduser", "");
	}

	String id(String name) {
		// Falls back to the name itself when no member has it, which is how star and place also
		// accept an id such as me().
		for (PeopleServer.Member m : server.members.values()) {
			if (m.name.equals(name)) {
				return m.id;
			}
		}
		return name;
	}

	/** The giver's phone gives the receiver a star (names, or ids). */
	void star(String giver, String receiver) {
		// The server handles givestar from the giver's id to the receiver's, so the star is there
		// before the app next asks.
		server.answer("givestar", Arrays.asList(id(giver), id(receiver)));
	}

	void place(String name, String lat, String lon, String city, String country) {
		// Gives the member a position and place through the server's locateuser handling, as their
		// own phone would.
		server.answer("locateuser", Arrays.asList(id(name), lat, lon, city, country));
	}

	String s(int id) {
		return app.getString(id);
	}

	String title() {
		return String.valueOf(tabs.getTitle());
	}

	void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs whatever is due, so the five-minute
		// poll fires without real waiting; idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void connectivityChange() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// idle(0) lets the receiver's main-thread work run before the caller checks its result.
		idle(0);
	}

	void online() {
		connectivityChange();
		// The title shows the online string only after the login reply has been handled.
		waitFor(() -> title().contains(s(R.string.online)));
	}

	void network(NetworkInfo info) {
		// null leaves no active network for the next connectivity check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** The showing dialog with this title or message, the newest if several. */
	AlertDialog find(String text) {
		// Walks the shown dialogs in show order and keeps the last match. A dismissed dialog no
		// longer counts, because isShowing is checked. Titles and messages are compared through
		// String.valueOf, so a missing title reads "null" and never matches ordinary text.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
					|| text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	AlertDialog dialog(String text) {
		waitFor(() -> find(text) != null);
		// find runs again after the wait, so it can still return null if the dialog is dismissed
		// in between.
		return find(text);
	}

	void pick(AlertDialog dialog, int item) {
		// Clicks the list row at that index; idle(0) then runs the dialogs and requests that the
		// click posts.
		shadowOf(dialog).clickOnItem(item);
		idle(0);
	}

	void press(AlertDialog dialog, int button) {
		// Clicks the real button view, so the dialog's own handling, including dismissal, runs as
		// on a device.
		dialog.getButton(button).performClick();
		idle(0);
	}

	/** The rows of a list dialog as the user reads them. */
	List<String> rows(AlertDialog dialog) {
		// Each row view is built through the adapter rather than read from the screen. If the row
		// has a contacts view, only its text is taken; otherwise the whole row's text is used.
		// Whitespace runs collapse to one space and the ends are trimmed, so "1.  Bob\n 0★" is
		// compared as "1. Bob 0★".
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, dialog.getListView());
			View text = row.findViewById(R.id.contacts);
			rows.add(text(text == null ? row : text).replaceAll("\\s+", " ").trim());
		}
		return rows;
	}

	int entriesColour() {
		Spanned label = (Spanned) user.entriesButton.getText();
		// The label is styled text, and its colour is taken from its last ForegroundColorSpan; a
		// label with no span would give an index error here.
		ForegroundColorSpan[] spans = label.getSpans(0, label.length(), ForegroundColorSpan.class);
		return spans[spans.length - 1].getForegroundColor();
	}

	int icon(ImageView view) {
		// The resource id the drawable was created from, which the tests compare with drawable
		// ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	int asked(String request) {
		// Counts under the server's lock, as the other helpers do whenever they touch server state
		// from the test thread.
		synchronized (server) {
			return Collections.frequency(server.requests, request);
		}
	}

	/** The server answers the next requests "empty": it has no answer yet. */
	void emptyReplies(int count) {
		synchronized (server) {
			server.emptyReplies = count;
		}
	}

	/** The server has no answer yet ("empty") while the user does this: the app asks Login.TRIES times, then gives up. */
	void noAnswer(String request, Runnable action) {
		// The count is taken first, so earlier sends of the same request are left out of the
		// check. For instance, with one login already sent and TRIES of 3, four are expected
		// afterwards. The assertion message names the request, so a failure shows which one it
		// was.
		int sent = asked(request);
		// Clearing old toasts lets callers' toast checks see only this action's message.
		ShadowToast.reset();
		emptyReplies(50);
		action.run();
		assertEquals(request, sent + Login.TRIES, asked(request));
		emptyReplies(0);
	}

	/** The server answers the request that the user's action sends, and gives the lookup of who gave the new stars this reply (null: an error). */
	void whoGave(String reply, Runnable action) {
		int sent = asked("stars5min");
		synchronized (server) {
			// Every stars5min call gets this reply until the clear below, retries included.
			server.fixedReplies.put("stars5min", reply);
		}
		action.run();
		// Waits for at least one new stars5min before the fixed reply is removed.
		waitFor(() -> asked("stars5min") > sent);
		synchronized (server) {
			server.fixedReplies.clear();
		}
	}

	/** The server has no answer yet for who gave the new stars: the app asks Login.TRIES times, then gives up. */
	void whoGaveGivesUp(Runnable action) {
		int sent = asked("stars5min");
		// The literal "empty" is the no-answer reply; when whoGave returns, all the retries must
		// already have been counted.
		whoGave("empty", action);
		assertEquals(sent + Login.TRIES, asked("stars5min"));
	}

	// Job 9: the status line on a connectivity change ("login")

	@Test
	public void connectivityChangeShowsTheStatusLine() {
		// Bob's star to me arrives before the login. So the line counts 1 online (me) and 2
		// offline (Bob and Cora), and the star count reads 1. The entries label is black, and the
		// received_star dialog follows the stars5min lookup; login then stars5min are the last two
		// requests.
		open("Bob", "Cora");
		star("Bob", me());
		online();
		assertEquals("1 People online | 2 People offline", title());
		assertEquals("1", text(user.starsView));
		assertEquals(s(R.string.login_since), text(user.infoView));
		assertEquals(android.R.drawable.presence_online, icon(user.statusView));
		assertEquals(Color.BLACK, entriesColour());
		dialog(s(R.string.received_star));
		assertEquals(Arrays.asList("login", "stars5min"), requests().subList(requests().size() - 2, requests().size()));
	}

	@Test
	public void withoutNetworkTheTabIsOffline() {
		// Without a network, the tab turns offline and shows the no_network warning once; a second
		// change without a network shows no new one. Back online, a second login is sent, making
		// exactly two.
		open("Bob");
		online();
		// The active network is saved before being cleared so it can be restored below.
		NetworkInfo wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(null);
		connectivityChange();
		assertEquals(s(R.string.no_network_available), title());
		assertEquals(s(R.string.not_login), text(user.dateTimeView));
		assertEquals(R.drawable.presence_offline, icon(user.statusView));
		press(dialog(s(R.string.no_network)), BUTTON_NEUTRAL);
		connectivityChange();
		assertNull("warned once", find(s(R.string.no_network)));
		network(wifi);
		online();
		assertEquals(2, requests().stream().filter("login"::equals).count());
	}

	// Job 10: the five-minute poll ("pingserver"), and who gave the new stars

	@Test
	public void fiveMinutePollShowsNewStarsAndWhoGaveThem() {
		// Two stars and a new member, Dan, arrive while the user is online. Idling 300000 ms, five
		// minutes, runs pingserver. Afterwards the star count is 2, the offline count rises to 3
		// and the entries label turns yellow. In the stars_latest list, row 0 is the time as
		// yyyy/MM/dd HH:mm:ss followed by "from", and rows 1 and 3 name the givers.
		open("Bob", "Cora");
		online();
		star("Cora", me());
		star("Bob", me());
		members("Dan");
		idle(300000);
		AlertDialog news = dialog(s(R.string.received_stars));
		assertTrue(requests().contains("pingserver"));
		assertEquals("2", text(user.starsView));
		assertEquals("1 People online | 3 People offline", title());
		assertEquals(Color.YELLOW, entriesColour());
		press(news, BUTTON_POSITIVE);
		List<String> rows = rows(dialog(s(R.string.stars_latest)));
		assertTrue(rows.get(0), rows.get(0).matches("at \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d from"));
		assertEquals(Arrays.asList("Bob 0★", "Cora 0★"), Arrays.asList(rows.get(1), rows.get(3)));
	}

	/** Bob gives me a star; the lookup of who gave it, after the action, fails: I stay online. */
	void whoGaveFails(Runnable action) {
		star("Bob", me());
		// A null reply makes the lookup fail. Whichever action ran, the user must stay online with
		// no received_star dialog.
		whoGave(null, action);
		assertEquals("1 People online | 2 People offline", title());
		assertEquals(s(R.string.login_since), text(user.infoView));
		assertEquals(android.R.drawable.presence_online, icon(user.statusView));
		assertNull(find(s(R.string.received_star)));
	}

	@Test
	public void aFailedWhoGaveLookupAfterTheLoginLeavesTheUserOnline() {
		open("Bob", "Cora");
		whoGaveFails(this::connectivityChange);
	}

	@Test
	public void aFailedWhoGaveLookupAfterThePollLeavesTheUserOnline() {
		open("Bob", "Cora");
		online();
		whoGaveFails(() -> idle(300000));
	}

	@Test
	public void theStatusAndThePollGiveUpWhenTheServerHasNoAnswer() {
		open("Bob", "Cora");
		online();
		NetworkInfo wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// who gave the new stars, after a login and after a poll
		star("Bob", me());
		// Dropping the network and restoring it gives the next connectivity change a login to
		// send, so the lookup after it runs.
		network(null);
		connectivityChange();
		network(wifi);
		whoGaveGivesUp(this::connectivityChange);
		star("Cora", me());
		whoGaveGivesUp(() -> idle(300000));
		assertNull(find(s(R.string.received_star)));
		assertEquals("1 People online | 2 People offline", title());
		// the poll
		noAnswer("pingserver", () -> {
			idle(300000);
			waitFor(() -> title().equals(s(R.string.no_network_available)));
		});
		// the login
		network(null);
		connectivityChange();
		network(wifi);
		noAnswer("login", () -> {
			connectivityChange();
			dialog(s(R.string.no_data));
		});
		assertEquals(s(R.string.not_login), text(user.dateTimeView));
	}

	// Job 11: my stars, received and given

	@Test
	public void myStarsListsTheStarsReceivedAndGiven() {
		// Bob's star to me and my star to Cora appear in the received and given lists, each
		// followed by the person's current count: Bob 0★, Cora 1★.
		open("Bob", "Cora");
		star("Bob", me());
		star(me(), "Cora");
		user.starsButton.performClick();
		pick(dialog(s(R.string.my_stars)), 0);
		assertEquals("Bob 0★", rows(dialog(s(R.string.stars_received))).get(1));
		assertEquals("1", text(user.starsView));
		// Waits for the received_star dialog that the new star brings, then runs the looper one
		// more second before the menu is opened again.
		dialog(s(R.string.received_star));
		idle(1000);
		user.starsButton.performClick();
		pick(dialog(s(R.string.my_stars)), 1);
		assertEquals("Cora 1★", rows(dialog(s(R.string.stars_given))).get(1));
	}

	// Job 12: top stars

	@Test
	public void topStarsListsTheMostStarredPeople() {
		open("Bob", "Cora", "Dan");
		star("Bob", "Cora");
		star("Dan", "Cora");
		star("Bob", me());
		user.topStarsButton.performClick();
		pick(dialog(s(R.string.top_people)), 0);
		assertEquals(Arrays.asList("1. Cora 2★", "2. Me 1★ London, UK"), rows(dialog("Top people All")));
		assertEquals("1", text(user.starsView));
		dialog(s(R.string.received_star));
		idle(1000);
		user.topStarsButton.performClick();
		pick(dialog(s(R.string.top_people)), 1);
		dialog(s(R.string.feature_pro));
	}

	@Test
	public void aStarInTheTopListMovesThePersonAndKeepsEveryone() {
		// Cora and Dan tie at 3 and keep their order. A star to Bob (row 2) raises him to 2
		// without reordering. A star to Dan (row 1) gives him 4 and moves him to first place. All
		// three people stay listed after each star.
		open("Bob", "Cora", "Dan", "Eve", "Fay", "Gil");
		for (String giver : new String[] {"Eve", "Fay", "Gil"}) {
			star(giver, "Cora");
			star(giver, "Dan");
		}
		star("Eve", "Bob");
		user.topStarsButton.performClick();
		pick(dialog(s(R.string.top_people)), 0);
		AlertDialog top = dialog("Top people All");
		assertEquals(Arrays.asList("1. Cora 3★", "2. Dan 3★", "3. Bob 1★"), rows(top));
		pick(top, 2);
		pick(dialog("Bob"), 1);
		assertEquals(Arrays.asList("1. Cora 3★", "2. Dan 3★", "3. Bob 2★"), rows(dialog("Top people All")));
		pick(dialog("Top people All"), 1);
		pick(dialog("Dan"), 1);
		assertEquals(Arrays.asList("1. Dan 4★", "2. Cora 3★", "3. Bob 2★"), rows(dialog("Top people All")));
	}

	// Job 15: About, and the thanks list

	@Test
	public void aboutShowsTheThanksList() {
		// Menu item 1 opens About. Its positive button leads to the numbered thanks list, where my
		// row carries my city.
		open("Bob", "Cora");
		shadowOf(user).clickMenuItem(1);
		AlertDialog about = dialog("About People");
		assertTrue(text(about.findViewById(R.id.TextView01)).startsWith(s(R.string.popup_about1)));
		press(about, BUTTON_POSITIVE);
		assertEquals(Arrays.asList("1. Bob 0★", "2. Cora 0★", "3. Me 0★ London, UK"), rows(dialog(s(R.string.thanks_to))));
	}

	// Job 13: entries, their file cache and the people handed to the map

	@Test
	public void entriesListTheNewMembersCacheThemAndHandThemToTheMap() {
		// Places set before open reach MapLocation.people for Bob and Cora only. Coordinates are
		// cut, not rounded, to six decimals: 48.8566139 gives 48.856613 and 2.3522219 gives
		// 2.352221. Eve then joins after the stored date, so the list title shows "+1", rows run
		// newest first and the file cache ends with all five.
		members("Bob", "Cora", "Dan");
		place("Bob", "48.8566139", "2.3522219", "Paris", "FR");
		place("Cora", "40.4168", "-3.7038", "Madrid", "ES");
		open();
		List<String> map = new ArrayList<String>();
		for (PersonEntry p : MapLocation.people) {
			map.add(p.getNickname() + " " + p.getLatitude() + " " + p.getLongitude());
		}
		assertEquals(Arrays.asList("Bob 48.856613 2.352221", "Cora 40.4168 -3.7038"), map);
		server.clockOffset = 3 * 3600000L; // Eve joins well after the stored date, summer time or not
		members("Eve");
		user.entriesButton.performClick();
		idle(10);
		AlertDialog entries = dialog("People entries (+1)");
		assertEquals(Arrays.asList("5. Eve 0★", "4. Me 0★ London, UK", "3. Dan 0★", "2. Cora 0★ Madrid, ES", "1. Bob 0★ Paris, FR"),
				rows(entries));
		assertEquals("1 " + s(R.string.new_entry), toast());
		// loadMembers reads the file cache, which must end up holding all five members.
		waitFor(() -> new FileSettings(app).loadMembers().size() == 5);
	}

	// Job 14: the people list popup and a person's actions

	@Test
	public void aPersonInTheListOpensTheProfileAndIsShownOnTheMap() {
		// With a place known, Bob's actions list seven items. View profile starts Webview with his
		// profile URL and name. Show on map switches to tab 2, stores the latitude in
		// micro-degrees (48.8566 × 1E6 = 48856600) and closes the entries dialog.
		members("Bob");
		place("Bob", "48.8566", "2.3522", "Paris", "FR");
		open();
		user.entriesButton.performClick();
		idle(10);
		AlertDialog entries = dialog("People entries");
		pick(entries, 1);
		AlertDialog actions = dialog("Bob");
		assertEquals(Arrays.asList("View profile", "Show on map", "Give a star", "Message", "Email", "Call", "SMS"), rows(actions));
		pick(actions, 0);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Webview.class.getName(), page.getComponent().getClassName());
		assertEquals(server.profileUrl(server.members.get(id("Bob"))), page.getStringExtra("url"));
		assertEquals("Bob", page.getStringExtra("name"));
		pick(entries, 1);
		pick(dialog("Bob"), 1);
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		assertTrue(tabs.getCurrentActivity() instanceof MapLocation);
		assertEquals(48856600, prefs().getInt("memberLatitude", 0));
		assertFalse(entries.isShowing());
	}

	/**
	 * Bob has no place, so Give a star sits at index 1 of his actions, where a placed member has
	 * Show on map. The star is counted on the server and the reopened list shows 1★. Row 0 is my
	 * own, whose actions are View profile and My stars.
	 */
	@Test
	public void aPersonInTheListGetsAStarAndMyRowOpensMyStars() {
		open("Bob");
		user.entriesButton.performClick();
		idle(10);
		pick(dialog("People entries"), 1);
		pick(dialog("Bob"), 1);
		assertEquals("Bob " + s(R.string.give_star), toast());
		assertEquals(1, server.starCount(server.members.get(id("Bob"))));
		AlertDialog entries = dialog("People entries");
		assertEquals("1. Bob 1★", rows(entries).get(1));
		pick(entries, 0);
		AlertDialog mine = dialog("Ann Example");
		assertEquals(Arrays.asList("View profile", "My stars"), rows(mine));
		pick(mine, 1);
		pick(dialog(s(R.string.my_stars)), 1);
		assertEquals("Bob 1★", rows(dialog(s(R.string.stars_given))).get(1));
	}

	// The menu: close account, rotation, screen unlock

	@Test
	public void closeAccountFromTheMenu() {
		// Menu item 0 with confirmation marks my member closed and clears iduser before
		// come_again. The neutral button then starts Login and finishes the tab.
		open("Bob");
		// Read before closing, because me() returns "" once the close has cleared it.
		String id = me();
		shadowOf(user).clickMenuItem(0);
		press(dialog(s(R.string.sign_out)), BUTTON_POSITIVE);
		AlertDialog bye = dialog(s(R.string.come_again));
		assertTrue(server.members.get(id).closed);
		assertEquals("", me());
		press(bye, BUTTON_NEUTRAL);
		assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(user.isFinishing());
	}

	@Test
	public void rotationLaysTheTabOutAgain() {
		open("Bob");
		online();
		RuntimeEnvironment.setQualifiers("+land");
		user.onConfigurationChanged(user.getResources().getConfiguration());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) user.findViewById(R.id.programItem).getParent()).getOrientation());
		assertEquals("Ann Example", text(user.findViewById(R.id.name)));
		assertEquals(s(R.string.login_since), text(user.findViewById(R.id.additional_info)));
		user.findViewById(R.id.bt_stars).performClick();
		dialog(s(R.string.my_stars));
	}

	@Test
	public void unlockingTheScreenRefreshesTheTab() {
		open("Bob");
		online();
		View shown = user.findViewById(R.id.datetime);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(500);
		assertNotSame(shown, user.findViewById(R.id.datetime));
		assertEquals(text(shown), text(user.findViewById(R.id.datetime)));
		assertEquals(s(R.string.login_since), text(user.findViewById(R.id.additional_info)));
	}

	@Test
	public void aClosedTabNoLongerAnswersTheBroadcasts() {
		open("Bob");
		online();
		NetworkInfo wifi = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		destroy(tabs);
		network(null);
		connectivityChange();
		assertNull(find(s(R.string.no_network)));
		network(wifi);
		connectivityChange();
		assertEquals(1, asked("login"));
	}

	// Rules and branches

	@Test
	public void serverDownAtLoginShowsTheOfflineStateAndBlocksTheLists() {
		// With the server stopped, the login shows server_down and the tab turns offline. The
		// stars button and menu item 0 then only show the no_server_available toast.
		open("Bob");
		server.stop();
		connectivityChange();
		dialog(s(R.string.server_down));
		assertEquals(s(R.string.no_network_available), title());
		assertEquals(s(R.string.not_login), text(user.dateTimeView));
		user.starsButton.performClick();
		assertEquals(s(R.string.no_server_available), toast());
		shadowOf(user).clickMenuItem(0);
		assertEquals(s(R.string.no_server_available), toast());
	}

	@Test
	public void repliesZeroAndEight() {
		open("Bob");
		// "0" to a star list: no stars yet
		user.starsButton.performClick();
		pick(dialog(s(R.string.my_stars)), 0);
		assertEquals(s(R.string.no_stars_received), toast());
		// "8" to a star for a member who has just left
		user.entriesButton.performClick();
		idle(10);
		AlertDialog entries = dialog("People entries");
		server.answer("close_account", Arrays.asList("bob@example.org", id("Bob")));
		pick(entries, 1);
		pick(dialog("Bob"), 1);
		assertEquals(s(R.string.server_dificulties), toast());
		// "0" to my stars from my own row: none given
		pick(entries, 0);
		pick(dialog("Ann Example"), 1);
		pick(dialog(s(R.string.my_stars)), 1);
		assertEquals(s(R.string.no_stars_given), toast());
		// "0" to the login: this account was closed from another phone
		server.answer("close_account", Arrays.asList(prefs().getString("email", ""), me()));
		connectivityChange();
		waitFor(() -> me().equals(""));
		assertEquals(s(R.string.no_network_available), title());
		assertEquals(s(R.string.not_login), text(user.findViewById(R.id.datetime)));
	}

	@Test
	public void entriesReplyTwoAndNoNetworkShowTheCachedList() {
		open("Bob");
		user.entriesButton.performClick();
		idle(10);
		AlertDialog entries = dialog("People entries");
		assertEquals(Arrays.asList("2. Me 0★ London, UK", "1. Bob 0★"), rows(entries));
		assertEquals(2, requests().stream().filter("entries"::equals).count());
		assertTrue(user.entriesButton.isEnabled());
		entries.dismiss();
		network(null);
		user.entriesButton.performClick();
		idle(10);
		assertEquals(Arrays.asList("2. Me 0★ London, UK", "1. Bob 0★"), rows(dialog("People entries")));
		assertEquals(2, requests().stream().filter("entries"::equals).count());
	}

	@Test
	public void entriesOfflineBeforeTheFirstDownloadShowAnEmptyList() {
		members("Bob");
		Login login = signIn();
		login.welcomeButton.performClick();
		network(null);
		next(GatherInfoEclair.class);
		// offline, the splash gives up locating after five seconds
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		tabs = next(TabPeople.class);
		user = (UserSettings) tabs.getCurrentActivity();
		waitFor(() -> user.dataLoaded);
		user.entriesButton.performClick();
		idle(10);
		assertEquals(0, rows(dialog("People entries")).size());
		assertFalse(requests().contains("entries"));
	}

	@Test
	public void theListsGiveUpWhenTheServerHasNoAnswer() {
		open("Bob");
		noAnswer("entries", () -> {
			user.entriesButton.performClick();
			idle(10);
			waitFor(() -> s(R.string.server_dificulties).equals(toast()));
		});
		noAnswer("starsreceived", () -> {
			user.starsButton.performClick();
			pick(dialog(s(R.string.my_stars)), 0);
		});
		assertEquals(s(R.string.server_dificulties), toast());
		noAnswer("topstars", () -> {
			user.topStarsButton.performClick();
			pick(dialog(s(R.string.top_people)), 0);
		});
		assertEquals(s(R.string.server_dificulties), toast());
		noAnswer("thankslist", () -> {
			shadowOf(user).clickMenuItem(1);
			press(dialog("About People"), BUTTON_POSITIVE);
		});
		assertEquals(s(R.string.server_dificulties), toast());
		user.entriesButton.performClick();
		idle(10);
		AlertDialog entries = dialog("People entries");
		noAnswer("givestar", () -> {
			pick(entries, 1);
			pick(dialog("Bob"), 1);
		});
		assertEquals(s(R.string.server_dificulties), toast());
		assertEquals(0, server.starCount(server.members.get(id("Bob"))));
		noAnswer("starsgiven", () -> {
			pick(entries, 0);
			pick(dialog("Ann Example"), 1);
			pick(dialog(s(R.string.my_stars)), 1);
		});
		assertEquals(s(R.string.server_dificulties), toast());
		// Read before the attempt, for the check that the account is still open afterwards.
		String id = me();
		noAnswer("close_account", () -> {
			shadowOf(user).clickMenuItem(0);
			press(dialog(s(R.string.sign_out)), BUTTON_POSITIVE);
		});
		assertFalse(server.members.get(id).closed);
		assertNull(find(s(R.string.come_again)));
	}

	@Test
	public void pagesOfTenEndAtTheListsEnds() {
		open("M0", "M1", "M2", "M3", "M4", "M5", "M6", "M7", "M8", "M9");
		user.entriesButton.performClick();
		idle(10);
		AlertDialog page = dialog("People entries");
		assertEquals(10, rows(page).size());
		assertEquals("11. Me 0★ London, UK", rows(page).get(0));
		assertEquals(View.GONE, page.getButton(BUTTON_POSITIVE).getVisibility());
		assertEquals("+10", page.getButton(BUTTON_NEGATIVE).getText().toString());
		press(page, BUTTON_NEGATIVE);
		page = dialog("People entries");
		assertEquals(Arrays.asList("1. M0 0★"), rows(page));
		assertEquals("-10", page.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals(s(R.string.end), page.getButton(BUTTON_NEGATIVE).getText().toString());
		press(page, BUTTON_NEGATIVE);
		page = dialog("People entries");
		assertEquals(Arrays.asList("1. M0 0★"), rows(page));
		press(page, BUTTON_POSITIVE);
		page = dialog("People entries");
		assertEquals("10. M9 0★", rows(page).get(1));
		assertEquals(View.GONE, page.getButton(BUTTON_POSITIVE).getVisibility());
		// the thanks list holds ten: one page, no way on
		shadowOf(user).clickMenuItem(1);
		press(dialog("About People"), BUTTON_POSITIVE);
		page = dialog(s(R.string.thanks_to));
		assertEquals(10, rows(page).size());
		assertEquals(View.GONE, page.getButton(BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void aStarIsRefusedTwiceForOnePersonAndPastTheDailyLimit() {
		open("Bob", "Cora", "Dan", "Eve", "Fay", "Gil");
		user.entriesButton.performClick();
		idle(10);
		// Row 6 is Bob: seven rows, newest first, with me at row 0, Gil at row 1 and Bob,
		// registered first, last.
		pick(dialog("People entries"), 6);
		pick(dialog("Bob"), 1);
		pick(dialog("People entries"), 6);
		pick(dialog("Bob"), 1);
		assertEquals(s(R.string.gave_star) + " Bob", toast());
		for (String name : new String[] {"Cora", "Dan", "Eve", "Fay"}) {
			star(me(), name);
		}
		pick(dialog("People entries"), 1);
		pick(dialog("Gil"), 1);
		assertEquals(s(R.string.stars_exceeded1) + " 24 " + s(R.string.hours) + " " + s(R.string.stars_exceeded2), toast());
		server.clockOffset = 23 * 3600000L + 1800000L;
		pick(dialog("People entries"), 1);
		pick(dialog("Gil"), 1);
		assertEquals(s(R.string.stars_exceeded1) + " 1 " + s(R.string.hour) + " " + s(R.string.stars_exceeded2), toast());
		server.clockOffset = 24 * 3600000L;
		pick(dialog("People entries"), 1);
		pick(dialog("Gil"), 1);
		assertEquals("Gil " + s(R.string.give_star), toast());
		assertEquals(1, server.starCount(server.members.get(id("Gil"))));
	}
}
