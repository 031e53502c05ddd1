/*
 * Each touch builds a new FeedFetcher and runs it at once, starting another fetch task; returning
 * false leaves the event unconsumed.
 */
package fr.fenvavio.anhds.graph.objects;

import android.view.MotionEvent;
import android.view.View;

final class RssFeedTouchListener implements View.OnTouchListener {
    private RSSFeedView feedView;

    RssFeedTouchListener(RSSFeedView feedView) {
        this.feedView = feedView;
    }

    public final boolean onTouch(View view, MotionEvent event) {
    	(new FeedFetcher(feedView)).run();
    	return false;
    }
}
