/*
 * Fetches a user's profile from the server and packs its fields into a Bundle for the delegate.
 * convertInput posts the first id passed to execute. parseXML copies the nickname, email, daily
 * token, two keys with their bind and expire dates, and the license type.
 */
package com.rentaren.beergame.connect.task;

import android.content.Context;
import android.os.Bundle;

import com.rentaren.beergame.connect.model.ConnectAsyncTask;
import com.rentaren.beergame.connect.model.ConnectHelper;
import com.rentaren.beergame.connect.model.XMLHelper_DOM;
import com.rentaren.beergame.connect.model.callback.OnTaskCallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetUserProFileTask extends ConnectAsyncTask<Integer, Void, Bundle> {
	private Context ctx;
	private OnTaskCallback<Bundle> delegate;
	
	public GetUserProFileTask(Context ctx, OnTaskCallback<Bundle> delegate) {
		super("https://server.example/bgm/cmd/get_user_profile.php", ctx);
		this.ctx=ctx;
		this.delegate=delegate;
	}

	@Override
	protected ArrayList<NameValuePair> convertInput(Integer... params) {
		ArrayList<NameValuePair> postData=new ArrayList<NameValuePair>();
		postData.add(ConnectHelper.newNameValuePair("uid",params[0]));
		return postData;
	}

	@Override
	protected Bundle parseXML(String xml) {
		XMLHelper_DOM xmlHelper = new XMLHelper_DOM();
		Document dom = xmlHelper.getDomElement(xml);
		NodeList nl = dom.getElementsByTagName("data");
		// Only the first data element is read.
		Element e = (Element) nl.item(0);
		String userName=xmlHelper.getString(e,"nickname");
		String userMail=xmlHelper.getString(e, "email");
		
		String dailyToken=xmlHelper.getString(e,"daily_access_token");
		
		String key1=xmlHelper.getString(e,"key_bg_1");
		String key2=xmlHelper.getString(e,"key_bg_2");
		String bindDate1=xmlHelper.getString(e,"key_bg_1_bind_date");
		String bindDate2=xmlHelper.getString(e,"key_bg_2_bind_date");
		String expireDate1=xmlHelper.getString(e,"key_bg_1_expire_date");
		String expireDate2=xmlHelper.getString(e,"key_bg_2_expire_date");
		int license_type=xmlHelper.getInt(e, "license_type");
		Bundle b=new Bundle();
		// The bundle keys are short and some differ from the tag names: email is stored under ue
		// and license type, an int, under type. Callers must read these exact keys.
		b.putString("name", userName);
		b.putString("ue", userMail);
		b.putString("token", dailyToken);
		b.putString("key1", key1);
		b.putString("key2", key2);
		b.putString("b_date1", bindDate1);
		b.putString("b_date2", bindDate2);
		b.putString("e_date1", expireDate1);
		b.putString("e_date2", expireDate2);
		b.putInt("type", license_type);
		return b;
	}

	@Override
	protected void parseResult(Bundle result) {
		delegate.onTaskCallback(result);
	}

}
