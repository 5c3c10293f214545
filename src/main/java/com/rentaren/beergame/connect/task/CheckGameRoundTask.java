/*
 * Fetches short-form data for one game and reduces it to the current round plus, for each of the
 * four roles, whether that player has confirmed this round's decision. The result is a
 * five-element array passed straight to the callback.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;

import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;

public class CheckGameRoundTask extends ConnectAsyncTask<Integer, Void, Integer[]> {
    private OnTaskCallback<Integer[]> callBack;

    public CheckGameRoundTask(Context ctx, OnTaskCallback<Integer[]> callBack) {
        super("https://clouds.server.example/bgm/cmd/get_game_data.php", ctx);
        this.callBack = callBack;
    }

    @Override
    protected ArrayList<NameValuePair> convertInput(Integer... params) {
        // The game ID is the first argument; unboxing throws NullPointerException if it is null,
        // and an empty argument list throws ArrayIndexOutOfBoundsException.
        int gid = params[0];

        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(ConnectHelper.newNameValuePair("gid", gid));
        postData.add(ConnectHelper.newNameValuePair("f", "short"));

        return postData;
    }

    @Override
    protected Integer[] parseXML(String result) {
        XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
        Element e = (Element) xmlHelper.getDomElement(result).getElementsByTagName("data").item(0);

        // The round number comes from the status field.
        int round = xmlHelper.getInt(e, "status");
        String confirm_f = xmlHelper.getString(e, "user_id_f_confirm_decision");
        String confirm_d = xmlHelper.getString(e, "user_id_d_confirm_decision");
        String confirm_w = xmlHelper.getString(e, "user_id_w_confirm_decision");
        String confirm_r = xmlHelper.getString(e, "user_id_r_confirm_decision");

        // 1 if the player has confirmed the decision of this round, else 0
        int send_f, send_d, send_w, send_r;
        // Any non-empty value counts as confirmed, whatever its content.
        if (confirm_f == null || confirm_f.equals("")) send_f = 0;
        else send_f = 1;

        if (confirm_d == null || confirm_d.equals("")) send_d = 0;
        else send_d = 1;

        if (confirm_w == null || confirm_w.equals("")) send_w = 0;
        else send_w = 1;

        if (confirm_r == null || confirm_r.equals("")) send_r = 0;
        else send_r = 1;

        // Order is round, then f, d, w, r; for example status 5 with only f and r confirmed yields
        // {5, 1, 0, 0, 1}.
        return new Integer[]{round, send_f, send_d, send_w, send_r};
    }

    @Override
    protected void parseResult(Integer[] result) {
        callBack.onTaskCallback(result);
    }
}
