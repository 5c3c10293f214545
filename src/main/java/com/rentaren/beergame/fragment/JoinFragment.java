/*
 * Lets the user pick a free role in a game passed in the arguments and then join or start that
 * game. Each of the four role buttons is greyed if its player slot already holds an id. Otherwise
 * a tap opens a detail panel and records the chosen role. For an AI game the join button creates a
 * single game, calls game start, fetches the game data and opens GameFragment. For other games it
 * sends a Join, fetches the data and opens WaitFragment. Each path saves the game id in the
 * application object.
 */
package com.rentaren.beergame.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.HomeActivity;
import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.connect.task.CallGameStartTask;
import com.rentaren.beergame.connect.task.CreateSingleGameTask;
import com.rentaren.beergame.connect.task.GetBasicGameDataTask;
import com.rentaren.beergame.connect.task.JoinGameTask;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.Join;
import com.rentaren.beergame.data.cls.RoleType;
import com.rentaren.beergame.etc.General_keys;
import com.rentaren.beergame.etc.PageType;

public class JoinFragment extends Fragment {
	private final String tag = "JoinFragment";
	private final int layoutID = R.layout.fragment_joingame;
	/**
	 * Current mode, read in onCreate. gotoWait compares it with MODE_CROUSE to choose where the
	 * joined game id is stored.
	 */
	private int type;
	private Game game;
	private boolean isFirstSelect = true;
	/**
	 * Stays null until a free role button is tapped. The join button shows a toast instead of
	 * joining while it is null.
	 */
	private RoleType selectRole = null;

	/*
	 * UI
	 */
	private TextView txt_role;
	private TextView txt_role_msg;
	private ImageView img_role;
	// group
	private View view_role_detail;
	private View view_role_btns;
	private View btn_join;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Uses the same "GAME_RUNNING" key under which NewListFragment and this class pass
			// games to the next fragment.
			game = bundle.getParcelable("GAME_RUNNING");
			type = BeerGameApplication.getCurrentMode();
		} else {
			Log.w(tag, "bundle didn't pass");
		}
	}

	/**
	 * Marks the host as being on the join sub-page. The cast means the host activity must be a
	 * HomeActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((HomeActivity) getActivity()).setPage_now(PageType.subPage_JOIN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(layoutID, container, false);
		// get btns
		View btn_role_f = view.findViewById(R.id.btn_role_f);
		View btn_role_d = view.findViewById(R.id.btn_role_d);
		View btn_role_w = view.findViewById(R.id.btn_role_w);
		View btn_role_r = view.findViewById(R.id.btn_role_r);

		view_role_btns = view.findViewById(R.id.view_role_btn);
		view_role_detail = view.findViewById(R.id.view_role_detail);
		btn_join = view.findViewById(R.id.btn_join);

		txt_role = (TextView) view.findViewById(R.id.txt_role);
		txt_role_msg = (TextView) view.findViewById(R.id.txt_role_msg);
		img_role = (ImageView) view.findViewById(R.id.img_role);

		// The role detail panel stays hidden until a role is picked. showDetail then slides it in.
		view_role_detail.setVisibility(View.GONE);

		// set roles
		if (game.getPlayer_f() > 0) {
			// A player id above zero means the factory slot is taken. The button is greyed and
			// gets no listener, so tapping it does nothing. The three blocks below apply the same
			// rule to the other roles.
			btn_role_f.setBackgroundResource(R.drawable.btn_bg_unable);
		} else {
			btn_role_f.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail();
					img_role.setImageResource(R.drawable.img_role_color_big_f);
					txt_role.setText(getResources().getString(R.string.role_f));
					txt_role_msg.setText(getResources().getString(R.string.role_f_msg));
					// Each role listener fills the shared detail views and overwrites selectRole,
					// so the last role tapped before join is the one sent.
					selectRole = RoleType.Factory;
				}
			});
		}

		if (game.getPlayer_d() > 0) {
			btn_role_d.setBackgroundResource(R.drawable.btn_bg_unable);
		} else {
			btn_role_d.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail();
					img_role.setImageResource(R.drawable.img_role_color_big_d);
					txt_role.setText(getResources().getString(R.string.role_d));
					txt_role_msg.setText(getResources().getString(R.string.role_d_msg));
					selectRole = RoleType.Distributor;
				}
			});
		}

		if (game.getPlayer_w() > 0) {
			btn_role_w.setBackgroundResource(R.drawable.btn_bg_unable);
		} else {
			btn_role_w.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail();
					img_role.setImageResource(R.drawable.img_role_color_big_w);
					txt_role.setText(getResources().getString(R.string.role_w));
					txt_role_msg.setText(getResources().getString(R.string.role_w_msg));
					selectRole = RoleType.Wholesaler;
				}
			});
		}

		if (game.getPlayer_r() > 0) {
			btn_role_r.setBackgroundResource(R.drawable.btn_bg_unable);
		} else {
			btn_role_r.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail();
					img_role.setImageResource(R.drawable.img_role_color_big_r);
					txt_role.setText(getResources().getString(R.string.role_r));
					txt_role_msg.setText(getResources().getString(R.string.role_r_msg));
					selectRole = RoleType.Retailer;
				}
			});
		}

		btn_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a picked role allows a join. Which path is taken depends on the game's AI
				// flag.
				if (selectRole != null) {
					// AI game
					if (game.isAIGame()) {
						// The AI path sends only the role. The created game returned by the task
						// replaces the field before afterJoinAIGame reads its id.
						CreateSingleGameTask task = new CreateSingleGameTask(getActivity(), new OnTaskCallback<Game>() {

							@Override
							public void onTaskCallback(Game result) {
								game = result;
								afterJoinAIGame();
							}
						});
						task.execute(selectRole);
					}
					// join other user's game
					else {
						// A Join carries the listed game together with this user's id, name and
						// chosen role.
						Join join = new Join(game, BeerGameApplication.getuID(), BeerGameApplication.getUserName(),
								selectRole);
						JoinGameTask task = new JoinGameTask(getActivity(), new OnTaskCallback<Game>() {

							@Override
							public void onTaskCallback(Game result) {
								// The game returned by the join replaces the field, and gotoWait
								// then fetches and stores this game.
								game = result;
								gotoWait();
							}
						});
						task.execute(join);
					}

				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.join_msg_plzChoose),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		return view;
	}

	/**
	 * Runs on every role tap, so the slide-in replays each time. Fill-after keeps the panel at the
	 * animation's end position.
	 */
	private void showDetail() {
		view_role_detail.setVisibility(View.VISIBLE);
		Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
		bottomUp.setFillAfter(true);
		view_role_detail.startAnimation(bottomUp);
	}

	/**
	 * Fetches the basic data for the joined game. Only then does it swap WaitFragment into
	 * frame_main, passing the game field. It records the id as a multiplayer game id when type is
	 * below MODE_CROUSE, otherwise as a course game id.
	 */
	private void gotoWait() {
		GetBasicGameDataTask task = new GetBasicGameDataTask(getActivity(), new OnTaskCallback<Game>() {

			@Override
			public void onTaskCallback(Game result) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment f = new WaitFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("GAME_RUNNING", game);
				f.setArguments(bundle);
				fm.beginTransaction().replace(R.id.frame_main, f).commit();
				// remember the current game id
				if (type < General_keys.MODE_CROUSE)
					((BeerGameApplication) getActivity().getApplication()).setCurrentGameID_multi(game.getGameID());
				else
					((BeerGameApplication) getActivity().getApplication()).setCurrentGameID_course(game.getGameID());
			}
		});
		task.execute(game);
	}

	/**
	 * Saves the single-game id before anything else. The data fetch is nested inside the start
	 * task's callback, so it runs only after start has reported back. GameFragment then gets the
	 * freshly fetched game, not the field.
	 */
	private void afterJoinAIGame() {
		((BeerGameApplication) getActivity().getApplication()).setCurrentGameID_single(game.getGameID());
		CallGameStartTask callStartTask = new CallGameStartTask(getActivity(), new OnTaskCallback<Void>() {

			@Override
			public void onTaskCallback(Void result) {
				// get and start game
				GetBasicGameDataTask task = new GetBasicGameDataTask(getActivity(), new OnTaskCallback<Game>() {
					@Override
					public void onTaskCallback(Game result) {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						Fragment f = new GameFragment();
						Bundle b = new Bundle();
						b.putParcelable("GAME_RUNNING", result);
						f.setArguments(b);
						fm.beginTransaction().replace(R.id.frame_main, f).commit();
					}
				});
				task.execute(game);

			}
		});
		callStartTask.execute();
	}
}
