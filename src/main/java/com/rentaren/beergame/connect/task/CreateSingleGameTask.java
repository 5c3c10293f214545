/*
 * Asks the server to create a game against AI players, with the user in the chosen role. It then
 * builds a Game from the first data element of the reply: order and delivery delays, the four
 * player IDs, the round limit and the current round. The user ID and session token come from the
 * application object. A progress dialog is shown on start and closed after the callback has
 * received the game.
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
import com.rentaren.beergame.data.cls.RoleType;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CreateSingleGameTask extends ConnectAsyncTask<RoleType, Void, Game> {
    private ProgressDialog pDialog;
    private Context ctx;
    private OnTaskCallback<Game> delegate;

    public CreateSingleGameTask(Context ctx, OnTaskCallback<Game> delegate) {
        super("https://clouds.server.example/bgm/cmd/create_ai_game.php", ctx);
        this.ctx = ctx;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // display loading spinner
        pDialog = new ProgressDialog(ctx);
        pDialog.setMessage(ctx.getResources().getString(R.string.join_joinGame));
        pDialog.show();
    }

    @Override
    protected ArrayList<NameValuePair> convertInput(RoleType... params) {
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(ConnectHelper.newNameValuePair("uid", BeerGameApplication.getuID()));
        // The role is the first argument and is sent as its string code; a missing or null role
        // throws before any request is built.
        postData.add(ConnectHelper.newNameValuePair("role", params[0].toStringCode()));
        postData.add(ConnectHelper.newNameValuePair("token", BeerGameApplication.getToken()));
        return postData;
    }

    @Override
    protected Game parseXML(String result) {
        XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
        Document dom = xmlHelper.getDomElement(result);
        NodeList nl = dom.getElementsByTagName("data");

        Element e = (Element) nl.item(0);

        int gameID = xmlHelper.getInt(e, "game_id");
        // The game ID from the reply seeds a new Game, and the remaining fields are copied onto it
        // below.
        Game game = new Game(gameID);

        // only set the order/delivery delays if the game doesn't have them yet
        if (!game.isOrderDelaySet()) {
            // Order delays are read only for d, w and r; no f value is read here.
            int od_d = xmlHelper.getInt(e, "order_delay_d");
            int od_w = xmlHelper.getInt(e, "order_delay_w");
            int od_r = xmlHelper.getInt(e, "order_delay_r");
            game.setOrder_delay_d(od_d);
            game.setOrder_delay_w(od_w);
            game.setOrder_delay_r(od_r);
        }

        if (!game.isDeliveryDelaySet()) {
            // Each delivery delay comes from the key of the preceding letter in the sequence v, f,
            // d, w: the f delay from delivery_delay_v, d from delivery_delay_f, w from
            // delivery_delay_d and r from delivery_delay_w.
            int dd_f = xmlHelper.getInt(e, "delivery_delay_v");
            int dd_d = xmlHelper.getInt(e, "delivery_delay_f");
            int dd_w = xmlHelper.getInt(e, "delivery_delay_d");
            int dd_r = xmlHelper.getInt(e, "delivery_delay_w");
            game.setDelivery_delay_f(dd_f);
            game.setDelivery_delay_d(dd_d);
            game.setDelivery_delay_w(dd_w);
            game.setDelivery_delay_r(dd_r);
        }

        int player_f = xmlHelper.getInt(e, "user_id_f");
        int player_d = xmlHelper.getInt(e, "user_id_d");
        int player_w = xmlHelper.getInt(e, "user_id_w");
        int player_r = xmlHelper.getInt(e, "user_id_r");

        game.setPlayer_f(player_f);
        game.setPlayer_d(player_d);
        game.setPlayer_w(player_w);
        game.setPlayer_r(player_r);

        int max_round = xmlHelper.getInt(e, "max_round");
        game.setMaxRound(max_round);

        // The server's status field doubles as the current round number, as in CheckGameRoundTask.
        int current_round = xmlHelper.getInt(e, "status");
        game.setCurrentRound(current_round);

        // Always flagged as an AI game, since this task only creates that kind.
        game.setAIGame(true);

        return game;
    }

    @Override
    protected void parseResult(Game result) {
        delegate.onTaskCallback(result);
        pDialog.dismiss();
    }
}
