/*
 * Sends the player's order for the game's current round to the server and passes the parsed
 * DecisoinResult to the delegate. convertInput records the order amount and the round and builds
 * the post data. parseXML reads the server's reply, including which of the four roles have
 * confirmed a decision. parseResult forwards the result.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;
import android.util.Log;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.DecisoinResult;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.ex.RoleIsNullException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;

public class SendDecisionTask
		extends ConnectAsyncTask<Integer, Void, DecisoinResult>
{
	private final String tag = "SendDecisionTask";
	/**
	 * When true, the round sent and the raw reply are both logged at verbose level.
	 */
	private final boolean isDebug = true;
	private Game game;
	private OnTaskCallback<DecisoinResult> delegate;
	private int orderAmount;
	private int round;

	public SendDecisionTask(Context ctx, Game game,
			OnTaskCallback<DecisoinResult> delegate)
	{
		super("https://game-server.example/bgm/cmd/update_user_decision.php", ctx);
		this.game = game;
		this.delegate = delegate;
	}

	@Override
	protected ArrayList<NameValuePair> convertInput(Integer... params)
	{
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		this.orderAmount = params[0];
		// The round is taken from the Game when the request is built, so the logged and posted
		// round is the one current at that moment.
		this.round=game.getCurrentRound();
		postData.add(ConnectHelper.newNameValuePair("gid",
				this.game.getGameID()));
		postData.add(ConnectHelper.newNameValuePair("uid",
				BeerGameApplication.getuID()));
		// If the Game has no role, a warning is logged and the request goes out without a role
		// field.
		try
		{
			postData.add(ConnectHelper.newNameValuePair("role",
					this.game.getRole().toStringCode()));
		}
		catch (RoleIsNullException e)
		{
			Log.w(this.tag, e.getMessage());
		}
		postData.add(ConnectHelper.newNameValuePair("d",
				this.orderAmount));
		postData.add(ConnectHelper.newNameValuePair("r",
				round));
		if (isDebug)
		{
			Log.v(tag, "round = " + round);
		}

		return postData;
	}

	@SuppressWarnings("unused")
	@Override
	protected DecisoinResult parseXML(String xml)
	{
		if (isDebug)
			Log.v(this.tag, xml);
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Element e = (Element) xmlHelper.getDomElement(xml).getElementsByTagName("data").item(0);
		int resultCode = xmlHelper.getInt(e, "result");
		int decision = xmlHelper.getInt(e, "decision");
		int current_round = xmlHelper.getInt(e,
				"current_round");
		String isSend_f = xmlHelper.getString(e, "user_id_f_confirm_decision");
		String isSend_d = xmlHelper.getString(e, "user_id_d_confirm_decision");
		String isSend_w = xmlHelper.getString(e, "user_id_w_confirm_decision");
		String isSend_r = xmlHelper.getString(e, "user_id_r_confirm_decision");
		DecisoinResult result = new DecisoinResult(resultCode, decision,
				current_round);
		// A flag is set only when its string is exactly y; any other value leaves that role's flag
		// unset.
		if (isSend_f.equals("y"))
		{
			result.setSend_f(true);
		}
		if (isSend_d.equals("y"))
		{
			result.setSend_d(true);
		}
		if (isSend_w.equals("y"))
		{
			result.setSend_w(true);
		}
		if (isSend_r.equals("y"))
		{
			result.setSend_r(true);
		}
		return result;
	}

	@Override
	protected void parseResult(DecisoinResult result)
	{
		this.delegate.onTaskCallback(result);
	}

}
