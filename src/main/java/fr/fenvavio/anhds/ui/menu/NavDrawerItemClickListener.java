package fr.fenvavio.anhds.ui.menu;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards drawer row clicks to selectItem.
 */
final class NavDrawerItemClickListener implements AdapterView.OnItemClickListener {

    final AbstractNavDrawerActivity drawer;

    NavDrawerItemClickListener(AbstractNavDrawerActivity a) {
        this.drawer = a;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position is the row index within the drawer list's adapter.
        this.drawer.selectItem(position);
    }
}
