/*
 * Calls sendDeleteDowntime off the UI thread with the first string in params and returns null; the
 * cast needs params to be a String[] at runtime.
 */
package fr.fenvavio.anhds.actions.account;

import android.os.AsyncTask;

import fr.fenvavio.anhds.net.NetworkClient;

public final class ActivateTask extends AsyncTask {

    private NetworkClient service;

    public ActivateTask(NetworkClient service) {
        this.service = service;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] strings = (String[]) params;
        service.sendDeleteDowntime(strings[0]);
        return null;
    }
}
