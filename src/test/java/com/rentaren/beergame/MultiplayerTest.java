/*
 * Drives the multiplayer flow of HomeActivity under Robolectric against a game server reached over
 * HTTP. The other players are registered and seated by posting to the server directly, while the
 * app's own user acts only through taps on the list, join and waiting pages. Helpers chain in the
 * order a user moves: openList loads the open games, join picks a row, a role and the join button,
 * and waitPolling advances the main looper's clock so the app's periodic checks run. Assertions
 * compare what the screens show with the game data the server reports.
 */
package com.rentaren.beergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentaren.beergame.fragment.GameFragment;
import com.rentaren.beergame.fragment.GameModeFragment;
import com.rentaren.beergame.fragment.JoinFragment;
import com.rentaren.beergame.fragment.NewListFragment;
import com.rentaren.beergame.fragment.WaitFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class MultiplayerTest extends AppTestBase {

	/** Registers another player and seats them in the game over HTTP. */
	private int seat(String name, int gid, String role) throws Exception {
		// A result tag of "1" is the server's answer for an accepted seat, so a failed seating
		// stops the test here rather than later on a screen check.
		int uid = register(name);
		assertEquals("1", tag(post("/bgm/cmd/join_game.php", "gid", "" + gid, "uid", "" + uid, "role", role), "result"));
		return uid;
	}

	/** Taps the multiplayer button on the game mode page and waits for the open games. */
	private static ListView openList(HomeActivity home) {
		click(home, R.id.btn_mutiPlayer);
		// The list page is recognised by its fragment type; the row count guard keeps the helper
		// from returning before the adapter has been filled from the server.
		waitFor(() -> page(home) instanceof NewListFragment
				&& ((NewListFragment) page(home)).getAdapter().getCount() > 3);
		return (ListView) page(home).getView().findViewById(R.id.listView_game);
	}

	/** The text of the alert that follows the progress dialog of a request. */
	private static String alertAfterRequest() {
		// The progress dialog is the latest dialog while the request runs, so the answer's alert
		// can only be read once something else has replaced it.
		waitFor(() -> !(latestDialog() instanceof ProgressDialog));
		return latestAlertText();
	}

	/** Joins the game through the list and the join page, and waits for the waiting room. */
	private static void join(HomeActivity home, int gid, int roleButton) {
		ListView list = openList(home);
		// rowOf finds the row by game id rather than by position, because taken or hidden games
		// can shift the rows.
		tapRow(list, rowOf(list, gid));
		waitFor(() -> page(home) instanceof JoinFragment);
		click(home, roleButton);
		click(home, R.id.btn_join);
		waitFor(() -> page(home) instanceof WaitFragment);
	}

	/** Waits, letting the given seconds pass on the main looper's clock between checks, so polls fire. */
	private static void waitPolling(int seconds, BooleanSupplier done) {
		waitFor(() -> {
			// idleFor moves the looper's clock forward, so delayed posts such as the app's poll
			// timers run without real time passing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
			return done.getAsBoolean();
		});
	}

	/**
	 * The visible leave button is used across these tests as the sign that the waiting room has
	 * loaded its game.
	 */
	private static void waitForLeaveButton(HomeActivity home) {
		waitFor(() -> view(home, R.id.btn_leave).getVisibility() == View.VISIBLE);
	}

	@Test
	public void listShowsOpenGamesWithTakenSeatsAndLocksLongGames() throws Exception {
		HomeActivity home = openHome();
		post("/bgm/cron/check_available_games.php");
		seat("Bob", 1, "d");
		// Bob is seated before the list opens, so the loaded list already reflects the taken
		// distributor seat.
		ListView list = openList(home);
		assertEquals(string(R.string.page_newGame) + " - " + string(R.string.mode_muti), title(home));
		ListAdapter adapter = list.getAdapter();
		// Five entries are expected; only the first two are checked as game rows, #1 and then #2.
		assertEquals(2 + 3, adapter.getCount());
		View first = adapter.getView(0, null, list);
		assertEquals("# 1", ((TextView) first.findViewById(R.id.txt_gameID)).getText().toString());
		// A taken seat is drawn fully opaque and a free seat at alpha 0.2, so d is opaque for Bob
		// while f and r stay faint.
		assertEquals(1f, first.findViewById(R.id.role_d).getAlpha(), 0.001f);
		assertEquals(0.2f, first.findViewById(R.id.role_f).getAlpha(), 0.001f);
		assertEquals(0.2f, first.findViewById(R.id.role_r).getAlpha(), 0.001f);
		assertEquals("# 2", ((TextView) adapter.getView(1, null, list).findViewById(R.id.txt_gameID)).getText().toString());

		// the 20-round game offers the upgrade to a free user and joins nothing
		tapRow(list, 1);
		// This alert appears straight after the tap, without any request dialog before it.
		assertEquals(string(R.string.join_msg_upgradToPlayMore), latestAlertText());
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the upgrade starts an ACTION_VIEW intent and leaves the list page in place.
		assertEquals(Intent.ACTION_VIEW, nextStarted(home).getAction());
		assertTrue(page(home) instanceof NewListFragment);
		// All four seats of game 2 still read "0", which shows the tap seated nobody.
		String free = gameData(2);
		for (String role : new String[] { "f", "d", "w", "r" })
			assertEquals("0", tag(free, "user_id_" + role));
	}

	@Test
	public void tappingGameRefusesWhenAlreadyInOrFull() throws Exception {
		HomeActivity home = openHome();
		ListView list = openList(home);
		int row = rowOf(list, 1);
		// The stored user's id as a string, for the form fields of the join and leave posts.
		String ann = "" + BeerGameApplication.getuID();
		// The user is seated on the server after the list loaded, so the row is still tappable and
		// only the request made by the tap can find the user already in.
		post("/bgm/cmd/join_game.php", "gid", "1", "uid", ann, "role", "f");
		tapRow(list, row);
		assertEquals(string(R.string.join_msg_alreadyIn), alertAfterRequest());

		// The user leaves first so the next tap is answered by the full-game check and not by the
		// already-in check.
		post("/bgm/cmd/leave_game.php", "gid", "1", "uid", ann);
		seat("Bob", 1, "f");
		seat("Carl", 1, "d");
		seat("Dan", 1, "w");
		seat("Eve", 1, "r");
		tapRow(list, row);
		assertEquals(string(R.string.join_msg_gameIsFull), alertAfterRequest());
		assertTrue(page(home) instanceof NewListFragment);
	}

	@Test
	public void joinDisablesTakenSeatsAndStoresTheGame() throws Exception {
		HomeActivity home = openHome();
		ListView list = openList(home);
		seat("Bob", 1, "f"); // after the list loaded
		tapRow(list, rowOf(list, 1));
		waitFor(() -> page(home) instanceof JoinFragment);
		// performClick returning false shows no click handler ran for the seat Bob took after
		// loading, and the role detail stays hidden.
		assertFalse(view(home, R.id.btn_role_f).performClick());
		assertEquals(View.GONE, view(home, R.id.view_role_detail).getVisibility());

		click(home, R.id.btn_join);
		// Joining without a role only shows a toast; no request is made.
		assertEquals(string(R.string.join_msg_plzChoose), ShadowToast.getTextOfLatestToast());

		// a seat taken while choosing is refused by the stand-in
		seat("Carl", 1, "r");
		click(home, R.id.btn_role_r);
		click(home, R.id.btn_join);
		// The tap went out after Carl took r, so the server refuses and the app stays on the join
		// page.
		assertEquals(string(R.string.join_msg_joinFail), alertAfterRequest());
		assertTrue(page(home) instanceof JoinFragment);

		click(home, R.id.btn_role_d);
		assertEquals(View.VISIBLE, view(home, R.id.view_role_detail).getVisibility());
		click(home, R.id.btn_join);
		waitFor(() -> page(home) instanceof WaitFragment);
		// The joined game id is kept both in the application and in the "current_muti" preference,
		// so it survives the activity.
		assertEquals(1, app().getCurrentGameID_muti());
		assertEquals(1, prefs().getInt("current_muti", 0));
		assertEquals("" + BeerGameApplication.getuID(), tag(gameData(1), "user_id_d"));
	}

	@Test
	public void waitingRoomShowsRoleDelaysAndSeatsAndPolls() throws Exception {
		HomeActivity home = openHome();
		post("/bgm/cron/check_available_games.php");
		seat("Bob", 1, "f");
		join(home, 1, R.id.btn_role_d);
		waitForLeaveButton(home);
		assertEquals(string(R.string.role_d_msg), text(home, R.id.txt_role_msg));
		// The delays are shown as the label followed by a colon and the number: 2 for delivery and
		// 1 for order.
		assertEquals(string(R.string.game_deliver_delay) + ":2", text(home, R.id.txt_delivery_delay));
		assertEquals(string(R.string.game_order_delay) + ":1", text(home, R.id.txt_order_delay));
		assertEquals("Bob", text(home, R.id.txt_player_f_id));
		assertEquals("Ann", text(home, R.id.txt_player_d_id));
		assertEquals(string(R.string.waittingPlayerJoin), text(home, R.id.txt_player_w_id));
		assertEquals(string(R.string.waittingPlayerJoin), text(home, R.id.txt_player_r_id));

		seat("Carl", 1, "w");
		// Carl's name appears only after the waiting room's poll runs, which is why the looper
		// clock is advanced by ten seconds per check.
		waitPolling(10, () -> "Carl".equals(text(home, R.id.txt_player_w_id)));
		assertEquals(string(R.string.waittingPlayerJoin), text(home, R.id.txt_player_r_id));
		assertTrue(page(home) instanceof WaitFragment);
	}

	@Test
	public void leaveFreesTheSeatAndReturnsToTheList() throws Exception {
		HomeActivity home = openHome();
		join(home, 1, R.id.btn_role_w);
		waitForLeaveButton(home);
		click(home, R.id.btn_leave);
		waitFor(() -> page(home) instanceof NewListFragment);
		// Leaving frees the warehouse seat on the server and clears both stored copies of the game
		// id to 0.
		assertEquals("0", tag(gameData(1), "user_id_w"));
		assertEquals(0, app().getCurrentGameID_muti());
		assertEquals(0, prefs().getInt("current_muti", -1));
		ListView list = (ListView) page(home).getView().findViewById(R.id.listView_game);
		waitFor(() -> rowOf(list, 1) >= 0); // listed again, now that the user is out of it
	}

	@Test
	public void fullGameStartsAndAWeekIsPlayed() throws Exception {
		HomeActivity home = openHome();
		join(home, 1, R.id.btn_role_d);
		waitForLeaveButton(home);
		// Three more seats after the user's fill the game, which the waiting room's next poll
		// turns into a started game.
		int bob = seat("Bob", 1, "f"), carl = seat("Carl", 1, "w"), dan = seat("Dan", 1, "r");
		waitPolling(10, () -> page(home) instanceof GameFragment
				&& string(R.string.game_notOrderYet).equals(text(home, R.id.txt_thisWeekOrder)));
		// Status "1" is the first round running; in these tests the status equals the current
		// round.
		assertEquals("1", tag(gameData(1), "status"));
		assertEquals("1", text(home, R.id.txt_round));

		click(home, R.id.btn_newDecision);
		AlertDialog order = (AlertDialog) latestDialog();
		((EditText) order.findViewById(R.id.txt_orderAmount)).setText("6");
		// Confirming the dialog sends the order of 6, and the server marks the distributor's
		// decision as confirmed with "y".
		order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "y".equals(tag(gameData(1), "user_id_d_confirm_decision")));
		int[] others = { bob, carl, dan };
		String[] roles = { "f", "w", "r" };
		// Once the other three seats post their decisions for round 1, all four are in and the
		// server moves the status to 2.
		for (int i = 0; i < 3; i++)
			post("/bgm/cmd/update_user_decision.php", "gid", "1", "uid", "" + others[i], "role", roles[i], "d", "4",
					"r", "1");
		assertEquals("2", tag(gameData(1), "status"));
		// The game screen learns of round 2 only through its poll, so the clock is advanced five
		// seconds per check.
		waitPolling(5, () -> "2".equals(text(home, R.id.txt_round)));
		// The report for round 1 holds the 6 ordered through the dialog.
		assertEquals("6", tag(post("/bgm/cmd/get_user_report.php", "gid", "1", "uid", "" + BeerGameApplication.getuID(),
				"min_r", "1", "max_r", "1"), "order_qtn"));
	}

	@Test
	public void roomFillingInTheBackgroundStartsOnlyWhenShownAgain() throws Exception {
		// The user is registered and stored by hand instead of through openHome so that the test
		// keeps the controller and can drive the activity's lifecycle.
		storeUser(register("Ann"), "Ann");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		waitFor(() -> page(home) instanceof GameModeFragment);
		post("/bgm/cron/check_available_games.php");
		seat("Bob", 1, "f");
		seat("Carl", 1, "d");
		join(home, 1, R.id.btn_role_w);
		waitForLeaveButton(home); // the next check is posted
		// Pausing, saving state and stopping puts the activity in the background while the waiting
		// room's check is still pending.
		c.pause().saveInstanceState(new Bundle()).stop();
		seat("Dan", 1, "r");
		long end = System.currentTimeMillis() + 3000; // a minute or more passes on the looper's clock
		// One second per check over three real seconds lets the posted checks come due while the
		// activity is stopped.
		waitPolling(1, () -> System.currentTimeMillis() > end);
		// Status "0" shows the fourth seat did not start the game while the waiting room was
		// hidden.
		assertEquals("0", tag(gameData(1), "status"));

		// Restarting and reopening the multiplayer button goes straight to the game at round 1.
		c.restart().resume();
		waitFor(() -> page(home) instanceof GameModeFragment);
		click(home, R.id.btn_mutiPlayer);
		waitFor(() -> page(home) instanceof GameFragment);
		assertEquals("1", text(home, R.id.txt_round));
	}

	@Test
	public void storedGameReopensWaitingRoomOrStartedGame() throws Exception {
		openHome();
		post("/bgm/cron/check_available_games.php");
		// The user is seated on the server before any activity exists, so the new activity must
		// learn of the game on its own.
		post("/bgm/cmd/join_game.php", "gid", "1", "uid", "" + BeerGameApplication.getuID(), "role", "r");
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = first.get();
		waitFor(() -> page(home) instanceof GameModeFragment);
		assertEquals(1, app().getCurrentGameID_muti());
		click(home, R.id.btn_mutiPlayer);
		waitFor(() -> page(home) instanceof WaitFragment);
		assertEquals(string(R.string.role_r_msg), text(home, R.id.txt_role_msg));
		// The first activity is destroyed so the started game is found by a new activity rather
		// than by the old page.
		first.pause().stop().destroy();

		seat("Bob", 1, "f");
		seat("Carl", 1, "d");
		seat("Dan", 1, "w");
		// Posting this cron endpoint after the fourth seat is taken leads to the game shown at
		// round 1 below.
		post("/bgm/cron/check_game_start.php");
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> page(again) instanceof GameModeFragment);
		click(again, R.id.btn_mutiPlayer);
		waitFor(() -> page(again) instanceof GameFragment);
		assertEquals("1", text(again, R.id.txt_round));
	}
}
