/*
 * Passes messages to a VLCView reached through its WeakViewHandler base, calling layoutVideo for
 * message code 3 and ignoring every other code.
 */
package fr.fenvavio.anhds.graph.objects;

import android.os.Message;

import fr.fenvavio.anhds.vlcwrapper.WeakViewHandler;

/**
 * The Handler used by the VLCView.
 */
final class VLCViewHandler extends WeakViewHandler {

    public VLCViewHandler(VLCView view) {
    	super(view);
    }

    @Override
	public final void handleMessage(Message msg) {
        VLCView view = (VLCView) getView();
        // When getView returns null, the message is dropped.
        if (view != null)
            switch (msg.what) {
                case 3:
                    view.layoutVideo();
                    return;
            }
    }
}
