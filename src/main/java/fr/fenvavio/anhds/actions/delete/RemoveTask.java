package fr.fenvavio.anhds.actions.delete;

import android.os.AsyncTask;

import fr.fenvavio.anhds.net.NetworkClient;

/**
 * Calls sendAction off the UI thread with the first element of params, a String.
 */
public final class RemoveTask extends AsyncTask {

    private NetworkClient service;

    public RemoveTask(NetworkClient service) {
        this.service = service;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        service.sendAction((String) params[0]);
        return null;
    }
}
