/*
 * Logs each click and invalidates the ConfigLayout given at construction, so it redraws. The
 * clicked view itself is ignored.
 */
package fr.fenvavio.anhds.ui;

import android.util.Log;
import android.view.View;

final class ConfigClickListener
    implements android.view.View.OnClickListener
{

    ConfigClickListener(ConfigLayout config)
    {
        super();
        this.config = config;
    }

    @Override
    public final void onClick(View view)
    {
        Log.d("ConfigLayout", "on click");
        config.invalidate();
    }

    final ConfigLayout config;
}
