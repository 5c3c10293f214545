package com.rentaren.beergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.LineGraphView;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.WeekMsg;
import com.rentaren.beergame.database.GameDAO;
import com.rentaren.beergame.database.WeekDAO;
import com.rentaren.beergame.etc.PageType;
import com.rentaren.beergame.fragment.AboutFragment;
import com.rentaren.beergame.fragment.ChartFragment;
import com.rentaren.beergame.fragment.GameFragment;
import com.rentaren.beergame.fragment.GameModeFragment;
import com.rentaren.beergame.fragment.HistortListFragment;
import com.rentaren.beergame.fragment.JoinFragment;
import com.rentaren.beergame.fragment.NewListFragment;
import com.rentaren.beergame.fragment.RuleFragment;
import com.rentaren.beergame.fragment.SettingFragment_v4;
import com.rentaren.beergame.fragment.WaitFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeNavigationTest extends AppTestBase {
	private static final String SAVED = "2020-05-04 03:02:01";

	/** Draws a view at a fixed size, keeping the colours of its lines and the heights of its bars. */
	private static class Recorder extends Canvas {
		final List<Integer> lineColors = new ArrayList<Integer>();
		final List<Float> barHeights = new ArrayList<Float>();

		Recorder(View v) {
			super(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
			v.layout(0, 0, 600, 400);
			v.draw(this);
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
			lineColors.add(p.getColor());
		}

		@Override
		public void drawRect(float l, float t, float r, float b, Paint p) {
			barHeights.add(b - t);
		}
	}

	private static void drawer(HomeActivity home, int row) {
		tapRow((ListView) view(home, R.id.drawer_list), row);
	}

	/** Opens the open-game list from the mode page and taps that game. */
	private static void openGame(HomeActivity home, int gid) {
		click(home, R.id.btn_mutiPlayer);
		ListView list = (ListView) view(home, R.id.listView_game);
		waitFor(() -> rowOf(list, gid) >= 0);
		tapRow(list, rowOf(list, gid));
		waitFor(() -> page(home) instanceof JoinFragment);
	}

	private static void back(HomeActivity home) {
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static int color(int id) {
		return app().getResources().getColor(id);
	}

	private int num(String xml, String name) {
		return Integer.parseInt(tag(xml, name));
	}

	/** Starts an AI game with the user as factory and plays rounds for its seats (the user, AI 2..4). */
	private int aiGame(int uid, int rounds) throws Exception {
		int gid = num(post("/bgm/cmd/create_ai_game.php", "uid", "" + uid, "role", "f"), "game_id");
		post("/bgm/cron/check_game_start.php");
		int[] seats = { uid, 2, 3, 4 };
		for (int r = 1; r <= rounds; r++)
			for (int s = 0; s < 4; s++)
				post("/bgm/cmd/update_user_decision.php", "gid", "" + gid, "uid", "" + seats[s], "d",
						"" + (2 + s * 3 + r % 3), "r", "" + r);
		return gid;
	}

	/** Stores a game on the device, saved at SAVED. */
	private static void storeGame(int gid, int current, int max, int... seats) throws Exception {
		Game g = new Game(gid, null, current, max);
		g.setSaveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SAVED));
		g.setPlayer_f(seats[0]);
		g.setPlayer_d(seats[1]);
		g.setPlayer_w(seats[2]);
		g.setPlayer_r(seats[3]);
		GameDAO dao = new GameDAO(app());
		dao.insert(g);
		dao.close();
	}

	private static ListView historyList(HomeActivity home) {
		drawer(home, 1);
		waitFor(() -> page(home) instanceof HistortListFragment && !latestDialog().isShowing());
		return (ListView) view(home, R.id.listView_game);
	}

	/** The chart shown in the `charts` layout, or null. */
	private static View chart(HomeActivity home) {
		return ((LinearLayout) view(home, R.id.charts)).getChildAt(0);
	}

	/** The colours of the lines the shown chart draws. */
	private static List<Integer> lines(HomeActivity home) {
		return new Recorder(chart(home)).lineColors;
	}

	/** Checks that the bars' heights are in the same ratios as the costs, in role order f, d, w, r. */
	private static void assertBars(List<Float> heights, int... costs) {
		assertEquals(9, heights.size());
		for (int i = 1; i < 4; i++)
			assertEquals((double) costs[i] / costs[0], heights.get(2 * i + 1) / heights.get(1), 0.01);
	}

	@Test
	public void drawerRowsOpenTheirPagesAndLeaveSettings() throws Exception {
		// A student flag left from before is cleared by the profile refresh: the course stays hidden.
		BeerGameApplication.setStudent(true);
		HomeActivity home = openHome();
		assertEquals(View.GONE, view(home, R.id.btn_course).getVisibility());
		// A settings page in the framework fragment manager, as leaveSetting expects it.
		android.app.FragmentManager fm = home.getFragmentManager();
		fm.beginTransaction().add(new android.app.Fragment(), PageType.page_SETTING.tag).commitNow();

		Class<?>[] pages = { null, HistortListFragment.class, RuleFragment.class, AboutFragment.class,
				SettingFragment_v4.class, GameModeFragment.class };
		int[] titles = { 0, R.string.page_history, R.string.page_rule, R.string.page_about, 0, R.string.app_name };
		for (int row = 1; row <= 5; row++) {
			Class<?> page = pages[row];
			drawer(home, row % 5);
			waitFor(() -> page.isInstance(page(home)));
			if (titles[row] != 0)
				assertEquals(string(titles[row]), title(home).toString());
			// Only leaving the settings page removes it.
			assertEquals(row == 5, fm.findFragmentByTag(PageType.page_SETTING.tag) == null);
		}
	}

	@Test
	public void rulesAndAboutShowTheirText() throws Exception {
		HomeActivity home = openHome();
		drawer(home, 2);
		assertEquals(string(R.string.rule_content), ((TextView) view(home, R.id.txt_rule)).getText().toString());
		drawer(home, 3);
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		String version = manifest.replaceAll("(?s).*android:versionName=\"([^\"]*)\".*", "$1");
		assertEquals(string(R.string.about_version) + " " + version,
				((TextView) view(home, R.id.txt_version)).getText().toString());
	}

	@Test
	public void backKeyFollowsThePageMap() throws Exception {
		storeUser(register("Ann"), "Ann");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class);
		HomeActivity home = c.get();
		synchronized (server) { // back while the profile loads, before any page has opened
			c.setup();
			back(home);
		}
		waitFor(() -> page(home) instanceof GameModeFragment);
		// Left while its list loads, history closes its progress dialog.
		synchronized (server) {
			drawer(home, 1);
			back(home);
		}
		waitFor(() -> !latestDialog().isShowing());
		// History, about and settings lead back to the game mode page.
		for (int row : new int[] { 1, 3, 4 }) {
			drawer(home, row);
			assertFalse(page(home) instanceof GameModeFragment);
			back(home);
			assertTrue(page(home) instanceof GameModeFragment);
		}
		// Single player (mode 1): the join page leads back to the mode page.
		click(home, R.id.btn_singlePlayer);
		assertTrue(page(home) instanceof JoinFragment);
		back(home);
		assertTrue(page(home) instanceof GameModeFragment);

		// Multiplayer (mode 2): the join page leads back to the open-game list, the list to the mode page.
		post("/bgm/cron/check_available_games.php");
		int gid = num(post("/bgm/cmd/get_available_game_list.php", "type", "2"), "game_id");
		openGame(home, gid);
		back(home);
		assertTrue(page(home) instanceof NewListFragment);
		back(home);
		assertTrue(page(home) instanceof GameModeFragment);

		// The waiting room, reached by joining that game, leads back to the mode page.
		openGame(home, gid);
		click(home, R.id.btn_role_f);
		click(home, R.id.btn_join);
		waitFor(() -> page(home) instanceof WaitFragment);
		back(home);
		assertTrue(page(home) instanceof GameModeFragment);

		// So does the game page, reached by starting an AI game.
		click(home, R.id.btn_singlePlayer);
		click(home, R.id.btn_role_d);
		click(home, R.id.btn_join);
		waitFor(() -> page(home) instanceof GameFragment && !latestDialog().isShowing());
		back(home);
		assertTrue(page(home) instanceof GameModeFragment);
	}

	@Test
	public void historyMergesFinishedGamesFromDatabaseAndServer() throws Exception {
		HomeActivity home = openHome();
		int ann = BeerGameApplication.getuID();
		int shared = aiGame(ann, 10);
		int serverOnly = aiGame(ann, 10);
		aiGame(ann, 3);
		storeGame(shared, 10, 10, ann, 2, 3, 4);
		storeGame(50, 20, 20, 7, ann, 8, 9);
		storeGame(51, 5, 10, 7, ann, 8, 9);

		ListView list = historyList(home);
		assertEquals(3, list.getAdapter().getCount());
		int[] ids = { shared, serverOnly, 50 };
		int[] modes = { R.string.mode_single, R.string.mode_single, R.string.mode_muti };
		for (int i = 0; i < 3; i++) {
			assertEquals(ids[i], ((Game) list.getAdapter().getItem(i)).getGameID());
			assertEquals(string(modes[i]), rowText(list, i, R.id.txt_type));
		}
		assertEquals("#50", rowText(list, 2, R.id.txt_gemeID));
		assertEquals(SAVED, rowText(list, 2, R.id.txt_saveTime));
		String start = tag(post("/bgm/cmd/get_game_data.php", "gid", "" + serverOnly), "start_datetime");
		assertEquals(start, rowText(list, 1, R.id.txt_saveTime));

		tapRow(list, 1);
		assertTrue(page(home) instanceof ChartFragment);
		assertEquals(serverOnly, page(home).getArguments().getInt("GAME_ID"));
		waitFor(() -> chart(home) != null); // its loading ends before the test does
	}

	@Test
	public void chartOfServerGameIsStoredAndTogglesLines() throws Exception {
		ChartFragment.chartType = ChartFragment.ChartType.Chart_tCost;
		HomeActivity home = openHome();
		int ann = BeerGameApplication.getuID();
		int gid = aiGame(ann, 10);
		tapRow(historyList(home), 0);
		waitFor(() -> chart(home) instanceof BarGraphView && !latestDialog().isShowing());

		// The game and the four seats' weeks are stored.
		int[] seats = { ann, 2, 3, 4 };
		Game stored = new GameDAO(app()).select(gid);
		assertEquals(10, stored.getMaxRound());
		assertEquals(ann, stored.getPlayer_f());
		int[] costs = new int[4];
		WeekDAO dao = new WeekDAO(app());
		for (int s = 0; s < 4; s++) {
			assertEquals(10, dao.selectList(gid, seats[s]).size());
			costs[s] = num(post("/bgm/cmd/get_user_report.php", "gid", "" + gid, "uid", "" + seats[s], "min_r", "10",
					"max_r", "10"), "sum_of_inventory_cost");
			assertEquals(costs[s], dao.select(gid, seats[s], 10).getTotalCost());
		}
		assertBars(new Recorder(chart(home)).barHeights, costs);

		// Stock chart, then the factory's face hides its line from both line charts.
		click(home, R.id.btn_stock);
		String role = string(R.string.role_f);
		assertEquals("# " + gid + " : " + string(R.string.gameMsg_stock) + " (" + role + ")", title(home).toString());
		assertTrue(chart(home) instanceof LineGraphView);
		assertTrue(lines(home).contains(color(R.color.role_f)));
		click(home, R.id.img_player1);
		assertEquals("close", view(home, R.id.img_player1).getTag());
		List<Integer> drawn = lines(home);
		assertFalse(drawn.contains(color(R.color.role_f)));
		assertTrue(drawn.contains(color(R.color.role_d)) && drawn.contains(color(R.color.role_r)));
		click(home, R.id.btn_order);
		assertTrue(title(home).toString().contains(string(R.string.gameMsg_order) + " (" + role + ")"));
		assertFalse(lines(home).contains(color(R.color.role_f)));
		// Its name puts the line back in both.
		click(home, R.id.txt_role_f);
		assertEquals("open", view(home, R.id.img_player1).getTag());
		assertTrue(lines(home).contains(color(R.color.role_f)));
		click(home, R.id.btn_stock);
		assertTrue(lines(home).contains(color(R.color.role_f)));

		click(home, R.id.btn_tCost);
		assertTrue(title(home).toString().contains(string(R.string.gameMsg_totalCost) + " (" + role + ")"));
		assertTrue(chart(home) instanceof BarGraphView);

		// The table lists the user's ten weeks.
		click(home, R.id.btn_table);
		assertEquals(View.VISIBLE, view(home, R.id.view_table).getVisibility());
		assertEquals(View.GONE, view(home, R.id.view_chart).getVisibility());
		ListView weeks = (ListView) view(home, R.id.listView_weekmsg_week);
		ListView table = (ListView) view(home, R.id.listView_weekmsg_table);
		assertEquals(10, table.getAdapter().getCount());
		String[] report = post("/bgm/cmd/get_user_report.php", "gid", "" + gid, "uid", "" + ann).split("<game>");
		for (int i = 0; i < 10; i++) {
			int week = Integer.parseInt(rowText(weeks, i, R.id.col_week));
			assertEquals(tag(report[week], "inventory_qtn"), rowText(table, i, R.id.col_stock));
		}

		back(home);
		assertTrue(page(home) instanceof HistortListFragment);
	}

	@Test
	public void chartOfStoredGameOpensFromDatabase() throws Exception {
		ChartFragment.chartType = ChartFragment.ChartType.Chart_tCost;
		HomeActivity home = openHome();
		int[] seats = { BeerGameApplication.getuID(), 2, 3, 4 };
		// A DAO stays usable while another one, storing the game, opens and closes.
		WeekDAO dao = new WeekDAO(app());
		storeGame(40, 10, 10, seats);
		for (int s = 0; s < 4; s++)
			for (int w = 1; w <= 10; w++)
				dao.insert(new WeekMsg(w, 4, s + w, 4, 4, s + 1, (s + 1) * w, 4, 0, 8), 40, seats[s]);
		dao.close();

		tapRow(historyList(home), 0);
		// Everything is local, so the cost chart and its title show at once.
		assertTrue(chart(home) instanceof BarGraphView);
		assertEquals("# 40 : " + string(R.string.gameMsg_totalCost) + " (" + string(R.string.role_f) + ")",
				title(home).toString());
		assertBars(new Recorder(chart(home)).barHeights, 10, 20, 30, 40);
	}

	@Test
	public void chartLeftWhileItsGameLoadsStoresTheGame() throws Exception {
		HomeActivity home = openHome();
		int ann = BeerGameApplication.getuID();
		int gid = aiGame(ann, 10);
		int[] seats = { ann, 2, 3, 4 };
		WeekDAO dao = new WeekDAO(app());
		for (int s = 0; s < 4; s++)
			for (int w = 1; w <= 10; w++)
				dao.insert(new WeekMsg(w, 4, w, 4, 4, 1, w, 4, 0, 8), gid, seats[s]);
		dao.close();
		ListView list = historyList(home);
		synchronized (server) { // the game's fetch is answered once the user has gone back
			tapRow(list, 0);
			back(home);
		}
		waitFor(() -> new GameDAO(app()).select(gid) != null);
		assertTrue(page(home) instanceof HistortListFragment);
	}
}
