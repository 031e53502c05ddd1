/*
 * Calls sendDowntime off the UI thread with the first five strings of params, in order; params
 * must be a String[] of at least five elements, and the result is null.
 */
package fr.fenvavio.anhds.actions.account;

import android.os.AsyncTask;

import fr.fenvavio.anhds.net.NetworkClient;

public final class RegisterTask extends AsyncTask {

    private NetworkClient service;

    public RegisterTask(NetworkClient service) {
        this.service = service;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] strings = (String[]) params;
        service.sendDowntime(strings[0], strings[1], strings[2], strings[3], strings[4]);
        return null;
    }
}
