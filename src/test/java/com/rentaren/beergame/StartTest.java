package com.rentaren.beergame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

	/** Lets the splash's four fades run and returns the activity it starts. */
	private static String splashLeadsTo() {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 20 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next.getComponent().getClassName();
	}

	@Test
	public void withoutUserSplashLeadsToFirstScreen() {
		assertEquals(FirstTimeActivity.class.getName(), splashLeadsTo());
	}

	@Test
	public void withStoredUserSplashLeadsToHome() throws Exception {
		prefs().edit().putInt("bg_version", 102).putInt("bg_ID", 7).putString("bg_uc", "Ann").commit();
		assertEquals(HomeActivity.class.getName(), splashLeadsTo());
		assertEquals(7, BeerGameApplication.getuID());
	}
}
