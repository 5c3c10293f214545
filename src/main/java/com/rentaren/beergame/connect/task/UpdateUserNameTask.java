/*
 * Sends a request to rename the account and reports the server's integer reply to a callback. It
 * posts to the same profile-update endpoint as the email and password tasks and differs from them
 * only in the field un1. The stored User supplies the identifying ID, email and password, and the
 * new name is the first execute argument. A progress dialog is shown in onPreExecute and dismissed
 * in onPostExecute. parseXML extracts the result number, which parseResult forwards to the
 * delegate untouched.
 */
package com.rentaren.beergame.connect.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateUserNameTask extends ConnectAsyncTask<String, Void, Integer> {

    private OnTaskCallback<Integer> delegate;
    private Context ctx;
    private ProgressDialog pDialog;

    private User oldProfiles;

    public UpdateUserNameTask(Context ctx, User oldProfiles, OnTaskCallback<Integer> delegate) {
        super("https://api.example/bgm/cmd/user_update_profile.php", ctx);
        this.ctx = ctx;
        this.delegate = delegate;
        this.oldProfiles = oldProfiles;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = ProgressDialog.show(ctx, null, ctx.getResources().getString(R.string.connecting_connecting));
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // This dismiss needs the dialog created in onPreExecute, because pDialog stays null until
        // then.
        pDialog.dismiss();
    }

    @Override
    protected ArrayList<NameValuePair> convertInput(String... params) {
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();

        // These three values come from the profile captured at construction, so later edits to
        // that User object change what is sent.
        postData.add(ConnectHelper.newNameValuePair("uid", oldProfiles.getID()));
        postData.add(ConnectHelper.newNameValuePair("ue", oldProfiles.getEmail()));
        postData.add(ConnectHelper.newNameValuePair("pwd", oldProfiles.getPassword()));

        // Only the first argument is used as the new name, and calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        postData.add(ConnectHelper.newNameValuePair("un1",params[0]));

        return postData;
    }

    @Override
    protected void parseResult(Integer result) {
        delegate.onTaskCallback(result);
    }

    @Override
    protected Integer parseXML(String xml) {
        XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
        Document doc = xmlHelper.getDomElement(xml);

        // The result number from the first data element is returned raw, so the caller decides
        // which values mean success.
        NodeList nl = doc.getElementsByTagName("data");
        Element e = (Element) nl.item(0);
        int result = xmlHelper.getInt(e, "result");

        return result;
    }
}
