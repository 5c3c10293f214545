/*
 * Loads one game's settings and players from the server in the background, then fills in a display
 * name for each player slot. onPreExecute shows an optional progress dialog. doInBackground posts
 * the game id and parses the reply into the Game passed to execute. It then makes one profile
 * request per player slot that holds a real user id. onPostExecute closes the dialog and either
 * hands the filled Game to the delegate or shows a failure alert.
 */
package com.rentaren.beergame.connect.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentaren.beergame.R;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.ServerConnecter;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.XMLResult;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;
import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.etc.General_keys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ex: Game g = new Game(game_id);<br>
 * &nbsp&nbsp&nbsp&nbsp GetBasicGameDataTask task = new
 * GetBasicGameDataTask(ctx, delegate);<br>
 * &nbsp&nbsp&nbsp&nbsp task.execute(g);<br>
 */
public class GetBasicGameDataTask extends AsyncTask<Game, Void, Game> {
	private final String tag="GetBasicGameData";

	private ServerConnecter connecter;
	private ProgressDialog pDialog;
	private Context ctx;
	private Game game;
	private OnTaskCallback<Game> delegate;
	/**
	 * Set to true in the constructor and read only in onPreExecute, so setPDialogShow has an
	 * effect only if it is called before execute.
	 */
	private boolean isPDialogShow;
	
	public GetBasicGameDataTask(Context ctx,
			OnTaskCallback<Game> delegate) {
		connecter = new ServerConnecter();
		isPDialogShow=true;
		this.delegate=delegate;
		this.ctx=ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isPDialogShow){
		pDialog = new ProgressDialog(ctx);

		pDialog.setMessage(ctx.getResources().getString(
				R.string.connecting_connecting));
		pDialog.show();
		}
	}

	@Override
	protected Game doInBackground(Game... params) {
		// This must come before parseGame, because parseGame reads and fills this field, not a
		// parameter.
		game=params[0];
		ArrayList<NameValuePair> postData=new ArrayList<NameValuePair>();
		postData.add(ConnectHelper.newNameValuePair("gid",game.getGameID()));
		XMLResult result=connecter.postStringQuery(
				"https://server.example/bgm/cmd/get_game_data.php", postData);
		// A failed game request sets game to null. That skips every name lookup and makes
		// onPostExecute show the failure alert instead of calling the delegate.
		if (checkXMLErr(result))
			game=parseGame(result.getXml());
		else
			game=null;
			
		/*
		 * Use get_user_profile.php to get nickname of each player
		 */
		if (game != null) {
			// All four slots follow the same rule. An id of zero or less is skipped. An id equal
			// to the slot's own number (1 for f, 2 for d, 3 for w, 4 for r) gets that role's
			// label, and 5 gets the unknown label. Any other id is treated as a user id whose
			// nickname is fetched.
			if (game.getPlayer_f()>0) {
				if (game.getPlayer_f()==1)
					game.setPlayer_f_name(ctx.getResources().getString(R.string.role_f));
				else if (game.getPlayer_f()==5)
					game.setPlayer_f_name(ctx.getResources().getString(R.string.role_unknown));
				else{
					postData.clear();
					// params[0] is the same object that parseGame filled in, so this reads the id
					// just parsed. postData was cleared first, so only uid is sent.
					postData.add(ConnectHelper.newNameValuePair("uid",params[0].getPlayer_f()));
					result=connecter.postStringQuery(
							"https://server.example/bgm/cmd/get_user_profile.php",postData);
					// If the profile request fails, the name stays unset but the game is still
					// returned, so only the first request decides success or failure.
					if (checkXMLErr(result))
						game.setPlayer_f_name(parseName(result.getXml()));
				}
			}
			if (game.getPlayer_d()>0) {
				if (game.getPlayer_d()==2)
					game.setPlayer_d_name(ctx.getResources().getString(R.string.role_d));
				else if (game.getPlayer_d()==5)
					game.setPlayer_d_name(ctx.getResources().getString(R.string.role_unknown));
				else{
					postData.clear();
					postData.add(ConnectHelper.newNameValuePair("uid",params[0].getPlayer_d()));
					result=connecter.postStringQuery(
							"https://server.example/bgm/cmd/get_user_profile.php",postData);
					if (checkXMLErr(result))
						game.setPlayer_d_name(parseName(result.getXml()));
				}
			}
			if (game.getPlayer_w()>0) {
				if (game.getPlayer_w()==3)
					game.setPlayer_w_name(ctx.getResources().getString(R.string.role_w));
				else if (game.getPlayer_w()==5)
					game.setPlayer_w_name(ctx.getResources().getString(R.string.role_unknown));
				else{
					postData.clear();
					postData.add(ConnectHelper.newNameValuePair("uid",params[0].getPlayer_w()));
					result=connecter.postStringQuery(
							"https://server.example/bgm/cmd/get_user_profile.php",postData);
					if (checkXMLErr(result))
						game.setPlayer_w_name(parseName(result.getXml()));
				}
			}
			if (game.getPlayer_r()>0) {
				if (game.getPlayer_r()==4)
					game.setPlayer_r_name(ctx.getResources().getString(R.string.role_r));
				else if (game.getPlayer_r()==5)
					game.setPlayer_r_name(ctx.getResources().getString(R.string.role_unknown));
				else{
					postData.clear();
					postData.add(ConnectHelper.newNameValuePair("uid",params[0].getPlayer_r()));
					result=connecter.postStringQuery(
							"https://server.example/bgm/cmd/get_user_profile.php",postData);
					if (checkXMLErr(result))
						game.setPlayer_r_name(parseName(result.getXml()));
				}
			}
		}

		return game;
	}

	@Override
	protected void onPostExecute(Game result) {
		super.onPostExecute(result);

		/* Hide progress dialog. */
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}

		/*
		 * If loading is success, pass the game to the callback, else show a
		 * failure dialog
		 */
		if (result != null) {
			delegate.onTaskCallback(result);
		} else {
			Log.d(tag, "join game didn't success");
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(ctx.getResources().getString(
					R.string.connecting_fail));
			builder.setMessage(ctx.getResources().getString(
					R.string.conneting_msg_fail));
			builder.setNegativeButton(ctx.getResources().getString(R.string.ok),
					null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Only these four codes count as failure. Any other value, including other negative codes, is
	 * treated as a usable reply.
	 */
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

	/**
	 * Reads the first data element into the game field and returns that same object, so the Game
	 * passed to execute is changed in place. Order and delivery delays already set on the game are
	 * kept, not overwritten.
	 */
	protected Game parseGame (String xml){

		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Document dom = xmlHelper.getDomElement(xml);
		
		/*
		 * Parsing xml: get game settings from the data node
		 */
		NodeList nl = dom.getElementsByTagName("data");
		Element e = (Element) nl.item(0);
		if (!game.isOrderDelaySet()){
			int od_d=xmlHelper.getInt(e,"order_delay_d");
			int od_w=xmlHelper.getInt(e,"order_delay_w");
			int od_r=xmlHelper.getInt(e,"order_delay_r");
			game.setOrder_delay_d(od_d);
			game.setOrder_delay_w(od_w);
			game.setOrder_delay_r(od_r);
		}
		if (!game.isDeliveryDelaySet()){
			// Each delivery tag feeds the setter one stage along: v goes to f, f to d, d to w and
			// w to r.
			int dd_f=xmlHelper.getInt(e,"delivery_delay_v");
			int dd_d=xmlHelper.getInt(e,"delivery_delay_f");
			int dd_w=xmlHelper.getInt(e,"delivery_delay_d");
			int dd_r=xmlHelper.getInt(e,"delivery_delay_w");
			game.setDelivery_delay_f(dd_f);
			game.setDelivery_delay_d(dd_d);
			game.setDelivery_delay_w(dd_w);
			game.setDelivery_delay_r(dd_r);
		}

		int player_f=xmlHelper.getInt(e,"user_id_f");
		int player_d=xmlHelper.getInt(e,"user_id_d");
		int player_w=xmlHelper.getInt(e,"user_id_w");
		int player_r=xmlHelper.getInt(e,"user_id_r");
		game.setPlayer_f(player_f);
		game.setPlayer_d(player_d);
		game.setPlayer_w(player_w);
		game.setPlayer_r(player_r);
			
		int max_round=xmlHelper.getInt(e,"max_round");
		game.setMaxRound(max_round);

		// The server's status value is stored as the current round.
		int current_round=xmlHelper.getInt(e,"status");
		game.setCurrentRound(current_round);
		
		String title=xmlHelper.getString(e,"game_name");
		game.setTitle(title);
		
		String saveDateString=xmlHelper.getString(e, "start_datetime");
		// An empty start time leaves the save time untouched. A value that fails to parse with
		// this pattern falls back to the current time, because saveDate starts as new Date().
		if (!saveDateString.equals("")){
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date saveDate=new Date();
			try {
				saveDate=sdf.parse(saveDateString);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			game.setSaveTime(saveDate);
		}
		
		int type=xmlHelper.getInt(e,"type");
		// Any other type leaves both flags as they were.
		switch (type){
		case General_keys.MODE_SINGLE:
			game.setAIGame(true);
			break;
		case General_keys.MODE_CROUSE:
			game.setCrouse(true);
			break;
		}
		
		return game;
	}
	
	protected String parseName(String xml) {
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Document dom = xmlHelper.getDomElement(xml);
		NodeList nl = dom.getElementsByTagName("data");
		Element e = (Element) nl.item(0);
		String nickname=xmlHelper.getString(e,"nickname");
		return nickname;
	}

	public boolean isPDialogShow() {
		return isPDialogShow;
	}

	public void setPDialogShow(boolean isPDialogSho) {
		this.isPDialogShow = isPDialogSho;
	}
	
}
