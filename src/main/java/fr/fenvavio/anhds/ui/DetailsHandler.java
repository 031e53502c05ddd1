package fr.fenvavio.anhds.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import fr.fenvavio.anhds.graph.objects.RectWidget;

final class DetailsHandler extends Handler
{

    DetailsHandler(ConfigLayout configlayout)
    {
        super();
        config = configlayout;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // A null obj is ignored. Otherwise the map must hold "RECTID" as a decimal string that
        // indexes config.rectViews.
        HashMap hashmap = (HashMap)message.obj;
        if(hashmap != null)
        {
            int i = Integer.parseInt((String)hashmap.get("RECTID"));
            // The rectangle's background colour travels with the map as DETAILSSTATECOLOR.
            int j = ((RectWidget)config.rectViews.get(i)).getBackground1Color();
            Intent intent = new Intent(config.getContext().getApplicationContext(), DetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("trame", hashmap);
            intent.putExtras(bundle);
            intent.putExtra("DETAILSSTATECOLOR", j);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            config.getContext().startActivity(intent);
        }
    }

    final ConfigLayout config;
}
