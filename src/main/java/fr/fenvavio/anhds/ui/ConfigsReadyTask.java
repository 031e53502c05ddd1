package fr.fenvavio.anhds.ui;

import android.os.AsyncTask;

import java.util.Iterator;

/**
 * AsyncTask that checks if all Config objects are ready.
 * 
 * If all configs are marked as ready, calls NhdsActivity::onConfigsReady
 * @see AsyncTask
 */
public final class ConfigsReadyTask extends AsyncTask {
    private NhdsActivity activity;
    private ConfigList configs;

    /**
     * Constructor
     * 
     * @param activity NHDS Activity to notify when configs are ready
     * @param configs Configs to check
     */
    public ConfigsReadyTask(NhdsActivity activity, ConfigList configs) {
        this.activity = activity;
        this.configs = configs;
    }

    /**
     * Is called when the task is started.
     * 
     * Checks if all Configs are ready using the Config::isViewsAttached method
     * 
     * @return true if all configs are ready, false otherwise
     */
    @Override
    protected final Object doInBackground(Object... parameters) {
        boolean areConfigsReady = true;
        // Stops at the first config that is not ready; an empty list counts as ready.
        Iterator configIterator = this.configs.iterator();
        while (configIterator.hasNext()) {
        	ConfigLayout config = (ConfigLayout) configIterator.next();
            // isViewsAttached runs off the UI thread.
            if (!config.isViewsAttached()) {
                areConfigsReady = false;
                break;
            }
        }
        return areConfigsReady;
    }

    /**
     * Is called when the task is finished
     * 
     * If the configs are ready, calls NhdsActivity::onConfigsReady
     */
    @Override
    protected final void onPostExecute(Object parameter) {
        // The value returned by doInBackground, boxed as a Boolean.
        boolean areConfigsReady = ((Boolean) parameter).booleanValue();
        super.onPostExecute(areConfigsReady);
        // When some config is not ready, nothing happens; readiness is checked again only when
        // another task runs.
        if (areConfigsReady) {
            this.activity.onConfigsReady();
        }
    }
}
