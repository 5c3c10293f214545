/*
 * Fetches the current user's per-round report for a game and merges it into that Game object.
 * doInBackground builds a request covering a range of rounds, posts it, and on success adds or
 * updates one WeekMsg per round. The same Game is always passed to the callback, whether or not
 * the request succeeded.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.ServerConnecter;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.XMLResult;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.data.cls.WeekMsg;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * GetGameReportTask is get report data from server.<br>
 * 
 * Input is g1<br>
 * 
 * Output is Game after parsing<br>
 * 
 * g1= current game<br>
 * 
 * callback= callback after server response<br>
 * 
 * uID= user ID of current account<br>
 * 
 * ex. <br>
 * Game input = new Game(game_id); <br>
 * new GetGameReportTask(uID, ctx, new OnTaskCallback&lt;Game&gt;(){<br>
 * &nbsp&nbsp&nbsp&nbsp &nbsp&nbsp&nbsp&nbsp {@literal @}Override <br>
 * &nbsp&nbsp&nbsp&nbsp &nbsp&nbsp&nbsp&nbsp public void onTaskCallback(Game
 * g1) { ... }<br>
 * &nbsp&nbsp&nbsp&nbsp }).execute(input);
 */
public class GetGameReportTask extends AsyncTask<Game, Void, Game> {
	private final String tag="GetGameReportTask";

	private int uID; // current user ID
	private OnTaskCallback<Game> callBack;
	private Context ctx;
	private ServerConnecter connecter;

	public GetGameReportTask(int uID, Context ctx, OnTaskCallback<Game> callBack) {
		this.connecter = new ServerConnecter();
		this.uID = uID;
		this.ctx = ctx;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Game doInBackground(Game... params) {
		Game game= params[0];
		
		ArrayList<NameValuePair> postData=convertInput(game);
		XMLResult xmlResult=connecter.postStringQuery("https://server.example/bgm/cmd/get_user_report.php",postData);
		// On a failed request the game comes back unchanged and still reaches the callback, so
		// callers get no separate failure signal.
		if (checkXMLErr(xmlResult)){
			parseXML(xmlResult.getXml(), game);
		}
		return game;
	}

	private ArrayList<NameValuePair> convertInput(Game game) {
		ArrayList<NameValuePair> postData=new ArrayList<NameValuePair>();
		postData.add(ConnectHelper.newNameValuePair("gid",game.getGameID()));
		postData.add(ConnectHelper.newNameValuePair("uid",uID));
		int min=1;
		// min_r is one below the first empty week but never below 1. A first empty week of 5 gives
		// 4, while 1 or 0 gives 1. max_r is the current round.
		if ((game.getFirstEmptyWeek() - 1)>0){
			min=game.getFirstEmptyWeek() - 1;
		}
		int max=game.getCurrentRound();
		Log.d(tag, "min= "+min+", max= "+max);
		postData.add(ConnectHelper.newNameValuePair("max_r",max));
		postData.add(ConnectHelper.newNameValuePair("min_r",min));
		
		return postData;
	}

	/**
	 * Each game element is one round and is merged into the passed game. doInBackground ignores
	 * the returned reference.
	 */
	private Game parseXML(String xml, Game game) {
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Document dom = xmlHelper.getDomElement(xml);
		/*
		 * Get info of past weeks
		 */
		NodeList nl = dom.getElementsByTagName("game");

		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			int week = xmlHelper.getInt(e, "round");
			// A round not yet stored becomes a new WeekMsg. A round already stored only has its
			// order replaced by the server value.
			if (game.getWeek(week)==null){
				int arrive = xmlHelper.getInt(e, "delivery_qtn");
				int stock = xmlHelper.getInt(e, "inventory_qtn");
				int demand = xmlHelper.getInt(e, "demand_qtn");
				int order = xmlHelper.getInt(e, "order_qtn");
				int cost = xmlHelper.getInt(e, "inventory_cost");
				int total_cost = xmlHelper.getInt(e,
						"sum_of_inventory_cost");
				int marketing = xmlHelper.getInt(e, "sales_qtn");
				int down_stream = xmlHelper.getInt(e,
						"downstream_inventory_qtn_remark_only");
				int oo = xmlHelper.getInt(e,
						"on_delivery_qtn");
				/*
				 * For the current round, set order= 0
				 */
				if (week==game.getCurrentRound())
					order=0;

				WeekMsg weekNew = new WeekMsg(week, arrive, stock, demand, order,
						cost, total_cost, marketing, down_stream,oo);
				Log.d(tag, "load week :"+week);
				game.addWeekMsg(weekNew);
			} else{
				int order_update = xmlHelper.getInt(e, "order_qtn");
				game.getWeek(week).setOrder(order_update);
			}

		}
		return game;
	}
	
	@Override
	protected void onPostExecute(Game result) {
		super.onPostExecute(result);
		callBack.onTaskCallback(result);
	}

	private boolean checkXMLErr(XMLResult result) {
		switch (result.errCode) {
		case -99:
		case -1:
		case -3:
		case -4:
			return false;
		default:
			return true;
		}
	}
	
}
