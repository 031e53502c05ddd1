package fr.fenvavio.anhds.graph.objects;

import android.util.Log;
import android.view.View;

final class QuoteRefresher implements Runnable { 
	private StockQuoteView feedView;

    private boolean enabled;

    QuoteRefresher(StockQuoteView feedView) {
        this.feedView = feedView;
        this.enabled = true;
    }

    /**
     * Posts a single run after 60 seconds; run does not reschedule itself.
     */
    public final void schedule() {
    	feedView.handler.postDelayed(this, 60000);
    }

    /**
     * Drops the pending run, so only the next schedule() posts one again; a direct run (tap,
     * resume) still fetches.
     */
    public final void stop() {
        feedView.handler.removeCallbacks(this);
    }

    /**
     * Quotes arrived: refresh again in 60 seconds.
     */
    public final void onQuotesReceived() {
        schedule();
    }

    public final void run() {
    	if (enabled) {
			Log.d("StockQuoteView", "fetching quotes...");
			feedView.fetchingIndicator.setVisibility(View.VISIBLE);

			String address = feedView.address;
			(new RetrieveQuotesTask(feedView, ++feedView.counter)).execute(new String[] {address});
    	}
    }
}
