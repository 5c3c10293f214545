/*
 * Asks the server for a user's running games and builds a map from game type to game id. The base
 * task gets the endpoint and context. The overrides supply the posted user id, the parsing and the
 * delivery of the map to the delegate.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;

import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetRunningGameListTask extends ConnectAsyncTask<Integer, Void, HashMap<Integer,Integer>> {

	private Context ctx;
	private OnTaskCallback<HashMap<Integer,Integer>> delegate;

	public GetRunningGameListTask(Context ctx,
			OnTaskCallback<HashMap<Integer,Integer>> delegate) {
		super("https://server.example/bgm/cmd/get_my_running_game_list.php", ctx);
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
		// Only the first id is sent, and any extra arguments are ignored.
		postData.add(ConnectHelper.newNameValuePair("uid",u_ids[0]));
		return postData;
	}

	@Override
	protected HashMap<Integer,Integer> parseXML(String xml) {
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Document dom = xmlHelper.getDomElement(xml);
		/*
		 * Parsing xml: map each game type to its game id
		 */
		NodeList nl = dom.getElementsByTagName("game");
		HashMap<Integer,Integer> bundle = new HashMap<Integer,Integer>();
		for (int i = 0; i < nl.getLength(); i++) {
			
			Element e = (Element) nl.item(i);
			int game_id=xmlHelper.getInt(e,"game_id");

			int type=xmlHelper.getInt(e, "type");
			// Games with the same type overwrite each other, so the map keeps the last game id
			// listed for each type. An empty reply gives an empty map.
			bundle.put(type,game_id);
		}
				
		return bundle;
	}

	@Override
	protected void parseResult(HashMap<Integer,Integer> result) {
		delegate.onTaskCallback(result);
	}

}
