/*
 * Base for activities that can ask to confirm a restart and supply a caption.
 */
package fr.fenvavio.anhds.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Common interface between several activities
 */
abstract public class NhdsAbstractActivity extends FragmentActivity {
    abstract public void showRestartDialog( );

    abstract public String getSubtitle( );
}
