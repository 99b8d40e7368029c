/*
 * Posts form fields and files to a URL as one multipart request off the main thread, then hands
 * the parsed JSON reply to a ResultListener. A caller fills the fields through the setters and
 * then calls executeMethod, which starts a SendDataTask. Its onPreExecute builds a CustomDialog on
 * the UI thread, doInBackground runs sendToTheServer, and onPostExecute dismisses the dialog and
 * calls the listener with the result and the stored request code. The dialog flags are read as
 * soon as the task starts and the request fields are read while it runs, so every setter call
 * belongs before executeMethod.
 */
package com.torletec.zing.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torletec.zing.customwidget.CustomDialog;
import com.torletec.zing.listner.ResultListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ServerSender {

	ResultListener resultListener;
 	/**
 	 * isShown starts true, so the dialog appears unless it is turned off; isCancelable starts
 	 * false.
 	 */
 	boolean isShown = true, isCancelable;
	Context context;
	/**
	 * Never sent to the server; it comes back unchanged with the result so one listener can tell
	 * replies apart.
	 */
	String requestCode;
	String URL;
	/**
	 * Each map key becomes a part name. Either map may stay null, and its loop is then skipped.
	 */
	HashMap<String, String> textData;
	HashMap<String, File> fileData;

	public ServerSender(Context context) {
		this.context = context;
		URL = URL;
	}

	public void setOnResultListener(ResultListener listener) {
		this.resultListener = listener;
		Log.d("resultListener activity", "" + resultListener);
	}

	public void setIsDialogShown(boolean isShown) {
		this.isShown = isShown;
	}

	public void isDialogCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	public void setUrl(String url) {
		URL = url;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public void setImageData(HashMap<String, File> data) {
		this.fileData = data;
	}

	public void setTextData(HashMap<String, String> data) {
		this.textData = data;
	}

	public void executeMethod() {
		// Each call makes a new task, so one sender can fire several requests, each using the
		// fields as they stand when it runs.
		new SendDataTask().execute();
	}

	/**
	 * Runs on the background thread. Returns null whenever an exception reaches the outer catch,
	 * for example a reply that is not a JSON object failing the final parse.
	 */
	private JSONObject sendToTheServer() {
		JSONObject json = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(URL);
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
			// BROWSER_COMPATIBLE writes the parts the way a browser form upload does.
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			if (textData != null) {
				for (Map.Entry<String, String> entry : textData.entrySet()) {
					String name = entry.getKey();
					String value = entry.getValue();
					Log.d(name, value);
					entityBuilder.addTextBody(name, value);
				}
			}

			if (fileData != null) {
				for (Map.Entry<String, File> entry : fileData.entrySet()) {
					String paramName = entry.getKey();
					File file = entry.getValue();
					Log.d(paramName, "" + file);
					entityBuilder.addPart(paramName, new FileBody(file));
				}
			}

			HttpEntity entity = entityBuilder.build();
			post.setEntity(entity);
			HttpResponse response = client.execute(post);

			HttpEntity httpEntity = response.getEntity();

			// If reading throws, the inner catch only logs it and jsonString keeps its value, so
			// the parse below still decides the outcome.
			String jsonString = "";
			InputStream is = httpEntity.getContent();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				jsonString = sb.toString();
				Log.e("result", jsonString);
				// Pretty-printing is only for the log. A non-JSON body throws here into the inner
				// catch, then throws again at the final parse, so null is returned.
				Log.e("result", new JSONObject(jsonString).toString(4));
			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			} finally {
				is.close();
			}
			json = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call has its own client; its connections are released here.
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	class SendDataTask extends AsyncTask<Void, Void, JSONObject> {
		CustomDialog customDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customDialog = new CustomDialog(context);
			customDialog.setCancelable(isCancelable);
			// The dialog is created even when it stays hidden, because onPostExecute dismisses it
			// in every case.
			if (isShown)
				customDialog.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return sendToTheServer();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			customDialog.dismiss();
			// Called on the UI thread; result is null when the request failed.
			resultListener.onPostExecute(result, requestCode);
			super.onPostExecute(result);
		}
	}

}
