/*
 * Shows the list of finished games, merging those stored locally with those the server reports for
 * the current user, and opens ChartFragment for a tapped game. onAttach fills dataList from
 * GameDAO with games whose current round has reached the max round and builds the adapter over
 * that same list. onResume starts LoadHistoryTask, which posts the user ID, keeps finished games
 * from the XML reply whose IDs are not yet listed, and merges them through addData before
 * redrawing; onPause cancels it. Because the adapter holds dataList itself, the list is changed in
 * place rather than replaced.
 */
package com.rentaren.beergame.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.HomeActivity;
import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.database.GameDAO;
import com.rentaren.beergame.etc.General_keys;
import com.rentaren.beergame.etc.PageType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HistortListFragment extends Fragment {
	private int layoutID = R.layout.fragment_empty;

	private HistoryListAdapter adapter;
	private LoadHistoryTask loadTask;
	private ArrayList<Game> dataList = new ArrayList<Game>();

	/** 當 onAttach 時 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Order matters: loadData fills dataList before HistoryListAdapter wraps that same list
		// object.
		loadData();
		setHLAdapter(new HistoryListAdapter());
		setLoadTask(new LoadHistoryTask());
	}

	/** 當 onResume 時 */
	public void onResume() {
		super.onResume();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((HomeActivity) getActivity()).setPage_now(PageType.page_HIS);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.page_history));
		// Starting on every resume, paired with the cancel in onPause, reloads the server part of
		// the list each time the page is shown.
		startTask();
	}

	/** 當 onPause 時 */
	public void onPause() {
		super.onPause();
		stopTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutID, container, false);
		ListView gameLsitView = (ListView) view.findViewById(R.id.listView_game);
		gameLsitView.setAdapter(adapter);
		gameLsitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped game's ID is the only value passed to ChartFragment, under the key
				// GAME_ID.
				Game game = getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putInt("GAME_ID", game.getGameID());
				ChartFragment f = new ChartFragment();
				f.setArguments(bundle);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, f).commit();
			}
		});
		// The add frame in fragment_empty is hidden on this page.
		view.findViewById(R.id.frame_add).setVisibility(View.GONE);
		return view;
	}

	/**
	 * 
	 * ===== Adapter ====
	 * 
	 * 
	 * 
	 */

	public HistoryListAdapter getAdapter() {
		return adapter;
	}

	class HistoryListAdapter extends ArrayAdapter<Game> {

		private static final int layoutID = R.layout.list_history;

		public HistoryListAdapter() {
			// Passes getDataList() itself, so addData's in-place changes to dataList show up after
			// notifyDataSetChanged.
			super(getActivity(), R.layout.list_history, getDataList());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = getActivity().getLayoutInflater();
			View view;
			// A fresh row is inflated on every call; convertView is not reused.
			view = inflater.inflate(R.layout.list_history, parent, false);
			TextView txt_saveTime = (TextView) view.findViewById(R.id.txt_saveTime);
			TextView txt_type = (TextView) view.findViewById(R.id.txt_type);
			TextView txt_gameID = (TextView) view.findViewById(R.id.txt_gemeID);
			//
			Game game = getItem(position);
			game.getTitle();
			String gName = "";
			
			// AI games show only the single-player label with an empty name; course games show '#'
			// plus the title; others show '#' plus the game ID, e.g. game 42 gives "#42".
			if (game.isAIGame()) {
				txt_type.setText(getResources().getString(R.string.mode_single));
			} else if (game.isCrouse()) {
				txt_type.setText(getResources().getString(R.string.mode_course));
				gName = "#" + game.getTitle();
			} else {
				txt_type.setText(getResources().getString(R.string.mode_muti));
				gName = "#" + game.getGameID();
			}
			
			// Save time is shown in the yyyy-MM-dd HH:mm:ss pattern, the same one parseXML reads
			// start_datetime with.
			SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = spf.format(game.getSaveTime());
			
			txt_gameID.setText(gName);
			txt_saveTime.setText(dateString);
			return view;
		}

	}

	/**
	 * 
	 * ==== function about loadData ===
	 * 
	 */

	/**<R>取得本機儲存的遊戲。*/
	public void loadData() {
		GameDAO dao = new GameDAO(getActivity());
		List<Game> gameList = dao.selectAll();
		for (Game g : gameList) {
			// Only finished games are kept: e.g. round 20 of max 20 is listed, round 12 of 20 is
			// not.
			if (g.getCurrentRound() >= g.getMaxRound()) {
				dataList.add(g);
			}
		}
	}

	/**更新列表。*/
	private void refreshList() {
		getAdapter().notifyDataSetChanged();
	}

	public void setHLAdapter(HistoryListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * @Description<R>取得 LoadHistoryTask。</R>
	 * @return LoadHistoryTask
	 */
	public LoadHistoryTask getLoadTask() {
		// Created lazily so stopTask and startTask always have a task to act on, even before
		// setLoadTask has run.
		if (loadTask == null) {
			loadTask = new LoadHistoryTask();
		}
		return loadTask;
	}

	public void setLoadTask(LoadHistoryTask loadTask) {
		this.loadTask = loadTask;
	}

	/**
	 * @Description<R>取得dataList</R>
	 * @return ArrayList<Game>
	 */
	public ArrayList<Game> getDataList() {
		return dataList;
	}

	/**
	 * @Description<R>將此 game 加入列表中。</R>
	 * @param game
	 * @return void
	 */
	private void addData(Game game) {
		// Appending and then passing the list through a HashSet drops duplicates as judged by
		// Game's equals and hashCode; the set loses the order, so the list is sorted again by
		// Game's natural ordering.
		dataList.add(game);

		HashSet<Game> hs = new HashSet<Game>();
		hs.addAll(dataList);
		// clear and addAll keep the same list object the adapter holds.
		dataList.clear();
		dataList.addAll(hs);

		Collections.sort(dataList);
	}

	/**
	 * @Description<R>使用新的 dataList 取代舊的。</R>
	 * @param dataList
	 * @return void
	 */
	public void setDataList(ArrayList<Game> dataList) {
		this.dataList = dataList;
	}

	/**<R>啟動 loadTask 。</R>*/
	public void startTask() {
		// An AsyncTask can be executed only once: a pending task is run, a finished one is
		// replaced by a new task first, and a running one is left alone.
		switch (getLoadTask().getStatus()) {
		case PENDING:
			getLoadTask().execute();
			break;
		case FINISHED:
			setLoadTask(new LoadHistoryTask());
			getLoadTask().execute();
			break;
		case RUNNING:
			break;
		default:
			break;
		}
	}

	/**<R>停止 loadTask 。</R>*/
	public void stopTask() {
		// cancel(true) may interrupt the running work; the task then gets onCancelled instead of
		// onPostExecute.
		getLoadTask().cancel(true);

	}

	/**
	 * 
	 * 
	 * ==== LoadHistoryTask ===
	 * 
	 */

	class LoadHistoryTask extends ConnectAsyncTask<Void, Void, Void> {
		private ProgressDialog pDialog_his;
		/**
		 * Games found in the reply, collected during parseXML and merged into dataList in
		 * parseResult.
		 */
		private ArrayList<Game> newGames = new ArrayList<Game>();

		public LoadHistoryTask() {
			super("https://api.beergame.example/bgm/cmd/get_my_history_game_list.php",//
					getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog_his = ProgressDialog.show(getActivity(), null,//
					getResources().getString(R.string.connecting_connecting));
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog_his != null) {
				pDialog_his.dismiss();
			}
		}

		/** Cancelled by stopTask, the task skips onPostExecute: its dialog is closed here. */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (pDialog_his != null) {
				pDialog_his.dismiss();
			}
		}

		@Override
		protected ArrayList<NameValuePair> convertInput(Void... params) {
			ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
			// The only request field is uid, the current user's ID.
			postData.add(ConnectHelper.newNameValuePair("uid", BeerGameApplication.getuID()));
			return postData;
		}

		@Override
		protected Void parseXML(String xml) {
			// Initialize XMLHelper
			XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
			// Get dom
			Document dom = xmlHelper.getDomElement(xml);
			// Find Game List
			NodeList nl = dom.getElementsByTagName("game");

			for (int i = 0; i < nl.getLength(); i++) {
				// Get item
				Element e = (Element) nl.item(i);
				// A game already in dataList, for instance one loaded from the local database, is
				// skipped so it is not built twice.
				int gID = xmlHelper.getInt(e, "game_id");
				// check local repetition
				boolean isExist = false;
				for (Game game : getDataList()) {
					if (game.getGameID() == gID) {
						isExist = true;
					}
				}
				if (!isExist) {
					// get data
					int round = xmlHelper.getInt(e, "status");
					int maxRound = xmlHelper.getInt(e, "max_round");
					// status is read as the current round; as in loadData, only games whose round
					// has reached max_round are kept.
					if (round >= maxRound) {
						int gameID = xmlHelper.getInt(e, "game_id");
						Game game = new Game(gameID, null,  round, maxRound);
						String gameTitle = xmlHelper.getString(e, "game_name");
						String date = xmlHelper.getString(e, "start_datetime");
						game.setTitle(gameTitle);

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						// If start_datetime fails to parse, the save time stays at the current
						// time.
						Date saveDate = new Date();
						try {
							saveDate = sdf.parse(date);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						game.setSaveTime(saveDate);

						// type maps MODE_SINGLE to an AI game and MODE_CROUSE to a course game;
						// any other value leaves both flags off, which the adapter shows as
						// multiplayer.
						switch (xmlHelper.getInt(e, "type")) {
						case General_keys.MODE_SINGLE:
							game.setAIGame(true);
							break;
						case General_keys.MODE_CROUSE:
							game.setCrouse(true);
							break;
						default:
							break;
						}
						newGames.add(game);
					}
				}
			}

			return null;
		}

		@Override
		protected void parseResult(Void result) {
			// Called after parsing, on the UI thread, to merge the new rows into the list and redraw it.
			for (Game game : newGames)
				addData(game);
			refreshList();
		}
	}
}
