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
    	// message.obj must be a HashMap of strings; anything else throws ClassCastException.
    	HashMap<String, String> informations = (HashMap<String, String>) message.obj;
        String configID = informations.get("CONFID");
        // Looked up for every message; the RECT to WIDGET branches need a config matching CONFID.
        ConfigLayout concernedConfig = this.activity.getConfig(configID);
        // TYPE must be present, because contentEquals on null throws.
        String messageType = informations.get("TYPE");
        if (messageType.contentEquals("INIT")) {
            this.activity.handleInit(informations);
        } else if (messageType.contentEquals("CMD")) {
        	this.activity.handleCommand(informations);
        } else if (messageType.contentEquals("SWITCHCONFIG")) {
            this.activity.switchConfig(informations);
        } else if (messageType.contentEquals("VALIDCONFIG")) {
            NhdsActivity nhdsActivity = this.activity;
            // Moves the loading screen to step 6.
            LoadingActivity.setProgressStep(6);
            String validConfigID = informations.get("CONFID");
            // Loads the layout of the validated config
            for (int index = 0; index < nhdsActivity.configs.size(); index++) {
                ConfigLayout config = (ConfigLayout) nhdsActivity.configs.get(index);
                if (config.getConfId().equals(validConfigID)) {
                    Log.i("NhdsActivity",
                            "loading layout of conf with confID=" + config.getConfId() + " ; conf.toString=" + config.toString());
                    config.loadLayout();
                    break;
                }
            }
            // Readiness is checked after every VALIDCONFIG; onConfigsReady runs only once all
            // configs are ready.
            new ConfigsReadyTask(nhdsActivity, nhdsActivity.configs).execute(new String[0]);
        } else if (messageType.contentEquals("CLEANCONFIG")) {
            this.activity.cleanConfig(informations);
        } else if (messageType.contentEquals("RECT")) {
        	concernedConfig.addRect(informations);
        } else if (messageType.contentEquals("INFOS")) {
        	concernedConfig.addInfos(informations);
        } else if (messageType.contentEquals("GRAPH")) {
        	concernedConfig.addGraph(informations);
        } else if (messageType.contentEquals("LINK")) {
        	concernedConfig.addLink(informations);
        } else if (messageType.contentEquals("NLA")) {
        	concernedConfig.addNla(informations);
        } else if (messageType.contentEquals("DETAILS")) {
        	concernedConfig.addDetails(informations);
        } else if (messageType.contentEquals("WIDGET")) {
            concernedConfig.addWidget(informations);
        } else {
        	// Unknown types are logged and dropped.
        	Log.d("NhdsActivity.FrameHandler", "Unsupported: " + message.obj.toString());
        }
    }
}
