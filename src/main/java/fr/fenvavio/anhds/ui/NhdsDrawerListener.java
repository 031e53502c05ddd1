package fr.fenvavio.anhds.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class NhdsDrawerListener implements DrawerLayout.DrawerListener {
    final NhdsDrawerLayout drawer;

    NhdsDrawerListener(NhdsDrawerLayout nhdsDrawerLayout) {
        drawer = nhdsDrawerLayout;
    }

    /**
     * Closing the drawer turns the gestures back on; opening or sliding it turns them off. The cast
     * works because NhdsDrawerLayout only registers this listener for an NhdsActivity.
     */
    public final void onDrawerClosed(View drawerView) {
        ((NhdsActivity) drawer.activity).getTouchHandler().setEnabled(true);
    }

    public final void onDrawerOpened(View drawerView) {
        ((NhdsActivity) drawer.activity).getTouchHandler().setEnabled(false);
    }

    public final void onDrawerSlide(View drawerView, float slideOffset) {
        ((NhdsActivity) drawer.activity).getTouchHandler().setEnabled(false);
    }

    public final void onDrawerStateChanged(int newState) {
    }
}
