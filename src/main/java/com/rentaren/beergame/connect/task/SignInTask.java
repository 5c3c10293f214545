/*
 * Binds an email and password to the current user's account on the server and passes the integer
 * result to the delegate. convertInput takes the User given as the first parameter and sends its
 * email and password with the user id from application state. parseXML reads the result code, and
 * parseResult forwards it.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;

public class SignInTask
		extends ConnectAsyncTask<User, Void, Integer>
{

	private OnTaskCallback<Integer> delegate;
	private Context ctx;
	private User bindData;

	public SignInTask(Context ctx, OnTaskCallback<Integer> delegate)
	{
		super("https://game-server.example/bgm/cmd/user_bind_email.php", ctx);
		this.ctx = ctx;
		this.delegate = delegate;
	}

	@Override
	protected void parseResult(Integer result)
	{
		this.delegate.onTaskCallback(result);
	}

	@Override
	protected ArrayList<NameValuePair> convertInput(User... params)
	{
		this.bindData = params[0];
		String mail = this.bindData.getEmail();
		String password = this.bindData.getPassword();

		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(ConnectHelper.newNameValuePair("ue",
				mail));
		postData.add(ConnectHelper.newNameValuePair("pwd",
				password));
		// The uid is the application's current user id, not an id taken from the passed User.
		postData.add(ConnectHelper.newNameValuePair("uid",
				BeerGameApplication.getuID()));

		return postData;
	}

	@Override
	protected Integer parseXML(String xml)
	{
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Element e = (Element) xmlHelper.getDomElement(xml).getElementsByTagName("data").item(0);
		// The raw result code from the first data element is passed on unchanged for the delegate
		// to interpret.
		int resultCode = xmlHelper.getInt(e, "result");
		return resultCode;
	}

}
