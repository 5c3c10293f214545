/*
 * Triggers the server-side check that advances rounds, with no request fields and no parsed reply,
 * then notifies the callback once done. It differs from the game-start task only in its endpoint
 * and in logging a debug line before the background work.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;
import android.util.Log;

import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CallNextRoundTask extends ConnectAsyncTask<Void, Void, Void> {

    private static final String tag = "NextRoundTask";
    private OnTaskCallback<Void> callBack;

    public CallNextRoundTask(Context ctx, OnTaskCallback<Void> callBack) {
        super("https://clouds.server.example/bgm/cron/check_round_advanced.php", ctx);
        this.callBack = callBack;
    }

    @Override
    protected void parseResult(Void result) {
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

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(tag, "check next round");
        // The base class still performs the request; this override only adds the debug log first.
        return super.doInBackground(params);
    }
}
