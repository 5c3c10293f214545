/*
 * Logs a user in with two server calls and reports success plus the resulting User to the
 * delegate. doInBackground first looks up the user id from the credentials, then fetches that
 * user's nickname. user_save is filled only after both calls succeed. onPostExecute passes the
 * Boolean and user_save together, so user_save is null whenever the result is false.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.ServerConnecter;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.XMLResult;
import com.rentaren.beergame.connect.model.callback.OnTaskCallBack_Boolean;
import com.rentaren.beergame.data.cls.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;

public class LoginTask
		extends AsyncTask<String, Void, Boolean>
{
	private final String tag = "LoginTask";
	private ServerConnecter connector = new ServerConnecter();
	private Context ctx;
	private User user_save=null;
	private OnTaskCallBack_Boolean<User> delegate;
	
	public LoginTask(Context ctx, OnTaskCallBack_Boolean<User> delegate)
	{
		this.ctx=ctx;
		this.delegate = delegate;
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		// params[0] and params[1] are sent as ue and pwd and are also stored in the User built
		// below.
		postData.add(ConnectHelper.newNameValuePair("ue",
				params[0]));
		postData.add(ConnectHelper.newNameValuePair("pwd",
				params[1]));
		XMLResult loginResult = connector.postStringQuery(
				"https://game-server.example/bgm/cmd/query_user_id.php",
				postData);
		if (!checkXMLErr(loginResult))
			return false;
		Element e = (Element) xmlHelper.getDomElement(loginResult.getXml()).getElementsByTagName("data").item(0);
		Boolean b;
		int resultCode = xmlHelper.getInt(e, "result");
		// A result of 0 or below is treated as failure, and the task returns false without making
		// the profile request.
		if (resultCode > 0)
		{
			int uid = xmlHelper.getInt(e, "user_id");
			ArrayList<NameValuePair> getNameParams = new ArrayList<NameValuePair>();
			getNameParams.add(ConnectHelper.newNameValuePair("uid",
					uid));
			XMLResult getNameResult = connector.postStringQuery(
					"https://game-server.example/bgm/cmd/get_user_profile.php",
					getNameParams);
			// A failed profile request also returns false, leaving user_save null even though the
			// id lookup worked.
			if (!checkXMLErr(getNameResult))
				return false;
			e = (Element) xmlHelper.getDomElement(getNameResult.getXml()).getElementsByTagName("data").item(0);
			String userName = xmlHelper.getString(e, "nickname");
			b=true;
			// Set only here, after both requests succeeded.
			user_save=new User(uid,userName,params[0],params[1]);
		}else
		{
			b=false;
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		this.delegate.onTaskCallback(result, user_save);
	}

	private boolean checkXMLErr(XMLResult result)
	{
		String errMsg = null;
		// Codes -3, -99, -4 and -1 are logged with a message and fail; any other code counts as
		// success.
		switch (result.errCode)
		{
			case -3:
				errMsg = "connect error : connection timeout";
				break;
			case -99:
				errMsg = "connect error : other exception";
				break;
			case -4:
				errMsg = "connect error : Server no response";
				break;
			case -1:
				errMsg = "nothing back";
				break;
		}
		if (errMsg != null)
		{
			Log.d(tag, errMsg);
			return false;
		}
		else
		{
			return true;
		}
	}

}
