/*
 * Sends a product key as POST fields, together with the stored user ID and a fixed product code.
 * It reads an integer result code back from the reply and hands it to the caller's callback. A
 * progress dialog opens when the task starts and closes both when it finishes and when it is
 * cancelled, so the user sees the request is running.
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

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;

public class AddNewKeyTask extends ConnectAsyncTask<String, Void, Integer> {
    /**
     * Created in onPreExecute, so it is null until the task has been started.
     */
    private ProgressDialog pDialog;
    private Context ctx;
    private OnTaskCallback<Integer> delegate;

    public AddNewKeyTask(Context ctx, OnTaskCallback<Integer> delegate) {
        super("https://clouds.server.example/bgm/cmd/user_bind_product_key.php", ctx);
        this.ctx = ctx;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = ProgressDialog.show(ctx, null, ctx.getResources().getString(R.string.connecting_connecting));
    }

    @Override
    protected ArrayList<NameValuePair> convertInput(String... params) {
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        // Expects the key as the first argument; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        postData.add(ConnectHelper.newNameValuePair("key", params[0]));
        postData.add(ConnectHelper.newNameValuePair("uid", BeerGameApplication.getuID()));
        postData.add(ConnectHelper.newNameValuePair("pid", "bg"));
        return postData;
    }

    @Override
    protected Integer parseXML(String result) {
        XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
        // Only the first data element is read; any further ones are ignored.
        Element e = (Element) xmlHelper.getDomElement(result).getElementsByTagName("data").item(0);

        int resultCode = xmlHelper.getInt(e, "result");
        return resultCode;
    }

    @Override
    protected void parseResult(Integer result) {
        delegate.onTaskCallback(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        pDialog.dismiss();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        pDialog.dismiss();
    }

}
