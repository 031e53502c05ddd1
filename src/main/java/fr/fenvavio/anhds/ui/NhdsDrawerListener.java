package fr.fenvavio.anhds.ui;

final class NhdsDrawerListener implements android.support.v4.widget.b_2 {
    final NhdsDrawerLayout drawer;

    NhdsDrawerListener(NhdsDrawerLayout nhdsDrawerLayout) {
        drawer = nhdsDrawerLayout;
    }

    /**
     * a() and b() clear the drawer-moving flag, and c() sets it. The cast works because
     * NhdsDrawerLayout only registers this listener for an NhdsActivity.
     */
    public final void a() {
        ((NhdsActivity) drawer.activity).getMainView().setDrawerMoving(false);
    }

    public final void b() {
        ((NhdsActivity) drawer.activity).getMainView().setDrawerMoving(false);
    }

    public final void c() {
        ((NhdsActivity) drawer.activity).getMainView().setDrawerMoving(true);
    }
}
