/*
 * Fetches quote rows through CsvReading.fetch on a worker thread. On the UI thread it logs any
 * failure, cancels the pending refresh, passes the list, which is null when fetching failed, to
 * StockQuoteView.updateDisplay and hides the indicator.
 */
package fr.fenvavio.anhds.graph.objects;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import fr.fenvavio.anhds.model.CsvReading;

import java.util.List;

final class RetrieveQuotesTask extends AsyncTask {
	private StockQuoteView feedView;
	
	/**
	 * Written only by fetchQuotes on the worker thread and read after it returns.
	 */
	private Exception error = null;
	private int requestId;
	
	public RetrieveQuotesTask(StockQuoteView stockQuoteView, int id) {
		super();
		feedView = stockQuoteView;
		requestId = id;
	}
	
	private List fetchQuotes(String... params) {
		List quotes = null;
		String requestName = getClass().getSimpleName() + " #" + requestId;
    	Thread.currentThread().setName(requestName);
		
		try {			
			quotes = CsvReading.fetch(params[0]);					
		} catch (Exception fetchError) {
			error = fetchError;
		}

		return quotes;
	}
	
	protected final Object doInBackground(Object[] params) {
		return fetchQuotes((String[]) params);
	}

	protected final void onPostExecute(Object result) {
		List quotes = (List) result;
		
		if (error != null) {
			Log.w("RetrieveQuotesTask", "Impossible de récupérer les cotations boursières", error);
		}
		
		// Removes any refresh already queued on the view's handler before the display is updated.
		feedView.refreshTask.stop();
		StockQuoteView.updateDisplay(feedView, quotes);
		feedView.fetchingIndicator.setVisibility(View.GONE);
	}
}
