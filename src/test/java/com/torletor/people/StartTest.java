package com.torletor.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void newUserSignsInRegistersAndReachesTheTabs() {
		Login login = signIn();
		assertEquals("0", prefs().getString("regist", ""));
		assertEquals(app.getString(R.string.welcome) + ", Ann Example", text(login.welcomeText));
		login.welcomeButton.performClick();
		next(GatherInfoEclair.class);
		TabPeople tabs = next(TabPeople.class);
		assertEquals(Arrays.asList("register", "btupdate", "locateuser"), requests().subList(0, 3));
		assertEquals("London", prefs().getString("myCity", ""));
		assertEquals(MY_ADDRESS, server.members.get("u1").btAddress);
		assertEquals("UK", server.members.get("u1").country);
		assertTrue(tabs.getCurrentActivity() instanceof UserSettings);
	}
}
