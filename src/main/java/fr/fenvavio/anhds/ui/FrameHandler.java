/*
 * Routes each incoming frame, a string map carried in message.obj, by its TYPE entry. Session-wide
 * types (INIT, CMD, SWITCHCONFIG, CLEANCONFIG) go to the activity, and per-config types go to the
 * ConfigLayout whose id matches CONFID. VALIDCONFIG attaches the views of the named config, then
 * starts a ConfigsReadyTask that calls the activity's onConfigsReady once every config has its
 * views attached.
 */
package fr.fenvavio.anhds.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

/**
 * Handles incoming messages and dispatches them to other classes depending on their type.
 */
final class FrameHandler extends Handler {
    final NhdsActivity activity;
    
    /**
     * Constructor.
     * @param activity The NhdsActivity to which this class belongs.
     */
    FrameHandler(NhdsActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Handles incoming messages and dispatches them to other classes depending on their type.
     * @param message Message to handle.
     */
    @Override
    public final void handleMessage(Message message) {
    	// message.obj must be a map of strings; TYPE is read from it for every message, and CONFID
    	// for the per-config types.
    	HashMap<String, String> informations = (HashMap<String, String>) message.obj;
        String configID = informations.get("CONFID");
        // Looked up before dispatch for every type, including the types that only use the
        // activity.
        ConfigLayout concernedConfig = this.activity.findConfig(configID);
        String messageType = informations.get("TYPE");
        if (messageType.contentEquals("INIT")) {
            this.activity.updateConfig(informations);
        } else if (messageType.contentEquals("CMD")) {
        	this.activity.handleCommand(informations);
        } else if (messageType.contentEquals("SWITCHCONFIG")) {
            this.activity.switchConfigFromMap(informations);
        } else if (messageType.contentEquals("VALIDCONFIG")) {
            NhdsActivity nhdsActivity = this.activity;
            LoadingActivity.sendStatus(6);
            String validConfigID = informations.get("CONFID");
            // Loads the layout of the validated config
            for (int index = 0; index < nhdsActivity.configs.size(); index++) {
                ConfigLayout config = (ConfigLayout) nhdsActivity.configs.get(index);
                if (config.getConfigId().equals(validConfigID)) {
                    Log.i("NhdsActivity",
                            "loading layout of conf with confID=" + config.getConfigId() + " ; conf.toString=" + config.toString());
                    config.attachViews();
                    break;
                }
            }
            // Checks all configs, not just this one, so the activity is notified only after the
            // last config has been validated.
            new ConfigsReadyTask(nhdsActivity, nhdsActivity.configs).execute(new String[0]);
        } else if (messageType.contentEquals("CLEANCONFIG")) {
            this.activity.reloadConfig(informations);
        } else if (messageType.contentEquals("RECT")) {
        	concernedConfig.updateRect(informations);
        } else if (messageType.contentEquals("INFOS")) {
        	concernedConfig.updateInfo(informations);
        } else if (messageType.contentEquals("GRAPH")) {
        	concernedConfig.updateGraph(informations);
        } else if (messageType.contentEquals("LINK")) {
        	concernedConfig.updateLink(informations);
        } else if (messageType.contentEquals("NLA")) {
        	concernedConfig.updateNla(informations);
        } else if (messageType.contentEquals("DETAILS")) {
        	concernedConfig.updateDetails(informations);
        } else if (messageType.contentEquals("WIDGET")) {
            concernedConfig.handleWidget(informations);
        } else {
        	// Any other TYPE is only logged.
        	Log.d("NhdsActivity.FrameHandler", "Unsupported: " + message.obj.toString());
        }
    }
}
