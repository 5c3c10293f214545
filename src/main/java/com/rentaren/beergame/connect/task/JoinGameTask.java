/*
 * Joins an existing game on the server in the background while a progress dialog is shown, then
 * hands the joined Game to the callback or shows a failure alert. doInBackground posts the join
 * request and builds a Game from the reply via parseJoinXML. Only when that works does it post a
 * second request for the game's data and fill in delay settings via parseDelayXML. gameEmpty is
 * stored in doInBackground and read by parseJoinXML, so that field must be set before the reply is
 * parsed. A null Game from any step ends in the alert instead of the callback.
 */
package com.rentaren.beergame.connect.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.ServerConnecter;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.XMLResult;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.Join;
import com.rentaren.beergame.data.cls.RoleType;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JoinGameTask
		extends AsyncTask<Join, Void, Game>
{

	private final String tag = "JoinGameTask";
	private ServerConnecter connecter = new ServerConnecter();
	private ProgressDialog pDialog;
	private Context ctx;
	/**
	 * Game carried by the Join; supplies the game id and max round for the Game that parseJoinXML
	 * builds.
	 */
	private Game gameEmpty;
	private OnTaskCallback<Game> callback;

	public JoinGameTask(Context ctx, OnTaskCallback<Game> callback)
	{
		this.callback = callback;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		this.pDialog = new ProgressDialog(this.ctx);
		this.pDialog.setMessage(this.ctx.getResources().getString(R.string.join_joinGame));
		this.pDialog.show();
	}

	@Override
	protected Game doInBackground(Join... params)
	{
		Join join = params[0];
		this.gameEmpty = join.getGameEmpty();

		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(ConnectHelper.newNameValuePair("gid",
				join.getGameEmpty().getGameID()));
		postData.add(ConnectHelper.newNameValuePair("uid",
				join.getUserID()));
		postData.add(ConnectHelper.newNameValuePair("role",
				join.getRoleCode()));
		postData.add(ConnectHelper.newNameValuePair("token",
				BeerGameApplication.getToken()));
		postData.add(ConnectHelper.newNameValuePair("un",
				join.getUsername()));

		Game game = null;
		XMLResult joinResult = connecter.postStringQuery(
				"https://game-server.example/bgm/cmd/join_game.php",
				postData);

		// A failed join request leaves game null, so the data request is skipped and the task
		// returns null.
		if (checkXMLErr(joinResult))
			game = parseJoinXML(joinResult.getXml());
		if (game != null)
		{
			// The same list is reused for the data request, so it is cleared to send only the game
			// id.
			postData.clear();
			postData.add(ConnectHelper.newNameValuePair("gid",
					game.getGameID()));
			XMLResult dataResult = connecter.postStringQuery(
					"https://game-server.example/bgm/cmd/get_game_data.php",
					postData);
			// If the data request fails, the Game from the join step is still returned, just
			// without its delays filled in.
			if (checkXMLErr(dataResult))
			{
				game = parseDelayXML(game, dataResult.getXml());
			}
		}
		return game;
	}

	@Override
	protected void onPostExecute(Game result)
	{
		super.onPostExecute(result);
		// Dismissed before either branch, so the dialog closes on success and on failure alike.
		this.pDialog.dismiss();
		if (result != null)
		{
			this.callback.onTaskCallback(result);
		}
		else
		{
			Log.d(tag, "join game didn't success");
			// show dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.ctx);
			builder.setTitle(this.ctx.getResources().getString(R.string.join_joinFail));
			builder.setMessage(this.ctx.getResources().getString(R.string.join_msg_joinFail));
			builder.setNegativeButton(this.ctx.getResources().getString(R.string.ok), null);
			builder.create().show();

		}

	}

	/*
	 * Helper mthod
	 */
	private boolean checkXMLErr(XMLResult result)
	{
		boolean isSuccess = true;
		// Codes -1, -3, -4 and -99 mark failure; -2 and any code not listed here count as success.
		switch (result.errCode)
		{
			case -1:
				isSuccess = false;
				break;
			case -2:
				break;
			case -3:
				isSuccess = false;
				break;
			case -4:
				isSuccess = false;
				break;
			case -99:
				isSuccess = false;
				break;
		}
		return isSuccess;
	}

	protected Game parseJoinXML(String xml)
	{
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		// Only the first data element of the reply is read.
		NodeList nl = xmlHelper.getDomElement(xml).getElementsByTagName("data");
		Element e = (Element) nl.item(0);
		int result = xmlHelper.getInt(e, "result");
		String roleCode = xmlHelper.getString(e, "role");
		// Only the first character of the role string selects the RoleType; an empty string would
		// throw here.
		RoleType role = RoleType.convertRoleType(roleCode.charAt(0));
		Game game = null;
		// A result of 0 or below leaves game null, which makes the task report failure; otherwise
		// the new Game starts at round 0 with the role from the reply.
		if (result > 0)
		{
			game = new Game(this.gameEmpty.getGameID(), role,
					0, this.gameEmpty.getMaxRound());
		}
		return game;
	}

	// set delay to game
	protected Game parseDelayXML(Game game, String xml)
	{
		if (null == game)
		{
			game = null;
		}
		else
		{
			XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
			Element e = (Element) xmlHelper.getDomElement(xml).getElementsByTagName("data").item(0);

			// order delay
			if (!game.isOrderDelaySet())
			{
				// Read only when the Game has no order delays yet, so values already on it are
				// kept; one value each for the d, w and r suffixes.
				int od_d = xmlHelper.getInt(e,
						"order_delay_d");
				int od_w = xmlHelper.getInt(e,
						"order_delay_w");
				int od_r = xmlHelper.getInt(e,
						"order_delay_r");
				game.setOrder_delay_d(od_d);
				game.setOrder_delay_w(od_w);
				game.setOrder_delay_r(od_r);
			}

			// delivery delay
			if (!game.isDeliveryDelaySet())
			{
				// Same pattern for delivery delays, read only when they are not set yet, with four
				// values instead of three.
				int dd_f = xmlHelper.getInt(e, "delivery_delay_v");
				int dd_d = xmlHelper.getInt(e,
						"delivery_delay_f");
				int dd_w = xmlHelper.getInt(e,
						"delivery_delay_d");
				int dd_r = xmlHelper.getInt(e,
						"delivery_delay_w");

				game.setDelivery_delay_f(dd_f);
				game.setDelivery_delay_d(dd_d);
				game.setDelivery_delay_w(dd_w);
				game.setDelivery_delay_r(dd_r);
			}
		}
		return game;
	}

}
