/*
 * Registers a new user under a chosen name and passes the created User to the callback while a
 * progress dialog is up. convertInput saves the name given as the first parameter and posts it.
 * parseXML pairs that name with the user id in the reply, and parseResult hands the User over and
 * dismisses the dialog.
 */
package com.rentaren.beergame.connect.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;

import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;

@SuppressLint("CommitPrefEdits")
public class RegisterTask
		extends ConnectAsyncTask<String, Void, User>
{

	private static final String tag = "RegisterTask";
	private ProgressDialog pDialog;
	private String name;
	private OnTaskCallback<User> callback;
	private Context ctx;

	public RegisterTask(Context ctx, OnTaskCallback<User> callback)
	{
		super("https://game-server.example/bgm/cmd/user_register.php", ctx);
		this.ctx = ctx;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		this.pDialog = new ProgressDialog(
				this.ctx);
		this.pDialog.setMessage(this.ctx.getResources().getString(R.string.connecting_connecting));
		this.pDialog.show();
	}

	@Override
	protected ArrayList<NameValuePair> convertInput(String... un)
	{
		// Kept in a field because parseXML needs the same name to build the User.
		this.name = un[0];

		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The pair reads the name field each time getValue is called, not once when it is added.
		postData.add(new NameValuePair()
		{

			@Override
			public String getValue()
			{
				return RegisterTask.this.name;
			}

			@Override
			public String getName()
			{
				return "un";
			}
		});

		return postData;
	}

	@Override
	protected User parseXML(String xml)
	{
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Element e = (Element) xmlHelper.getDomElement(xml).getElementsByTagName("data").item(0);
		int u_id = xmlHelper.getInt(e,"user_id");

		User user = new User(u_id, this.name);
		return user;
	}

	@Override
	protected void parseResult(User result)
	{
		// The callback is skipped for a null User, but the dialog is dismissed either way.
		if (result != null)
			this.callback.onTaskCallback(result);
		this.pDialog.dismiss();
	}

}
