/*
 * Asks the same running-game endpoint as the map task but builds a list of Game objects instead.
 * For each game it records the current user's role, status and max round. Games whose status has
 * reached the max round are left out, and parseResult hands the list to the delegate.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.RoleType;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetRunningListTask extends ConnectAsyncTask<Integer, Void, ArrayList<Game>> {

	private Context ctx;
	private OnTaskCallback<ArrayList<Game>> delegate;

	public GetRunningListTask(Context ctx,
			OnTaskCallback<ArrayList<Game>> delegate) {
		super(
				"https://server.example/bgm/cmd/get_my_running_game_list.php", ctx);
		this.ctx = ctx;
		this.delegate = delegate;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<NameValuePair> convertInput(Integer... u_ids) {
		ArrayList<NameValuePair> postData=new ArrayList<NameValuePair>();
		postData.add(ConnectHelper.newNameValuePair("uid",u_ids[0]));
		return postData;
	}

	@Override
	protected ArrayList<Game> parseXML(String xml) {
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Document dom = xmlHelper.getDomElement(xml);
		/*
		 * Parsing xml: collect unfinished games and the current user's role
		 */
		NodeList nl = dom.getElementsByTagName("game");
		ArrayList<Game> GameRunningList = new ArrayList<Game>();
		for (int i = 0; i < nl.getLength(); i++) {
			
			Element e = (Element) nl.item(i);
			int game_id=xmlHelper.getInt(e,"game_id");

			int maxRound=xmlHelper.getInt(e, "max_round");
			int status=xmlHelper.getInt(e, "status");
			int player_r=xmlHelper.getInt(e, "user_id_r");
			int player_f=xmlHelper.getInt(e, "user_id_f");
			int player_w=xmlHelper.getInt(e, "user_id_w");
			int player_d=xmlHelper.getInt(e, "user_id_d");
			// The role is matched against the application's stored user id, not against the uid
			// posted in convertInput. Slots are tried in the order f, r, d, w, the first match
			// wins, and no match leaves role null.
			int userID=BeerGameApplication.getuID();
			RoleType role=null;
			if (userID==player_f)
				role=RoleType.Factory;
			else if (userID==player_r) 
				role=RoleType.Retailer;
			else if (userID==player_d)
				role=RoleType.Distributor;
			else if(userID==player_w)
				role=RoleType.Wholesaler;
			// Games whose status has reached max round are dropped. For example, status 20 with
			// max round 20 is left out, while status 19 is kept.
			if (status<maxRound){
				Game game=new Game(game_id, role, status, maxRound);
				GameRunningList.add(game);
			}
		}
				
		return GameRunningList;
	}

	@Override
	protected void parseResult(ArrayList<Game> result) {
		delegate.onTaskCallback(result);
	}

}
