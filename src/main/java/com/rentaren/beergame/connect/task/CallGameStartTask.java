/*
 * Triggers the server-side check that starts games, sending no POST fields and parsing nothing
 * from the reply; the callback only learns that the request finished.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;

import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CallGameStartTask extends ConnectAsyncTask<Void, Void, Void> {
    private static final String tag = "CallGameStartTask";
    private OnTaskCallback<Void> callBack;

    public CallGameStartTask(Context ctx, OnTaskCallback<Void> callBack) {
        super("https://clouds.server.example/bgm/cron/check_game_start.php", ctx);
        this.callBack = callBack;
    }

    @Override
    protected void parseResult(Void result) {
        // The result type is Void, so the value passed on is always null.
        callBack.onTaskCallback(result);
    }

    @Override
    protected ArrayList<NameValuePair> convertInput(Void... params) {
        return null;
    }

    @Override
    protected Void parseXML(String result) {
        return null;
    }
}
