/*
 * Checks where the splash activity leads, depending on whether a user is stored in the
 * preferences.
 */
package com.rentaren.beergame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	/** Lets the splash's four fades run and returns the class of the activity it starts. */
	private static String splashLeadsTo() {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// splashNext lets the splash finish and hands back the intent it starts.
		return splashNext(splash).getComponent().getClassName();
	}

	@Test
	public void withoutUserSplashLeadsToFirstScreen() {
		assertEquals(FirstTimeActivity.class.getName(), splashLeadsTo());
	}

	@Test
	public void withStoredUserSplashLeadsToHome() throws Exception {
		// With these preferences stored, the splash goes home and the application reports 7 as the
		// user id.
		prefs().edit().putInt("bg_version", 102).putInt("bg_ID", 7).putString("bg_uc", "Ann").commit();
		assertEquals(HomeActivity.class.getName(), splashLeadsTo());
		assertEquals(7, BeerGameApplication.getuID());
	}
}
