/*
 * Advances the RSSFeedView with showNext and then re-posts itself on the view's handler after
 * 10000 ms, so a single post keeps the rotation going.
 */
package fr.fenvavio.anhds.graph.objects;

import android.util.Log;

final class RssFeedRotator implements Runnable {
    private RSSFeedView feedView;

    RssFeedRotator(RSSFeedView feedView) {
        this.feedView = feedView;
    }

    public final void run() {
    	Log.d("RSSFeedView", "switching to next feed item");
        feedView.showNext();
        feedView.handler.postDelayed(this, 10000);
    }
}
