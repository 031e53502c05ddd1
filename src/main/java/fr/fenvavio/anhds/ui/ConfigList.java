/*
 * Holds ConfigLayout pages in a raw ArrayList and sums their widget and loaded counts, which
 * LoadingHandler shows as loading progress. Every element is cast to ConfigLayout, so any other
 * element type throws ClassCastException. An empty list gives 0 for both sums.
 */
package fr.fenvavio.anhds.ui;

import java.util.ArrayList;
import java.util.Iterator;

public final class ConfigList extends ArrayList
{

    public ConfigList()
    {
    }

    public final int getTotalWidgets()
    {
        int total = 0;
        Iterator iterator = iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ConfigLayout config = (ConfigLayout)iterator.next();
            total += config.getTotalWidgets();
        } while(true);
        return total;
    }

    public final int getLoadedCount()
    {
        int total = 0;
        Iterator iterator = iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ConfigLayout config = (ConfigLayout)iterator.next();
            total += config.getLoadedCount();
        } while(true);
        return total;
    }

    @Override
    public final void clear()
    {
        Iterator iterator = iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ConfigLayout config = (ConfigLayout)iterator.next();
            // Each layout destroys its widgets and is reset before the list drops its references
            // to it.
            config.destroyWidgets();
            config.reset();
        } while(true);
        // Runs after the loop because clearing first would leave nothing to tear down.
        super.clear();
    }
}
