/*
 * Shows one game's week-by-week history for its four roles (f, d, w, r) as a stock line chart, an
 * order line chart, a total-cost bar chart and a two-part table. onAttach reads GAME_ID and makes
 * empty per-role lists and adapters; each onResume runs loadData, which takes the Game from
 * GameDAO or fetches it with GetGameDataTask, whose result runs loadData again. loadWeek then
 * fills each role's list from WeekDAO or a GetWeekDataTask. Once all four lists hold maxRound
 * entries, generateGraphView builds the three charts. The tab, role-toggle and side-list listeners
 * then swap views inside the built layout.
 */
package com.rentaren.beergame.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.HomeActivity;
import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.WeekMsg;
import com.rentaren.beergame.database.GameDAO;
import com.rentaren.beergame.database.WeekDAO;
import com.rentaren.beergame.etc.PageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChartFragment extends Fragment {
	private static final int layoutID = R.layout.fragment_chart_new;
	private static final String tag = "- ChartFragment";

	/**
	 * Static, so the last chosen chart outlives this fragment instance; loadData reopens it and
	 * onCreateView uses it to decide whether the role toggles show.
	 */
	public static ChartType chartType = ChartType.Chart_tCost;

	// UI Component
	private View view_chart, view_table;
	/**
	 * chartC is the total-cost bar chart, chartS the stock lines and chartO the order lines; all
	 * three are null until generateGraphView builds them, and one at a time is placed in
	 * frame_chart.
	 */
	private GraphView chartC, chartS, chartO;
	private LinearLayout frame_chart;
	/**
	 * Holds the role toggles; hidden for the total-cost chart, since that chart draws one fixed
	 * bar per role and the toggles only act on chartS and chartO.
	 */
	private View frame_toggle;
	private View btn_tCost, btn_stock, btn_order, btn_table;
	private TextView txt_role_f, txt_role_d, txt_role_w, txt_role_r;
	private ImageView img_role_f, img_role_d, img_role_w, img_role_r;
	private ListView list_table, list_week;

	/**
	 * True while the table is shown; loadData reads it to reopen the table instead of a chart.
	 */
	public boolean isTableShow = false;

	private View img_more, list_more;

	// From Activity
	private Activity parent;
	/**
	 * Game id from the GAME_ID argument, used for the DAO lookups, both server requests and the
	 * action bar title.
	 */
	private int gID;
	private Game game;

	/**
	 * One list per role. A list counts as ready once it holds at least maxRound entries. A
	 * GetWeekDataTask refills the exact list object it was given, so a list replaced here after
	 * the task starts no longer receives that task's data.
	 */
	private List<WeekMsg> weekF, weekD, weekW, weekR;
	/**
	 * Per-role series are kept in fields so OnToggleLine can remove and re-add the same series
	 * objects on chartS and chartO.
	 */
	private GraphViewSeries gvs_stockF, gvs_stockD, gvs_stockW, gvs_stockR;
	private GraphViewSeries gvs_orderF, gvs_orderD, gvs_orderW, gvs_orderR;

	private TableAdapter_table tAdapter;
	private TableAdapter_week wAdapter;

	/**
	 * Index 0 to 3 stands for roles f, d, w and r; generateGraphView adds a role's stock and order
	 * series only while its flag is true.
	 */
	public boolean[] lineToggle = { true, true, true, true };

	/**
	 * Set once generateGraphView has built the charts; OnToggleLine ignores taps before that,
	 * since the charts and series are still null.
	 */
	private boolean isChartReady = false;

	/**
	 * Sets up state that must exist before onCreateView, which attaches the adapters made here to
	 * the list views. The activity must be a HomeActivity and the arguments must hold GAME_ID.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fresh array on each attach, so every role line starts switched on.
		lineToggle = new boolean[] { true, true, true, true };
		parent = getActivity();
		((HomeActivity) parent).setPage_now(PageType.subPage_CHART);
		setgID(this.getArguments().getInt("GAME_ID"));
		tAdapter = new TableAdapter_table();
		wAdapter = new TableAdapter_week();
		weekF = new ArrayList<WeekMsg>();
		weekD = new ArrayList<WeekMsg>();
		weekW = new ArrayList<WeekMsg>();
		weekR = new ArrayList<WeekMsg>();
	}

	/**
	 * Loads or refreshes data on every resume. A Game already set and lists already ready are
	 * kept, but the charts are rebuilt each time all lists are ready.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * Inflates the chart and table layout and wires the tab, list-sync, role-toggle and, in
	 * landscape, side-list listeners. Data fills in later through loadData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(tag, "onCreate");
		View view = inflater.inflate(layoutID, null, false);
		view_chart = view.findViewById(R.id.view_chart);
		view_table = view.findViewById(R.id.view_table);
		list_table = (ListView) view.findViewById(R.id.listView_weekmsg_table);
		list_week = (ListView) view.findViewById(R.id.listView_weekmsg_week);
		list_week.setVerticalScrollBarEnabled(false);
		list_table.setAdapter(tAdapter);
		list_week.setAdapter(wAdapter);
		// The week column and the value columns are separate lists kept scrolled together. On a
		// move or lift, the other list takes this list's first visible position and the top offset
		// of its first child. For example, if row 5 is first with its top at -12 px, the week list
		// is set to (5, -12). Returning false lets the touched list still scroll itself.
		list_table.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_UP) {
					int index = ChartFragment.this.getList_table()
							.getFirstVisiblePosition();
					View v1 = ChartFragment.this.getList_table().getChildAt(0);
					// An empty list has no child, so the offset falls back to 0.
					int i = (v1 == null) ? 0 : v1.getTop();
					ChartFragment.this.getList_week().setSelectionFromTop(
							index, i);
				}
				return false;
			}

		});
		// Mirror of the handler above, so scrolling the week column also moves the value columns.
		list_week.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View listView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_UP) {
					int index = ChartFragment.this.getList_week()
							.getFirstVisiblePosition();
					View v1 = ChartFragment.this.getList_week().getChildAt(0);
					int i = (v1 == null) ? 0 : v1.getTop();
					ChartFragment.this.getList_table().setSelectionFromTop(
							index, i);
				}
				return false;
			}
		});
		frame_chart = (LinearLayout) view.findViewById(R.id.charts);
		frame_toggle = view.findViewById(R.id.view_toggles);

		// The total-cost chart gets no role toggles. Portrait uses GONE, giving the space to the
		// chart; landscape uses INVISIBLE, keeping the layout's space. gotoChartC repeats the same
		// rule.
		if (ChartFragment.chartType == ChartType.Chart_tCost) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				frame_toggle.setVisibility(View.GONE);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				frame_toggle.setVisibility(View.INVISIBLE);
			}
		} else {
			frame_toggle.setVisibility(View.VISIBLE);
		}

		btn_stock = view.findViewById(R.id.btn_stock);
		btn_order = view.findViewById(R.id.btn_order);
		btn_tCost = view.findViewById(R.id.btn_tCost);
		btn_table = view.findViewById(R.id.btn_table);

		// Starts with the total-cost tab drawn open whatever chartType holds; the goto and
		// showTable methods repaint the tabs once data is ready.
		btn_tCost.setBackgroundResource(R.drawable.tab_open_white);
		btn_order.setBackgroundResource(R.drawable.tab_close);
		btn_table.setBackgroundResource(R.drawable.tab_close);
		btn_stock.setBackgroundResource(R.drawable.tab_close);

		// Each button gets its own listener instance; the listener picks the chart by comparing
		// the clicked view with the button fields.
		btn_stock.setOnClickListener(new OnSelectChartListener());
		btn_order.setOnClickListener(new OnSelectChartListener());
		btn_tCost.setOnClickListener(new OnSelectChartListener());
		btn_table.setOnClickListener(new onSelectTableListener());

		txt_role_f = (TextView) view.findViewById(R.id.txt_role_f);
		txt_role_d = (TextView) view.findViewById(R.id.txt_role_d);
		txt_role_w = (TextView) view.findViewById(R.id.txt_role_w);
		txt_role_r = (TextView) view.findViewById(R.id.txt_role_r);

		img_role_f = (ImageView) view.findViewById(R.id.img_player1);
		img_role_d = (ImageView) view.findViewById(R.id.img_player2);
		img_role_w = (ImageView) view.findViewById(R.id.img_player3);
		img_role_r = (ImageView) view.findViewById(R.id.img_player4);

		// The name and the face of a role toggle the same line. Each OnToggleLine loads its own
		// pair of animations when it is constructed.
		txt_role_f.setOnClickListener(new OnToggleLine());
		txt_role_d.setOnClickListener(new OnToggleLine());
		txt_role_w.setOnClickListener(new OnToggleLine());
		txt_role_r.setOnClickListener(new OnToggleLine());

		img_role_f.setOnClickListener(new OnToggleLine());
		img_role_d.setOnClickListener(new OnToggleLine());
		img_role_w.setOnClickListener(new OnToggleLine());
		img_role_r.setOnClickListener(new OnToggleLine());

		// OnToggleLine reads these tags to choose fade out ("open") or fade in ("close"), and the
		// alpha matches: a switched-off face is fully transparent.
		img_role_f.setTag(lineToggle[0] ? "open" : "close");
		img_role_d.setTag(lineToggle[1] ? "open" : "close");
		img_role_w.setTag(lineToggle[2] ? "open" : "close");
		img_role_r.setTag(lineToggle[3] ? "open" : "close");

		img_role_f.setAlpha(lineToggle[0] ? 1.0f : 0.0f);
		img_role_d.setAlpha(lineToggle[1] ? 1.0f : 0.0f);
		img_role_w.setAlpha(lineToggle[2] ? 1.0f : 0.0f);
		img_role_r.setAlpha(lineToggle[3] ? 1.0f : 0.0f);

		// img_more and list_more are looked up only in landscape, and closeMore is called from
		// OnSelectChartListener only in landscape. The tag starts as "open"; taps while it reads
		// "opening" or "closeing" match neither branch and are ignored.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			img_more = view.findViewById(R.id.img_more);
			img_more.setTag("open");
			list_more = view.findViewById(R.id.list_more);
			img_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(tag,
							"onClick more :" + img_more.getTag().toString());
					if (img_more.getTag().equals("open")) {
						closeMore();
					} else if (img_more.getTag().equals("close")) {
						openMore();
					}
				}

			});
		}
		return view;
	}

	/**
	 * Runs in stages that may finish later. If the game is not ready, GetGameDataTask runs
	 * loadData again when it finishes. If week lists are still being fetched, generateGraphView
	 * builds nothing here, and each GetWeekDataTask calls it again when it finishes. Until the
	 * charts exist, the goto methods below do nothing.
	 */
	private void loadData() {
		boolean isAllReady = loadGameData();
		if (isAllReady) {
			loadWeek();
			generateGraphView();
			// Restores whichever view was last shown: the table, or the chart kind in the static
			// chartType.
			if (isTableShow) {
				showTable();
			} else {
				switch (ChartFragment.chartType) {
				case Chart_Stock:
					gotoChartS();
					break;
				case Chart_tCost:
					gotoChartC();
					break;
				case Chart_Order:
					gotoChartO();
					break;
				}
			}
		}
	}

	/**
	 * Returns true only when a Game is already set or the local row passes checkData. Otherwise it
	 * starts GetGameDataTask and returns false. A local row that fails checkData still stays in
	 * game, so a later call returns true with it if the fetch has not replaced it yet.
	 */
	private boolean loadGameData() {
		if (game == null) {
			GameDAO gameDAO = new GameDAO(parent);
			game = gameDAO.select(getgID());
			gameDAO.close();
			if (game != null) {
				if (game.checkData()) {
					return true;
				}
			}
			// Getting Game Data
			GetGameDataTask task = new GetGameDataTask();
			task.execute(getgID());
		} else {
			return true;
		}
		return false;
	}

	/**
	 * For each role whose list is not ready, it reads the rows from WeekDAO and starts a
	 * GetWeekDataTask if those are still too few. When the role's player is the current user and
	 * the stored rows suffice, that list becomes the game's own week list, which the table shows.
	 * The four blocks differ only in role.
	 */
	private void loadWeek() {
		WeekDAO weekDAO = new WeekDAO(parent);

		if (!checkWeekListReady(weekF)) {
			weekF = weekDAO.selectList(game.getGameID(), game.getPlayer_f());
			if (!checkWeekListReady(weekF)) {
				Log.d(tag, "weekF not in db");

				// Getting the Data of Player - f
				GetWeekDataTask taskF;

				// The task gets the list just read from the database and refills that same object
				// in place, so weekF sees the fetched rows without being reassigned.
				taskF = new GetWeekDataTask(getWeekF());

				taskF.execute(getGame().getPlayer_f());
				Log.d(tag, "player f = " + getGame().getPlayer_f());
			} else {
				// Only the current user's rows go into the game's week list; the other roles are
				// used only for the charts.
				if (getGame().getPlayer_f() == BeerGameApplication.getuID()) {
					getGame().setWeekLsit(weekF);
				}
			}
		}

		if (!checkWeekListReady(weekD)) {
			weekD = weekDAO.selectList(game.getGameID(), game.getPlayer_d());
			if (!checkWeekListReady(weekD)) {
				Log.d(tag, "weekD not in db");

				// Getting the Data of Player - d
				GetWeekDataTask taskF;

				taskF = new GetWeekDataTask(getWeekD());

				taskF.execute(getGame().getPlayer_d());
				Log.d(tag, "player d = " + getGame().getPlayer_d());
			} else {
				if (getGame().getPlayer_d() == BeerGameApplication.getuID()) {
					getGame().setWeekLsit(weekD);
				}
			}
		}

		if (!checkWeekListReady(weekW)) {
			weekW = weekDAO.selectList(game.getGameID(), game.getPlayer_w());
			if (!checkWeekListReady(weekW)) {
				Log.d(tag, "weekW not in db");

				// Getting the Data of Player - w
				GetWeekDataTask taskF;

				taskF = new GetWeekDataTask(getWeekW());

				taskF.execute(getGame().getPlayer_w());
				Log.d(tag, "player w = " + getGame().getPlayer_w());
			} else {
				if (getGame().getPlayer_w() == BeerGameApplication.getuID()) {
					getGame().setWeekLsit(weekW);
				}
			}
		}

		if (!checkWeekListReady(weekR)) {
			weekR = weekDAO.selectList(game.getGameID(), game.getPlayer_r());
			if (!checkWeekListReady(weekR)) {
				Log.d(tag, "weekR not in db");

				// Getting the Data of Player - r
				GetWeekDataTask taskF;

				taskF = new GetWeekDataTask(getWeekR());

				taskF.execute(getGame().getPlayer_r());
				Log.d(tag, "player r = " + getGame().getPlayer_r());
			} else {
				if (getGame().getPlayer_r() == BeerGameApplication.getuID()) {
					getGame().setWeekLsit(weekR);
				}
			}
		}
		weekDAO.close();
		// Fills both table adapters from the game's week list, including any list the steps above
		// just set.
		refreshingTableList();
	}

	/**
	 * Builds all three charts only when all four lists are ready, as the nested checks require.
	 * Each list is sorted by week. Each week becomes a point with the week on x and stock or order
	 * on y. The bar chart gets nine points at x = 0 to 8: zero bars at the even x values and each
	 * role's final total cost at x = 1, 3, 5 and 7, so the four real bars stand apart.
	 */
	private void generateGraphView() {
		if (checkWeekListReady(weekF)) {
			if (checkWeekListReady(weekD)) {
				if (checkWeekListReady(weekW)) {
					if (checkWeekListReady(weekR)) {
						Collections.sort(weekF, new Comparator<WeekMsg>() {

							@Override
							public int compare(WeekMsg lhs, WeekMsg rhs) {
								return lhs.getWeek() - rhs.getWeek();
							}

						});
						// Every list is sorted so its points run in week order and its last
						// element is the latest week.
						WeekSort weekSort = new WeekSort();
						Collections.sort(weekF, weekSort);
						Collections.sort(weekD, weekSort);
						Collections.sort(weekW, weekSort);
						Collections.sort(weekR, weekSort);

						// Config Lines ==========================
						String tag_f = getResources().getString(R.string.role_f);
						String tag_d = getResources().getString(R.string.role_d);
						String tag_w = getResources().getString(R.string.role_w);
						String tag_r = getResources().getString(R.string.role_r);

						int color_f = getResources().getColor(R.color.role_f);
						int color_d = getResources().getColor(R.color.role_d);
						int color_w = getResources().getColor(R.color.role_w);
						int color_r = getResources().getColor(R.color.role_r);

						GraphViewSeries.GraphViewSeriesStyle style_f = new GraphViewSeries.GraphViewSeriesStyle(
								color_f, 3);
						GraphViewSeries.GraphViewSeriesStyle style_d = new GraphViewSeries.GraphViewSeriesStyle(
								color_d, 3);
						GraphViewSeries.GraphViewSeriesStyle style_w = new GraphViewSeries.GraphViewSeriesStyle(
								color_w, 3);
						GraphViewSeries.GraphViewSeriesStyle style_r = new GraphViewSeries.GraphViewSeriesStyle(
								color_r, 3);

						// Generate GraphView Series =============
						GraphView.GraphViewData[] gvList_stockF = new GraphView.GraphViewData[weekF
								.size()];
						GraphView.GraphViewData[] gvList_orderF = new GraphView.GraphViewData[weekF
								.size()];

						// Each point goes to its element's position in the sorted list, so the
						// array runs in week order like the list.
						for (WeekMsg w : weekF) {
							gvList_stockF[weekF.indexOf(w)] = new GraphView.GraphViewData(
									w.getWeek(), w.getStock());
							gvList_orderF[weekF.indexOf(w)] = new GraphView.GraphViewData(
									w.getWeek(), w.getOrder());
						}
						gvs_stockF = new GraphViewSeries(tag_f, style_f,
								gvList_stockF);
						gvs_orderF = new GraphViewSeries(tag_f, style_f,
								gvList_orderF);

						GraphView.GraphViewData[] gvList_stockD = new GraphView.GraphViewData[weekD
								.size()];
						GraphView.GraphViewData[] gvList_orderD = new GraphView.GraphViewData[weekD
								.size()];

						for (WeekMsg w : weekD) {
							gvList_stockD[weekD.indexOf(w)] = new GraphView.GraphViewData(
									w.getWeek(), w.getStock());
							gvList_orderD[weekD.indexOf(w)] = new GraphView.GraphViewData(
									w.getWeek(), w.getOrder());
						}
						gvs_stockD = new GraphViewSeries(tag_d, style_d,
								gvList_stockD);
						gvs_orderD = new GraphViewSeries(tag_d, style_d,
								gvList_orderD);

						GraphView.GraphViewData[] gvList_stockW = new GraphView.GraphViewData[weekW
								.size()];
						GraphView.GraphViewData[] gvList_orderW = new GraphView.GraphViewData[weekW
								.size()];

						for (WeekMsg w : weekW) {
							gvList_stockW[weekW.indexOf(w)] = new GraphView.GraphViewData(
									w.getWeek(), w.getStock());
							gvList_orderW[weekW.indexOf(w)] = new GraphView.GraphViewData(
									w.getWeek(), w.getOrder());
						}
						gvs_stockW = new GraphViewSeries(tag_w, style_w,
								gvList_stockW);
						gvs_orderW = new GraphViewSeries(tag_w, style_w,
								gvList_orderW);

						GraphView.GraphViewData[] gvList_stockR = new GraphView.GraphViewData[weekR
								.size()];
						GraphView.GraphViewData[] gvList_orderR = new GraphView.GraphViewData[weekR
								.size()];

						for (WeekMsg w : weekR) {
							gvList_stockR[weekR.indexOf(w)] = new GraphView.GraphViewData(
									w.getWeek(), w.getStock());
							gvList_orderR[weekR.indexOf(w)] = new GraphView.GraphViewData(
									w.getWeek(), w.getOrder());
						}
						gvs_stockR = new GraphViewSeries(tag_r, style_r,
								gvList_stockR);
						gvs_orderR = new GraphViewSeries(tag_r, style_r,
								gvList_orderR);

						// After sorting, the last element is the highest week, so each bar shows
						// that role's final cumulative cost; if weekF ends with a total cost of
						// 120, the point is (1, 120).
						GraphView.GraphViewData tc_f = new GraphView.GraphViewData(
								1f, weekF.get(weekF.size() - 1).getTotalCost());
						GraphView.GraphViewData tc_d = new GraphView.GraphViewData(
								3f, weekD.get(weekD.size() - 1).getTotalCost());
						GraphView.GraphViewData tc_w = new GraphView.GraphViewData(
								5f, weekW.get(weekW.size() - 1).getTotalCost());
						GraphView.GraphViewData tc_r = new GraphView.GraphViewData(
								7f, weekR.get(weekR.size() - 1).getTotalCost());

						GraphView.GraphViewData tc_zero1 = new GraphView.GraphViewData(
								0f, 0f);
						GraphView.GraphViewData tc_zero2 = new GraphView.GraphViewData(
								2f, 0f);
						GraphView.GraphViewData tc_zero3 = new GraphView.GraphViewData(
								4f, 0f);
						GraphView.GraphViewData tc_zero4 = new GraphView.GraphViewData(
								6f, 0f);
						GraphView.GraphViewData tc_zero5 = new GraphView.GraphViewData(
								8f, 0f);

						// The zeros sit between and around the role bars so the bars do not touch.
						GraphViewSeries gvs_tc = new GraphViewSeries(
								new GraphView.GraphViewData[] { tc_zero1, tc_f,
										tc_zero2, tc_d, tc_zero3, tc_w,
										tc_zero4, tc_r, tc_zero5 });

						// Create Chart View ==========================
						chartS = new LineGraphView(parent, "");
						if (lineToggle[0])
							chartS.addSeries(gvs_stockF);
						if (lineToggle[1])
							chartS.addSeries(gvs_stockD);
						if (lineToggle[2])
							chartS.addSeries(gvs_stockW);
						if (lineToggle[3])
							chartS.addSeries(gvs_stockR);
						// (n - n % 3) / 3 is n / 3 rounded down; with 20 weeks that is (20 - 2) /
						// 3 = 6 labels. The order chart below uses weekF's size too.
						chartS.getGraphViewStyle().setNumHorizontalLabels(
								(weekF.size() - weekF.size() % 3) / 3);

						chartO = new LineGraphView(parent, "");
						if (lineToggle[0])
							chartO.addSeries(gvs_orderF);
						if (lineToggle[1])
							chartO.addSeries(gvs_orderD);
						if (lineToggle[2])
							chartO.addSeries(gvs_orderW);
						if (lineToggle[3])
							chartO.addSeries(gvs_orderR);
						chartO.getGraphViewStyle().setNumHorizontalLabels(
								(weekF.size() - weekF.size() % 3) / 3);

						String chartCTitle = "";
						chartC = new BarGraphView(parent, chartCTitle);
						chartC.addSeries(gvs_tc);
						// Shows x from 0 to 8, the nine points built above.
						chartC.setViewPort(0, 8);
						// Labels match the nine points: role names under x = 1, 3, 5 and 7, and
						// empty strings under the zero bars.
						chartC.setHorizontalLabels(new String[] { "", tag_f,
								"", tag_d, "", tag_w, "", tag_r, "" });
						chartC.getGraphViewStyle().setNumHorizontalLabels(9);

						// The total-cost chart is placed first; the goto call in loadData then
						// swaps in another chart if chartType asks for it.
						frame_chart.removeAllViews();
						frame_chart.addView(chartC);
						isChartReady = true;
					}
				}
			}
		}
	}

	/**
	 * Needs game set. Compares the list size with the round count, so an empty list is ready only
	 * when maxRound is 0 or less.
	 */
	private boolean checkWeekListReady(List<WeekMsg> wl) {
		return (wl.size() >= getGame().getMaxRound());
	}

	/**
	 * Both adapters get the same rows in the same order, so the week column and the value columns
	 * line up row for row as they scroll together.
	 */
	private void refreshingTableList() {
		get_tAdapter().clear();
		get_tAdapter().addAll(getGame().getWeekList());
		get_tAdapter().notifyDataSetChanged();

		get_wAdapter().clear();
		get_wAdapter().addAll(getGame().getWeekList());
		get_wAdapter().notifyDataSetChanged();
	}

	/**
	 * The list is made visible before and at the start of the slide. The tag reads "opening"
	 * during the slide and "open" after, so the img_more handler ignores taps until the slide is
	 * over.
	 */
	private void openMore() {
		Animation animOpenList = AnimationUtils.loadAnimation(parent,
				R.anim.slide_open_from_right);
		animOpenList.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				list_more.setVisibility(View.VISIBLE);
				img_more.setTag("opening");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_more.setTag("open");

			}
		});
		// A GONE view is not drawn, so its animation would never start.
		list_more.setVisibility(View.VISIBLE);
		list_more.startAnimation(animOpenList);
	}

	/**
	 * The list stays visible while it slides out and is set GONE only when the animation ends. The
	 * tag reads "closeing" meanwhile, so taps are ignored until it reaches "close".
	 */
	private void closeMore() {
		Animation animCloseList = AnimationUtils.loadAnimation(parent,
				R.anim.slide_close_to_right);
		animCloseList.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				img_more.setTag("closeing");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				list_more.setVisibility(View.GONE);
				img_more.setTag("close");
			}
		});
		list_more.startAnimation(animCloseList);
	}

	/**
	 * Does nothing until chartS exists. The title reads "# " plus the game id, then the stock
	 * label and the role name in parentheses; game 12 gives "# 12 : " followed by those two
	 * strings.
	 */
	private void gotoChartS() {
		if (chartS != null) {
			frame_toggle.setVisibility(View.VISIBLE);
			frame_chart.removeAllViews();
			frame_chart.addView(chartS);
			showChart();
			// Set after showChart, which has just reset every tab to closed, and only once the
			// chart shows.
			btn_stock.setBackgroundResource(R.drawable.tab_open_white);

			chartType = ChartType.Chart_Stock;
			((ActionBarActivity) parent).getSupportActionBar().setTitle(
					"# "
							+ getgID()
							+ " : "
							+ getResources()
									.getString(R.string.gameMsg_stock)
							+ " ("
							+ getResources().getString(
									getGame().getRole().getNameID()) + ")");
		}
	}

	/**
	 * Same pattern as gotoChartS, for the order chart; the role toggles are shown because they act
	 * on this chart.
	 */
	private void gotoChartO() {
		if (chartO != null) {
			frame_toggle.setVisibility(View.VISIBLE);
			frame_chart.removeAllViews();
			frame_chart.addView(chartO);
			showChart();
			btn_order.setBackgroundResource(R.drawable.tab_open_white);

			chartType = ChartType.Chart_Order;
			((ActionBarActivity) parent).getSupportActionBar().setTitle(
					"# "
							+ getgID()
							+ " : "
							+ getResources().getString(
									R.string.gameMsg_order)
							+ " ("
							+ getResources().getString(
									getGame().getRole().getNameID()) + ")");
		}
	}

	/**
	 * Same pattern for the total-cost chart, but with the toggles hidden as in onCreateView, since
	 * they do not change the bar chart.
	 */
	private void gotoChartC() {
		if (chartC != null) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				frame_toggle.setVisibility(View.GONE);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				frame_toggle.setVisibility(View.INVISIBLE);
			}

			frame_chart.removeAllViews();
			frame_chart.addView(chartC);
			showChart();
			btn_tCost.setBackgroundResource(R.drawable.tab_open_white);

			chartType = ChartType.Chart_tCost;
			((ActionBarActivity) parent).getSupportActionBar().setTitle(
					"# "
							+ getgID()
							+ " : "
							+ getResources().getString(
									R.string.gameMsg_totalCost)
							+ " ("
							+ getResources().getString(
									getGame().getRole().getNameID()) + ")");
		}
	}

	/**
	 * Closes every tab, so each caller paints its own tab open afterwards, and clears isTableShow
	 * so the next loadData reopens a chart.
	 */
	private void showChart() {
		view_chart.setVisibility(View.VISIBLE);
		view_table.setVisibility(View.GONE);
		btn_table.setBackgroundResource(R.drawable.tab_close);
		btn_order.setBackgroundResource(R.drawable.tab_close);
		btn_stock.setBackgroundResource(R.drawable.tab_close);
		btn_tCost.setBackgroundResource(R.drawable.tab_close);
		isTableShow = false;
	}

	/**
	 * Unlike the chart methods, this does not wait for the charts; the title reads the game's
	 * role, so game must already be set.
	 */
	private void showTable() {
		view_chart.setVisibility(View.GONE);
		view_table.setVisibility(View.VISIBLE);
		btn_table.setBackgroundResource(R.drawable.tab_open_white);
		btn_order.setBackgroundResource(R.drawable.tab_close);
		btn_stock.setBackgroundResource(R.drawable.tab_close);
		btn_tCost.setBackgroundResource(R.drawable.tab_close);
		isTableShow = true;

		((ActionBarActivity) parent).getSupportActionBar().setTitle(
				"# "
						+ getgID()
						+ " : "
						+ getResources().getString(R.string.page_history)
						+ " ("
						+ getResources().getString(
								getGame().getRole().getNameID()) + ")");
	}

	public int getgID() {
		return gID;
	}

	public void setgID(int gID) {
		this.gID = gID;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public List<WeekMsg> getWeekR() {
		return weekR;
	}

	public void setWeekR(List<WeekMsg> weekR) {
		this.weekR = weekR;
	}

	public List<WeekMsg> getWeekW() {
		return weekW;
	}

	public void setWeekW(List<WeekMsg> weekW) {
		this.weekW = weekW;
	}

	public List<WeekMsg> getWeekD() {
		return weekD;
	}

	public void setWeekD(List<WeekMsg> weekD) {
		this.weekD = weekD;
	}

	public List<WeekMsg> getWeekF() {
		return weekF;
	}

	public void setWeekF(List<WeekMsg> weekF) {
		this.weekF = weekF;
	}

	public TableAdapter_table get_tAdapter() {
		return tAdapter;
	}

	public TableAdapter_week get_wAdapter() {
		return wAdapter;
	}

	public void set_tAdapter(TableAdapter_table tAdapter) {
		this.tAdapter = tAdapter;
	}

	public void set_wAdapter(TableAdapter_week wAdapter) {
		this.wAdapter = wAdapter;
	}

	public ListView getList_table() {
		return list_table;
	}

	public ListView getList_week() {
		return list_week;
	}

	/**
	 * Fetches one player's weekly reports for rounds 1 to maxRound of this game. convertInput
	 * gives the request fields, parseXML turns the reply into WeekMsg objects, and parseResult
	 * stores them, refills the fragment's list and rebuilds the table and charts.
	 */
	class GetWeekDataTask extends ConnectAsyncTask<Integer, Void, List<WeekMsg>> {

		/**
		 * The fragment's own role list, refilled in place by parseResult.
		 */
		private List<WeekMsg> weekList;
		/**
		 * Set in convertInput and read in parseResult for the database keys and the current-user
		 * check.
		 */
		private int gUserID;

		private ProgressDialog pDialog;

		public GetWeekDataTask(List<WeekMsg> weekList) {
			super("https://beergame.example/bgm/cmd/get_user_report.php", parent);
			this.weekList = weekList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown when the request starts and dismissed in onPostExecute; when several roles are
			// fetched at once, each task shows its own dialog.
			pDialog = ProgressDialog.show(parent, null, parent.getResources()
					.getString(R.string.connecting_connecting));
		}

		@Override
		protected void onPostExecute(List<WeekMsg> result) {
			super.onPostExecute(result);
			pDialog.dismiss();

		}

		@Override
		protected ArrayList<NameValuePair> convertInput(Integer... arg) {
			// The single argument is the player's user id, as passed to execute in loadWeek.
			gUserID = arg[0];
			ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(ConnectHelper.newNameValuePair("gid", getgID()));
			postData.add(ConnectHelper.newNameValuePair("uid", gUserID));
			postData.add(ConnectHelper.newNameValuePair("max_r", getGame()
					.getMaxRound()));
			// Requests every round from 1 up to maxRound, the same count checkWeekListReady needs.
			postData.add(ConnectHelper.newNameValuePair("min_r", 1));
			return postData;

		}

		@Override
		protected List<WeekMsg> parseXML(String xml) {
			XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
			// Each "game" element is one round; all ten fields are read as ints by tag name.
			NodeList nl = xmlHelper.getDomElement(xml).getElementsByTagName("game");

			ArrayList<WeekMsg> weekList = new ArrayList<WeekMsg>();

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				int week = xmlHelper.getInt(e, "round");
				int arrive = xmlHelper.getInt(e, "delivery_qtn");
				int stock = xmlHelper.getInt(e, "inventory_qtn");
				int demand = xmlHelper.getInt(e, "demand_qtn");
				int order = xmlHelper.getInt(e, "order_qtn");
				int cost = xmlHelper.getInt(e, "inventory_cost");
				int total_cost = xmlHelper.getInt(e, "sum_of_inventory_cost");
				int marketing = xmlHelper.getInt(e, "sales_qtn");
				int down_stream = xmlHelper.getInt(e, "downstream_inventory_qtn_remark_only");
				int oo = xmlHelper.getInt(e, "on_delivery_qtn");
				weekList.add(new WeekMsg(week, arrive, stock, demand, order,
						cost, total_cost, marketing, down_stream, oo));
			}
			return weekList;
		}

		/**
		 * clear then addAll keeps the same list object that the fragment field refers to. Each row
		 * is updated by game and user id, and inserted only when the update returns false.
		 */
		@Override
		protected void parseResult(List<WeekMsg> result) {
			weekList.clear();
			weekList.addAll(result);

			WeekDAO dao = new WeekDAO(parent);
			for (WeekMsg w : result) {
				boolean r = dao.update(w, getgID(), gUserID);
				if (!r) {
					dao.insert(w, getgID(), gUserID);
					Log.d(tag, "insert u=" + gUserID + ",gid = " + gID + ",w = "
							+ w.getWeek());
				}
			}
			dao.close();
			// The current user's rows also become the game's week list, which both table adapters
			// read from. refreshingTableList then clears and refills both adapters from that list.
			if (gUserID == BeerGameApplication.getuID()) {
				getGame().setWeekLsit(weekList);
				get_tAdapter().addAll(weekList);
			}

			refreshingTableList();
			// Skipped once the fragment is detached, since it needs resources and the parent.
			// generateGraphView builds only once all four lists are ready, so the last of the
			// fetches to finish builds the charts.
			if (isAdded())
				generateGraphView();
		}
	}

	/**
	 * Fetches the game's header: player ids for the four roles and the round count. It sends the
	 * game id with f set to "short" and reads the first "data" element of the reply.
	 */
	class GetGameDataTask extends
			ConnectAsyncTask<Integer, Void, Game> {

		private ProgressDialog pDialog;

		public GetGameDataTask() {
			super("https://beergame.example/bgm/cmd/get_game_data.php", parent);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(parent, null, parent.getResources()
					.getString(R.string.connecting_connecting));
		}

		@Override
		protected void onPostExecute(Game result) {
			super.onPostExecute(result);
			pDialog.dismiss();
		}

		@Override
		protected ArrayList<NameValuePair> convertInput(Integer... arg) {
			int gid = arg[0];
			ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(ConnectHelper.newNameValuePair("gid", gid));
			postData.add(ConnectHelper.newNameValuePair("f", "short"));
			return postData;
		}

		@Override
		protected Game parseXML(String xml) {
			XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
			Element e = (Element) xmlHelper.getDomElement(xml).getElementsByTagName("data").item(0);

			int gid = xmlHelper.getInt(e, "game_id");
			int p_f = xmlHelper.getInt(e, "user_id_f");
			int p_d = xmlHelper.getInt(e, "user_id_d");
			int p_w = xmlHelper.getInt(e, "user_id_w");
			int p_r = xmlHelper.getInt(e, "user_id_r");
			int max = xmlHelper.getInt(e, "max_round");

			Game game = new Game(gid);
			game.setPlayer_f(p_f);
			game.setPlayer_d(p_d);
			game.setPlayer_w(p_w);
			game.setPlayer_r(p_r);
			// Runs after all four player ids are set, before the round count is added.
			game.findRole();

			game.setMaxRound(max);
			return game;
		}

		@Override
		protected void parseResult(Game result) {
			GameDAO dao = new GameDAO(parent);
			if (!dao.update(result))
				dao.insert(result);
			dao.close();
			setGame(result);
			// Runs the whole load again, now with game set, so the per-role week lists get loaded
			// or fetched. As with the week task, the fragment may have been detached meanwhile.
			if (isAdded())
				loadData();
		}
	}

	/**
	 * Shows the table from any tab; the table's rows come from the adapters already filled by
	 * loadWeek and the week tasks.
	 */
	class onSelectTableListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			showTable();
		}

	}

	/**
	 * The three chart kinds; the choice is kept in the static chartType.
	 */
	public static enum ChartType {

		Chart_Stock(), Chart_tCost(), Chart_Order();
	}

	/**
	 * Shared by the three chart tabs. It finds the tab by comparing the view, and in landscape it
	 * also slides the side list shut after switching.
	 */
	class OnSelectChartListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btn_stock) {
				gotoChartS();
			} else if (v == btn_order) {
				gotoChartO();
			} else if (v == btn_tCost) {
				gotoChartC();
			}
			if (ChartFragment.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				closeMore();
			}
		}

	}

	/**
	 * Value columns of the table. Each row is read from game.getWeekList() by position, while the
	 * row count comes from the adapter's own items, so both must hold the same list, as
	 * refreshingTableList arranges. Even weeks use the first layout and odd weeks the second; the
	 * week adapter uses the same rule, so the stripes line up across both lists. A new view is
	 * inflated for every row.
	 */
	class TableAdapter_table extends ArrayAdapter<WeekMsg> {

		private static final int layoutID_listWeekTable = R.layout.layout_weekmsg_table_col_other_value;
		private static final int layoutID_listWeekTable2 = R.layout.layout_weekmsg_table_col_other_value2;

		public TableAdapter_table() {
			super(parent, layoutID_listWeekTable);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = ChartFragment.this.parent
					.getLayoutInflater();
			WeekMsg item = ChartFragment.this.getGame().getWeekList()
					.get(position);

			View view;
			if (item.getWeek() % 2 == 0) {
				view = inflater.inflate(layoutID_listWeekTable, null, false);
			} else {
				view = inflater.inflate(layoutID_listWeekTable2, null, false);
			}

			TextView col_arrive = (TextView) view.findViewById(R.id.col_arrive);
			TextView col_stock = (TextView) view.findViewById(R.id.col_stock);
			TextView col_demand = (TextView) view.findViewById(R.id.col_demand);
			TextView col_order = (TextView) view.findViewById(R.id.col_order);
			TextView col_currentCost = (TextView) view
					.findViewById(R.id.col_currentCost);
			TextView col_totalCost = (TextView) view
					.findViewById(R.id.col_totalCost);
			TextView col_marketing = (TextView) view.findViewById(R.id.col_marketing);
			TextView col_downStream = (TextView) view.findViewById(R.id.col_downStream);
			TextView col_onOrder = (TextView) view.findViewById(R.id.col_onOrder);

			col_arrive.setText(String.valueOf(item.getArrive()));
			col_stock.setText(String.valueOf(item.getStock()));
			col_demand.setText(String.valueOf(item.getDemand()));
			col_currentCost.setText(String.valueOf(item.getCurrentCost()));
			col_totalCost.setText(String.valueOf(item.getTotalCost()));
			col_marketing.setText(String.valueOf(item.getMarketing()));
			col_downStream.setText(String.valueOf(item.getDownStreamStock()));
			col_onOrder.setText(String.valueOf(item.getOnOrder()));
			col_order.setText(String.valueOf(item.getOrder()));

			// These two columns are filled but then hidden.
			col_onOrder.setVisibility(View.GONE);
			col_downStream.setVisibility(View.GONE);
			
			return view;
		}

	}

	/**
	 * Week-number column, scrolled together with the value columns; it reads rows the same way as
	 * TableAdapter_table.
	 */
	class TableAdapter_week extends ArrayAdapter<WeekMsg> {

		private static final int layoutID_listWeek = R.layout.layout_weekmsg_table_col_week_value;
		private static final int layoutID_listWeek2 = R.layout.layout_weekmsg_table_col_week_value2;

		public TableAdapter_week() {
			super(parent, layoutID_listWeek);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = ChartFragment.this.parent
					.getLayoutInflater();
			WeekMsg item = ChartFragment.this.getGame().getWeekList()
					.get(position);

			View view;
			if (item.getWeek() % 2 == 0) {
				view = inflater.inflate(layoutID_listWeek, null, false);
			} else {
				view = inflater.inflate(layoutID_listWeek2, null, false);
			}

			TextView col_week = (TextView) view.findViewById(R.id.col_week);
			col_week.setText(String.valueOf(item.getWeek()));

			return view;
		}
	}

	/**
	 * Fades a role's face in or out and adds or removes that role's stock and order series. The
	 * fields hold the role of the latest tap, and the animation listeners read them when they
	 * fire. Each instance loads its own pair of animations.
	 */
	class OnToggleLine implements OnClickListener {

		String openTag = "open";
		String closeTag = "close";

		Animation animOpen = AnimationUtils.loadAnimation(
				ChartFragment.this.parent, R.anim.player_in);

		Animation animClose = AnimationUtils.loadAnimation(
				ChartFragment.this.parent, R.anim.player_out);

		/**
		 * Starting values only; every tap that reaches the role checks sets all four fields first.
		 */
		View face = img_role_f;
		GraphViewSeries lineS = gvs_stockF;
		GraphViewSeries lineO = gvs_orderF;
		int toggleID = 0;

		@Override
		public void onClick(View v) {
			// Taps are ignored until the charts exist, because chartS, chartO and the series are
			// null before generateGraphView runs.
			if (isChartReady) {
				if (v == txt_role_f || v == img_role_f) {
					face = img_role_f;
					lineS = gvs_stockF;
					lineO = gvs_orderF;
					toggleID = 0;
				} else if (v == txt_role_d || v == img_role_d) {
					face = img_role_d;
					lineS = gvs_stockD;
					lineO = gvs_orderD;
					toggleID = 1;
				} else if (v == txt_role_w || v == img_role_w) {
					face = img_role_w;
					lineS = gvs_stockW;
					lineO = gvs_orderW;
					toggleID = 2;
				} else if (v == txt_role_r || v == img_role_r) {
					face = img_role_r;
					lineS = gvs_stockR;
					lineO = gvs_orderR;
					toggleID = 3;
				}
				// Both fades last 200 ms; the listener is set again on each tap so it refers to
				// the face just chosen.
				animClose.setDuration(200);
				animClose.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// After the fade-out the face is left transparent, its line flag is
						// cleared, and the tag reads "close" so the next tap fades it back in.
						face.setAlpha(0);
						lineToggle[toggleID] = false;
						face.setTag(closeTag);
					}
				});

				animOpen.setDuration(200);
				animOpen.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// Made opaque at the start so the fade-in animation is visible.
						face.setAlpha(1);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The flag is set only when the fade-in ends, so a chart rebuild meanwhile
						// would still leave this line out.
						lineToggle[toggleID] = true;
						face.setTag(openTag);
					}
				});

				// The series is removed or added right away, while the face, tag and lineToggle
				// follow once the animation runs. While a face fades in its tag reads "opening",
				// so a second tap then adds no second copy of the line.
				if (face.getTag().equals(openTag)) {
					face.startAnimation(animClose);
					chartS.removeSeries(lineS);
					chartO.removeSeries(lineO);
				} else if (face.getTag().equals(closeTag)) {
					face.setTag("opening");
					face.startAnimation(animOpen);
					chartS.addSeries(lineS);
					chartO.addSeries(lineO);
				}
			}
		}

	}

	/**
	 * Orders by week ascending; week 3 sorts before week 7 because 3 - 7 = -4.
	 */
	class WeekSort implements Comparator<WeekMsg> {

		@Override
		public int compare(WeekMsg lhs, WeekMsg rhs) {
			return lhs.getWeek() - rhs.getWeek();
		}

	}
}
