/*
 * Base activity with a side navigation drawer. onCreate asks the subclass for a NavDrawerConfig
 * and takes the content layout, drawer and list view ids, list adapter, drawer listener and menu
 * items to hide from it. Every later method relies on the drawerLayout and drawerList set there.
 * Menu key presses toggle the drawer, and taps on a list row go through NavDrawerItemClickListener
 * to selectItem.
 */
package fr.fenvavio.anhds.ui.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

public abstract class AbstractNavDrawerActivity extends FragmentActivity {

    private CharSequence title;
    private CharSequence originalTitle;

    private NavDrawerConfig config;

    private DrawerLayout drawerLayout;
    private ListView drawerList;

    /**
     * Called once per onCreate, before any view exists. The returned config must name a layout
     * that holds a DrawerLayout and a ListView with the ids it reports.
     */
    protected abstract NavDrawerConfig createNavConfig();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The menu key toggles the drawer and is consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
                this.drawerLayout.closeDrawer(this.drawerList);
            } else {
                this.drawerLayout.openDrawer(this.drawerList);
            }

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.config = this.createNavConfig();

        this.setContentView(this.config.getMainLayout());

        // originalTitle keeps the title from activity creation, while title tracks later setTitle
        // calls.
        this.title = this.originalTitle = getTitle();

        this.drawerLayout = (DrawerLayout) findViewById(this.config.getDrawerLayoutId());
        this.drawerList = (ListView) findViewById(this.config.getDrawerListId());

        this.drawerList.setAdapter(this.config.getAdapter());

        this.drawerList.setOnItemClickListener(new NavDrawerItemClickListener(this));

        this.drawerLayout.addDrawerListener(this.config.getDrawerSetting());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always reports the item as unhandled, leaving it to other handlers.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.config.getMenuItemsToHide() != null) {
            boolean drawerOpen = this.drawerLayout.isDrawerOpen(this.drawerList);
            // Each listed id must exist in the menu, because findItem's result is used directly.
            // These items are hidden while the drawer is open and shown while it is closed.
            for (int id : this.config.getMenuItemsToHide()) {
                menu.findItem(id).setVisible(!drawerOpen);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getActionBar().setTitle(this.title);
    }

    /**
     * Marks the row at the given position as checked and closes the drawer if it is open; the
     * title and the content are left unchanged.
     */
    public final void selectItem(int position) {
        this.drawerList.setItemChecked(position, true);
        if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
            this.drawerLayout.closeDrawer(this.drawerList);
        }
    }
}
