/*
 * Downloads the list of games the user can join, drops those the user already plays in, and sorts
 * the rest so fuller games and then longer ones come first. The list type chosen at construction
 * is sent with every request. For the MODE_CROUSE type an optional key argument is added. Starting
 * the task also fires an independent CheckEnoughAvailableGameTask with no callback, so that server
 * check runs alongside the list request. A progress dialog covers the request and is closed before
 * the caller is notified.
 */
package com.rentaren.beergame.connect.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.etc.General_keys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetAvailableGameListTask extends ConnectAsyncTask<String, Void, ArrayList<Game>> {

    private ProgressDialog pDialog = null;
    private OnTaskCallback<ArrayList<Game>> delegate = null;
    private Context ctx;
    /**
     * Sent as the type field; it also decides whether the key argument is used.
     */
    private int type;

    public GetAvailableGameListTask(Context ctx, int type, OnTaskCallback<ArrayList<Game>> delegate) {
        super("https://clouds.server.example/bgm/cmd/get_available_game_list.php", ctx);
        this.ctx = ctx;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // display loading spinner
        pDialog = new ProgressDialog(ctx);
        pDialog.setMessage(ctx.getResources().getString(R.string.connecting_connecting));
        pDialog.show();

        CheckEnoughAvailableGameTask checkEnoughGames = new CheckEnoughAvailableGameTask(ctx, null);
        checkEnoughGames.execute();
    }

    @Override
    protected ArrayList<NameValuePair> convertInput(String... key) {
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(ConnectHelper.newNameValuePair("uid", BeerGameApplication.getuID()));
        postData.add(ConnectHelper.newNameValuePair("token", BeerGameApplication.getToken()));
        postData.add(ConnectHelper.newNameValuePair("type", type));
        // The key is optional even in MODE_CROUSE mode: with no argument the request goes out
        // without it.
        if (type == General_keys.MODE_CROUSE && key.length > 0) postData.add(ConnectHelper.newNameValuePair("key", key[0]));
        return postData;
    }

    @Override
    protected ArrayList<Game> parseXML(String result) {
        XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
        Document dom = xmlHelper.getDomElement(result);
        // Each game element is one candidate; if there are none, an empty list is returned.
        NodeList nl = dom.getElementsByTagName("game");

        ArrayList<Game> gameSaveList = new ArrayList<Game>();
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);

            int gameID = xmlHelper.getInt(e, "game_id");
            String title = xmlHelper.getString(e, "game_name");
            int maxRound = xmlHelper.getInt(e, "max_round");

            int player_r = xmlHelper.getInt(e, "user_id_r");
            int player_d = xmlHelper.getInt(e, "user_id_d");
            int player_w = xmlHelper.getInt(e, "user_id_w");
            int player_f = xmlHelper.getInt(e, "user_id_f");

            // do not list games the user already takes part in
            int userID = BeerGameApplication.getuID();
            if (userID == player_f || userID == player_d
                    || userID == player_w || userID == player_r) {
                continue;
            }

            // Only ID, round limit, title and player IDs are filled in; no delays or round status
            // are read for listed games.
            Game freeGame = new Game(gameID, maxRound, false);
            freeGame.setTitle(title);
            freeGame.setPlayer_f(player_f);
            freeGame.setPlayer_d(player_d);
            freeGame.setPlayer_w(player_w);
            freeGame.setPlayer_r(player_r);

            gameSaveList.add(freeGame);
        }

        // more players first, then higher max round
        Collections.sort(gameSaveList, new Comparator<Game>() {
            @Override
            public int compare(Game lhs, Game rhs) {
                // Each player weighs 1000, ahead of max round: 3 players and 20 rounds score 3020,
                // beating 2 players and 40 rounds at 2040, so that game sorts first. Subtracting
                // lhs from rhs gives descending order.
                return (rhs.getPlayerNumber() * 1000 + rhs.getMaxRound()) - (lhs.getPlayerNumber() * 1000 + lhs.getMaxRound());
            }
        });

        return gameSaveList;
    }

    @Override
    protected void parseResult(ArrayList<Game> result) {
        pDialog.dismiss();
        // The dialog closes even when no delegate was given.
        if (delegate != null) delegate.onTaskCallback(result);
    }
}
