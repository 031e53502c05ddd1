/*
 * Downloads an APK over HTTPS on a background thread, using a token passed to execute(), and
 * stores it as aNHDS.apk in app-private storage. It then opens the system installer on the file
 * through a FileProvider URI. On an I/O failure it logs the error and deletes the partial file
 * instead of starting the installer.
 */
package fr.fenvavio.anhds.h;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import fr.fenvavio.anhds.NhdsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class ApkDownloadTask
    extends AsyncTask<String, Integer, Object> {

    private NhdsApplication app;

    public ApkDownloadTask(final NhdsApplication app) {

        this.app = app;
    }

    private Object downloadApk(final String[] params) {

        // params comes from the execute() call: params[0] is the token.
        final String token = params[0];

        try {
            final URL url = new URL("https://build-host.example/updatemanager/download?token=" + token);

            final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.connect();

            // Both streams close when the block ends, and the connection disconnects in finally
            // even when reading fails.
            try (final FileOutputStream fos = this.app.openFileOutput("aNHDS.apk", Context.MODE_PRIVATE);
                final InputStream is = connection.getInputStream()) {

                final byte[] buffer = new byte[1024];

                int bytesRead = 0;
                while ((bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
            } finally {
                connection.disconnect();
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW);

            // NEW_TASK is required to start an activity from the application context, and the read
            // grant lets the installer open the private file through the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            final File outputFile = this.app.getFileStreamPath("aNHDS.apk");

            // The authority must match a FileProvider declared for the app, otherwise
            // getUriForFile throws IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(this.app, "fr.fenvavio.anhds.fileprovider", outputFile),
                "application/vnd.android.package-archive");

            this.app.getApplicationContext()
                .startActivity(intent);

        } catch (final IOException e) {
            Log.e("UpdateAppAsyncTask", "error updating", e);
            this.app.deleteFile("aNHDS.apk");
        }

        return null;
    }

    @Override
    protected Object doInBackground(final String... params) {

        return downloadApk(params);
    }
}
