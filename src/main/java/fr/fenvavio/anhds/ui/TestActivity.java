/*
 * Activity that shows a single StockQuoteView in an absolute layout, configured from a property
 * map. It forwards pause and resume to the view so the view follows the activity lifecycle.
 */
package fr.fenvavio.anhds.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.graph.objects.StockQuoteView;

import java.util.HashMap;

public class TestActivity extends Activity {
	AbsoluteLayout layout;
	private StockQuoteView quoteView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test);

		this.layout = (AbsoluteLayout) this.findViewById(R.id.test_layout);

        // Position and size are given as strings, since applyProperties takes a string map; the
        // view sits at x 0, y 50 and measures 300 by 300.
        HashMap<String, String> props = new HashMap<String, String>();
		props.put("X", "00");
		props.put("Y", "50");
		props.put("WIDTH", "300");
		props.put("HEIGHT", "300");
		props.put(
				"WIDGETADDRESS",
				"http://download.finance.yahoo.com/d/quotes.csv?s=%5EBVSP+MITL+INTC+WALLX&f=snl1c1p2c4&e=.csv");
		props.put("TEXT", "Cotations boursières");

		this.quoteView = new StockQuoteView(this);
		this.quoteView.applyProperties(props);

		// Added to the layout only after its properties are applied.
		this.layout.addView(this.quoteView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.quoteView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.quoteView.resume();
	}
}
