/*
 * Drives the single-player flow of HomeActivity under Robolectric, where the user takes one role
 * in an AI game on the game server and the other seats are posted as uids 1 to 4. newGame picks
 * the distributor and joins, waitForWeek matches the game screen against the server's report row
 * for a round, and playTo advances rounds by posting every seat's order. The tests cover order
 * input checks, moving between weeks, game over, resuming a stored game, and alerts raised by
 * polling. The server is also held or altered directly to reach states the app cannot bring about
 * itself.
 */
package com.rentaren.beergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentaren.beergame.data.cls.WeekMsg;
import com.rentaren.beergame.database.GameDAO;
import com.rentaren.beergame.database.WeekDAO;
import com.rentaren.beergame.fragment.ChartFragment;
import com.rentaren.beergame.fragment.GameFragment;
import com.rentaren.beergame.fragment.GameModeFragment;
import com.rentaren.beergame.fragment.JoinFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import gameserver.GameServer;

public class SinglePlayerTest extends AppTestBase {

	/** The stand-in's report row of that seat for one round. */
	private String report(int gid, int uid, int round) {
		// The report is asked for a range of one round, so min_r and max_r are both the given
		// round.
		return post("/bgm/cmd/get_user_report.php", "gid", "" + gid, "uid", "" + uid, "min_r", "" + round, "max_r",
				"" + round);
	}

	private int status(int gid) {
		// The game's status is read as the current round number.
		return Integer.parseInt(tag(gameData(gid), "status"));
	}

	/** Waits until the game screen shows this round with the stand-in's figures for it. */
	private void waitForWeek(HomeActivity home, int gid, int round) {
		// Waiting for the status first means the report row fetched next already belongs to that
		// round.
		waitFor(() -> status(gid) >= round);
		String row = report(gid, BeerGameApplication.getuID(), round);
		// The page must be visible and show the round, stock, demand and total cost of that same
		// row; a screen still on the previous week fails the check.
		waitFor(() -> page(home) instanceof GameFragment && page(home).getView().getVisibility() == View.VISIBLE
				&& text(home, R.id.txt_round).equals("" + round)
				&& text(home, R.id.txt_info_stock_value).equals(tag(row, "inventory_qtn"))
				&& text(home, R.id.txt_info_demand_vlaue).equals(tag(row, "demand_qtn"))
				&& text(home, R.id.txt_totalCost).equals(tag(row, "sum_of_inventory_cost")));
	}

	/** From the mode page, picks the distributor and joins a new AI game; returns its id. */
	private int newGame(HomeActivity home) throws Exception {
		click(home, R.id.btn_singlePlayer);
		click(home, R.id.btn_role_d);
		click(home, R.id.btn_join);
		waitFor(() -> page(home) instanceof GameFragment);
		int gid = app().getCurrentGameID_single();
		waitForWeek(home, gid, 1);
		return gid;
	}

	/** Posts the orders of the player and of the AI seats (uids 1..4) until the game reaches the round. */
	private void playTo(int gid, int uid, int round) throws Exception {
		// Each pass posts an order of 5 for the player and for uids 1 to 4 in the current round,
		// then reads the status again; from status 1 to round 3 this takes two passes, provided
		// the server advances after each.
		for (int status; (status = status(gid)) < round;) {
			for (String u : new String[] { "" + uid, "1", "2", "3", "4" })
				post("/bgm/cmd/update_user_decision.php", "gid", "" + gid, "uid", u, "d", "5", "r", "" + status);
		}
	}

	private EditText openOrderDialog(HomeActivity home) {
		click(home, R.id.btn_newDecision);
		return (EditText) latestDialog().findViewById(R.id.txt_orderAmount);
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button's handler posted, so the caller sees the dialog or page
		// that follows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void joiningWithRoleCreatesStartsAndOpensAiGame() throws Exception {
		HomeActivity home = openHome();
		click(home, R.id.btn_singlePlayer);
		assertTrue(page(home) instanceof JoinFragment);

		// Without a role the join button only toasts and the page stays on the join form.
		click(home, R.id.btn_join);
		assertEquals(string(R.string.join_msg_plzChoose), ShadowToast.getTextOfLatestToast());
		assertTrue(page(home) instanceof JoinFragment);
		assertEquals(View.GONE, view(home, R.id.view_role_detail).getVisibility());

		click(home, R.id.btn_role_d);
		assertEquals(View.VISIBLE, view(home, R.id.view_role_detail).getVisibility());
		assertEquals(string(R.string.role_d), text(home, R.id.txt_role));

		click(home, R.id.btn_join);
		waitFor(() -> page(home) instanceof GameFragment);
		int gid = app().getCurrentGameID_single();
		assertTrue(gid > 0);
		// The new game's id is stored both in the application and in the "current_single"
		// preference.
		assertEquals(gid, prefs().getInt("current_single", 0));
		String data = gameData(gid);
		assertEquals("1", tag(data, "status"));
		assertEquals("" + BeerGameApplication.getuID(), tag(data, "user_id_d"));

		waitForWeek(home, gid, 1);
		assertEquals(string(R.string.app_name) + " - (" + string(R.string.mode_single) + ")", title(home));
		assertEquals(string(R.string.role_d), text(home, R.id.txt_role));
		// The distributor screen shows the delivery delay from the game's f field and the order
		// delay from its own d field.
		assertEquals(tag(data, "delivery_delay_f"), text(home, R.id.txt_info_dd_value));
		assertEquals(tag(data, "order_delay_d"), text(home, R.id.txt_info_od_value));
		// In the first week the face text reports over-stock.
		assertEquals(string(R.string.face_status04_overStocks), text(home, R.id.txt_faceText));
	}

	@Test
	public void orderingAWeekAdvancesToTheNextWeek() throws Exception {
		HomeActivity home = openHome();
		int gid = newGame(home);
		int uid = BeerGameApplication.getuID();
		// the app posts the three AI seats' orders after the report
		waitFor(() -> (tag(gameData(gid), "user_id_f_confirm_decision") + tag(gameData(gid), "user_id_w_confirm_decision")
				+ tag(gameData(gid), "user_id_r_confirm_decision")).equals("yyy"));

		EditText amount = openOrderDialog(home);
		SeekBar bar = (SeekBar) latestDialog().findViewById(R.id.seekBar_orderAmount);
		// The text field and the seek bar follow each other both ways: typing 7 moves the bar to
		// 7, and moving the bar to 12 writes "12".
		amount.setText("7");
		assertEquals(7, bar.getProgress());
		bar.setProgress(12);
		assertEquals("12", amount.getText().toString());
		amount.setText("9");
		ok((AlertDialog) latestDialog());

		waitForWeek(home, gid, 2);
		// Reaching the next week raises the alert saying it is the player's turn.
		assertEquals(string(R.string.game_itsYourTurn), latestAlertText());
		assertTrue(latestDialog().isShowing());
		assertEquals("9", tag(report(gid, uid, 1), "order_qtn"));
		// The local tables record round 1 as the last operated round and 9 as that week's order,
		// alongside the server's copy.
		assertEquals(1, new GameDAO(home).select(gid).getLastOperaterRound());
		assertEquals(9, new WeekDAO(home).select(gid, uid, 1).getOrder());

		click(home, R.id.tab_passWeeks);
		assertEquals(View.VISIBLE, view(home, R.id.view_passWeek).getVisibility());
		ListView table = (ListView) view(home, R.id.listView_weekmsg_table);
		ListView weeks = (ListView) view(home, R.id.listView_weekmsg_week);
		// After one played week both past-week lists hold two items, and item 1 is week 1.
		assertEquals(2, table.getAdapter().getCount());
		assertEquals(2, weeks.getAdapter().getCount());
		WeekMsg first = (WeekMsg) table.getAdapter().getItem(1);
		assertEquals(1, first.getWeek());
		View row = table.getAdapter().getView(1, null, table);
		assertEquals("9", ((TextView) row.findViewById(R.id.col_order)).getText().toString());
	}

	@Test
	public void negativeEmptyAndLargeOrdersAreCheckedBeforeSending() throws Exception {
		HomeActivity home = openHome();
		int gid = newGame(home);
		int uid = BeerGameApplication.getuID();

		openOrderDialog(home).setText("-3");
		// A negative amount opens an alert titled as a negative send and sends nothing, so the
		// order button stays.
		ok((AlertDialog) latestDialog());
		assertEquals(string(R.string.game_sendNegative),
				String.valueOf(shadowOf((AlertDialog) latestDialog()).getTitle()));
		assertEquals(View.VISIBLE, view(home, R.id.btn_newDecision).getVisibility());

		openOrderDialog(home).setText("");
		AlertDialog order = (AlertDialog) latestDialog();
		ok(order);
		// An empty amount opens no new dialog; the order dialog is still the latest one.
		assertEquals(order, latestDialog());
		assertEquals(View.VISIBLE, view(home, R.id.btn_newDecision).getVisibility());

		openOrderDialog(home).setText("150");
		ok((AlertDialog) latestDialog());
		AlertDialog confirm = (AlertDialog) latestDialog();
		// An amount of 150 asks for confirmation first; until then the seat is unconfirmed and the
		// round-1 order is still "0".
		assertEquals(string(R.string.game_sendBigNum), String.valueOf(shadowOf(confirm).getTitle()));
		assertEquals(View.VISIBLE, view(home, R.id.btn_newDecision).getVisibility());
		assertEquals("", tag(gameData(gid), "user_id_d_confirm_decision"));
		assertEquals("0", tag(report(gid, uid, 1), "order_qtn"));

		ok(confirm);
		waitFor(() -> tag(report(gid, uid, 1), "order_qtn").equals("150"));
	}

	@Test
	public void gameOverClearsSingleGameAndOpensChart() throws Exception {
		HomeActivity home = openHome();
		int gid = newGame(home);
		playTo(gid, BeerGameApplication.getuID(), 11);

		// Five seconds on the looper clock give the game screen's poll time to see the finished
		// game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
				&& latestAlertText().equals(string(R.string.gameOver)));
		ok((AlertDialog) latestDialog());

		// Accepting the game-over alert clears the stored single game to 0 in both places and
		// opens the chart for that game id.
		assertEquals(0, app().getCurrentGameID_single());
		assertEquals(0, prefs().getInt("current_single", -1));
		assertTrue(page(home) instanceof ChartFragment);
		assertEquals(gid, page(home).getArguments().getInt("GAME_ID"));
	}

	@Test
	public void singlePlayerButtonResumesRunningGame() throws Exception {
		int uid = register("Ann");
		storeUser(uid, "Ann");
		// The AI game is created on the server before any activity exists and is not yet started.
		int gid = Integer.parseInt(tag(post("/bgm/cmd/create_ai_game.php", "uid", "" + uid, "role", "w"), "game_id"));

		// not started yet: the button stays on the mode page
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> page(home) instanceof GameModeFragment);
		assertEquals(gid, app().getCurrentGameID_single());
		click(home, R.id.btn_singlePlayer);
		// The button's request dialog is waited out; a not-started game leaves the page on the
		// mode screen.
		waitFor(() -> latestDialog() != null && !latestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(home) instanceof GameModeFragment);

		// The start cron and two played rounds bring the game to round 3 before it is reopened.
		post("/bgm/cron/check_game_start.php");
		playTo(gid, uid, 3);
		// The application's copy is zeroed so the fresh activity must load the game id again on
		// its own.
		app().setCurrentGameID_single(0);
		HomeActivity fresh = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> page(fresh) instanceof GameModeFragment && app().getCurrentGameID_single() == gid);
		click(fresh, R.id.btn_singlePlayer);
		waitForWeek(fresh, gid, 3);
		assertEquals(string(R.string.role_w), text(fresh, R.id.txt_role));
		assertTrue(page(fresh) instanceof GameFragment);

		// With the server out of reach the button shows the failure and stays on the mode page.
		fresh.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Port 1 on the loopback address is unreachable, so the next request fails with a
		// connection error.
		System.setProperty("beergame.server", "http://127.0.0.1:1");
		click(fresh, R.id.btn_singlePlayer);
		waitFor(() -> latestAlertText().equals(string(R.string.conneting_msg_fail)));
		assertTrue(page(fresh) instanceof GameModeFragment);
	}

	@Test
	public void gameLeftBeforeItsFirstCheckAnswers() throws Exception {
		HomeActivity home = openHome();
		newGame(home);
		Bundle game = page(home).getArguments();
		// Holding the server's lock delays its answer until after the user has already left the
		// reopened page.
		synchronized (server) { // the reopened page's first round check waits until it is gone
			GameFragment again = new GameFragment();
			again.setArguments(game);
			home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, again).commit();
			shadowOf(Looper.getMainLooper()).idle();
			home.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A second of real time lets the delayed answer arrive; the page must still be the mode
		// page afterwards.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(page(home) instanceof GameModeFragment);
	}

	@Test
	public void terminatedGameIsAlertedOnce() throws Exception {
		HomeActivity home = openHome();
		int gid = newGame(home);
		// The stand-in's game is put in the terminated state a real server reports.
		Field games = GameServer.class.getDeclaredField("games");
		games.setAccessible(true);
		Object g = ((Map<?, ?>) games.get(server)).get(gid);
		Field status = g.getClass().getDeclaredField("status");
		status.setAccessible(true);
		// -901 is the terminated status that is looked for below.
		status.setInt(g, -901);

		long end = System.currentTimeMillis() + 2000; // several 5 s polls pass on the looper's clock
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return System.currentTimeMillis() > end;
		});
		String terminated = string(R.string.wait_terminated);
		// Exactly one showing dialog may carry the terminated message, even though several polls
		// saw the state.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
				&& terminated.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
	}
}
