/*
 * Sends one HTTP GET per Request on an AsyncTask and reports a Response to the listener.
 * makeRequest answers null requests and offline states synchronously with failure statuses.
 * Otherwise ParsingPaginaWeb runs connect in the background and calls the listener from
 * onPostExecute on the main thread. connect reads the body as a string or as a JSON object
 * according to the Request's flags and turns any exception into failed_unknown. The singleton
 * keeps the last Context given to getInstance for the connectivity check.
 */
package ms.innova.prendilapatente.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ms.innova.prendilapatente.network.Response.Status;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Requester {

	private Context mContext = null;
	private static Requester mInstance = null;
	
	private boolean isFree = true;

	/**
	 * Every call replaces the stored Context, so isOnline uses whichever Context was passed last.
	 */
	public static Requester getInstance(Context c) {
		if (mInstance == null) mInstance = new Requester();
		mInstance.setContext(c);
		return mInstance;
	}

	private void setContext(Context c) {
		mContext = c;
	}

	public void makeRequest(Request req, OnRequestResponseListener callback) {
		if (req == null) {
			// Reported on the caller's thread before makeRequest returns, with a null request in
			// the callback.
			if (callback != null)
				callback.onResponse(req, new Response(Status.failed_nullRequest ));
			isFree = true;
			return;
		}

		if (isFree) {
			isFree = true;
		} else {
			callback.onResponse(
					req, 
					new Response(	
							Status.failed_occupiedRequester 
							)
					);
			isFree = true;
			return;
		}
		
		// Offline failures also reach the callback synchronously; only the online path answers
		// later.
		if (isOnline()) {
			new ParsingPaginaWeb(req, callback).execute("");
		} else {
			isFree = true;
			callback.onResponse(req, new Response(Status.failed_noConnection ));
		}
	}

	
	private boolean isOnline() {
		ConnectivityManager cm = 
				(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;            
	}
	

	private Response connect(Request req) {
		Response result = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(req.getUrl());

		try {

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			// With no entity the result stays null, so the listener receives a null Response.
			if (entity != null) {
				/*
				 * Here if the response has content and the request requires a response 
				 */
				if (req.needResponse()) {
					InputStream instream = entity.getContent();
					String streamStringed = convertStreamToString(instream);
					if (req.askingForString()) {
						result = new Response(streamStringed );
					} else {
						// A body that is not a JSON object makes the JSONObject constructor throw,
						// and the catch below turns that into failed_unknown.
						result = new Response(new JSONObject(streamStringed) );
					}
					instream.close();
				} else {
					// The body is left unread when the request wants no response.
					result = new Response(Status.success_ok);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = new Response(Status.failed_unknown);
		}

		return result;
	}

	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			// readLine strips line endings and one newline is appended per line, so "a\r\nb"
			// becomes "a\nb\n".
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}


	private class ParsingPaginaWeb extends AsyncTask<String, String, Response> {

		Request mRequest = null;
		OnRequestResponseListener mCallback = null;

		public ParsingPaginaWeb(Request req, OnRequestResponseListener callback) {
			this.mRequest = req;
			this.mCallback = callback;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Response doInBackground(String... params) {

			// Stays failed_unknown if connect throws.
			Response data = new Response(Response.Status.failed_unknown );

			if (this.mRequest != null) {
				try {
					data = connect(this.mRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				data.setStatus(Response.Status.failed_nullRequest);
			}

			return data;
		}

		@Override
		protected void onPostExecute(Response result) {
			// With a null callback the result is dropped.
			if (mCallback != null) {
				isFree = true;
				mCallback.onResponse(this.mRequest, result);
			}
		}

	}
}
