package fr.fenvavio.anhds.ui;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.inject.Inject;

import fr.fenvavio.anhds.ComponentHolder;
import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;

/**
 * This Activity provides details about an event.
 */
public class DetailsActivity extends Activity {

    @Inject public Tools tools;

    /**
     * The transmitted title.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	ComponentHolder.INSTANCE.getComponent().inject(this);
        // Setting layout for the current activity.
        setContentView(R.layout.details);

        // Extracting the transmitted sensor status color from the bundle
        int stateColor = getIntent().getIntExtra("DETAILSSTATECOLOR", Color.WHITE);
        // If the "trame" extra is absent, trame is null and the first get() throws
        // NullPointerException, which the catch below does not handle.
        @SuppressWarnings("unchecked") HashMap<String, String> trame = (HashMap<String, String>) getIntent().getSerializableExtra("trame");

        int red = Color.red(stateColor);
        int green = Color.green(stateColor);
        int blue = Color.blue(stateColor);
        // Black text on bright state colors, white text otherwise
        int invertedTextColor = Color.WHITE;
        // 382 is about half of the largest sum, 3 * 255 = 765. For example, yellow (255 + 255 + 0
        // = 510) gets black text, and dark blue (0 + 0 + 139) keeps white.
        if (red + green + blue > 382)
        	invertedTextColor = Color.BLACK;
        // Extracting the other parameters from the provided bundle.
        try {
            title = trame.get("DETAILSNAME");
            String description = trame.get("DETAILSDESCRIPTION");
            String state = trame.get("DETAILSSTATE");
            String totalTime = trame.get("DETAILSTOTALTIME");
            String executionDate = trame.get("SLA_EXECUTIONDATE");
            String reactionText = trame.get("SLA_REACTIONTEXT");
            String executionText = trame.get("SLA_EXECUTIONTEXT");
            String executionComment = trame.get("SLA_EXECUTIONCOMMENT");
            String details = trame.get("DETAILSINFO");
            // parseBoolean gives false for null or any value other than "true" in any case, so a
            // missing key takes the non-acknowledged branch.
            Boolean acknowledged = Boolean.parseBoolean(trame.get("DETAILSACKNOWLEDGED"));
            // Progress values shown in the progress bars
            int reactionProgress = Integer.parseInt(trame.get("SLA_REACTIONPROGRESS"));
            int executionProgress = Integer.parseInt(trame.get("SLA_EXECUTIONPROGRESS"));

            // Building the description String to be placed in the title.
            String titleToDisplay = title + "\n" + description;

            TextView titleTV = (TextView) findViewById(R.id.titleTV);
            titleTV.setText(titleToDisplay + "\nBla");
            titleTV.setMaxLines(2);
           
            // Retrieving each TextView or progress bar which is to be filled with relevant information.
            TextView stateTV = (TextView) findViewById(R.id.stateTV);
            TextView totalTimeTV = (TextView) findViewById(R.id.totalTimeTV);
            TextView executionDateTV = (TextView) findViewById(R.id.executionDateTV);
            TextView reactionTextTV = (TextView) findViewById(R.id.reactionTextTV);
            TextView executionTextTV = (TextView) findViewById(R.id.executionTextTV);
            ProgressBar reactivityPB = (ProgressBar) findViewById(R.id.reactivityPB);
            ProgressBar timeAckPB = (ProgressBar) findViewById(R.id.timeAckPB);
            WebView webview = (WebView) findViewById(R.id.detailsWebView);

            // Filling the TextViews and progress bars.
            stateTV.setBackgroundColor(stateColor);
            stateTV.setTextColor(invertedTextColor);
            totalTimeTV.setText(totalTime);
            executionDateTV.setText(executionDate);
            reactionTextTV.setText(reactionText);
            executionTextTV.setText(executionText);
            //setting progress in the Progress Bar
            reactivityPB.setProgress(reactionProgress);
            timeAckPB.setProgress(executionProgress);
            webview.setBackgroundColor(Color.WHITE);
            if (acknowledged) {
            	stateTV.setText("ACKNOWLEDGED");
            	// loadData with a null encoding takes URL-encoded data, so Uri.encode escapes
            	// characters such as '%' and '#' in the HTML.
            	webview.loadData(Uri.encode(executionComment), "text/html; charset=UTF-8", null);
            } else {
            	stateTV.setText(state);
                webview.loadData(Uri.encode(details), "text/html; charset=UTF-8", null);
            }
        } catch (NumberFormatException ex) {
            // Only number parsing errors are caught here.
            Log.e("Test", "DetailsActivity, Parsing Impossible.", ex);
        }

    }
}
