/*
 * Tells the server that the current user leaves a game and passes the server's integer result to
 * the delegate. The superclass gets the leave URL. The hooks here build the post data, turn the
 * reply into the result, and forward that result.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;

public class LeaveGameTask
		extends ConnectAsyncTask<Integer, Void, Integer>
{

	private Context ctx;
	private OnTaskCallback<Integer> delegate;

	public LeaveGameTask(Context ctx, OnTaskCallback<Integer> delegate)
	{
		super("https://game-server.example/bgm/cmd/leave_game.php", ctx);
		this.ctx = ctx;
		this.delegate = delegate;
	}

	@Override
	protected void parseResult(Integer result)
	{
		this.delegate.onTaskCallback(result);
	}

	@Override
	protected ArrayList<NameValuePair> convertInput(Integer... params)
	{
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The user id comes from application-wide state; only params[0], the game id, is read from
		// the input.
		postData.add(ConnectHelper.newNameValuePair("uid",
				BeerGameApplication.getuID()));
		postData.add(ConnectHelper.newNameValuePair("gid",
				params[0]));

		return postData;
	}

	@Override
	protected Integer parseXML(String xml)
	{
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Element e= (Element)xmlHelper.getDomElement(xml).getElementsByTagName("data").item(0);
		// The result is taken from the first data element of the reply and returned as is.
		int result= xmlHelper.getInt(e,"result");

		return result;
	}
}
