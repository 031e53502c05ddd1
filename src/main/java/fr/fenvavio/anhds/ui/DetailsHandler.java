/*
 * Turns a message carrying a frame map into a DetailsActivity launch. It passes the map as "trame"
 * and the background colour of the RectWidget picked by RECTID as DETAILSSTATECOLOR.
 */
package fr.fenvavio.anhds.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import fr.fenvavio.anhds.graph.objects.RectWidget;

final class DetailsHandler extends Handler
{

    DetailsHandler(ConfigLayout config)
    {
        // With no Looper argument, this handler binds to the looper of the thread that constructs
        // it.
        super();
        this.config = config;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // A null obj is ignored. Otherwise the map must hold "RECTID" as a decimal string that
        // indexes config.rectViews.
        HashMap frame = (HashMap)message.obj;
        if(frame != null)
        {
            // A missing or non-numeric RECTID makes parseInt throw NumberFormatException. For
            // example, "3" selects rectViews entry 3.
            int rectId = Integer.parseInt((String)frame.get("RECTID"));
            int stateColor = ((RectWidget)config.rectViews.get(rectId)).getBackground1Color();
            Intent intent = new Intent(config.getContext().getApplicationContext(), DetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("trame", frame);
            intent.putExtras(bundle);
            intent.putExtra("DETAILSSTATECOLOR", stateColor);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This launch uses the layout's own context, not the application context as the click
            // listeners do.
            config.getContext().startActivity(intent);
        }
    }

    final ConfigLayout config;
}
