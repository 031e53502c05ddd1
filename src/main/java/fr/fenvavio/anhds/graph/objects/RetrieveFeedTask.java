/*
 * Reads a feed with FeedReader on a worker thread. On the UI thread it logs any failure, passes
 * the feed, which is null when reading failed, to RSSFeedView.updateDisplay and hides the fetching
 * indicator. The request id from the view's counter names the worker thread.
 */
package fr.fenvavio.anhds.graph.objects;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import app.feed.Feed;
import app.feed.reader.FeedReader;

import java.net.URL;

final class RetrieveFeedTask extends AsyncTask {
	private RSSFeedView feedView;
	
	/**
	 * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private Exception error = null;
	private int requestId;
	
	public RetrieveFeedTask(RSSFeedView rssFeedView, int id) {
		super();
		feedView = rssFeedView;
		requestId = id;
	}
	
	private Feed fetchFeed(FeedRequest... params) {
		Feed feed = null;
		String requestName = getClass().getSimpleName() + " #" + requestId;
    	Thread.currentThread().setName(requestName);
    	
		try {
			URL urlObj = new URL(params[0].url);
			FeedReader reader = new FeedReader(urlObj);

			// Credentials are applied only when a username is given; the password is passed as-is,
			// even when null.
			if (params[0].username != null) {
				reader.setUsername(params[0].username);
				reader.setPassword(params[0].password);
			}					

			feed = reader.read();
		} catch (Exception fetchError) {
			error = fetchError;
		}

		return feed;
	}
	
	protected final Object doInBackground(Object[] params) {
		return fetchFeed((FeedRequest[]) params);
	}

	protected final void onPostExecute(Object result) {
		Feed feed = (Feed) result;
		
		if (error != null) {
			Log.w("RetrieveFeedTask", "impossible de lire le flux '" + feedView.address +"'", error);
		}
		
		RSSFeedView.updateDisplay(feedView, feed);
		feedView.fetchingIndicator.setVisibility(View.GONE);
	}
}
