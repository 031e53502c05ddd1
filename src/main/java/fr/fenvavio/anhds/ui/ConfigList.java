package fr.fenvavio.anhds.ui;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of ConfigLayout entries. The totals are plain sums, so an empty list gives 0 for both.
 */
public final class ConfigList extends ArrayList
{

    public ConfigList()
    {
    }

    public final int getTotalHeight()
    {
        int i = 0;
        Iterator iterator = iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ConfigLayout configlayout = (ConfigLayout)iterator.next();
            i += configlayout.getTotalWidgets();
        } while(true);
        return i;
    }

    public final int getTotalWidth()
    {
        int i = 0;
        Iterator iterator = iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ConfigLayout configlayout = (ConfigLayout)iterator.next();
            i += configlayout.getLoadedCount();
        } while(true);
        return i;
    }

    @Override
    public final void clear()
    {
        // Each layout is released and emptied of widgets before super.clear(). After that call
        // they can no longer be reached from this list.
        Iterator iterator = iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ConfigLayout configlayout = (ConfigLayout)iterator.next();
            configlayout.destroyWidgets();
            configlayout.reset();
        } while(true);
        super.clear();
    }
}
