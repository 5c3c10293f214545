package com.rentaren.beergame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.database.DBOpenHelper;

import gameserver.GameServer;

/**
 * Runs the app under Robolectric against a fresh game server stand-in per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start(0);
		System.setProperty("beergame.server", server.baseUrl());
		BeerGameApplication.setuID(-1);
		BeerGameApplication.getKeys().clear();
		// appcompat's TintResources (HomeActivity) load drawable classes through the system class
		// loader, failing its progress dialogs; loading the spinner once here caches the right class.
		app().getDrawable(Resources.getSystem().getIdentifier("progress_medium_material", "drawable", "android"));
		// DBOpenHelper keeps its connection in a static field, and each DAO left open holds a
		// reference to it: close the last test's database.
		SQLiteDatabase db = DBOpenHelper.getDatabase(app());
		while (db.isOpen())
			db.close();
	}

	@After
	public void stopServer() {
		System.clearProperty("beergame.server");
		server.stop();
	}

	/** Idles the main looper until the condition holds, while background tasks run. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Posts a form to the stand-in, as another client would, and returns its XML. */
	protected String post(String path, String... nameValues) {
		try {
			return postForm(path, nameValues);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private String postForm(String path, String... nameValues) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/** The stand-in's full game data, read back as another client. */
	protected String gameData(int gid) {
		return post("/bgm/cmd/get_game_data.php", "gid", "" + gid);
	}

	/** The text of the first tag of that name in the XML, or "". */
	protected static String tag(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	protected int register(String name) {
		return Integer.parseInt(tag(post("/bgm/cmd/user_register.php", "un", name), "user_id"));
	}

	/** Stores the user as LoadingActivity and the first screen do. */
	protected static void storeUser(int uid, String name) {
		prefs().edit().putInt("bg_ID", uid).putString("bg_uc", name).commit();
		BeerGameApplication.setuID(uid);
		BeerGameApplication.setUserName(name);
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("rentaRen_BeerGame",
				Context.MODE_PRIVATE);
	}

	protected static BeerGameApplication app() {
		return (BeerGameApplication) RuntimeEnvironment.getApplication();
	}

	/** Registers a user, stores it and opens HomeActivity until the game mode page shows. */
	protected HomeActivity openHome() throws Exception {
		storeUser(register("Ann"), "Ann");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		waitFor(() -> page(home) instanceof com.rentaren.beergame.fragment.GameModeFragment);
		return home;
	}

	protected static Fragment page(ActionBarActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
	}

	protected static CharSequence title(ActionBarActivity activity) {
		return activity.getSupportActionBar().getTitle();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a row of a list as a user would. */
	protected static void tapRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the list showing that game, or -1. */
	protected static int rowOf(ListView list, int gid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Game) list.getAdapter().getItem(i)).getGameID() == gid)
				return i;
		}
		return -1;
	}

	/** Lets the splash's fades run and returns the intent of the activity it starts. */
	public static Intent splashNext(Activity splash) {
		Intent next = null;
		for (int i = 0; i < 20 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next;
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The latest AlertDialog's message, or its title when it has none. */
	protected static String latestAlertText() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		CharSequence m = shadowOf(d).getMessage();
		return String.valueOf(m == null || m.length() == 0 ? shadowOf(d).getTitle() : m);
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The visible texts of a view tree, in order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		else if (v instanceof TextView && ((TextView) v).getHint() != null)
			texts.add("[" + ((TextView) v).getHint() + "]");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}
}
