/*
 * Shows an RSS feed one item at a time, with a seek bar to pick an item and an item counter.
 * applyProperties positions the view and stores the address and credentials; resume runs a
 * FeedFetcher. The static updateDisplay takes a fetched feed, shows an item, schedules a refetch
 * after 30 seconds and starts an RssFeedRotator after 10 seconds, all on one Handler. pause clears
 * that Handler and sets paused so that results arriving meanwhile are dropped. A null feed shows a
 * retry message and installs an RssFeedTouchListener on the description.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.feed.Feed;
import app.feed.Item;
import fr.fenvavio.anhds.R;

import java.util.HashMap;
import java.util.List;

public class RSSFeedView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Item list of the current feed, cast to Item when shown; updateDisplay assigns it together
     * with feed.
     */
    List items;
    Feed feed;
    ProgressBar fetchingIndicator;
    SeekBar seekBar;
    TextView progressText;
    TextView titleView;
    TextView descriptionView;
    private TextView itemTitleView;
    private TextView pubDateView;

    /** while set, newly fetched feeds are not displayed */
    boolean paused;

    /**
     * Carries both the delayed refetch and the rotation task, so pause can clear everything with
     * one call.
     */
    Handler handler;

    /**
     * The pending rotation, kept so that stopUpdates can remove just this task without dropping a
     * queued refetch.
     */
    Runnable updateTask;
    int counter = 0;

    /**
     * Position of the item on screen; updateDisplay tries to keep it across refetches.
     */
    int index = 0;
    String address, username, password;
    /**
     * Set only at the end of applyProperties; until then resume does nothing.
     */
    private boolean started = false;

    public RSSFeedView(Context context)
    {
        super(context);
        init(context);
    }

    public RSSFeedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public RSSFeedView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Does nothing before a feed is loaded, and index must be within items. setProgress re-enters
     * through onProgressChanged with the same index, and the chain ends there because the progress
     * no longer changes. The counter is 1-based, so index 2 of 10 items reads "3 / 10".
     */
    private void showItem(int index)
    {
        if (feed != null)
        {
            this.index = index;
            Item item = (Item) items.get(index);
            itemTitleView.setText(item.getTitle());

            String formattedDate = DateFormat.format("dd MMM, h:mm", item.getDate()).toString();
            pubDateView.setText(formattedDate);

            descriptionView.setText(item.getText());
            seekBar.setProgress(index);
            progressText.setText((index + 1) + " / " + feed.getItemCount());
        }
    }

    private void init(Context context)
    {
        // The inflated layout must contain every id looked up below, or that lookup returns null.
        inflate(context, R.layout.rss_feed_view, this);

        titleView = (TextView) findViewById(R.id.feed_title);
        fetchingIndicator = (ProgressBar) findViewById(R.id.fetching_indicator);
        descriptionView = (TextView) findViewById(R.id.feed_item_description);
        pubDateView = (TextView) findViewById(R.id.feed_item_pubdate);
        itemTitleView = (TextView) findViewById(R.id.feed_item_title);
        seekBar = (SeekBar) findViewById(R.id.feed_seekbar);
        progressText = (TextView) findViewById(R.id.feed_progress);
        seekBar.setOnSeekBarChangeListener(this);
        handler = new Handler();
    }

    /** Shows a freshly fetched feed, or an error message when the fetch failed (null feed). */
    static void updateDisplay(RSSFeedView view, Feed newFeed)
    {
        if (view.paused)
        {
            Log.d("RSSFeedView", "pause requested");
        }
        else
        {
            Log.d("RSSFeedView", "updating display...");
            // Read before feed is replaced, so that a refetch can return to the same item.
            int previousIndex = view.index;
            boolean hadFeed;
            if (view.feed != null)
            {
                hadFeed = true;
                // Removes the pending rotation before a new RssFeedRotator replaces it, so two
                // never run at once.
                view.stopUpdates();
            }
            else
            {
                hadFeed = false;
            }
            view.feed = newFeed;
            if (newFeed != null)
            {
                view.items = newFeed.getItems();
                // Removes the retry touch listener that a previous failure may have installed.
                view.descriptionView.setOnTouchListener(null);
                view.titleView.setText(newFeed.getTitle());
                if (view.seekBar.getVisibility() == GONE)
                {
                    view.seekBar.setVisibility(VISIBLE);
                    view.progressText.setVisibility(VISIBLE);
                }
                // feed and items already refer to the new feed here, so if the new maximum clamps
                // the progress, the resulting callback reads the new list; 10 items give a maximum
                // of 9.
                view.seekBar.setMax(newFeed.getItemCount() - 1);
                // fetch the feed again in 30 seconds, dropping any refetch already pending
                view.handler.removeCallbacksAndMessages(null);
                view.handler.postDelayed(new FeedFetcher(view), 30000L);
                // Keeps the old position only if the new list still reaches it: index 7 with a new
                // 5-item feed falls back to 0.
                if (hadFeed && previousIndex < view.items.size())
                {
                    view.showItem(previousIndex);
                }
                else
                {
                    view.showItem(0);
                }
                view.updateTask = new RssFeedRotator(view);
                view.handler.postDelayed(view.updateTask, 10000);
            }
            else
            {
                // Stops the rotation only; this call does not remove a refetch posted earlier on
                // the handler.
                view.stopUpdates();
                view.descriptionView.setText(Html.fromHtml("<i>impossible de lire le flux RSS</i><br/><i>touchez pour réessayer</i>"));
                view.descriptionView.setOnTouchListener(new RssFeedTouchListener(view));
                view.seekBar.setVisibility(GONE);
                view.progressText.setVisibility(GONE);
            }
        }
    }

    final void stopUpdates()
    {
        if (updateTask != null)
        {
            handler.removeCallbacks(updateTask);
            updateTask = null;
        }
    }

    public final void pause()
    {
        Log.d("RSSFeedView", "pausing");
        // Removes both the pending refetch and the rotation; paused makes updateDisplay ignore a
        // fetch that is already in progress.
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

        titleView.setText((CharSequence) props.get("TEXT"));
        username = (String) props.get("WIDGETUSERNAME");
        password = (String) props.get("WIDGETPASSWORD");
        address = (String) props.get("WIDGETADDRESS");
        descriptionView.setText(Html.fromHtml("<i>récupération du flux RSS...</i>"));
        // resume checks started, which is still false at this point, so fetching begins only when
        // resume is called after this method.
        resume();
        started = true;
    }

    public final void resume()
    {
        Log.d("RSSFeedView", "resuming");

        if(started)
        {
            paused = false;
            FeedFetcher fetcher = new FeedFetcher(this);
            // Runs the fetcher directly on the calling thread instead of posting it to the
            // handler.
            fetcher.run();
        }
    }

    protected final void showNext()
    {
        int nextIndex = index + 1;
        // Wraps to the first item after the last, so index 9 of 10 goes to 0; items must be
        // non-null.
        showItem(nextIndex >= items.size() ? 0 : nextIndex);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Both a user drag and a programmatic setProgress arrive here, so the shown item follows
        // the bar once a feed is loaded.
        showItem(progress);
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
