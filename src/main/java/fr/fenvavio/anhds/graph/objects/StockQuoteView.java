/*
 * Shows a list of quotes one at a time: a region name, a value with its unit, and a change amount
 * and percentage coloured by sign, with a seek bar and counter to step through them.
 * applyProperties positions the view, creates the QuoteRotator that advances the display, and
 * calls resume. resume schedules that rotator when quotes already exist and runs the
 * QuoteRefresher. updateDisplay handles the first successful list differently from later ones and
 * treats a null list as a failure, showing a retry prompt on the name view. The scheduled flag
 * keeps at most one rotator post pending through scheduleUpdate.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.model.CsvReading;

import java.util.HashMap;
import java.util.List;

public class StockQuoteView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener
{
    /**
     * The current list: null before the first successful fetch and after a failed one;
     * updateDisplay uses that null to tell a first load from a refresh.
     */
    List quotes;
    ProgressBar fetchingIndicator;
    SeekBar seekBar;
    TextView progressText;
    TextView nameView;
    private TextView valueView;
    private TextView changeView;
    private TextView currencyView;
    private TextView changePercentView;

    /** while set, newly fetched quotes are not displayed */
    boolean paused;

    /** if true, the refresh task should resume */
    private boolean resumeWanted = false;

    Handler handler;

    private Runnable updateTask;
    int counter = 0;
    /**
     * True while this class counts a rotator post as pending; scheduleUpdate,
     * cancelScheduledUpdate and pause keep it in step with the handler.
     */
    private boolean scheduled;
    /**
     * Created with the view and kept for its lifetime; resume runs it and updateDisplay calls
     * onQuotesReceived on it.
     */
    final QuoteRefresher refreshTask = new QuoteRefresher(this);

    private int index = 0;
    String address;

    public StockQuoteView(Context context)
    {
        super(context);
        init(context);
    }

    public StockQuoteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public StockQuoteView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Does nothing while quotes is null, and index must be in range. The value shown comes from
     * getLow, the change from getHigh and the name from getRegion.
     */
    private void showQuote(int index)
    {
        if (quotes != null)
        {
            this.index = index;
            CsvReading quote = (CsvReading) quotes.get(index);

            nameView.setText(quote.getRegion());
            valueView.setText(quote.getLow() + "");
            currencyView.setText(quote.getUnit());

            String changeText = quote.getHigh() + "";
            // The percent is a fraction scaled to percent with two significant digits, so 0.0123
            // gives "1.2%"; the decimal separator follows the default locale.
            String changePercentText = String.format("%.2g%%", quote.getPercent() * 100);

            // Only positive changes get an explicit '+', since a negative number already prints
            // its '-'. A zero change stays unsigned and grey.
            if (quote.getHigh() > 0)
            {
                changeText = "+" + changeText;
                changePercentText = "+" + changePercentText;
                changeView.setTextColor(Color.GREEN);
                changePercentView.setTextColor(Color.GREEN);
            }
            else if (quote.getHigh() < 0)
            {
                changeView.setTextColor(Color.RED);
                changePercentView.setTextColor(Color.RED);
            }
            else
            {
                changeView.setTextColor(Color.GRAY);
                changePercentView.setTextColor(Color.GRAY);
            }

            changeView.setText(changeText);
            changePercentView.setText(changePercentText);
            // setProgress may call onProgressChanged, which shows the same quote again and stops
            // there because the progress no longer changes.
            seekBar.setProgress(index);
            progressText.setText((index + 1) + " / " + quotes.size());
        }
    }

    private void init(Context context)
    {
        inflate(context, R.layout.quotes_view, this);

        fetchingIndicator = (ProgressBar) findViewById(R.id.quotes_fetching_indicator);
        nameView = (TextView) findViewById(R.id.quote_name);
        valueView = (TextView) findViewById(R.id.quote_value);
        currencyView = (TextView) findViewById(R.id.quote_currency);
        changeView = (TextView) findViewById(R.id.quote_change);
        changePercentView = (TextView) findViewById(R.id.quote_change_percent);
        progressText = (TextView) findViewById(R.id.quotes_progress);
        seekBar = (SeekBar) findViewById(R.id.quotes_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        handler = new Handler();
    }

    /** Shows freshly fetched quotes, or an error message when the fetch failed (null list). */
    static void updateDisplay(StockQuoteView view, List newQuotes)
    {
        if (view.paused)
        {
            Log.d("StockQuoteView", "pause requested");
        }
        else
        {
            Log.d("StockQuoteView", "updating display...");
            // On a refresh the list is swapped and the seek bar maximum follows it. A new maximum
            // shows the current quote again through onProgressChanged, pulled back to the new end
            // when the list got shorter.
            if (view.quotes != null)
            {
                view.quotes = newQuotes;
                if (newQuotes != null)
                {
                    view.seekBar.setMax(newQuotes.size() - 1);
                    view.refreshTask.onQuotesReceived();
                }
                else
                {
                    // quotes is now null, so the next successful list takes the first-load branch
                    // and shows the seek bar again.
                    view.cancelScheduledUpdate();
                    view.showError();
                }
            }
            else
            {
                view.quotes = newQuotes;
                if (newQuotes != null)
                {
                    // Clears the retry listener that showError may have installed.
                    view.nameView.setOnTouchListener(null);
                    if (view.seekBar.getVisibility() == GONE)
                    {
                        view.seekBar.setVisibility(VISIBLE);
                        view.progressText.setVisibility(VISIBLE);
                    }
                    view.seekBar.setMax(newQuotes.size() - 1);
                    view.showQuote(0);
                    view.refreshTask.onQuotesReceived();
                    // Only the first load calls scheduleUpdate; the refresh branch above does not.
                    view.scheduleUpdate();
                }
                else
                {
                    view.cancelScheduledUpdate();
                    view.showError();
                }
            }
        }
    }

    final void scheduleUpdate()
    {
        // A repeated call returns without posting until cancelScheduledUpdate or pause clears the
        // flag. updateTask must already be set by applyProperties.
        if(!scheduled)
        {
            scheduled = true;
            handler.postDelayed(updateTask, 4000);  // update in 4 seconds
        }
    }

    final void cancelScheduledUpdate()
    {
        // Removes only updateTask from the handler.
        if (scheduled) {
            scheduled = false;
            handler.removeCallbacks(updateTask);
        }
    }

    final void showError()
    {
        // Replaces the name with a retry prompt and installs a QuoteTouchListener on it; the seek
        // bar and counter stay hidden until a later success shows them again.
        nameView.setText(Html.fromHtml("<i>impossible de récupérer les cotations</i><br/><i>touchez pour réessayer</i>"));
        nameView.setOnTouchListener(new QuoteTouchListener(this));
        seekBar.setVisibility(GONE);
        progressText.setVisibility(GONE);
    }

    public final void pause()
    {
        Log.d("StockQuoteView", "pausing");
        // Cleared together with the handler queue, so the next scheduleUpdate posts again.
        scheduled = false;
        handler.removeCallbacksAndMessages(null);
        paused = true;
    }

    public final void applyProperties(HashMap props)
    {
        setBackgroundColor(Color.TRANSPARENT);
        int left = Integer.parseInt((String) props.get("X"));
        int top = Integer.parseInt((String) props.get("Y"));
        int width = Integer.parseInt((String) props.get("WIDTH"));
        int height = Integer.parseInt((String) props.get("HEIGHT"));

        setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));

        // Created before resume, so the posts made by scheduleUpdate have a task to run.
        updateTask = new QuoteRotator(this);
        scheduled = false;
        resumeWanted = true;
        address = (String) props.get("WIDGETADDRESS");
        nameView.setText(Html.fromHtml("<i>récupération des cotations...</i>"));

        resume();
    }

    public final void resume()
    {
        if(resumeWanted)
        {
            Log.d("StockQuoteView", "resuming");
            paused = false;
            // If quotes are already shown, rotation restarts at once; on the first call quotes is
            // null and updateDisplay starts the rotation instead.
            if (quotes != null) scheduleUpdate();

            // Runs the refresher directly on the calling thread.
            refreshTask.run();
        }
    }

    protected final void showNext()
    {
        int nextIndex = index + 1;
        // Wraps to the first quote after the last; quotes must be non-null.
        showQuote(nextIndex >= quotes.size() ? 0 : nextIndex);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        showQuote(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
