/*
 * Shows a block of HTML at a fixed spot in an AbsoluteLayout: the constructor reads position, size
 * and LAYER from a map of string properties, clears the background and loads TEXT, and
 * setProperties swaps the map and reloads TEXT.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import java.util.HashMap;

public final class HtmlWebView  extends WebView
{
    public int layer;
    private HashMap properties;
    public HtmlWebView(final Context context, final HashMap fields)
    {
        super(context);

        properties = fields;

        layer = Integer.parseInt((String) properties.get("LAYER"));
        final int X = Integer.parseInt((String) properties.get("X"));
        final int Y = Integer.parseInt((String) properties.get("Y"));
        final int W = Integer.parseInt((String) properties.get("WIDTH"));
        final int H = Integer.parseInt((String) properties.get("HEIGHT"));
        final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(W, H, X, Y);
        setLayoutParams(params);

        setBackgroundColor(Color.TRANSPARENT);
        // TEXT is percent-encoded before loadData so characters such as '#' or '%' in the markup
        // are not read as URL syntax.
        loadData(Uri.encode((String)properties.get("TEXT")),"text/html","UTF-8");
    }

    public void setProperties(final HashMap newHash)
    {
        properties = newHash;
        // Only TEXT is reapplied; new X, Y, WIDTH, HEIGHT or LAYER values in the map leave the
        // view's place, size and layer as they were.
        loadData(Uri.encode((String)properties.get("TEXT")),"text/html","UTF-8");
    }
}
