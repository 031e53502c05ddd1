/*
 * Opens FullScreenActivity for a chart on click. It passes chart.getParams() under "trame", the
 * same extra key that DetailsHandler and FullScreenMapClickListener use.
 */
package fr.fenvavio.anhds.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fr.fenvavio.anhds.graph.objects.LabeledChartView;

final class FullScreenClickListener
    implements android.view.View.OnClickListener
{

    FullScreenClickListener(ConfigLayout config, LabeledChartView chart)
    {
        super();
        this.config = config;
        this.chart = chart;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(config.getContext().getApplicationContext(), FullScreenActivity.class);
        Bundle bundle = new Bundle();
        // Read at click time, so the screen gets the chart's current parameters.
        bundle.putSerializable("trame", chart.getParams());
        intent.putExtras(bundle);
        // Required because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.getContext().getApplicationContext().startActivity(intent);
    }

    final ConfigLayout config;
    final LabeledChartView chart;
}
