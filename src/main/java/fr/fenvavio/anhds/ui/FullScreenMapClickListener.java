/*
 * Opens FullScreenActivity with the frame map given at construction under "trame". Unlike
 * FullScreenClickListener, it sends that same map on every click instead of reading it from a
 * view.
 */
package fr.fenvavio.anhds.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

final class FullScreenMapClickListener
    implements android.view.View.OnClickListener
{

    FullScreenMapClickListener(ConfigLayout config, HashMap frame)
    {
        super();
        this.config = config;
        this.frame = frame;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(config.getContext().getApplicationContext(), FullScreenActivity.class);
        Bundle bundle = new Bundle();
        // The field holds a reference, so any change made to the map before a click is what gets
        // sent.
        bundle.putSerializable("trame", frame);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.getContext().getApplicationContext().startActivity(intent);
    }

    final ConfigLayout config;
    final HashMap frame;
}
