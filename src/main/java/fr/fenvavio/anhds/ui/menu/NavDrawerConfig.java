/*
 * Groups the per-screen settings of a navigation drawer behind getters, so one base activity can
 * set up any drawer screen from an instance.
 */
package fr.fenvavio.anhds.ui.menu;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListAdapter;

/**
 * What a subclass of AbstractNavDrawerActivity supplies: its layout, the drawer and list ids, the
 * list adapter, the drawer listener and the menu items hidden while the drawer is open.
 */
public interface NavDrawerConfig {
    int getMainLayout();

    int getDrawerLayoutId();

    int getDrawerListId();

    ListAdapter getAdapter();

    DrawerLayout.DrawerListener getDrawerSetting();

    int[] getMenuItemsToHide();
}
