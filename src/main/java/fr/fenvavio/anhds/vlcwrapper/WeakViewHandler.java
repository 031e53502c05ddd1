/*
 * Handler whose view is reached only through getView, which returns null once the view is
 * collected.
 */
package fr.fenvavio.anhds.vlcwrapper;

import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Handler bound to a view through a weak reference, so a pending message does not keep the view
 * alive; subclasses check getView() for null.
 */
public class WeakViewHandler extends Handler {
    private final WeakReference viewRef;

    public WeakViewHandler(View view) {
        // Only the weak reference is kept; the no-argument Handler constructor binds to the
        // constructing thread's looper.
        this.viewRef = new WeakReference(view);
    }

    /**
     * @return the view, or null once it has been garbage collected
     */
    public final View getView() {
        return (View) viewRef.get();
    }
}
