package com.rentaren.beergame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

/**
 * The start command (see README): starts the game server stand-in on this machine, points the
 * app at it, launches the manifest's launcher activity under Robolectric, lets the splash finish
 * and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start(0);
		System.setProperty("beergame.server", server.baseUrl());
		System.out.println("Game server stand-in at " + server.baseUrl());
		Activity splash = launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.rentaren.beergame"));
		Intent next = null;
		for (int i = 0; i < 20 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity screen = launch(next);
		AppTestBase.waitFor(() -> true);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppTestBase.visibleTexts(screen.getWindow().getDecorView()))
			System.out.println("  " + text);
		server.stop();
	}

	private static Activity launch(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}
}
