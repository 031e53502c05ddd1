/*
 * Calls sendAcknowledge off the UI thread with the first three strings of params; params must be a
 * String[] with at least three elements, and nothing is returned.
 */
package fr.fenvavio.anhds.actions.login;

import android.os.AsyncTask;

import fr.fenvavio.anhds.net.NetworkClient;

public final class LoginTask extends AsyncTask {

    private NetworkClient service;

    public LoginTask(NetworkClient service) {
        this.service = service;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] strings = (String[]) params;
        service.sendAcknowledge(strings[0], strings[1], strings[2]);
        return null;
    }
}
