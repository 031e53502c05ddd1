/*
 * Advances the StockQuoteView with showNext and then re-posts itself on the view's handler after
 * 4000 ms, so a single post keeps the rotation going.
 */
package fr.fenvavio.anhds.graph.objects;

import android.util.Log;

final class QuoteRotator implements Runnable {
    private StockQuoteView feedView;

    QuoteRotator(StockQuoteView feedView) {
        this.feedView = feedView;
    }

    public final void run() {
    	
    	Log.d("StockQuoteView", "switching to next quote");
        feedView.showNext();
        feedView.handler.postDelayed(this, 4000);
    }
}
