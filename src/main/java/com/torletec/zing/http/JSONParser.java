package com.torletec.zing.http;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends a request to the server and parses its reply as a JSON object. Any failure (network,
 * reply that is not JSON) is logged and gives null, which the callers' catch turns into their
 * exception path.
 */
public class JSONParser {

	/**
	 * method "POST" sends params as a UTF-8 form body; "GET" appends them to the url.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		JSONObject json = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			// The check is case-sensitive: any method other than "POST", including "post", is sent
			// as GET. A null method ends in the catch and returns null.
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpResponse = httpClient.execute(httpPost);
			} else {
				// With no params the url ends in a bare "?". A url that already has a query gets a
				// second "?".
				String paramString = URLEncodedUtils.format(params, "utf-8");
				HttpGet httpGet = new HttpGet(url + "?" + paramString);
				httpResponse = httpClient.execute(httpGet);
			}
			// The status code is not read and any reply body is parsed, so an error reply that is
			// not JSON gives null.
			json = readJson(httpResponse);
		} catch (Exception e) {
			Log.e("JSON Parser", "Error in request to " + url + ": " + e.toString());
		}
		return json;
	}

	/**
	 * Posts the multipart entity (text fields and files) built by the caller.
	 */
	public static JSONObject Image_UploadOnServer(MultipartEntityBuilder entityBuilder, String url) {
		JSONObject json = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			// The builder is built once per call, and each call uses a new client.
			httpPost.setEntity(entityBuilder.build());
			HttpResponse httpResponse = httpClient.execute(httpPost);
			json = readJson(httpResponse);
		} catch (Exception e) {
			Log.e("JSON Parser", "Error in upload to " + url + ": " + e.toString());
		}
		return json;
	}

	private static JSONObject readJson(HttpResponse httpResponse) throws Exception {
		HttpEntity httpEntity = httpResponse.getEntity();
		// UTF-8 applies only when the reply declares no charset. A reply with no body throws here.
		String jsonString = EntityUtils.toString(httpEntity, "UTF-8");
		// The whole reply is logged at error level on every call.
		Log.e("result", jsonString);
		// Only a JSON object is accepted; an array or plain text throws, and the caller gets null.
		return new JSONObject(jsonString);
	}
}
