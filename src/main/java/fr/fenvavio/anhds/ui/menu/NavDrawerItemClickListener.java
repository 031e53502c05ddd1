/*
 * Forwards the position of a tapped drawer row to the activity's selectItem, ignoring the view and
 * the row id.
 */
package fr.fenvavio.anhds.ui.menu;

import android.view.View;
import android.widget.AdapterView;

final class NavDrawerItemClickListener implements AdapterView.OnItemClickListener {

    final AbstractNavDrawerActivity activity;

    NavDrawerItemClickListener(AbstractNavDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.selectItem(position);
    }
}
