/*
 * Hosts a navigation drawer whose rows swap fragments into `frame_main`, and keeps the user's
 * profile data in sync each time the screen resumes. On resume, a profile request stores the
 * token, the student flag and up to two keys, both in the local key table and in the
 * application-wide key list. A second request then records the running game id for each mode,
 * after which the game mode page is shown. `page_now` records the page currently on screen; drawer
 * clicks read it to remove the settings page, and the back button reads it to pick where to go.
 * `updateUserKeys` and `updateToken` re-run parts of the same profile sync for callers that need
 * fresh data.
 */
package com.rentaren.beergame;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentaren.beergame.adapter.DrawerListAdapter;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.connect.task.GetRunningGameListTask;
import com.rentaren.beergame.connect.task.GetUserProFileTask;
import com.rentaren.beergame.data.cls.Key;
import com.rentaren.beergame.database.KeyDAO;
import com.rentaren.beergame.etc.General_keys;
import com.rentaren.beergame.etc.PageType;
import com.rentaren.beergame.fragment.AboutFragment;
import com.rentaren.beergame.fragment.GameModeFragment;
import com.rentaren.beergame.fragment.HistortListFragment;
import com.rentaren.beergame.fragment.NewListFragment;
import com.rentaren.beergame.fragment.RuleFragment;
import com.rentaren.beergame.fragment.SettingFragment_v4;

import java.util.HashMap;

public class HomeActivity extends ActionBarActivity {
	/**
	 * 主要activity
	 */
	private DrawerLayout drawerLayout;
	/**
	 * Assigned in `initDrawer`, so `initDrawerList` must run after it.
	 */
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private Fragment page_save;
	private ActionBar actionBar;
	private static final String tag = "HomeActivity";

	/**
	 * The order of these labels fixes the positions handled by the drawer click switch.
	 */
	private String[] drawerItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The layout is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// `initDrawer` must come before `initDrawerList`, because the latter sets an adapter on
		// `drawerList`, which is still null until `initDrawer` has run.
		initActionBar();
		initDrawer();
		initDrawerList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is shown on every resume and is dismissed only inside the profile callback,
		// once both keys have been stored.
		final ProgressDialog pDialog = ProgressDialog.show(HomeActivity.this,
				null, getResources().getString(R.string.connecting_connecting));
		GetUserProFileTask task = new GetUserProFileTask(HomeActivity.this,
				new OnTaskCallback<Bundle>() {

					@Override
					public void onTaskCallback(Bundle result) {
						String token = result.getString("token");
						BeerGameApplication.setToken(token);
						// Only type 3 sets the student flag. Any other value clears it, including
						// a missing entry, because `Bundle.getInt` returns 0 when the key is
						// absent.
						switch (result.getInt("type")) {
						case 3:
							BeerGameApplication.setStudent(true);
							break;
						default:
							BeerGameApplication.setStudent(false);
							break;
						}
						// store keys
						BeerGameApplication.getKeys().clear();
						// An empty key string means the slot holds no key, so nothing is stored
						// and nothing is added to the application list.
						if (!result.getString("key1").equals("")) {
							Key key = new Key(result.getString("key1"),
									result.getString("e_date1"),
									result.getString("b_date1"));
							KeyDAO dao = new KeyDAO(HomeActivity.this);
							// Looks the key up by its key string. When a row already exists, its
							// keyTag is copied onto the freshly built key before `update`, so the
							// stored tag survives the refresh while the dates come from the
							// server.
							if (dao.select(key.getKeyString()) == null) {
								// 新key沒存過 直接存 > 加入活動
								dao.insert(key);
							} else {
								// 原本就存過 > 更新後 加入活動
								String tag = dao.select(key.getKeyString())
										.getKeyTag();
								key.setKeyTag(tag);
								dao.update(key);
							}
							dao.close();
							// Runs for both new and existing keys. The application list was
							// cleared just before, so it ends up holding only the keys in this
							// response.
							BeerGameApplication.addKeys(key);
						}
						if (!result.getString("key2").equals("")) {
							Key key = new Key(result.getString("key2"),
									result.getString("e_date2"),
									result.getString("b_date2"));
							KeyDAO dao = new KeyDAO(HomeActivity.this);
							if (dao.select(key.getKeyString()) == null) {
								// 新key沒存過 直接存 > 加入活動
								dao.insert(key);
							} else {
								// 原本就存過 > 更新後 加入活動
								String tag = dao.select(key.getKeyString())
										.getKeyTag();
								key.setKeyTag(tag);
								dao.update(key);
							}
							dao.close();
							BeerGameApplication.addKeys(key);
						}

						// Closed here, after the key storage and before the game list request.
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						// 為了要提早check current game id
						GetRunningGameListTask task = new GetRunningGameListTask(
								HomeActivity.this,
								new OnTaskCallback<HashMap<Integer, Integer>>() {

									@Override
									public void onTaskCallback(
											HashMap<Integer, Integer> result) {
										// The map is keyed by mode constants. A null or 0 entry
										// leaves the stored id for that mode untouched, so an id
										// loaded earlier from preferences stays in place.
										Integer siGAme = result.get(General_keys.MODE_SINGLE);
										Integer muGAme = result.get(General_keys.MODE_MULTI);
										Integer coGAme = result.get(General_keys.MODE_CROUSE);
										BeerGameApplication ba = (BeerGameApplication) getApplication();
										if (siGAme != null && siGAme != 0) {
											ba.setCurrentGameID_single(siGAme);
										}
										if (muGAme != null && muGAme != 0) {
											ba.setCurrentGameID_multi(muGAme);
										}
										if (coGAme != null && coGAme != 0) {
											ba.setCurrentGameID_course(coGAme);
										}
										// The mode page opens only after both requests have
										// returned and the ids are recorded.
										page_mode();
									}

								});
						// Started from inside the profile callback, so the two requests run one
						// after the other rather than in parallel.
						task.execute(BeerGameApplication.getuID());

					}
				});
		task.execute(BeerGameApplication.getuID());

	}

	private void initActionBar() {
		// ACTION BAR SET
		actionBar = getSupportActionBar();
		// Enables the home/up button that the drawer toggle uses to open and close the drawer.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);

	}

	private void initDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer_option, R.string.drawer_open,
				R.string.drawer_close);

		// Lets the toggle follow the drawer's open and close state.
		drawerLayout.setDrawerListener(drawerToggle);
	}

	private void initDrawerList() {
		Resources res = getResources();
		// Positions are 0 game, 1 history, 2 rule, 3 about, 4 setting.
		drawerItem = new String[] { res.getString(R.string.page_game),
				res.getString(R.string.page_history),
				res.getString(R.string.page_rule),
				res.getString(R.string.page_about),
				res.getString(R.string.page_setting) };
		// setting 腳標是 4
		DrawerListAdapter dla = new DrawerListAdapter(this, drawerItem,
				new int[] { R.drawable.ic_action_play,
						R.drawable.ic_action_collection,
						R.drawable.ic_action_help, R.drawable.ic_action_about,
						R.drawable.ic_action_settings,
						R.drawable.ic_action_read });
		drawerList.setAdapter(dla);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Checked before the switch, because every page method overwrites `page_now`, and
				// the settings fragment must be removed before another page takes the frame.
				if (getPage_now() == PageType.page_SETTING) {
					leaveSetting();
				}

				switch (position) {

				case 0:
					// page_game

					page_mode();
					break;
				case 1:
					page_his();
					break;
				case 2:
					page_rule();
					break;

				case 3:
					page_about();
					break;
				case 4:
					page_setting();
					break;
				case 5:
					page_pro();
					break;

				}
				// The drawer closes after every click, including positions that match no case.
				getDrawerLayout().closeDrawers();
			}

		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// A tap on the home button is consumed by the toggle, which opens or closes the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	// drawer pages *********** //
	protected void page_pro() {
		// Shows the same settings page as drawer position 4.
		page_setting();

	}

	protected void page_setting() {
		FragmentManager fm = getSupportFragmentManager();
		SettingFragment_v4 f = new SettingFragment_v4();
		// Each drawer page replaces the frame content, clears the back stack and sets `page_now`,
		// so back presses are routed by `onBackPressed` rather than by fragment history.
		fm.beginTransaction().replace(R.id.frame_main, f).commit();
		clearBackStack();
		setPage_now(PageType.page_SETTING);

	}

	protected void page_about() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = new AboutFragment();
		fm.beginTransaction().replace(R.id.frame_main, f).commit();
		setPage_now(PageType.page_ABOUT);
		clearBackStack();
	}

	protected void page_rule() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = new RuleFragment();
		fm.beginTransaction().replace(R.id.frame_main, f).commit();
		setPage_now(PageType.page_RULE);
		clearBackStack();

	}

	protected void page_his() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = new HistortListFragment();
		fm.beginTransaction().replace(R.id.frame_main, f).commit();
		setPage_now(PageType.page_HIS);
		clearBackStack();

	}

	protected void page_mode() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = new GameModeFragment();
		fm.beginTransaction().replace(R.id.frame_main, f).commit();
		setPage_now(PageType.page_MODE);
		clearBackStack();

	}

	// drawer pages ***************//

	protected void leaveSetting() {
		/** setting 頁面在 android.app 的 fragment manager 裡，需另外移除 */
		android.app.FragmentManager fm = getFragmentManager();
		android.app.Fragment f = fm
				.findFragmentByTag(PageType.page_SETTING.tag);
		// Null when the settings fragment is not in this manager, in which case nothing is
		// removed.
		if (f != null) {
			fm.beginTransaction().remove(f).commit();
		}

	}

	private void clearBackStack() {
		// The entry count is read once before the loop.
		int backStackCount = getSupportFragmentManager()
				.getBackStackEntryCount();
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < backStackCount; i++) {
			try {
				int backStackId = getSupportFragmentManager()
						.getBackStackEntryAt(i).getId();
				// `POP_BACK_STACK_INCLUSIVE` pops this entry and every entry above it. A
				// NullPointerException while reading an entry is ignored and the loop moves on to
				// the next index.
				fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (NullPointerException e) {

			}

		}

	}

	@Override
	public void onBackPressed() {
		// leave current page
		FragmentManager fm = getSupportFragmentManager();
		// super is never called, so back never closes this activity. page_now is not changed here
		// either. Before the first page opens there is no page to leave.
		if (page_now == null)
			return;
		// The target page depends on the page currently shown. None of these branches calls
		// `setPage_now`.
		switch (page_now) {
		// `page_HIS` has no statements of its own and falls through to the mode page below.
		case page_HIS:
			// TODO 待修改
		case page_ABOUT:
		case page_SETTING:
		case subPage_GAME:
		case subPage_WAIT:
		case subPage_NEW:
			GameModeFragment f_mode = new GameModeFragment();
			fm.beginTransaction().replace(R.id.frame_main, f_mode).commit();
			break;
		case subPage_JOIN:
			// Modes at or above `MODE_MULTI` go back to the new list, which receives an empty
			// arguments bundle. Lower modes go back to the mode page.
			if (BeerGameApplication.getCurrentMode() >= General_keys.MODE_MULTI) {
				Fragment f_new = new NewListFragment();
				Bundle b = new Bundle();
				f_new.setArguments(b);
				fm.beginTransaction().replace(R.id.frame_main, f_new).commit();
			} else {
				GameModeFragment gmr = new GameModeFragment();
				fm.beginTransaction().replace(R.id.frame_main, gmr).commit();
			}
			break;
		// From the chart sub-page, back returns to the history list.
		case subPage_CHART:
			HistortListFragment f_his = new HistortListFragment();
			fm.beginTransaction().replace(R.id.frame_main, f_his).commit();
			break;
		}

	}

	// getter * setter //
	public PageType getPage_now() {
		return page_now;
	}

	public void setPage_now(PageType page_now) {
		this.page_now = page_now;
	}

	/**
	 * Stays null until a page method or an outside caller sets it.
	 */
	private PageType page_now;

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}

	/**
	 * Runs the same two-slot key sync as `onResume`, but without the token, the type or the
	 * dialog. The callback then receives null.
	 */
	public void updateUserKeys(final OnTaskCallback<Void> callBack) {
		GetUserProFileTask task = new GetUserProFileTask(HomeActivity.this,
				new OnTaskCallback<Bundle>() {

					@Override
					public void onTaskCallback(Bundle result) {

						// store keys
						BeerGameApplication.getKeys().clear();
						if (!result.getString("key1").equals("")) {
							Key key = new Key(result.getString("key1"),
									result.getString("e_date1"),
									result.getString("b_date1"));
							KeyDAO dao = new KeyDAO(HomeActivity.this);
							if (dao.select(key.getKeyString()) == null) {
								// 新key沒存過 直接存 > 加入活動
								dao.insert(key);
							} else {
								// 原本就存過 > 更新後 加入活動
								String tag = dao.select(key.getKeyString())
										.getKeyTag();
								key.setKeyTag(tag);
								dao.update(key);
							}
							dao.close();
							BeerGameApplication.addKeys(key);
						}
						if (!result.getString("key2").equals("")) {
							Key key = new Key(result.getString("key2"),
									result.getString("e_date2"),
									result.getString("b_date2"));
							KeyDAO dao = new KeyDAO(HomeActivity.this);
							if (dao.select(key.getKeyString()) == null) {
								// 新key沒存過 直接存 > 加入活動
								dao.insert(key);
							} else {
								// 原本就存過 > 更新後 加入活動
								String tag = dao.select(key.getKeyString())
										.getKeyTag();
								key.setKeyTag(tag);
								dao.update(key);
							}
							dao.close();
							BeerGameApplication.addKeys(key);
						}
						callBack.onTaskCallback(null);
					}
				});
		task.execute(BeerGameApplication.getuID());

	}

	/**
	 * Refreshes only the token and the student flag, using the same type-3 rule as `onResume`, and
	 * passes the new token to the callback.
	 */
	public void updateToken(final OnTaskCallback<String> callBack) {
		GetUserProFileTask task = new GetUserProFileTask(HomeActivity.this,
				new OnTaskCallback<Bundle>() {

					@Override
					public void onTaskCallback(Bundle result) {
						String token = result.getString("token");
						BeerGameApplication.setToken(token);
						switch (result.getInt("type")) {
						case 3:
							BeerGameApplication.setStudent(true);
							break;
						default:
							BeerGameApplication.setStudent(false);
							break;
						}
						callBack.onTaskCallback(token);
					}
				});
		task.execute(BeerGameApplication.getuID());

	}

}
