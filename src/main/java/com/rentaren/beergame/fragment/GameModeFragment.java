/*
 * Shows the mode menu with single-player, multiplayer and course buttons and sends the user to the
 * fitting screen by replacing the fragment in R.id.frame_main. Each mode first checks the game ID
 * the application stores for it: a positive ID means a game is in progress, so
 * GetBasicGameDataTask loads it and the callback opens GameFragment when its current round is
 * above 0, or for multiplayer and course WaitFragment otherwise. With no stored game,
 * single-player opens JoinFragment with a new AI game, while multiplayer and course open
 * NewListFragment; course first needs an unexpired key. BeerGameApplication holds the shared mode
 * and selected key.
 */
package com.rentaren.beergame.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.connect.task.GetBasicGameDataTask;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.Key;
import com.rentaren.beergame.etc.General_keys;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameModeFragment extends Fragment {
	private static final String tag = "GameModeFragment";

	private int layoutID = R.layout.fragment_mode;

	/**
	 * Three menu buttons, looked up in onCreateView; btn_course is hidden there unless the user is
	 * a student.
	 */
	private View btn_singlePlayer;
	private View btn_mutiPlayer;
	private View btn_course;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// setup Actionbar
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		// Resets the shared current mode to 0 each time the menu attaches; each mode handler sets
		// it again before leaving.
		BeerGameApplication.setCurrentMode(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutID, container, false);
		btn_singlePlayer = view.findViewById(R.id.btn_singlePlayer);
		btn_mutiPlayer = view.findViewById(R.id.btn_mutiPlayer);
		btn_course = view.findViewById(R.id.btn_course);

		btn_singlePlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode_singleplayer();
			}
		});

		btn_mutiPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode_mutiplayer();
			}
		});

		// Non-students get the course button hidden, unclickable and without a listener, so
		// mode_course is reached only by students.
		if (!BeerGameApplication.isStudent()) {
			btn_course.setClickable(false);
			btn_course.setBackgroundResource(R.drawable.btn_bg_unable_r);
			btn_course.setVisibility(View.GONE);
		} else {
			btn_course.setClickable(true);
			btn_course.setVisibility(View.VISIBLE);
			btn_course.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mode_course();
				}
			});
		}
		return view;
	}

	/**
	 * 進入單人模式
	 */
	private void mode_singleplayer() {
		// A stored single-player game ID above 0 means a game is unfinished, so its data is
		// fetched instead of starting a new one.
		if (getBeerGameApplication().getCurrentGameID_single() > 0) {
			// 尚有進行中的遊戲
			GetBasicGameDataTask task = new GetBasicGameDataTask(getActivity(), new OnTaskCallback<Game>() {
				@Override
				public void onTaskCallback(Game result) {
					android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();

					// Unlike the multiplayer and course handlers there is no branch for round 0,
					// so a loaded single game that has not started opens no screen.
					if (result.getCurrentRound() > 0) { // 遊戲已經開始
						GameFragment f = new GameFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable("GAME_RUNNING", result);
						f.setArguments(bundle);
						fm.beginTransaction().replace(R.id.frame_main, f).commit();
					}
				}
			});
			Game game = new Game(getBeerGameApplication().getCurrentGameID_single());

			// The mode is set before execute, so it is already MODE_SINGLE when the callback
			// replaces the fragment.
			BeerGameApplication.setCurrentMode(General_keys.MODE_SINGLE);
			task.execute(game);

		} else {
			// 開新遊戲
			// replace with JoinFrgment
			JoinFragment joinFragment = new JoinFragment();
			Bundle b = new Bundle();
			// ID 0 with the AI flag describes a game not yet stored; it is handed to JoinFragment
			// under the same GAME_RUNNING key used for running games.
			Game newAIGame = new Game(0);
			newAIGame.setAIGame(true);
			b.putParcelable("GAME_RUNNING", newAIGame);
			joinFragment.setArguments(b);
			BeerGameApplication.setCurrentMode(General_keys.MODE_SINGLE);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.frame_main, joinFragment).commit();
		}
	}

	/**
	 * 進入多人模式
	 */
	private void mode_mutiplayer() {
		if (getBeerGameApplication().getCurrentGameID_muti() > 0) {
			// 尚有進行中的遊戲
			GetBasicGameDataTask task = new GetBasicGameDataTask(getActivity(), new OnTaskCallback<Game>() {
				@Override
				public void onTaskCallback(Game result) {
					android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();

					// A started game (round above 0) goes to GameFragment; one still at round 0
					// goes to WaitFragment, both receiving the loaded Game.
					if (result.getCurrentRound() > 0) { // 遊戲已經開始
						GameFragment f = new GameFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable("GAME_RUNNING", result);
						f.setArguments(bundle);

						BeerGameApplication.setCurrentMode(General_keys.MODE_MULTI);
						fm.beginTransaction().replace(R.id.frame_main, f).commit();
					} else {
						// Go waiting room
						WaitFragment f = new WaitFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable("GAME_RUNNING", result);
						f.setArguments(bundle);
						BeerGameApplication.setCurrentMode(General_keys.MODE_MULTI);
						fm.beginTransaction().replace(R.id.frame_main, f).commit();
					}
				}
			});
			Game game = new Game(getBeerGameApplication().getCurrentGameID_muti());

			BeerGameApplication.setCurrentMode(General_keys.MODE_MULTI);
			task.execute(game);
		} else {
			// No multiplayer game in progress: NewListFragment opens with an empty argument
			// bundle.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment f = new NewListFragment();
			Bundle b = new Bundle();
			f.setArguments(b);
			BeerGameApplication.setCurrentMode(General_keys.MODE_MULTI);
			fm.beginTransaction().replace(R.id.frame_main, f).commit();
		}
	}

	private void mode_course() {
		// A course game ID of 0 or less means none is stored; the selected key is cleared first so
		// one from an earlier pick does not carry over.
		if (getBeerGameApplication().getCurrentGameID_course() <= 0) {// 沒有遊戲
			BeerGameApplication.setSelectKey("");

			ArrayList<Key> availableKeyLsit = new ArrayList<Key>();
			// Only keys whose expire date is after now are offered; e.g. of three keys with one
			// already expired, two remain and the picker dialog is shown.
			Date currentDate = new Date(System.currentTimeMillis());
			for (int i = 0; i < BeerGameApplication.getKeys().size(); i++) {
				if (BeerGameApplication.getKeys().get(i).getExpire_date().after(currentDate)) {
					availableKeyLsit.add(BeerGameApplication.getKeys().get(i));
				}
			}

			// Two or more keys open a dialog listing them, exactly one is used straight away, and
			// none leaves the screen unchanged with no message.
			if (availableKeyLsit.size() > 1) {// 有兩把以上金鑰，先詢問要用哪一把開
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// The root of R.layout.fragment_setting is cast to ListView, so that layout must
				// have a ListView as its root view.
				ListView view = (ListView) getActivity().getLayoutInflater().inflate(R.layout.fragment_setting, null,
						false);
				builder.setView(view);
				builder.setTitle(getResources().getString(R.string.game_selectAKey));
				final AlertDialog d = builder.create();
				final KeyListAdapter adapter_keyList = new KeyListAdapter(availableKeyLsit);
				view.setAdapter(adapter_keyList);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The tapped key becomes the selected key through mode_course_new, then
						// the dialog closes.
						mode_course_new(adapter_keyList.getItem(position).getKeyString());
						d.dismiss();
					}
				});
				d.show();
			} else if (availableKeyLsit.size() > 0) {
				// 只有一把
				String keyString = availableKeyLsit.get(0).getKeyString();
				mode_course_new(keyString);
			}

		} else {// 有遊戲
			// In this branch the mode is set inside the callback, not before execute as in the
			// other two handlers.
			GetBasicGameDataTask task = new GetBasicGameDataTask(getActivity(), new OnTaskCallback<Game>() {
				@Override
				public void onTaskCallback(Game result) {
					android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();

					if (result.getCurrentRound() > 0) { // 遊戲已經開始
						GameFragment f = new GameFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable("GAME_RUNNING", result);
						f.setArguments(bundle);
						BeerGameApplication.setCurrentMode(General_keys.MODE_CROUSE);
						fm.beginTransaction().replace(R.id.frame_main, f).commit();
					} else {
						// Go waiting room
						WaitFragment f = new WaitFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable("GAME_RUNNING", result);
						f.setArguments(bundle);
						BeerGameApplication.setCurrentMode(General_keys.MODE_CROUSE);
						fm.beginTransaction().replace(R.id.frame_main, f).commit();
					}
				}
			});
			Game game = new Game(getBeerGameApplication().getCurrentGameID_course());
			task.execute(game);
		}
	}

	/**
	 * Stores MODE_CROUSE and the chosen key string in BeerGameApplication before opening
	 * NewListFragment, so both are in place when that screen starts.
	 */
	private void mode_course_new(String keyString) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment f = new NewListFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		BeerGameApplication.setCurrentMode(General_keys.MODE_CROUSE);
		BeerGameApplication.setSelectKey(keyString);
		fm.beginTransaction().replace(R.id.frame_main, f).commit();
	}

	/** 取得 BeerGameApplication */
	private BeerGameApplication getBeerGameApplication() {
		// Casts the hosting activity's application, so it works only while the fragment is
		// attached and the app class is BeerGameApplication.
		return (BeerGameApplication) getActivity().getApplication();
	}

	/**
	 * Fills the key picker dialog, one row per available key, with title and summary text set in
	 * getView.
	 */
	private class KeyListAdapter extends ArrayAdapter<Key> {
		private int listLayoutId = R.layout.list_setting_item;

		public KeyListAdapter(List<Key> items) {
			super(getActivity(), R.layout.list_setting_item, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = getActivity().getLayoutInflater();
			View view;
			if (convertView == null) {
				view = inflater.inflate(listLayoutId, parent, false);
			} else {
				view = convertView;
			}
			// Every row is filled for its own key, a reused one too.
			Key key = getItem(position);
			// Without a tag the key string is the title and the summary is emptied; with a tag,
			// e.g. "Class A", the tag is the title and the key string the summary.
			if (key.getKeyTag() == null || key.getKeyTag().equals("")) {
				((TextView) view.findViewById(R.id.txt_title)).setText(key.getKeyString());
				((TextView) view.findViewById(R.id.txt_sum)).setText("");
			} else {
				((TextView) view.findViewById(R.id.txt_title)).setText(key.getKeyTag());
				((TextView) view.findViewById(R.id.txt_sum)).setText(key.getKeyString());
			}
			return view;
		}
	}
}
