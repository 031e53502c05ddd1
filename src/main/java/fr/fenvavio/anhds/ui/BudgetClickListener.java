/*
 * Opens an AChartEngine pie chart activity titled "Budget" on each click. The dataset and renderer
 * are rebuilt from the PieChartView every time, so the chart reflects that view's data at the
 * moment of the click.
 */
package fr.fenvavio.anhds.ui;

import android.content.Intent;
import android.view.View;

import org.achartengine.ChartFactory;

import fr.fenvavio.anhds.graph.objects.PieChartView;

final class BudgetClickListener
    implements android.view.View.OnClickListener
{

    BudgetClickListener(ConfigLayout config, PieChartView pieChart)
    {
        super();
        this.config = config;
        budget = pieChart;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = ChartFactory.getPieChartIntent(config.getContext().getApplicationContext(), budget.buildDataset(), budget.buildTextRenderer(), "Budget");
        // Required because startActivity is called on the application context rather than on an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.getContext().getApplicationContext().startActivity(intent);
    }

    final ConfigLayout config;
    final PieChartView budget;
}
