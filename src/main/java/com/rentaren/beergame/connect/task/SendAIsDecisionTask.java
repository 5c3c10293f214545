/*
 * Places orders on the server for the roles the human does not play, using the single-player AI to
 * compute each order. For each RoleType.roles entry that differs from the game's role, it first
 * requests that role's report for the current round. It then feeds the report's demand and
 * inventory to the AI and posts the computed order for the same round. Roles are handled one after
 * another on the background thread, and the task returns null, so its result carries no data.
 */
package com.rentaren.beergame.connect.task;

import android.os.AsyncTask;
import android.util.Log;

import com.rentaren.beergame.cal.SinglePlayerAiBrain;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.ServerConnecter;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.XMLResult;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.DecisoinResult;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.RoleType;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SendAIsDecisionTask
		extends AsyncTask<Game, Void, DecisoinResult>
{
	private final String tag = "SendAIsDecisionTask";
	private ServerConnecter connector = new ServerConnecter();
	private OnTaskCallback<DecisoinResult> delegate;

	public SendAIsDecisionTask()
	{
	}

	@Override
	protected DecisoinResult doInBackground(Game... params)
	{
		Game game = params[0];

		// get demand and inventory q
		XMLHelper_DOM xmlHelper=new XMLHelper_DOM();
		// One brain is reused for every role, with demand and inventory set again before each
		// order is computed.
		SinglePlayerAiBrain aiBrain = SinglePlayerAiBrain.getAiBrain();

		for (int i = 0; i < 4; i++)
		{
			// The player's own role is skipped; every other role gets a report request and an
			// order.
			if (RoleType.roles[i] != game.getRole())
			{
				// get this AI role's report for the current round
				ArrayList<NameValuePair> postData_report = new ArrayList<NameValuePair>();
				postData_report.add(ConnectHelper.newNameValuePair("gid",
						game.getGameID()));
				postData_report.add(ConnectHelper.newNameValuePair("min_r", game.getCurrentRound()));
				postData_report.add(ConnectHelper.newNameValuePair("max_r", game.getCurrentRound()));
				// The uid sent is the role's index plus one, so roles[0] is sent as 1 and roles[3]
				// as 4.
				postData_report.add(ConnectHelper.newNameValuePair("uid", (i + 1)));
				XMLResult gameReportResult = connector.postStringQuery(
						"https://game-server.example/bgm/cmd/get_user_report.php",
						postData_report);
				checkXMLErr(gameReportResult);
				try
				{

					NodeList nl = xmlHelper.getDomElement(gameReportResult.getXml()).getElementsByTagName("game");
					// The last game element is used; with min_r and max_r both set to the current
					// round, the report covers that round only.
					Element e = (Element) nl.item(nl.getLength() - 1);
					int demand = xmlHelper.getInt(e, "demand_qtn");
					int inventory = xmlHelper.getInt(e, "inventory_qtn");
					aiBrain.setDemand(demand);
					aiBrain.setInventory(inventory);

					ArrayList<NameValuePair> postData_send = new ArrayList<NameValuePair>();
					postData_send.add(ConnectHelper.newNameValuePair("gid",
							game.getGameID()));
					postData_send.add(ConnectHelper.newNameValuePair("uid", (i + 1)));
					postData_send.add(ConnectHelper.newNameValuePair("d",
							aiBrain.getOrderCalculation()));
					postData_send.add(ConnectHelper.newNameValuePair("role",
							RoleType.roles[i].code));
					postData_send.add(ConnectHelper.newNameValuePair("r"
							, game.getCurrentRound()));

					XMLResult sendReport = connector.postStringQuery(
							"https://game-server.example/bgm/cmd/update_user_decision.php",
							postData_send);
					checkXMLErr(sendReport);

				}
				catch (Exception e)
				{
					// Any error while parsing or sending for one role is logged with the raw
					// reply, and the loop goes on to the next role.
					Log.w(this.tag, gameReportResult.getXml());
				}

			}

		}

		return null;
	}

	
	/*
	 * Helper mthod
	 */
	private boolean checkXMLErr(XMLResult result)
	{
		boolean isSuccess = true;
		// Codes -1, -3, -4 and -99 mark failure; -2 and any code not listed count as success.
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

}
