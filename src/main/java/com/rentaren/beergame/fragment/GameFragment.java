package com.rentaren.beergame.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.HomeActivity;
import com.rentaren.beergame.R;
import com.rentaren.beergame.adapter.WeekTableAdapter_table;
import com.rentaren.beergame.adapter.WeekTableAdapter_week;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.connect.task.CallNextRoundTask;
import com.rentaren.beergame.connect.task.CheckGameRoundTask;
import com.rentaren.beergame.connect.task.GetGameReportTask;
import com.rentaren.beergame.connect.task.SendAIsDecisionTask;
import com.rentaren.beergame.connect.task.SendDecisionTask;
import com.rentaren.beergame.data.cls.DecisoinResult;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.RoleType;
import com.rentaren.beergame.data.cls.WeekMsg;
import com.rentaren.beergame.database.GameDAO;
import com.rentaren.beergame.database.WeekDAO;
import com.rentaren.beergame.etc.General_keys;
import com.rentaren.beergame.etc.connect.ConnectConfig;
import com.rentaren.beergame.etc.PageType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 * for gaming.
 * 
 */
public class GameFragment extends Fragment {

	// for debug
	private final static String tag = "GameFragment";

	// for functions
	private boolean isNewRound = false;
	/**
	 * Set by startSend before the decision task runs and cleared by its callback; while true,
	 * refreshView does nothing and setOperatable(true, …) leaves the button as it is.
	 */
	private boolean isSending = false;
	/**
	 * Whether the order button is offered; written only by setOperatable and read by refreshView
	 * to choose between this week's placed order and the not-ordered-yet text.
	 */
	private boolean isOperatable = true;
	/**
	 * Guards the polling chain: each delayed runnable starts another round check only while this
	 * is true; onResume sets it, while stopAllTask and the terminated-game branch clear it.
	 */
	private boolean isRefreshing = true;
	/**
	 * Tasks that stopAllTask cancels; finished ones are dropped from it each time
	 * startCheckRoundTask runs.
	 */
	private HashSet<AsyncTask> tasks = new HashSet<AsyncTask>();

	// turn dialog
	private Dialog endGameDialog = null;
	/**
	 * Kept so a second tap does not open another order dialog while one is still showing.
	 */
	private Dialog decisionDialog = null;
	/**
	 * Built once on the first new round and reused, so repeated polls never stack two your-turn
	 * alerts.
	 */
	private Dialog newTurnDialog = null;

	// async tasks
	private CheckGameRoundTask cRoundTask;
	/**
	 * Each of these task fields is replaced by a new instance once its task has finished, because
	 * an AsyncTask instance can be executed only once.
	 */
	private GetGameReportTask getGameReportTask;
	private CallNextRoundTask callNextRoundTask;
	private SendDecisionTask sendDecisionTask;

	// ProgreeDialog
	private ProgressDialog pDialog;

	// basic Object
	private HomeActivity parent;
	/**
	 * Replaced as a whole by each report callback in startGetReportTask, so a reference taken
	 * earlier may no longer be the game this fragment shows.
	 */
	private Game game;
	private final int layoutID = R.layout.fragment_week;

	// widegets
	private View tab_thisWeek, tab_passWeeks;
	private View view_thisWeek, view_passWeeks;
	private View btn_newDecision, view_waitOthers;
	private ImageView img_wait_f, img_wait_d, img_wait_w, img_wait_r;
	private ImageView img_square;
	private TextView txt_round, txt_role, txt_thisWeekOrder, txt_totalCost;
	private TextView txt_info_stock_value, txt_info_demand_value;
	private TextView txt_info_od_value, txt_info_dd_value;
	private TextView txt_info_od_col;
	private ImageView img_faceBack, img_faceFore;
	private TextView txt_faceText;
	private ListView listView_weekMsg_table, listView_weekMsg_week;

	// adapters
	private WeekTableAdapter_table adapter_table;
	private WeekTableAdapter_week adapter_week;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Missing or unreadable arguments are only logged; every later step reads the game
			// through getGame.
			game = getArguments().getParcelable("GAME_RUNNING");
		} catch (Exception e) {
			Log.w(tag, "bundle didn't pass");
		}

		// The host must be a HomeActivity; this cast and the action bar title below depend on it.
		parent = (HomeActivity) getActivity();
		parent.setPage_now(PageType.subPage_GAME);
		// loadGame copies only the saved last operated round, so it needs the game from the
		// arguments first; loadWeek then fills the week list from the local database.
		loadGame();
		loadWeek();

		String title = getResources().getString(R.string.app_name);
		// Example: a game titled Cup gives "<app name> - # Cup" and an untitled game 12 gives
		// "<app name> - # 12"; multi and course modes then append their mode label in parentheses.
		if (getGame().getTitle() != null && !getGame().getTitle().equals("")) {
			title += " - # " + getGame().getTitle();
		} else {
			title += " - # " + getGame().getGameID();
		}

		// Single mode discards the game part and shows only the app name with the single-mode
		// label.
		switch (BeerGameApplication.getCurrentMode()) {
		case General_keys.MODE_SINGLE:
			title = getResources().getString(R.string.app_name);
			title += " - (" + getResources().getString(R.string.mode_single)
					+ ")";
			break;
		case General_keys.MODE_MULTI:
			title += " (" + getResources().getString(R.string.mode_muti) + ")";
			break;
		case General_keys.MODE_CROUSE:
			title += " (" + getResources().getString(R.string.mode_course)
					+ ")";
			break;
		default:
			break;
		}

		parent.getSupportActionBar().setTitle(title);

	}

	/**
	 * Inflates and wires the views, then runs one round check before the screen is shown;
	 * onResume, which runs after this, starts its own polling check as well.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(layoutID, container, false);
		getWidegets(view);
		initWidegets();
		// Stays hidden until the first round check answers. That callback shows it and dismisses
		// pDialog, for an ended game too.
		view.setVisibility(View.GONE);

		OnTaskCallback<Integer[]> callBack = new OnTaskCallback<Integer[]>() {

			@Override
			public void onTaskCallback(Integer[] result) {
				// This first check is not one of the tasks onPause cancels, so it can answer after
				// the user has left the screen.
				if (!isAdded())
					return;

				// Past the last round: the final report is fetched and the end dialog follows when
				// it arrives, while the screen is still revealed below.
				if (getGame().getCurrentRound() > getGame().getMaxRound()) {

					OnTaskCallback<Game> callBack = new OnTaskCallback<Game>() {

						@Override
						public void onTaskCallback(Game result) {
							endGame();
						}
					};

					GetGameReportTask task = new GetGameReportTask(
							BeerGameApplication.getuID(), parent, callBack);
					task.execute(getGame());
					tasks.add(task);

				} else {

					// result[0] is the server's current round; result[1] to result[4] are the
					// factory, distributor, wholesaler and retailer sent flags, each read as sent
					// when above zero.
					if (getGame().getCurrentRound() < result[0]) {
						// get new round!
						getGame().setCurrentRound(result[0]);
						startGetReportTask();
					} else {
						boolean is_send_f, is_send_d, is_send_w, is_send_r;

						is_send_f = (result[1] > 0) ? true : false;
						is_send_d = (result[2] > 0) ? true : false;
						is_send_w = (result[3] > 0) ? true : false;
						is_send_r = (result[4] > 0) ? true : false;

						refreshOthersDecisionsSend(is_send_f, is_send_d,
								is_send_w, is_send_r);
						// Same round: the report is refreshed without a progress dialog.
						startGetReportTask(false);
					}

				}
				view.setVisibility(View.VISIBLE);
				pDialog.dismiss();

			}
		};

		// start load data
		CheckGameRoundTask task = new CheckGameRoundTask(parent, callBack);
		pDialog = ProgressDialog.show(parent, null, getResources()
				.getString(R.string.connecting_connecting));
		task.execute(getGame().getGameID());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set again on every resume because onPause cleared it; startCheckRoundTask then restarts
		// the polling chain.
		isRefreshing = true;
		startCheckRoundTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends polling and cancels the tracked tasks; the progress dialog is dismissed too, so it
		// does not outlive the screen.
		stopAllTask();
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	// initializing methods

	private void getWidegets(View view) {
		// Only looks up views; initWidegets runs afterwards and relies on every field set here.
		tab_thisWeek = view.findViewById(R.id.tab_thisWeek);
		tab_passWeeks = view.findViewById(R.id.tab_passWeeks);
		view_thisWeek = view.findViewById(R.id.view_thisWeek);
		view_passWeeks = view.findViewById(R.id.view_passWeek);
		btn_newDecision = view.findViewById(R.id.btn_newDecision);
		view_waitOthers = view.findViewById(R.id.view_waitOthers);
		img_wait_f = (ImageView) view.findViewById(R.id.img_wait_f);
		img_wait_d = (ImageView) view.findViewById(R.id.img_wait_d);
		img_wait_w = (ImageView) view.findViewById(R.id.img_wait_w);
		img_wait_r = (ImageView) view.findViewById(R.id.img_wait_r);
		img_square = (ImageView) view.findViewById(R.id.img_square);
		txt_round = (TextView) view.findViewById(R.id.txt_round);
		txt_role = (TextView) view.findViewById(R.id.txt_role);
		txt_thisWeekOrder = (TextView) view.findViewById(R.id.txt_thisWeekOrder);
		img_faceFore = (ImageView) view.findViewById(R.id.img_face_fronts);
		img_faceBack = (ImageView) view.findViewById(R.id.img_face_back);
		txt_faceText = (TextView) view.findViewById(R.id.txt_faceText);
		txt_info_stock_value = (TextView) view
				.findViewById(R.id.txt_info_stock_value);
		txt_info_demand_value = (TextView) view
				.findViewById(R.id.txt_info_demand_vlaue);
		txt_info_dd_value = (TextView) view.findViewById(R.id.txt_info_dd_value);
		txt_info_od_value = (TextView) view.findViewById(R.id.txt_info_od_value);
		txt_info_od_col = (TextView) view.findViewById(R.id.txt_info_od_col);
		listView_weekMsg_table = (ListView) view
				.findViewById(R.id.listView_weekmsg_table);
		listView_weekMsg_week = (ListView) view
				.findViewById(R.id.listView_weekmsg_week);

		txt_totalCost = (TextView) view.findViewById(R.id.txt_totalCost);

	}

	private void initWidegets() {

		// role dependency widegets
		RoleType role = getGame().getRole();
		// The Factory role hides the order-delay label and value, while the other three roles show
		// both.
		switch (role) {
		case Retailer:
			img_square.setImageResource(R.drawable.img_square_r);
			txt_role.setText(getResources().getString(R.string.role_r));
			break;
		case Wholesaler:
			img_square.setImageResource(R.drawable.img_square_w);
			txt_role.setText(getResources().getString(R.string.role_w));
			break;
		case Distributor:
			img_square.setImageResource(R.drawable.img_square_d);
			txt_role.setText(getResources().getString(R.string.role_d));
			break;
		case Factory:
			img_square.setImageResource(R.drawable.img_square_f);
			txt_role.setText(getResources().getString(R.string.role_f));
			txt_info_od_col.setVisibility(View.GONE);
			txt_info_od_value.setVisibility(View.GONE);
			break;

		}

		// Both delays are written only here; refreshView does not update them.
		txt_info_dd_value.setText(String.valueOf(getGame()
				.getMyDelivery_delay()));
		txt_info_od_value.setText(String.valueOf(getGame().getMyOrder_delay()));

		// Starts the face and its blink before any report arrives.
		refreshFaceView(FaceStatus.WELL_DONE);

		// The screen opens on the this-week tab; the two listeners below swap visibility and tab
		// backgrounds between the two views.
		view_passWeeks.setVisibility(View.GONE);
		txt_round.setText(String.valueOf(getGame().getCurrentRound()));

		tab_passWeeks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view_passWeeks.setVisibility(View.VISIBLE);
				tab_passWeeks.setBackgroundResource(R.drawable.tab_open_white);
				view_thisWeek.setVisibility(View.GONE);
				tab_thisWeek.setBackgroundResource(R.drawable.tab_close);
			}
		});

		tab_thisWeek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view_thisWeek.setVisibility(View.VISIBLE);
				view_passWeeks.setVisibility(View.GONE);
				tab_thisWeek.setBackgroundResource(R.drawable.tab_open_white);
				tab_passWeeks.setBackgroundResource(R.drawable.tab_close);
			}
		});

		// This listener is replaced by setOperatable each time ordering is opened, and removed
		// when ordering is closed.
		btn_newDecision.setOnClickListener(new OnAddOrderListener());

		// Both adapters are built over the game present now; refreshView notifies them after each
		// report.
		adapter_table = new WeekTableAdapter_table(parent, getGame());
		adapter_week = new WeekTableAdapter_week(parent, getGame());

		listView_weekMsg_table.setAdapter(adapter_table);
		listView_weekMsg_week.setAdapter(adapter_week);

		// follow other listView;
		listView_weekMsg_table.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View listView, MotionEvent event) {
				// On a move or lift, the first visible row and the offset of its top edge are
				// copied to the other list, so the table and the week column scroll together; for
				// example, row 3 scrolled 12 px up gives setSelectionFromTop(3, -12). Returning
				// false lets this list still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_UP) {
					int index = listView_weekMsg_table
							.getFirstVisiblePosition();
					View v = listView_weekMsg_table.getChildAt(0);
					int i = (v == null) ? 0 : v.getTop();
					listView_weekMsg_week.setSelectionFromTop(index, i);
				}
				return false;
			}
		});

		listView_weekMsg_week.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View listView, MotionEvent event) {
				// Mirror of the listener above, copying the position from the week list to the
				// table.
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_UP) {
					int index = listView_weekMsg_week.getFirstVisiblePosition();
					View v = listView_weekMsg_week.getChildAt(0);
					int i = (v == null) ? 0 : v.getTop();
					listView_weekMsg_table.setSelectionFromTop(index, i);
				}
				return false;
			}
		});
	}

	// database function
	private void loadGame() {
		GameDAO dao = new GameDAO(parent);
		// Only lastOperaterRound is taken from the saved row; with no saved row, the game keeps
		// the value it arrived with.
		Game gameSave = dao.select(getGame().getGameID());
		if (gameSave != null) {
			Log.d(tag, "get save,lastOpR = " + gameSave.getLastOperaterRound());
			getGame().setLastOperaterRound(gameSave.getLastOperaterRound());
		} else {
			Log.d(tag, "save = null");
		}
	}

	private void loadWeek() {
		// Week rows are selected by game ID and the current user ID.
		WeekDAO dao = new WeekDAO(parent);
		getGame().setWeekLsit(dao.selectList(getGame().getGameID(),
				BeerGameApplication.getuID()));
	}

	/**
	 * Each face pairs a background frame, a blinking foreground frame and a caption string;
	 * refreshView picks one from the current stock.
	 */
	private enum FaceStatus {

		BIG_SHORTAGE(R.drawable.img_smile01_1, R.drawable.img_smile01_2,
				R.string.face_status01_bigShortage), SHORTAGE(
				R.drawable.img_smile02_1, R.drawable.img_smile02_2,
				R.string.face_status02_shortage), WELL_DONE(
				R.drawable.img_smile03_1, R.drawable.img_smile03_2,
				R.string.face_status03_wellDone), OVER_STOCK(
				R.drawable.img_smile04_1, R.drawable.img_smile04_2,
				R.string.face_status04_overStocks), HEAVY_STOCK(
				R.drawable.img_smile05_1, R.drawable.img_smile05_2,
				R.string.face_status05_tooHeavy);

		private int frame1, frame2, textID;

		private FaceStatus(int frame1, int frame2, int textID) {
			this.frame1 = frame1;
			this.frame2 = frame2;
			this.textID = textID;
		}

	}

	private void refreshFaceView(FaceStatus status) {
		// Skipped when detached, because getResources needs an attached activity.
		if (isAdded()) {
			img_faceBack.setImageResource(status.frame1);
			img_faceFore.setImageResource(status.frame2);
			txt_faceText.setText(getResources().getString(status.textID));
			// The blink starts only when no animation is attached, so repeated refreshes do not
			// restart it.
			if (img_faceFore.getAnimation() == null) {
				Animation blinkAnimate = AnimationUtils.loadAnimation(parent,
						R.anim.blink);
				img_faceFore.startAnimation(blinkAnimate);
			}
		}
	}

	private void refreshOthersDecisionsSend(boolean f, boolean d, boolean w,
			boolean r) {

		// Once the player has operated in this round, their own marker is lit whatever the server
		// reported; for example, a retailer with lastOperaterRound and currentRound both 7 sees r
		// fully lit even when result[4] was 0.
		if (getGame().getLastOperaterRound() >= getGame().getCurrentRound()) {
			switch (getGame().getRole()) {
			case Retailer:
				r = true;
				break;
			case Wholesaler:
				w = true;
				break;
			case Distributor:
				d = true;
				break;
			case Factory:
				f = true;
				break;
			}
		}

		// Sent roles are shown fully opaque and the others are dimmed to 0.2 alpha.
		if (img_wait_f != null) {
			if (f)
				img_wait_f.setAlpha(1.0f);
			else
				img_wait_f.setAlpha(0.2f);
		}

		if (img_wait_d != null) {
			if (d)
				img_wait_d.setAlpha(1.0f);
			else
				img_wait_d.setAlpha(0.2f);
		}

		if (img_wait_w != null) {
			if (w)
				img_wait_w.setAlpha(1.0f);
			else
				img_wait_w.setAlpha(0.2f);
		}

		if (img_wait_r != null) {
			if (r)
				img_wait_r.setAlpha(1.0f);
			else
				img_wait_r.setAlpha(0.2f);
		}

	}

	// refresh view method
	private void refreshView() {

		// Does nothing while a decision is being sent; the next report after the send callback
		// redraws the screen.
		if (!isSending()) {
			// Ordering closes once the last operated round reaches the current round; for example,
			// lastOperaterRound 5 with currentRound 5 waits for the others, and at currentRound 6
			// the button returns.
			if (getGame().getLastOperaterRound() >= getGame().getCurrentRound()) {
				setOperatable(false, false);
			} else {
				// The second argument only matters when the first is false, so both branches here
				// open ordering.
				if (getGame().getLastOperaterRound() >= getGame().getMaxRound()) {
					setOperatable(true, true);
				} else {
					setOperatable(true, false);
				}
			}
			int currentRound;
			// The shown and read week is capped at maxRound; for example, currentRound 21 with
			// maxRound 20 displays and reads week 20.
			if (getGame().getCurrentRound() > getGame().getMaxRound()) {
				currentRound = getGame().getMaxRound();
			} else {
				currentRound = getGame().getCurrentRound();
			}
			txt_round.setText(String.valueOf(currentRound));

			WeekMsg thisWeek = getGame().getWeek(currentRound);

			int stock = thisWeek.getStock();
			int demand = thisWeek.getDemand();

			// set smile stae
			if (stock > 50) {
				refreshFaceView(FaceStatus.HEAVY_STOCK);
			} else if (stock > 10) {
				refreshFaceView(FaceStatus.OVER_STOCK);
			} else if (stock > -5) {
				refreshFaceView(FaceStatus.WELL_DONE);
			} else if (stock > -50) {
				refreshFaceView(FaceStatus.SHORTAGE);
			} else {
				refreshFaceView(FaceStatus.BIG_SHORTAGE);
			}

			txt_info_stock_value.setText(String.valueOf(stock));
			txt_info_demand_value.setText(String.valueOf(demand));

			// Negative stock, a backlog, is shown in red.
			if (stock < 0) {
				txt_info_stock_value.setTextColor(getResources().getColor(
						R.color.red));
			} else {
				txt_info_stock_value.setTextColor(getResources().getColor(
						R.color.black));
			}

			adapter_table.notifyDataSetChanged();
			adapter_week.notifyDataSetChanged();

			// Reads isOperatable as setOperatable just set it: while waiting, this week's placed
			// order is shown in black; otherwise the red not-ordered-yet text appears with the
			// button.
			if (!isOperatable) {
				txt_thisWeekOrder.setTextColor(getResources().getColor(
						R.color.black));
				txt_thisWeekOrder.setText(String.valueOf(thisWeek.getOrder()));
				view_waitOthers.setVisibility(View.VISIBLE);
				btn_newDecision.setVisibility(View.GONE);
			} else {
				txt_thisWeekOrder.setTextColor(getResources().getColor(
						R.color.red));
				txt_thisWeekOrder.setText(getResources().getString(
						R.string.game_notOrderYet));
				view_waitOthers.setVisibility(View.GONE);
				btn_newDecision.setVisibility(View.VISIBLE);
			}

			txt_totalCost.setText(String.valueOf(thisWeek.getTotalCost()));

			// A game past its last round also ends here, after the final week has been drawn.
			if (getGame().getCurrentRound() > getGame().getMaxRound()) {
				endGame();
			}
		}

	}

	private BeerGameApplication getBeerGameApplication() {
		// The current game IDs for each mode are held on this application object.
		return (BeerGameApplication) parent.getApplication();
	}

	private void startCheckRoundTask() {

		OnTaskCallback<Integer[]> callBack = new OnTaskCallback<Integer[]>() {

			@Override
			public void onTaskCallback(Integer[] result) {
				// Past the last round: the final report is fetched, the end dialog follows, and no
				// further poll is scheduled.
				if (getGame().getCurrentRound() > getGame().getMaxRound()) {

					OnTaskCallback<Game> callBack = new OnTaskCallback<Game>() {

						@Override
						public void onTaskCallback(Game result) {
							endGame();
						}
					};

					GetGameReportTask task = new GetGameReportTask(
							BeerGameApplication.getuID(), parent, callBack);
					task.execute(getGame());
					tasks.add(task);

				} else {

					// A round value at or below General_keys.TEMINATE_ROUND brings up the
					// terminated alert instead of a refresh, and no further poll is scheduled.
					if (result[0] <= General_keys.TEMINATE_ROUND) {
						// in wrong state! Polling stops, so the alert is not stacked again.
						isRefreshing = false;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());

						builder.setTitle(
								getResources().getString(
										R.string.msg_SomethingWrong))
								.setMessage(
										getResources().getString(
												R.string.wait_terminated))
								.setPositiveButton(
										getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Leaves the screen and zeroes the remembered game
												// ID for the current mode on the application object;
												// unlike endGame, the shared preferences are left
												// untouched.
												getActivity().onBackPressed();
												switch (BeerGameApplication
														.getCurrentMode()) {
												case General_keys.MODE_SINGLE:
													getBeerGameApplication()
															.setCurrentGameID_single(
																	0);
													break;
												case General_keys.MODE_MULTI:
													getBeerGameApplication()
															.setCurrentGameID_multi(
																	0);
													break;
												case General_keys.MODE_CROUSE:
													getBeerGameApplication()
															.setCurrentGameID_course(
																	0);
													break;
												}
											}
										});
						AlertDialog alert = builder.create();

						alert.show();

					} else {
						// New round: the round is adopted and reloaded with a progress dialog, and
						// the your-turn alert shows unless the new round is already past the end.
						if (getGame().getCurrentRound() < result[0]) {
							// get new round!
							getGame().setCurrentRound(result[0]);
							startGetReportTask();
							if (getGame().getCurrentRound() <= getGame()
									.getMaxRound()) {
								if (newTurnDialog == null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											parent);
									builder.setTitle(getResources().getString(
											R.string.game_itsYourTurn));
									builder.setPositiveButton(
											getResources().getString(
													R.string.ok), null);
									builder.setCancelable(false);
									newTurnDialog = builder.create();
								}
								if (!newTurnDialog.isShowing()) {
									newTurnDialog.show();
								}
							}
						} else {
							// Same round: only the four sent markers are updated and the report is
							// refreshed quietly.
							boolean is_send_f, is_send_d, is_send_w, is_send_r;

							is_send_f = (result[1] > 0) ? true : false;
							is_send_d = (result[2] > 0) ? true : false;
							is_send_w = (result[3] > 0) ? true : false;
							is_send_r = (result[4] > 0) ? true : false;

							refreshOthersDecisionsSend(is_send_f, is_send_d,
									is_send_w, is_send_r);
							startGetReportTask(false);
						}
					}

					// Polling loop: each answered check schedules the next one 5000 ms later. The
					// chain ends once isRefreshing is false, which stopAllTask sets in onPause. It
					// is not rescheduled after the game has ended or was found broken.
					Handler timmer = new Handler();
					timmer.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isRefreshing) {
								startCheckRoundTask();
							} else {
								Log.d(tag, "not refreshing");
							}

						}
					}, ConnectConfig.REFRESH_TIME_DELAY_CEHCK_NEXT_ROUND);

				}
			}

		};

		// Finished tasks need no cancelling; dropping them keeps the set from growing every poll.
		Iterator<AsyncTask> finished = tasks.iterator();
		while (finished.hasNext())
			if (finished.next().getStatus() == AsyncTask.Status.FINISHED)
				finished.remove();
		// The status decides reuse: RUNNING skips, so checks never overlap; FINISHED builds a
		// fresh task and falls through to PENDING to execute it. The callback built above reaches
		// only a newly created task, while a running task keeps its own.
		if (cRoundTask == null) {
			cRoundTask = new CheckGameRoundTask(parent, callBack);
		}
		switch (cRoundTask.getStatus()) {
		case RUNNING:
			break;
		case FINISHED:
			cRoundTask = new CheckGameRoundTask(parent, callBack);
		case PENDING:
			cRoundTask.execute(getGame().getGameID());
			tasks.add(cRoundTask);
			break;
		default:
			break;
		}

	}

	private void stopCRoundTask() {
		if (cRoundTask != null) {
			// cancel(true) allows the worker thread to be interrupted; the field keeps the
			// cancelled task until the status switch replaces it.
			cRoundTask.cancel(true);
		}
	}

	private void startGetReportTask() {
		// The default path shows the progress dialog while the report loads.
		startGetReportTask(true);
	}

	private void startGetReportTask(boolean showProgressDailog) {

		// A fresh dialog is made on each call, so each task dismisses only its own; it is shown
		// only on request, and the quiet polling path passes false.
		final ProgressDialog pDialog_connect = new ProgressDialog(parent);
		pDialog_connect.setMessage(getResources().getString(
				R.string.connecting_connecting));

		if (showProgressDailog)
			pDialog_connect.show();

		OnTaskCallback<Game> callBack = new OnTaskCallback<Game>() {

			@Override
			public void onTaskCallback(Game result) {
				// The report's game replaces the current one entirely; for an AI game,
				// SendAIsDecisionTask is also launched with it and tracked so that onPause can
				// cancel it.
				setGame(result);
				if (getGame().isAIGame()) {
					SendAIsDecisionTask aiTask = new SendAIsDecisionTask();
					aiTask.execute(getGame());
					tasks.add(aiTask);
				}

				refreshView();
				pDialog_connect.dismiss();
			}

		};

		if (getGameReportTask == null) {
			getGameReportTask = new GetGameReportTask(BeerGameApplication
					.getuID(), parent, callBack);
		}
		// Same reuse rule as the round check: RUNNING leaves the task in flight, and FINISHED
		// falls through to execute a fresh one.
		switch (getGameReportTask.getStatus()) {
		case RUNNING:
			// The running task dismisses only its own dialog.
			pDialog_connect.dismiss();
			break;
		case FINISHED:
			getGameReportTask = new GetGameReportTask(BeerGameApplication
					.getuID(), parent, callBack);
		case PENDING:
			getGameReportTask.execute(getGame());
			tasks.add(getGameReportTask);
			break;
		}

	}

	private void startCallNextRoundTask() {
		// The result is ignored; the polling check notices the higher round once the server has
		// moved on.
		OnTaskCallback<Void> callBack = new OnTaskCallback<Void>() {

			@Override
			public void onTaskCallback(Void result) {
				// donothing

			}
		};

		// Same lifecycle as the other task fields, so a call made while one is running does
		// nothing.
		if (callNextRoundTask == null) {
			callNextRoundTask = new CallNextRoundTask(parent, callBack);
		}
		switch (callNextRoundTask.getStatus()) {
		case RUNNING:
			break;
		case FINISHED:
			callNextRoundTask = new CallNextRoundTask(parent, callBack);
		case PENDING:
			callNextRoundTask.execute();
			tasks.add(callNextRoundTask);
			break;
		}
	}

	private void stopGetReportTask() {
		if (getGameReportTask != null) {
			getGameReportTask.cancel(true);
		}
	}

	public void stopAllTask() {
		// Clearing isRefreshing first ends the polling chain; the round-check and report fields
		// are cancelled directly as well as through the set.
		isRefreshing = false;
		stopCRoundTask();
		stopGetReportTask();
		// Cancelling works on a copy, and the set keeps the cancelled tasks until
		// startCheckRoundTask prunes the finished ones.
		Stack<AsyncTask> taskList = new Stack<AsyncTask>();
		taskList.addAll(tasks);
		while (!taskList.isEmpty()) {
			AsyncTask task = taskList.pop();
			task.cancel(true);
			Log.d(tag, "cancel task:" + task.toString());
		}
	}

	private void updateGameDB() {
		// Inserts the game row the first time and updates it afterwards; loadGame later reads its
		// lastOperaterRound.
		GameDAO dao = new GameDAO(parent);
		Game game = dao.select(getGame().getGameID());
		if (game == null) {
			dao.insert(getGame());
		} else {
			dao.update(getGame());
		}
	}

	private void updateWeekDB(int round) {
		// Same insert-or-update for a single week row, keyed by game ID, user ID and round.
		WeekDAO weekDAO = new WeekDAO(parent);

		if (weekDAO
				.select(getGame().getGameID(), BeerGameApplication.getuID(),
						round) != null) {
			weekDAO.update(getGame().getWeek(round), getGame().getGameID(),
					BeerGameApplication.getuID());
		} else {
			weekDAO.insert(getGame().getWeek(round), getGame().getGameID(),
					BeerGameApplication.getuID());
		}
	}

	private void endGame() {
		// A dialog that is already showing is not stacked again; both the button and the wait view
		// are hidden so no order can be started.
		if (endGameDialog == null || !endGameDialog.isShowing()) {

			btn_newDecision.setVisibility(View.GONE);
			view_waitOthers.setVisibility(View.GONE);
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setMessage(getResources().getString(R.string.gameOver));
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the saved current game ID. AI games count as single mode, course
							// games as course mode and all others as multi mode, then the chart for
							// this game ID is opened.
							SharedPreferences sp = parent
									.getSharedPreferences(
											"rentaRen_BeerGame",
											parent.MODE_PRIVATE);
							SharedPreferences.Editor se = sp.edit();
							if (getGame().isAIGame()) {
								se.putInt("current_single", 0);
								getBeerGameApplication().setCurrentGameID_single(0);
							} else if (getGame().isCrouse()) {
								se.putInt("current_course", 0);
								getBeerGameApplication().setCurrentGameID_course(0);
							} else {
								se.putInt("current_muti", 0);
								getBeerGameApplication().setCurrentGameID_multi(0);
							}
							// commit writes the preferences synchronously before the chart
							// replaces this fragment.
							se.commit();

							ChartFragment f = new ChartFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("GAME_ID", getGame()
									.getGameID());
							f.setArguments(bundle);
							// Replacing frame_main removes this fragment, and its onPause then
							// stops all tasks and polling.
							parent.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.frame_main, f).commit();
						}
					});
			endGameDialog = builder.create();
			// Not cancelable, so the only way out is OK, which clears the current game and opens
			// the chart.
			endGameDialog.setCancelable(false);
			endGameDialog.show();
		}
	}

	/**
	 * With b true, ordering opens only when no send is in progress, and otherwise nothing changes,
	 * including isOperatable. With b false, the screen is marked not operatable in both branches,
	 * and over true shows the end dialog instead of the wait view.
	 */
	private void setOperatable(boolean b, boolean over) {
		if (isAdded()) {
			if (b) {
				if (!isSending) {
					btn_newDecision.setVisibility(View.VISIBLE);
					view_waitOthers.setVisibility(View.GONE);
					btn_newDecision.setClickable(true);
					// A new listener also starts with a new linkAmoutBar set to true.
					btn_newDecision.setOnClickListener(new OnAddOrderListener());
					isOperatable = true;
				}

			} else {
				if (over) {
					// game over
					endGame();
				} else {
					btn_newDecision.setVisibility(View.GONE);
					view_waitOthers.setVisibility(View.VISIBLE);
					// The listener is removed as well as the button hidden, so no order dialog can
					// open while waiting.
					btn_newDecision.setClickable(false);
					btn_newDecision.setOnClickListener(null);
				}

				isOperatable = false;
			}
		} else {
			Log.d(tag, "not attached");
		}
	}

	/**
	 * Holds the views of the dialog it built most recently; they are reassigned each time a new
	 * dialog opens.
	 */
	private class OnAddOrderListener implements View.OnClickListener {
		EditText txt_orderAmount;
		TextView txt_week, txt_stock_value, txt_demand_value;
		/**
		 * False while the typed amount exceeds the bar's maximum, so moving the bar to its maximum
		 * does not overwrite the typed number; an amount in range sets it back to true and the bar
		 * follows the text.
		 */
		boolean linkAmoutBar = true;

		@Override
		public void onClick(View v) {

			// Another dialog opens only when none is showing.
			if (decisionDialog == null || !decisionDialog.isShowing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);

				View view = parent.getLayoutInflater().inflate(
						R.layout.dialog_addorder, null, false);
				final SeekBar amountBar = (SeekBar) view
						.findViewById(R.id.seekBar_orderAmount);
				txt_week = (TextView) view.findViewById(R.id.txt_week);
				txt_orderAmount = (EditText) view
						.findViewById(R.id.txt_orderAmount);
				txt_stock_value = (TextView) view
						.findViewById(R.id.txt_info_stock_value);
				txt_demand_value = (TextView) view
						.findViewById(R.id.txt_info_demand_vlaue);

				// Stock, demand and week number all come from the current round of the game held
				// at the moment of the tap.
				txt_stock_value.setText(String.valueOf(getGame().getWeek(
						getGame().getCurrentRound()).getStock()));
				txt_demand_value.setText(String.valueOf(getGame().getWeek(
						getGame().getCurrentRound()).getDemand()));
				txt_week.setText(String.valueOf(getGame().getCurrentRound())
						+ getResources().getString(R.string.game_round));

				txt_orderAmount.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Text that does not parse counts as 0 and moves the bar to 0.
						int amount = 0;
						try {
							amount = Integer.valueOf(txt_orderAmount.getText()
									.toString());
						} catch (Exception e) {
						}
						// setProgress triggers onProgressChanged, which writes the same number
						// back into the field; the resulting second afterTextChanged sets an
						// unchanged progress, so no further change event fires and the exchange
						// stops.
						if (amount <= amountBar.getMax()) {
							linkAmoutBar = true;
							amountBar.setProgress(amount);
						} else {
							linkAmoutBar = false;
							amountBar.setProgress(amountBar.getMax());
						}
					}
				});

				amountBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (linkAmoutBar)
									txt_orderAmount.setText(String
											.valueOf(progress));
								// The cursor moves to the end after each bar change, so typing
								// continues after the digits.
								txt_orderAmount
										.setSelection(txt_orderAmount
												.getText().length());
							}
						});

				builder.setView(view);
				builder.setPositiveButton(getResources().getString(
						R.string.play_summit),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String input = txt_orderAmount.getText()
										.toString();
								int amount;
								try {
									amount = Integer.valueOf(input);
								} catch (NumberFormatException e) {
									// empty or invalid amount: nothing to send
									return;
								}
								// The positive button closes the dialog whether or not an amount
								// was sent.
								sendDecision(amount);
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.cancel), null);
				decisionDialog = builder.create();
				decisionDialog.show();

			}
		}
	}

	public void sendDecision(final int amount) {
		// Negative amounts are refused with an alert, and amounts above 100 need confirmation; for
		// example, 150 asks first while 100 and 0 are sent directly.
		if (amount < 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setTitle(
					getResources().getString(R.string.game_sendNegative))
					.setMessage(
							getResources().getString(
									R.string.game_msg_sendNegative));
			builder.setPositiveButton(getResources().getString(R.string.ok),
					null);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else if (amount > 100) {
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setTitle(
					getResources().getString(R.string.game_sendBigNum))
					.setMessage(
							getResources()
									.getString(R.string.game_msg_sendBigNum));
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startSend(amount);
						}
					});
			builder.setNegativeButton(getResources()
					.getString(R.string.cancel), null);

			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			startSend(amount);
		}

	}

	public void startSend(int amount) {
		// isSending is set before the task runs, so refreshView and setOperatable(true, …) keep
		// the button hidden until the callback; setOperatable(false, false) then shows the wait
		// view at once.
		setSending(true);
		SendDecisionTask task = new SendDecisionTask(parent, getGame(),
				new OnSendDecisionCallback());
		task.execute(amount);
		tasks.add(task);
		setOperatable(false, false);
	}

	private class OnSendDecisionCallback extends OnTaskCallback<DecisoinResult> {

		@Override
		public void onTaskCallback(DecisoinResult result) {
			// A positive result code counts as success; the round in the result, not the local
			// currentRound, decides which week receives the order.
			if (result.getResultCode() > 0) {

				int cRound = result.getCurrent_round();
				int decision = result.getDeciison();

				getGame().getWeek(cRound).setOrder(decision);
				// Raising lastOperaterRound to this round keeps ordering closed in refreshView and
				// lights the player's own marker until the round advances.
				getGame().setLastOperaterRound(cRound);
				updateGameDB();
				updateWeekDB(cRound);
				// Restarts polling so the others' progress appears; a check that is already
				// running is left as it is.
				startCheckRoundTask();

				// With all four decisions in, the client itself asks the server for the next
				// round.
				if (result.isSend_f() && result.isSend_d()
						&& result.isSend_r() && result.isSend_w()) {
					startCallNextRoundTask();
				}

			} else {
				Log.d(tag, "send false");
			}
			// Also cleared on failure; because lastOperaterRound was not raised then, the next
			// report's refreshView reopens ordering.
			setSending(false);
		}
	}

	// getters
	private Game getGame() {
		return game;
	}

	private void setGame(Game game) {
		// Replaces only the reference; the views follow once refreshView runs.
		this.game = game;
	}

	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}

	public boolean isNewRound() {
		return isNewRound;
	}

	public void setNewRound(boolean isNewRound) {
		this.isNewRound = isNewRound;
	}

	public HomeActivity getParnet() {
		return parent;
	}

}
