/*
 * Fetches the list of past games for a user id and hands it to the delegate. convertInput sends
 * the id given as the first parameter, and parseXML turns every game element of the reply into a
 * Game. parseResult passes the finished list on.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;

import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.Game;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadHistoryListTask
		extends ConnectAsyncTask<Integer, Void, ArrayList<Game>>
{

	// callback
	private OnTaskCallback<ArrayList<Game>> deleate;
	private ArrayList<Game> dbList;

	public LoadHistoryListTask(Context ctx,
			OnTaskCallback<ArrayList<Game>> delegate)
	{
		super("https://game-server.example/bgm/cmd/get_my_history_game_list.php",ctx);
		
		deleate=delegate;
	}

	/*
	 * Convert input data(i.e params) to NameValuePair post data(ArrayList<NameValuePair>). 
	 */
	@Override
	protected ArrayList<NameValuePair> convertInput(Integer... params)
	{
		ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(ConnectHelper.newNameValuePair("uid",
				params[0]));
		return postData;
	}

	/*
	 * Parse the result(XML String) of query.
	 */
	@Override
	protected ArrayList<Game> parseXML(String xml)
	{

			XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
			// Each game element becomes one Game, in document order; a reply with no game elements
			// yields an empty list, not null.
			NodeList nl = xmlHelper.getDomElement(xml).getElementsByTagName("game");
			
			ArrayList<Game> gameList=new ArrayList<Game>();
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element e = (Element) nl.item(i);
				int gID = xmlHelper.getInt(e,"game_id");
				// The status field is stored as the Game's round.
				int round=xmlHelper.getInt(e,"status");
				int maxRound = xmlHelper.getInt(e,
						"max_round");

				// Role is left null because the list reply carries no role for the game.
				gameList.add(new Game(gID, null, round,maxRound));
			}
			
			
			return gameList;
		
	}

	@Override
	protected void parseResult(ArrayList<Game> result)
	{
		this.deleate.onTaskCallback(result);
	}

	

	
}
