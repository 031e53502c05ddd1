package fr.fenvavio.anhds.objects.mjpeg;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An AsyncTask that connects to the URL with the given username and password
 * to retrieve an MjpegStream. If this task receives a new MjpegStream,
 * it sets the stream in the MjpegController.
 */
public final class ReadStreamTask extends AsyncTask {
	private MjpegController controller;
	private String url;

	/**
	 * Constructor.
	 * @param url The URL.
	 * @param controller The controller.
	 */
	public ReadStreamTask(String url, MjpegController controller) {
		this.url = url;
		this.controller = controller;
	}

	/**
	 * Tries to connect every second until a stream is obtained, the controller already has one or
	 * no longer wants one, or the task is interrupted.
	 * @param params The URL, the username and the password.
	 * @return The new MjpegStream, or null if the controller already has a stream or wants none,
	 * or the task was interrupted.
	 */
	private MjpegStream readStream(String... params) {
		// Stops as soon as any stream is installed for the URL, so a second task does not add
		// another, or once every player of the URL has paused.
		while (!controller.hasStream(url) && controller.isReading(url)) {	  
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Credentials, when a username is given, are offered to any host and port the request
			// reaches.
			if (params[1] != null) {
				AuthScope authScope = new AuthScope(AuthScope.ANY_HOST,AuthScope.ANY_PORT);
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(params[1], params[2]);				
				httpClient.getCredentialsProvider().setCredentials (authScope, creds);
			}

			HttpResponse resp;
			Log.d("ReadAsyncTask","1. Sending http request to " + url);
			try {
				resp = httpClient.execute(new HttpGet( URI.create(params[0])));

				Log.d("ReadAsyncTask","2. Request to " + url + " finished, status = " + resp.getStatusLine().getStatusCode());

				// Only status 200 yields a stream; its body stays open because MjpegStream reads
				// frames from it. Other statuses shut the client down and retry after a second.
				if (resp.getStatusLine().getStatusCode() == 200) {
					return new MjpegStream(resp.getEntity().getContent());
				}
			} catch (ClientProtocolException ex) {
				Log.e("ReadAsyncTask","Request failed-ClientProtocolException",ex);
			} catch (IOException ex) {
				Log.e("ReadAsyncTask","Request failed-IOException",ex);
			}
			// A failed try releases its connection and response before the next one.
			httpClient.getConnectionManager().shutdown();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("ReadAsyncTask","Error trying new connection request",e);
				return null;
			}
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The cast works because startReader passes a String[]; a plain Object[] would throw
		// ClassCastException.
		return readStream((String[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread; null means a stream was already there and nothing is done.
		MjpegStream stream = (MjpegStream) result;

		if (stream != null) {
			controller.setStream(url, stream);
			controller.startStream(url);
		}
	}
}
