/*
 * On any touch, runs the view's refreshTask directly on the calling thread; returning false leaves
 * the event unconsumed for other handlers.
 */
package fr.fenvavio.anhds.graph.objects;

import android.view.MotionEvent;
import android.view.View;

final class QuoteTouchListener implements View.OnTouchListener {
    private StockQuoteView feedView;

    QuoteTouchListener(StockQuoteView feedView) {
        this.feedView = feedView;
    }

    public final boolean onTouch(View view, MotionEvent event) {
    	feedView.refreshTask.run();
        return false;
    }
}
