/*
 * Updates email, password and name in one request and reports success together with the new
 * profile. The old profile, given at construction, identifies the account. The new profile is the
 * first execute argument and is kept in a field so the request builder and reply parser can read
 * it. Unlike the single-field tasks, this one shows no progress dialog. It turns the server's
 * integer reply into a User or null, which parseResult converts into a boolean and object pair for
 * the delegate.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;

import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallBack_Boolean;
import com.rentaren.beergame.data.cls.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateUserProfileTask extends ConnectAsyncTask<User, Void, User> {

    private OnTaskCallBack_Boolean<User> delegate;
    private Context ctx;

    private User oldProfiles, newProfiles;

    public UpdateUserProfileTask(Context ctx, OnTaskCallBack_Boolean<User> delegate, User oldProfiles) {
        super("https://api.example/bgm/cmd/user_update_profile.php", ctx);
        this.ctx = ctx;
        this.delegate = delegate;
        this.oldProfiles = oldProfiles;
    }

    @Override
    protected User doInBackground(User... params) {
        // convertInput and parseXML read this field rather than their own arguments, so it is
        // stored before super.doInBackground runs; an empty call throws
        // ArrayIndexOutOfBoundsException here.
        newProfiles = params[0];

        return super.doInBackground(params);
    }

    @Override
    protected ArrayList<NameValuePair> convertInput(User... params) {
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();

        postData.add(ConnectHelper.newNameValuePair("uid", oldProfiles.getID()));
        postData.add(ConnectHelper.newNameValuePair("ue", oldProfiles.getEmail()));
        postData.add(ConnectHelper.newNameValuePair("pwd", oldProfiles.getPassword()));

        // The new email, password and name are sent every time, so unchanged values must be copied
        // into the new profile rather than left empty.
        postData.add(ConnectHelper.newNameValuePair("ue1", newProfiles.getEmail()));

        postData.add(ConnectHelper.newNameValuePair("pwd1", newProfiles.getPassword()));

        postData.add(ConnectHelper.newNameValuePair("un1", newProfiles.getName()));

        return postData;
    }

    @Override
    protected void parseResult(User result) {
        // Success is inferred from a non-null result, so a reply of 0 gives (false, null) and a
        // reply of 1 gives (true, newProfiles).
        delegate.onTaskCallback(result != null, result);
    }

    @Override
    protected User parseXML(String xml) {
        XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
        Document doc = xmlHelper.getDomElement(xml);

        NodeList nl = doc.getElementsByTagName("data");
        Element e = (Element) nl.item(0);
        int result = xmlHelper.getInt(e, "result");

        // Any positive result counts as success and returns the caller's own new profile object;
        // zero or negative returns null.
        return result > 0 ? newProfiles : null;
    }
}
