/*
 * Checks on a background thread whether the remote version file holds a higher version code than
 * the one passed to execute(). It reports the answer to the UpdateListener on the UI thread.
 */
package fr.fenvavio.anhds.h;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

public final class VersionCheckTask
    extends AsyncTask<String, Integer, Boolean> {

    private UpdateListener listener;

    private static boolean isUpdateAvailable(final int versionCode) {

        boolean retValue = false;

        try {
            final URL url = new URL("https://updates.example/anhds/aNHDS.version");
            final Scanner scanner = new Scanner(url.openStream());

            // Stays -1 when the file is empty or its first line is not an integer, so any local
            // code of 0 or more yields no update.
            int remoteCode = -1;

            if (scanner.hasNextLine()) {

                final String line = scanner.nextLine();

                try {
                    remoteCode = Integer.parseInt(line);
                } catch (final Exception e) {
                    Log.e("CheckAvailableUpdatesAsyncTask", line, e);
                }
            }
            scanner.close();

            if (versionCode < remoteCode) {
                retValue = true;
            }

        } catch (final MalformedURLException e) {
            Log.e("CheckAvailableUpdatesAsyncTask", "error retrieving remote versionCode", e);
        } catch (final IOException e) {
            Log.e("CheckAvailableUpdatesAsyncTask", "error retrieving remote versionCode", e);
        }

        return retValue;
    }

    public void setListener(final UpdateListener listener) {

        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(final String[] versionCode) {

        // execute() must receive the local version code as a numeric string; a non-numeric one
        // throws NumberFormatException here.
        return isUpdateAvailable(Integer.parseInt(versionCode[0]));
    }

    @Override
    protected void onPostExecute(final Boolean result) {

        // setListener must be called before the task finishes, because a null listener is
        // dereferenced here.
        listener.onResult(result);
    }
}
