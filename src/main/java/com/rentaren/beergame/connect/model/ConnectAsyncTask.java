package com.rentaren.beergame.connect.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts form data to URL in the background. On the UI thread it then passes the parsed result to
 * parseResult, or the error to errDeal.
 */
public abstract class ConnectAsyncTask<Params, Progress, Result> extends

AsyncTask<Params, Progress, Result> {

	private static final String tag = "ConnectAsyncTask";

	private ServerConnecter connecter;
	private String URL;
	private Context ctx;
	private XMLResult xmlResult;

	/**
	 * should convert Params array input to list of name value pair, this method
	 * will be called in the doInbackground stage, as it's supposed to feed the
	 * parameter to ServerConnector;
	 */
	abstract protected ArrayList<NameValuePair> convertInput(
			@SuppressWarnings("unchecked") Params... args);

	/**
	 * should convert the xml string returned from server to the type of Result;
	 */
	abstract protected Result parseXML(String xmlString);

	/**
	 * should deal with the parsed result; like update to views; save to local;
	 * etc.
	 */
	abstract protected void parseResult(Result result);

	/**
	 * Each task gets its own connecter, and xmlResult stays null until doInBackground runs.
	 */
	public ConnectAsyncTask(String url, Context context) {

		this.connecter = new ServerConnecter();
		this.xmlResult = null;
		Log.v("-v -CAT", "URL = " + url);
		this.URL = url;
		this.ctx = context;
	}

	@Override
	protected Result doInBackground(Params... params) {

		List<NameValuePair> postData = this
				.convertInput(params);
		// A null from convertInput is sent as an empty form.
		if (postData == null)
			postData = new ArrayList<NameValuePair>();

		xmlResult = connecter.postStringQuery(this.getURL(), postData);
		// ==== check connection result

		Result result = null;
		String err;
		// Only the negative codes from ServerConnecter count as errors. Any other code, including
		// 1, parses the response body.
		switch (xmlResult.errCode) {
		case -99:
			err = "connect error : other exception";
			break;
		case -4:
			err = "connect error : Server no response";
			break;
		case -3:
			err = "connect error : connection timeout";
			break;
		case -1:
			err = "nothing back";
			break;
		default:
			err = "";
			String xml = xmlResult.getXml();
			// parseXML runs on the background thread, so it must not touch views.
			result = this.parseXML(xml);

			break;
		}
		xmlResult.setErrorMsg(err);

		if (xmlResult.errCode < 0) {
			Log.e(tag, err);
			Log.d(tag, "err = " + xmlResult.getErrorMsg());
			Log.d(tag, "errCode = " + xmlResult.errCode);
		}

		return result;

	}

	/**
	 * Shows the stored error message as a short toast.
	 */
	protected void errDeal(XMLResult xmlResult) {
		Toast.makeText(ctx, xmlResult.getErrorMsg(), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPostExecute(Result result) {

		// Depends on xmlResult set in doInBackground. On error, parseResult is never called.
		if (xmlResult.errCode < 0) {

			Log.d(tag, "err = " + xmlResult.getErrorMsg());
			Log.d(tag, "err = " + String.valueOf(xmlResult.getE()));

			this.errDeal(xmlResult);
		} else {

			// handling
			super.onPostExecute(result);

			this.parseResult(result);

		}
	}

	/* ========== getter setter ====================================== */
	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

}
