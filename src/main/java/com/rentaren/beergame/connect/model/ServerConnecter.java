/*
 * Sends form-encoded POST requests with the Apache HTTP client and wraps the outcome in an
 * XMLResult holding a numeric code, the body and any exception. postStringQuery does the work, and
 * stringQuery wraps a single pair into a list and delegates. Each call builds its own client with
 * 20-second connect and read timeouts, so calls share no connection state.
 */
package com.rentaren.beergame.connect.model;

import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ServerConnecter {

	/**
	 * In milliseconds; the connect and read timeouts each get this value.
	 */
	public static final int TIME_OUT_CONNECTION = 20000;

	public static final int TIME_OUT_SOCKET = 20000;

	public static final String ERR_MSG_NETWORK_PROBLEM = "err:network-problem";
	public static final String ERR_MSG_NO_RESPONSE = "err:no-response";

	/**
	 * Never throws. Codes: 1 body read, -1 no entity or an HTTP error status, -3 connect timeout,
	 * -4 socket error, -99 anything else.
	 */
	public XMLResult postStringQuery(String url,

	List<NameValuePair> value) {
		XMLResult xmlResult;
		String response = null;
		try {

			// ==== time out settings
			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIME_OUT_CONNECTION);

			HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT_SOCKET);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			// Set, the system property beergame.server replaces the host, keeping the URL's path.
			String server = System.getProperty("beergame.server");
			if (server != null)
				url = server + URI.create(url).getRawPath();

			HttpPost httpPost = new HttpPost(url);

			// Parameters are encoded as UTF-8 in the request body.
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(value, "UTF-8");

			httpPost.setEntity(ent);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			HttpEntity httpEntity = httpResponse.getEntity();

			// A status of 400 or above counts as nothing back, even when a body exists.
			if (httpEntity != null && httpResponse.getStatusLine().getStatusCode() < 400) {

				// EntityUtils to get the response content
				response = EntityUtils.toString(httpEntity, "utf-8");

				xmlResult = new XMLResult(1, response, null);
			} else {
				// nothing back
				xmlResult = new XMLResult(-1, "", null);

			}
			httpClient.getConnectionManager().shutdown();

		} catch (ConnectTimeoutException e) {
			xmlResult = new XMLResult(-3, "", e);
		} catch (SocketException e) {
			xmlResult = new XMLResult(-4, "", e);

		} catch (Exception e) {
			// This general catch has to come after the specific ones, or they could never be
			// reached.
			xmlResult = new XMLResult(-99, "", e);

		}
		return xmlResult;

	}

	/**
	 * Convenience for a request with one parameter.
	 */
	public XMLResult stringQuery(String url, NameValuePair str) {

		ArrayList<NameValuePair> input = new ArrayList<NameValuePair>();
		input.add(str);
		return this.postStringQuery(url, input);
	}

}
