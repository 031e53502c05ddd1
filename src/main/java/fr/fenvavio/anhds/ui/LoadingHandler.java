/*
 * Drives LoadingActivity's loading screen from messages: each what code sets the status text, its
 * colour and the main progress bar. Codes 0 to 6 are the loading stages in order, setting the bar
 * to 10, 20, 20, 30, 50–75, 75–100 and 100. Codes 7 and 8 change only the text, and 100 to 103
 * report errors. It reads application, network and configs from the activity, so those must be
 * injected before any message arrives. Unknown codes are logged and ignored.
 */
package fr.fenvavio.anhds.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.g.Server;

public final class LoadingHandler extends Handler
{

    public LoadingHandler(LoadingActivity activity)
    {
        // With no Looper argument, messages are handled on the thread that built this handler.
        // That thread must be the UI thread, since every case touches views.
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // Fetched for every message, even codes that end in the default branch.
        Resources resources = activity.getResources();
        switch(message.what)
        {
        case 0:
        {
            // White is the normal colour. Red marks failures and yellow the restart notice.
            activity.loadingText.setTextColor(Color.WHITE);
            // arg1 carries the attempt number. Attempt 2 shows the connecting text with 2, the
            // server name, address and port, while attempt 3 shows the failure text.
            int attempt = message.arg1;
            // Both branches read from this Server, so the location service must be set before code
            // 0 is sent.
            Server server = activity.application.getLocationService();
            // Connection attempts below 3 are still in progress
            if(attempt < 3)
            {
                activity.loadingText.setText(resources.getString(R.string.connecting_to, Integer.valueOf(attempt), server.getName(),
                        server.getAddress(), Integer.valueOf(server.getPort())));
            } else
            {
                activity.loadingText.setTextColor(Color.RED);
                activity.loadingText.setText(resources.getString(R.string.impossible_to_connect_to) + " " + server.getName());
            }
            // Set to 10 whether connecting or failed.
            activity.loadingProgress.setProgress(10);
            break;
        }

        case 1:
            activity.loadingText.setTextColor(Color.WHITE);
            activity.loadingText.setText(resources.getString(R.string.authentication));
            activity.loadingProgress.setProgress(20);
            break;

        case 2:
            // The text depends on the session state at handling time, not on anything in the
            // message. The bar is set to 20 either way.
            if(activity.network.isSessionValid())
            {
                activity.loadingText.setTextColor(Color.WHITE);
                activity.loadingText.setText(resources.getString(R.string.authentication_succeed));
            } else
            {
                activity.loadingText.setTextColor(Color.RED);
                activity.loadingText.setText(resources.getString(R.string.authentication_failed));
            }
            activity.loadingProgress.setProgress(20);
            break;

        case 3:
            activity.loadingText.setTextColor(Color.WHITE);
            activity.loadingText.setText(resources.getString(R.string.sending_system_information));
            activity.loadingProgress.setProgress(30);
            break;

        case 4:
        {
            activity.loadingText.setTextColor(Color.WHITE);
            // arg1 is images fetched so far, arg2 is the total, and obj is the label of the
            // current image.
            int fetched = message.arg1;
            int total = message.arg2;
            String imageLabel = (String)message.obj;
            String fetchingText = resources.getString(R.string.image_fetching);
            String text;
            // The first message, with fetched 0, sets the image bar's maximum, so later messages
            // should carry the same total. The label row appears only from 1 upward.
            if(fetched == 0)
            {
                text = fetchingText + " (0/" + total + ")";
                activity.imagesProgress.setMax(total);
                // The View.INVISIBLE used in step 5 keeps the space reserved.
                activity.imagesProgress.setVisibility(View.VISIBLE);
            } else
            {
                text = fetchingText + " (" + fetched + "/" + total + ")";
                activity.imagesText.setVisibility(View.VISIBLE);
                activity.imagesText.setText(imageLabel);
            }
            activity.loadingText.setText(text);
            // Maps onto 50–75. For example, 3 of 12 gives 3×25/12 = 6 in integer division, plus
            // 50, so 56. A total of 0 goes straight to 75.
            if(total != 0)
                activity.loadingProgress.setProgress((fetched * 25) / total + 50);
            else
                activity.loadingProgress.setProgress(75);
            // Also runs for fetched 0, which resets the image bar to empty.
            activity.imagesProgress.setProgress(fetched);
            break;
        }

        case 5:
        {
            activity.loadingText.setTextColor(Color.WHITE);
            activity.imagesText.setVisibility(View.INVISIBLE);
            activity.imagesProgress.setVisibility(View.INVISIBLE);
            // This label ignores arg1 and arg2. It shows the configs' summed loaded count
            // over its summed widget total.
            String text = resources.getString(R.string.object_fetching) + " (" + activity.configs.getLoadedCount() + "/"
                    + activity.configs.getTotalWidgets() + ")";
            // Both counts are recomputed at each call by walking every ConfigLayout in the list.
            activity.loadingText.setText(text);
            // The same mapping onto 75–100: 40 loaded over a total of 80 gives 40×25/80+75 = 87. A
            // total of 0 goes straight to 100.
            if(activity.configs.getTotalWidgets() != 0)
                activity.loadingProgress.setProgress((activity.configs.getLoadedCount() * 25) / activity.configs.getTotalWidgets() + 75);
            else
                activity.loadingProgress.setProgress(100);
            break;
        }

        case 6:
            activity.loadingText.setTextColor(Color.WHITE);
            activity.loadingText.setText(resources.getString(R.string.preparing_display));
            activity.loadingProgress.setProgress(100);
            break;

        case 7:
            activity.loadingText.setTextColor(Color.WHITE);
            // Codes 7 and 8 leave the progress bars where they were.
            activity.loadingText.setText(R.string.update_checking);
            break;

        case 8:
            activity.loadingText.setTextColor(Color.YELLOW);
            activity.loadingText.setText(R.string.restarting);
            break;

        case 100:
            // obj must be the error detail string.
            Toast.makeText(activity, resources.getString(R.string.error_subscribing_notifications) + (String)message.obj, Toast.LENGTH_LONG).show();
            break;

        case 101:
            // Error codes 101 to 103 only show red text and leave the progress bars untouched.
            activity.loadingText.setTextColor(Color.RED);
            activity.loadingText.setText(resources.getString(R.string.server_not_found));
            break;

        case 102:
            activity.loadingText.setTextColor(Color.RED);
            activity.loadingText.setText(resources.getString(R.string.device_not_set));
            break;

        case 103:
            activity.loadingText.setTextColor(Color.RED);
            activity.loadingText.setText(resources.getString(R.string.already_connected));
            break;

        default:
            // Unknown codes change nothing on screen.
            Log.w("LoadingActivity.LoadingHandler", (new StringBuilder("unhandled message in handleMessage : ")).append(message.what).toString());
            break;
        }
    }

    final LoadingActivity activity;
}
