/*
 * Lists the games that can be joined in the current mode and checks a chosen game before handing
 * it to JoinFragment. onAttach sets the title and creates the adapter. Each onResume binds the
 * adapter and an item listener, then runs startTask, which fills the list through
 * GetAvailableGameListTask. In course mode the task needs a key string: the stored selected key,
 * otherwise one picked from the unexpired keys. A tap on a game first checks the round limit
 * against the user's pro or student status. NewGameMsgTask then loads the current player slots and
 * either reports a failure or opens JoinFragment.
 */
package com.rentaren.beergame.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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
import com.rentaren.beergame.adapter.GameEmptyListAdapter;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.connect.task.GetAvailableGameListTask;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.Key;
import com.rentaren.beergame.etc.General_keys;
import com.rentaren.beergame.etc.PageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;

public class NewListFragment extends Fragment{
    private static final String tag = "NewListFragment";
    /**
     * The host activity, set in onAttach. Later dialogs, the action bar title and orientation
     * calls use it.
     */
    private HomeActivity parent;
    private ListView gameListView;
    /**
     * Kept across calls so startTask can look at its status and stopTask can cancel it.
     */
    private GetAvailableGameListTask task;
    private GameEmptyListAdapter adapter;
    private JoinNewGameOnItemClickListener listener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parent = (HomeActivity) getActivity();
        String title = getResources().getString(R.string.page_newGame);
        // Only the multiplayer and course modes add a suffix. Any other mode keeps the plain page
        // title.
        switch (BeerGameApplication.getCurrentMode()) {
            case General_keys.MODE_MULTI: // multiplayer mode
                title = title + " - " + getResources().getString(R.string.mode_muti);
                break;
            case General_keys.MODE_CROUSE: // course mode
                title = title + " - " + getResources().getString(R.string.mode_course);
                break;
        }
        parent.getSupportActionBar().setTitle(title);
        // Created once per attach, so the list items survive resumes; onResume only rebinds it.
        adapter = new GameEmptyListAdapter(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty, container, false);
        gameListView = (ListView) view.findViewById(R.id.listView_game);
        // Hides the add area of the shared empty-list layout, since this page only joins existing
        // games.
        view.findViewById(R.id.frame_add).setVisibility(View.GONE);

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag, "onResume");
        parent.setPage_now(PageType.subPage_NEW);
        parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        parent.setTitle(parent.getResources().getString(R.string.page_newGame));
        // Every resume installs a new listener bound to the current adapter and restarts the list
        // load.
        gameListView.setAdapter(adapter);
        // OnItemClick Listener
        listener = new JoinNewGameOnItemClickListener(adapter);
        gameListView.setOnItemClickListener(listener);

        startTask();

    }
    /**
     * Builds a callback that pushes the fetched games into the adapter and redraws the list. It
     * then runs the list task only if that task is not already running.
     */
    public void startTask() {
        OnTaskCallback<ArrayList<Game>> delegate = new OnTaskCallback<ArrayList<Game>>() {
            @Override
            public void onTaskCallback(ArrayList<Game> result) {
                getAdapter().updateItems(result);
                getAdapter().notifyDataSetChanged();
            }
        };
        // A task is created lazily on the first call with the mode at that moment.
        if (task == null) {
            task = new GetAvailableGameListTask(getActivity(), BeerGameApplication.getCurrentMode(), delegate);
        }

        // An AsyncTask can execute only once. A FINISHED task is therefore replaced and falls
        // through into the PENDING branch to run. A RUNNING task matches no case, so a call made
        // during a load does nothing.
        switch (task.getStatus()) {
            case FINISHED:
                task = new GetAvailableGameListTask(getActivity(), BeerGameApplication.getCurrentMode(), delegate);
            case PENDING:
                // Course mode sends a key string with the request. Other modes execute with no
                // argument.
                if (BeerGameApplication.getCurrentMode() == General_keys.MODE_CROUSE) { //course mode - select key
                    // A final StringBuilder lets the dialog's click listener rewrite the key after
                    // this method has returned.
                    final StringBuilder keyString = new StringBuilder();
                    keyString.append(BeerGameApplication.getSelectKey());
                    // No key has been selected yet, so one is taken from the user's keys that have
                    // not expired.
                    if (keyString.toString().equals("")) {
                        // select key
                        final ArrayList<Key> availableKeyLsit = new ArrayList<Key>();
                        Date currentDate = new Date(System.currentTimeMillis());
                        for (int i = 0; i < BeerGameApplication.getKeys().size(); i++) {
                            // A key counts as valid only if its expire date is strictly after the
                            // current time.
                            if (BeerGameApplication.getKeys().get(i).getExpire_date().after(currentDate)) {
                                // key valid
                                availableKeyLsit.add(BeerGameApplication.getKeys().get(i));
                            }
                        }
                        // With several valid keys the user chooses one in a dialog, and the task
                        // runs only after a tap. With one key it is used at once, with none the list
                        // stays empty.
                        if (availableKeyLsit.size() > 1) {
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(parent);
                            // The setting layout is inflated as a bare ListView to serve as the
                            // dialog's key list.
                            ListView view = (ListView) LayoutInflater.from(parent).inflate(R.layout.fragment_setting, null,
                                    false);
                            builder2.setView(view);
                            builder2.setTitle(getResources().getString(R.string.game_selectAKey));
                            final AlertDialog d = builder2.create();
                            // list view
                            final KeyListAdapter adapter_keyList = new KeyListAdapter(availableKeyLsit);
                            view.setAdapter(adapter_keyList);
                            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The tapped key replaces the builder's contents, then the
                                    // shared task runs with it and the dialog closes.
                                    keyString.delete(0, keyString.length());
                                    keyString.append(availableKeyLsit.get(position).getKeyString());
                                    task.execute(keyString.toString());
                                    d.dismiss();
                                }
                            });
                            d.show();
                        } else if (availableKeyLsit.size() > 0) {
                            // With exactly one valid key it is sent without asking.
                            keyString.delete(0, keyString.length());
                            keyString.append(availableKeyLsit.get(0).getKeyString());
                            task.execute(keyString.toString());
                        }
                    } else {
                        // A key was already selected, so it is sent directly.
                        task.execute(keyString.toString());
                    }
                } else {
                    task.execute();
                }
                break;
        }
    }
    /**
     * Cancels the current list task with interruption allowed. Its callback then does not fill the
     * adapter.
     */
    public void stopTask() {
        task.cancel(true);
    }
    public GameEmptyListAdapter getAdapter() {
        return adapter;
    }
    public void setAdapter(GameEmptyListAdapter adapter) {
        this.adapter = adapter;
    }
    public HomeActivity getParent() {
        return parent;
    }
    /**
     * Handles taps on the game list. It keeps its own reference to the adapter it was built with
     * to look up the tapped game.
     */
    class JoinNewGameOnItemClickListener implements AdapterView.OnItemClickListener {
        private GameEmptyListAdapter adapter;
        public JoinNewGameOnItemClickListener(GameEmptyListAdapter adapter) {
            this.adapter = adapter;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(tag, "on item click : " + position);
            Game selectGame = adapter.getItem(position);
            // Games longer than ten rounds need a pro or student account. For example, maxRound 20
            // for a user who is neither shows the upgrade dialog, while maxRound 10 goes straight
            // to the check.
            if (selectGame.getMaxRound() > 10 && !BeerGameApplication.isPro() && !BeerGameApplication.isStudent()) {
                // not able to play
                AlertDialog.Builder builder = new AlertDialog.Builder(NewListFragment.this.parent);
                builder.setTitle(getResources().getString(R.string.join_msg_upgradToPlayMore));
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.setPositiveButton(getResources().getString(R.string.setting_item_ver_upgrade),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button opens the app's store page through an
                                // ACTION_VIEW intent.
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.rentaren.beergame");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        });
                builder.create().show();
            } else {
                // Loads the game's current player slots before deciding whether the join page may
                // open.
                NewGameMsgTask task = new NewGameMsgTask(selectGame);
                task.execute(selectGame);
            }
        }
    }
    /**
     * Shows the valid keys in the course-mode key dialog. Each row uses the setting list item
     * layout.
     */
    private class KeyListAdapter extends ArrayAdapter<Key> {
        private int listLayoutId = R.layout.list_setting_item;
        public KeyListAdapter(List<Key> items) {
            super(NewListFragment.this.parent, R.layout.list_setting_item, items);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(NewListFragment.this.parent);
            // Reuses the recycled row when given one and only inflates a new row otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(listLayoutId, parent, false);
            }
            Key key = getItem(position);
            // A key with a non-empty tag shows the tag as its title and the key string below
            // it. Otherwise the key string is the title. A reused row is filled the same way.
            if (key.getKeyTag() != null && !key.getKeyTag().equals("")) {
                ((TextView) convertView.findViewById(R.id.txt_title)).setText(key.getKeyTag());
                ((TextView) convertView.findViewById(R.id.txt_sum)).setText(key.getKeyString());
            } else {
                ((TextView) convertView.findViewById(R.id.txt_title)).setText(key.getKeyString());
                ((TextView) convertView.findViewById(R.id.txt_sum)).setText("");
            }
            return convertView;
        }
    }
    /**
     * Posts the game id with f set to "short" to the game data endpoint. It reads the four role
     * user ids from the first data element back into the same Game object. A progress dialog is
     * shown while the request runs.
     */
    class NewGameMsgTask extends ConnectAsyncTask<Game, Void, Game> {
        private ProgressDialog pDialog;
        private Game gameEmpty;
        public NewGameMsgTask(Game gameEmpty) {
            super("https://game-server.example/bgm/cmd/get_game_data.php", getActivity());
            this.gameEmpty = gameEmpty;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getResources().getString(R.string.connecting_connecting));
            // Dismissing the progress dialog cancels the request, so no result dialog or page
            // switch follows.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            pDialog.show();
        }
        @Override
        protected ArrayList<NameValuePair> convertInput(Game... params) {
            // The executed argument replaces the constructor's game, and its id becomes the gid
            // field of the request.
            gameEmpty = params[0];
            final int gameID = gameEmpty.getGameID();
            ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
            // Each form field is an anonymous NameValuePair that returns a fixed name and value.
            postData.add(new NameValuePair() {
                @Override
                public String getValue() {
                    return String.valueOf(gameID);
                }

                @Override
                public String getName() {
                    return "gid";
                }
            });
            postData.add(new NameValuePair() {
                @Override
                public String getValue() {
                    return "short";
                }

                @Override
                public String getName() {
                    return "f";
                }
            });
            return postData;
        }
        @Override
        protected Game parseXML(String xml) {
            XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
            // Only the first data element is read. Each user_id field becomes that role's player
            // id.
            Element e = (Element) xmlHelper.getDomElement(xml).getElementsByTagName("data").item(0);
            int player_f = xmlHelper.getInt(e, "user_id_f");
            int player_d = xmlHelper.getInt(e, "user_id_d");
            int player_w = xmlHelper.getInt(e, "user_id_w");
            int player_r = xmlHelper.getInt(e, "user_id_r");
            // The slots are written onto the listed game object itself, so the list's item also
            // sees the new values.
            gameEmpty.setPlayer_f(player_f);
            gameEmpty.setPlayer_d(player_d);
            gameEmpty.setPlayer_r(player_r);
            gameEmpty.setPlayer_w(player_w);
            return gameEmpty;
        }
        @SuppressWarnings("deprecation")
        @Override
        protected void parseResult(Game result) {
            // Closes the progress dialog before any result dialog or fragment change.
            pDialog.dismiss();
            int userID = BeerGameApplication.getuID();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The user counts as already in the game if their id matches any of the four role
            // slots. The slot check is made before the full check.
            if (result.getPlayer_d() == userID || result.getPlayer_f() == userID || result.getPlayer_r() == userID
                    || result.getPlayer_w() == userID) {
                // has join the game
                Log.d(NewListFragment.tag, "already in game");
                builder.setTitle(getResources().getString(R.string.join_joinFail));
                builder.setMessage(getResources().getString(R.string.join_msg_alreadyIn));
                builder.setNegativeButton(getResources().getString(R.string.ok), null);
                builder.create().show();
            } else {
                // Any other full game is refused with a dialog.
                if (result.isFull()) { // is full
                    builder.setTitle(getResources().getString(R.string.join_joinFail));
                    builder.setMessage(getResources().getString(R.string.join_msg_gameIsFull));
                    builder.setNegativeButton(getResources().getString(R.string.ok), null);
                    builder.setTitle(getResources().getString(R.string.join_joinFail));
                    builder.create().show();
                } else {
                    // join
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    Fragment f = new JoinFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("GAME_RUNNING", result);
                    f.setArguments(bundle);
                    fm.beginTransaction().replace(R.id.frame_main, f).commit();
                }
            }
        }
    }

}
