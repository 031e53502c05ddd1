/*
 * Runs authenticate with the first two strings of params off the UI thread, then calls the
 * registered Callback's onFinished on the UI thread; setCallback must be called before the task
 * completes, and the outcome itself is not passed on.
 */
package fr.fenvavio.anhds.actions.callback;

import android.os.AsyncTask;

import fr.fenvavio.anhds.net.NetworkClient;

public final class CheckTask extends AsyncTask {

    private NetworkClient service;
    private Callback callback;

    public CheckTask(NetworkClient service) {
        this.service = service;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] strings = (String[]) params;
        return service.authenticate(strings[0], strings[1]);
    }

    @Override
    protected final void onPostExecute(Object value) {
        boolean status = (Boolean) value;
        callback.onFinished();
    }
}
