/*
 * Absolute-position container that skips drawing some children by overriding drawChild. The
 * ConfigLayout it holds plays no part in drawing.
 */
package fr.fenvavio.anhds.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.graph.objects.VLCView;

final class NoVlcLayout extends AbsoluteLayout
{

    NoVlcLayout(ConfigLayout config, Context context)
    {
        super(context);
        this.config = config;
    }

    // From API 11 on, VLC views are not drawn by this layout
    @Override
    protected final boolean drawChild(Canvas canvas, View view, long drawingTime)
    {
        if(view instanceof VLCView)
        {
            // Returning false skips the child's draw and reports that no invalidation was issued.
            // The view still takes part in layout and touch dispatch.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                return false;
        }
        return super.drawChild(canvas, view, drawingTime);
    }

    final ConfigLayout config;
}
