/*
 * Marks the spot on the screen layout where a video widget goes: a semi-transparent box with a
 * centred prompt that responds to clicks through a UrlClickListener. applyProperties stores the
 * position, size and address and builds the box. The static resume, pause and destroy have the
 * same names as VLCView's lifecycle methods, but here they only log.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.HashMap;

public class VLCViewProxy extends TextView
{
    public int posX;
    public int posY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Set from WIDGETADDRESS in applyProperties and visible to the rest of the package.
     */
    String address;

    public VLCViewProxy(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public VLCViewProxy(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VLCViewProxy(Context context)
    {
        super(context);
    }

    public static void resume()
    {
        Log.d("VLCViewProxy", "resuming");
    }

    public static void pause()
    {
        Log.d("VLCViewProxy", "pausing");
    }

    public static void destroy()
    {
        Log.d("VLCViewProxy", "destroying");
    }

    public final void applyProperties(HashMap props)
    {
        posX = Integer.parseInt((String) props.get("X"));
        posY = Integer.parseInt((String) props.get("Y"));
        viewWidth = Integer.parseInt((String) props.get("WIDTH"));
        viewHeight = Integer.parseInt((String) props.get("HEIGHT"));
        address = (String) props.get("WIDGETADDRESS");

        setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, posX, posY));
        // An alpha of 100 out of 255 gives a dark, partly see-through box.
        setBackgroundColor(Color.argb(100, 0, 0, 0));
        setGravity(Gravity.CENTER);
        setText("touchez pour lancer la vidéo");

        setOnClickListener(new UrlClickListener(this));
    }
}
