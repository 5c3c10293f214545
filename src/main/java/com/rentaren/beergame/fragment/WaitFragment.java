/*
 * Shows the waiting room for one game until all four roles are filled and the server reports that
 * play has begun. onAttach keeps the host activity, onCreate takes the game from the
 * "GAME_RUNNING" argument, and onCreateView fills the player's own role panel and the four seat
 * panels, then starts CheckGameStartTask. Each check posts the game id, copies status, seats, max
 * round and delays into the shared game object and the local database, then either opens
 * GameFragment, shows a termination dialog, or refreshes the seats and schedules another check. A
 * full game also fires CallGameStartTask, whose answer triggers a new check, and onPause stops
 * every task and pending timer.
 */
package com.rentaren.beergame.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.HomeActivity;
import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.connect.task.CallGameStartTask;
import com.rentaren.beergame.connect.task.GetBasicGameDataTask;
import com.rentaren.beergame.connect.task.LeaveGameTask;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.RoleType;
import com.rentaren.beergame.database.GameDAO;
import com.rentaren.beergame.etc.General_keys;
import com.rentaren.beergame.etc.PageType;
import com.rentaren.beergame.etc.connect.ConnectConfig;
import com.rentaren.beergame.ex.RoleIsNullException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WaitFragment extends Fragment {
	/**
	 * Game being waited on. The check task overwrites its round, seats and delays in place, and
	 * this same object is handed to GameFragment when play begins.
	 */
	private Game game;
	/**
	 * Host activity, set in onAttach. onCreate already relies on it, which holds because attach
	 * comes before create in the fragment lifecycle.
	 */
	private HomeActivity parent;
	private final int layoutID = R.layout.fragment_waitting;
	private final String tag = "WaitFragment";

	private ImageView img_square, img_role;
	private ImageView img_role_f, img_role_d, img_role_w, img_role_r;
	private TextView txt_role_msg, txt_userID;
	private TextView txt_delivery_delay, txt_order_delay;
	private TextView txt_player_f_id, txt_player_d_id, txt_player_w_id,
			txt_player_r_id;

	private View btn_leave;

	/**
	 * False once the game starts and while the page is paused (stopAllTask); onResume sets it
	 * again. While it is true, every inconclusive poll schedules another one, and it runs.
	 */
	private boolean isRefreshing = true;
	private int type;

	/**
	 * At most one of each task is kept. The start helpers replace a finished one rather than reuse
	 * it.
	 */
	private CallGameStartTask callGameStartTask;
	private CheckGameStartTask checkGameStartTask;
	/**
	 * Used only to delay the next check. stopAllTask clears every runnable posted to it.
	 */
	private Handler timmer = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Missing arguments throw here and are only logged, so game and type keep their
			// defaults.
			game = getArguments().getParcelable("GAME_RUNNING");
			type = BeerGameApplication.getCurrentMode();
		} catch (Exception e) {
			Log.w(tag, "bundle didn't pass");
		}
		parent.setPage_now(PageType.subPage_WAIT);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (HomeActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String title = getResources().getString(R.string.app_name);
		// An empty title falls back to the id: game 42 with no title gives "<app name> - # 42".
		// Any mode other than the two listed adds no suffix.
		if (getGame().getTitle().equals(""))
			title += " - # " + getGame().getGameID();
		else
			title += " - # " + getGame().getTitle();

		switch (BeerGameApplication.getCurrentMode()) {
		case General_keys.MODE_MULTI:
			title += " ("+ getResources().getString(R.string.mode_muti)+")";
			break;
		case General_keys.MODE_CROUSE:
			title += " ("+ getResources().getString(R.string.mode_course)+")";
			break;
		default:
			break;
		}
		
		parent.getSupportActionBar().setTitle(title);

		View view = inflater.inflate(layoutID, container, false);

		img_square = (ImageView) view.findViewById(R.id.img_square);
		img_role = (ImageView) view.findViewById(R.id.img_role);
		txt_role_msg = (TextView) view.findViewById(R.id.txt_role_msg);
		txt_userID = (TextView) view.findViewById(R.id.txt_userID);

		txt_delivery_delay = (TextView) view
				.findViewById(R.id.txt_delivery_delay);
		txt_order_delay = (TextView) view.findViewById(R.id.txt_order_delay);

		img_role_f = (ImageView) view.findViewById(R.id.img_role_f);
		img_role_d = (ImageView) view.findViewById(R.id.img_role_d);
		img_role_w = (ImageView) view.findViewById(R.id.img_role_w);
		img_role_r = (ImageView) view.findViewById(R.id.img_role_r);
		txt_player_f_id = (TextView) view.findViewById(R.id.txt_player_f_id);
		txt_player_d_id = (TextView) view.findViewById(R.id.txt_player_d_id);
		txt_player_w_id = (TextView) view.findViewById(R.id.txt_player_w_id);
		txt_player_r_id = (TextView) view.findViewById(R.id.txt_player_r_id);

		btn_leave = view.findViewById(R.id.btn_leave);
		// Hidden until the first inconclusive check returns, so leaving is offered only after the
		// seats have been refreshed once.
		btn_leave.setVisibility(View.GONE);
		// Seats are drawn first, and a full game may already fire the start call here. The own
		// role comes next, then the first poll.
		updatePlayer();
		initMeData();
		startCheckStartTask();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-arms polling that onPause cleared. A check that is already running is left alone by
		// startCheckStartTask.
		isRefreshing = true;
		startCheckStartTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAllTask();
	}

	/**
	 * Fills the player's own panel: role icon, colored square, role message and the two delay
	 * texts.
	 */
	private void initMeData() {
		txt_userID.setVisibility(View.GONE);
		RoleType userRole;
		int deliver_delay = 0, order_delay = 0;
		boolean isRoleNotFound = true;
		// Retry until the player's role in the game has been resolved
		while (isRoleNotFound) {
			try {
				userRole = getGame().getRole();
				deliver_delay = getGame().getMyDelivery_delay();
				order_delay = getGame().getMyOrder_delay();

				// Cleared before the UI work, so only a missing role repeats the loop. Any
				// exception other than RoleIsNullException leaves the method.
				isRoleNotFound = false;

				txt_delivery_delay.setText(getResources().getString(
						R.string.game_deliver_delay)
						+ ":" + String.valueOf(deliver_delay));
				txt_order_delay.setText(getResources().getString(
						R.string.game_order_delay)
						+ ":" + String.valueOf(order_delay));

				switch (userRole) {
				case Factory:
					img_role.setImageResource(R.drawable.img_role_white_f);
					img_square.setImageResource(R.drawable.img_square_f);
					txt_role_msg
							.setText(getResources().getString(R.string.role_f_msg));

					// The factory panel shows only the delivery delay.
					txt_order_delay.setVisibility(TextView.GONE);
					break;
				case Wholesaler:
					img_role.setImageResource(R.drawable.img_role_white_w);
					img_square.setImageResource(R.drawable.img_square_w);
					txt_role_msg
							.setText(getResources().getString(R.string.role_w_msg));
					break;
				case Distributor:
					img_role.setImageResource(R.drawable.img_role_white_d);
					img_square.setImageResource(R.drawable.img_square_d);
					txt_role_msg
							.setText(getResources().getString(R.string.role_d_msg));
					break;
				case Retailer:
					img_role.setImageResource(R.drawable.img_role_white_r);
					img_square.setImageResource(R.drawable.img_square_r);
					txt_role_msg
							.setText(getResources().getString(R.string.role_r_msg));
					break;
				}

			} catch (RoleIsNullException e) {
				Log.w(tag, "!!-------->" + e.getMessage());
				BeerGameApplication.getuID();
				// Asks the game to resolve the role again before the next pass of the loop.
				getGame().findRole();
			}
		}
	}

	/**
	 * Redraws the four seat panels from the game object, at creation and after each inconclusive
	 * poll. isAdded guards getResources, which needs an attached fragment, since this also runs
	 * from async callbacks.
	 */
	private void updatePlayer() {
		Log.d(tag, "udpating player");
		if (isAdded()) {
			// A positive id marks a taken seat. For example, id 12 with no name shows "ID: 12" in
			// black, and a non-empty name replaces that text. Zero or less shows the waiting text
			// in gray with the icon at 20% opacity.
			if (getGame().getPlayer_f() > 0) {
				img_role_f.setAlpha(1f);
				txt_player_f_id.setText("ID: "
						+ String.valueOf(getGame().getPlayer_f()));
				txt_player_f_id.setTextColor(getResources().getColor(
						R.color.black));
				if (game.getPlayer_f_name() != null
						&& !game.getPlayer_f_name().equals(""))
					txt_player_f_id.setText(game.getPlayer_f_name());
			} else {
				img_role_f.setAlpha(0.2f);
				txt_player_f_id.setText(getResources().getString(
						R.string.waittingPlayerJoin));
				txt_player_f_id.setTextColor(getResources().getColor(
						R.color.gray_cloud));
			}

			if (getGame().getPlayer_d() > 0) {
				img_role_d.setAlpha(1f);
				txt_player_d_id.setText("ID: "
						+ String.valueOf(getGame().getPlayer_d()));
				txt_player_d_id.setTextColor(getResources().getColor(
						R.color.black));
				if (game.getPlayer_d_name() != null
						&& !game.getPlayer_d_name().equals(""))
					txt_player_d_id.setText(game.getPlayer_d_name());
			} else {
				img_role_d.setAlpha(0.2f);
				txt_player_d_id.setText(getResources().getString(
						R.string.waittingPlayerJoin));
				txt_player_d_id.setTextColor(getResources().getColor(
						R.color.gray_cloud));
			}

			if (getGame().getPlayer_w() > 0) {
				img_role_w.setAlpha(1f);
				txt_player_w_id.setText("ID: "
						+ String.valueOf(getGame().getPlayer_w()));
				txt_player_w_id.setTextColor(getResources().getColor(
						R.color.black));
				if (game.getPlayer_w_name() != null
						&& !game.getPlayer_w_name().equals(""))
					txt_player_w_id.setText(game.getPlayer_w_name());
			} else {
				img_role_w.setAlpha(0.2f);
				txt_player_w_id.setText(getResources().getString(
						R.string.waittingPlayerJoin));
				txt_player_w_id.setTextColor(getResources().getColor(
						R.color.gray_cloud));
			}

			if (getGame().getPlayer_r() > 0) {
				img_role_r.setAlpha(1f);
				txt_player_r_id.setText("ID: "
						+ String.valueOf(getGame().getPlayer_r()));
				txt_player_r_id.setTextColor(getResources().getColor(
						R.color.black));
				if (game.getPlayer_r_name() != null
						&& !game.getPlayer_r_name().equals(""))
					txt_player_r_id.setText(game.getPlayer_r_name());
			} else {
				img_role_r.setAlpha(0.2f);
				txt_player_r_id.setText(getResources().getString(
						R.string.waittingPlayerJoin));
				txt_player_r_id.setTextColor(getResources().getColor(
						R.color.gray_cloud));
			}

			// Once all seats are taken the start call is sent. Further calls while it runs are
			// ignored by startCallStartTask.
			if (game.isFull()) {
				startCallStartTask();
			}
		}
	}

	/**
	 * Asks the server to remove the player. Only result 1 returns to the list; any other value is
	 * logged and the page stays.
	 */
	private void leaveGame() {
		LeaveGameTask task = new LeaveGameTask(parent,
				new OnTaskCallback<Integer>() {

					@Override
					public void onTaskCallback(Integer result) {
						switch (result) {
						case 1:
							backToList();
							break;
						default:
							Log.w(tag, "leave game issue " + result);
							break;
						}
					}
				});

		task.execute(getGame().getGameID());
	}

	/**
	 * Resets the stored current game id for the active mode to 0, then replaces the main frame
	 * with the list page.
	 */
	private void backToList() {
		switch (BeerGameApplication.getCurrentMode()) {
		case General_keys.MODE_MULTI:
			((BeerGameApplication) parent.getApplication())
					.setCurrentGameID_multi(0);
			break;
		case General_keys.MODE_CROUSE:
			((BeerGameApplication) parent.getApplication())
					.setCurrentGameID_course(0);
			break;
		}

		NewListFragment fragment = new NewListFragment();
		parent.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_main, fragment).commit();
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	public void setRefreshing(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	/**
	 * The flag is set first, so callbacks already in flight see false and schedule nothing. Then
	 * queued delayed checks are dropped and both tasks are cancelled with interruption.
	 */
	private void stopAllTask() {
		isRefreshing = false;
		timmer.removeCallbacksAndMessages(null);
		if (callGameStartTask != null)
			callGameStartTask.cancel(true);
		if (checkGameStartTask != null)
			checkGameStartTask.cancel(true);
	}

	private void startCallStartTask() {
		// Whatever the start call returns, a check follows, and that check is what actually
		// detects the start.
		OnTaskCallback<Void> callBack = new OnTaskCallback<Void>() {

			@Override
			public void onTaskCallback(Void result) {
				// Answered after the page paused, it starts no check: onResume does.
				if (isRefreshing)
					startCheckStartTask();
			}
		};

		if (callGameStartTask == null)
			callGameStartTask = new CallGameStartTask(parent, callBack);

		// A finished task can't be executed again, so a new one is created and run
		switch (callGameStartTask.getStatus()) {
		case FINISHED:
			callGameStartTask = new CallGameStartTask(parent, callBack);
		// FINISHED falls through to here. A RUNNING task matches no case, so a second call never
		// runs in parallel with it.
		case PENDING:
			callGameStartTask.execute();
			break;
		}
	}

	/**
	 * Runs a status poll unless one is already running.
	 */
	private void startCheckStartTask() {

		if (checkGameStartTask == null)
			checkGameStartTask = new CheckGameStartTask();

		// A finished task can't be executed again, so a new one is created and run
		switch (checkGameStartTask.getStatus()) {
		case FINISHED:
			checkGameStartTask = new CheckGameStartTask();
		// FINISHED falls through to here. A RUNNING check matches no case and is left to complete.
		case PENDING:
			checkGameStartTask.execute();
			break;
		}
	}

	/**
	 * One poll of the game's server state. parseXML stores the result and returns the status, and
	 * parseResult acts on that status.
	 */
	private class CheckGameStartTask extends ConnectAsyncTask<Void, Void, Integer> {

		public CheckGameStartTask() {
			super("https://server.example/bgm/cmd/get_game_data.php", WaitFragment.this.parent);
		}

		@Override
		protected ArrayList<NameValuePair> convertInput(Void... params) {
			// The only parameter sent is the game id, under "gid".
			ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(ConnectHelper.newNameValuePair("gid", getGame()
					.getGameID()));
			return postData;
		}

		@Override
		protected Integer parseXML(String xml) {
			XMLHelper_DOM xmlHelper = new XMLHelper_DOM();

			Document dom = xmlHelper.getDomElement(xml);
			NodeList nl = dom.getElementsByTagName("data");
			// Only the first data element is read. Status, seat ids, max round and delays all come
			// from its children.
			Element e = (Element) nl.item(0);
			int state = xmlHelper.getInt(e, "status");
			int p_f = xmlHelper.getInt(e, "user_id_f");
			int p_d = xmlHelper.getInt(e, "user_id_d");
			int p_w = xmlHelper.getInt(e, "user_id_w");
			int p_r = xmlHelper.getInt(e, "user_id_r");

			int max = xmlHelper.getInt(e, "max_round");

			Log.d(tag, "check game start setRound:" + state);
			// The status doubles as the current round. A positive value means play has begun,
			// which parseResult tests.
			getGame().setCurrentRound(state);
			getGame().setPlayer_f(p_f);
			getGame().setPlayer_w(p_w);
			getGame().setPlayer_d(p_d);
			getGame().setPlayer_r(p_r);
			getGame().setMaxRound(max);

			// Delays are copied only while the game reports them unset, so later polls keep the
			// first values.
			if (!getGame().isDeliveryDelaySet()) {
				// Each role's delivery delay comes from a tag with a different suffix: f from _v,
				// d from _f, w from _d, and r from _w.
				int delivery_delay_f = xmlHelper.getInt(e,
						"delivery_delay_v");
				int delivery_delay_d = xmlHelper.getInt(e,
						"delivery_delay_f");
				int delivery_delay_w = xmlHelper.getInt(e,
						"delivery_delay_d");
				int delivery_delay_r = xmlHelper.getInt(e,
						"delivery_delay_w");
				
				getGame().setDelivery_delay_f(delivery_delay_f);
				getGame().setDelivery_delay_w(delivery_delay_w);
				getGame().setDelivery_delay_d(delivery_delay_d);
				getGame().setDelivery_delay_r(delivery_delay_r);
			}
			
			// Only three order delays are read; the factory's is not set here.
			if(!getGame().isOrderDelaySet()){
				int od_w = xmlHelper.getInt(e, "order_delay_w");
				int od_d = xmlHelper.getInt(e, "order_delay_d");
				int od_r = xmlHelper.getInt(e, "order_delay_r");
				getGame().setOrder_delay_d(od_d);
				getGame().setOrder_delay_w(od_w);
				getGame().setOrder_delay_r(od_r);
			}

			// The row is inserted when no row exists for the id and updated otherwise, so repeated
			// polls keep a single row.
			GameDAO dao = new GameDAO(parent);

			if (dao.select(getGame().getGameID()) == null) {
				dao.insert(getGame());
			} else {
				dao.update(getGame());
			}
			dao.close();

			return state;
		}

		@Override
		protected void parseResult(Integer result) {
			// A positive status with the fragment detached skips the start and is tested against
			// the later branches.
			if (result > 0 && isAdded()) {

				Log.d(tag, "game start");
				FragmentManager fm = parent.getSupportFragmentManager();
				GameFragment f = new GameFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("GAME_RUNNING", game);
				f.setArguments(bundle);
				fm.beginTransaction().replace(R.id.frame_main, f).commit();

				// The game is saved again with the same insert-or-update rule before polling
				// stops.
				GameDAO dao = new GameDAO(parent);
				if (dao.select(game.getGameID()) == null) {
					dao.insert(game);
				} else {
					dao.update(game);
				}
				dao.close();

				// Stops polling, so no delayed check starts after the page has been replaced.
				setRefreshing(false);

			} else if (result <= General_keys.TEMINATE_ROUND) {
				// A status at or below TEMINATE_ROUND means the game was ended. The dialog's only
				// button goes back to the list, and this branch schedules no further check.
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setTitle(getResources().getString(R.string.msg_SomethingWrong))
						.setMessage(
								getResources().getString(R.string.wait_terminated))
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										backToList();
									}
								});

				builder.create().show();
			} else {
				// Otherwise the game is still waiting. Seat data is fetched again without a
				// progress dialog, and then the seats are redrawn and the leave button shown.
				GetBasicGameDataTask task = new GetBasicGameDataTask(parent,
						new OnTaskCallback<Game>() {
							@Override
							public void onTaskCallback(Game result) {
								updatePlayer();
								btn_leave.setVisibility(View.VISIBLE);
								btn_leave.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										leaveGame();
									}
								});
								// The next check is scheduled 10 s later,
								// and runs only while still refreshing.
								if (isRefreshing) {
									timmer.postDelayed(new Runnable() {

										@Override
										public void run() {
											// Checked again when the runnable fires, since the
											// page may have paused during the delay.
											if (isRefreshing)
												startCheckStartTask();
										}
									}, ConnectConfig.REFRESH_TIME_DELAY_CHECK_START);
								}
							}
						});
				task.setPDialogShow(false);
				task.execute(game);
			}

			this.cancel(true);
		}

	}
}
