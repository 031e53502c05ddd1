package fr.fenvavio.anhds.ui;

import android.os.Handler;
import android.os.Message;

import fr.fenvavio.anhds.system.SessionMessages;

/**
 * Handles incoming messages and dispatches them to the activity depending on their type.
 */
public final class MessageHandler extends Handler {
    final NhdsActivity activity;
    
    /**
     * Constructor.
     * @param activity The NhdsActivity to which this class belongs.
     */
    public MessageHandler(NhdsActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Handles incoming messages and dispatches them depending on their type.
     * @param message Message to handle.
     */
    @Override
    public final void handleMessage(Message message) {
    	// Codes 0, 1 and 11 are handled; any other code is ignored.
    	switch (message.what) {
        case 0:
            NhdsActivity.startNetwork(this.activity);
            break;
        case 1:
            this.activity.restartApplication();
            break;
        case 11:
        	// Protocol versions below 3 get a specific treatment
        	if (!this.activity.connecting && SessionMessages.protocolVersion[0] < 3) {
                // The warning is shown before the old-version handling runs.
                this.activity.showProtocolVersionWarning();
                NhdsActivity.markConnecting(this.activity);
        	}
            break;
        }
    }
}
