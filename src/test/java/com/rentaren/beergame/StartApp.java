package com.rentaren.beergame;

import android.app.Activity;
import android.content.Intent;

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
		Activity screen = launch(AppTestBase.splashNext(splash));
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
