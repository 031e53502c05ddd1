/*
 * Shows the feed view's fetching indicator and builds a FeedRequest from the view's address and
 * credentials. It then starts a RetrieveFeedTask numbered by the view's incremented counter; that
 * task hides the indicator when it finishes.
 */
package fr.fenvavio.anhds.graph.objects;

import android.util.Log;
import android.view.View;

final class FeedFetcher implements Runnable {
    private RSSFeedView feedView;

    FeedFetcher(RSSFeedView feedView) {
        this.feedView = feedView;
    }

    public final void run() {
    	Log.d("RSSFeedView", "fetching feed...");
    	feedView.fetchingIndicator.setVisibility(View.VISIBLE);
    	
    	FeedRequest request = new FeedRequest(feedView, feedView.address, feedView.username, feedView.password);
   		(new RetrieveFeedTask(feedView, ++feedView.counter)).execute(new FeedRequest[] {request});
    }
}
