/*
 * Shows a thermometer chart or an MJPEG camera player full screen, picked from the "trame" map in
 * the launching intent. Its lifecycle is tied to the shared network worker thread. Pausing while
 * that thread runs schedules a delayed stop from the "timeout" preference, and resuming cancels
 * the stop. If cancelling fails, the activity finishes. The camera player, when present, is paused
 * and resumed along with the activity.
 */
package fr.fenvavio.anhds.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import javax.inject.Inject;

import fr.fenvavio.anhds.ComponentHolder;
import fr.fenvavio.anhds.graph.objects.LabeledChartView;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.objects.mjpeg.MjpegController;
import fr.fenvavio.anhds.objects.mjpeg.MjpegPlayer;
import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;

/**
 * Displays a thermometer or an IP camera view in full screen.
 */
public class FullScreenActivity extends Activity {
	
	private static final String TAG = "FullScreenActivity";

    @Inject public NetworkClient network;
    @Inject public Tools tools;
    @Inject public MjpegController mjpegController;
	
	private MjpegPlayer cameraView;
	private LabeledChartView thermometerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ComponentHolder.INSTANCE.getComponent().inject(this);
		// Any exception here, such as a missing "trame" extra leaving params null, is only logged,
		// and the activity stays open with no content view.
		try {
			@SuppressWarnings("unchecked")
			HashMap<String, String> params =
				(HashMap<String, String>)getIntent().getSerializableExtra("trame");
			
			// GRAPHTYPE is checked first, so a map with both keys shows the thermometer; if
			// neither matches, no view is set.
			if (params.containsKey("GRAPHTYPE") && params.get("GRAPHTYPE").equals("thermometer")){
				thermometerView = new LabeledChartView(getApplicationContext(),params,true,tools);				
				setContentView(thermometerView);
			} else if (params.containsKey("WIDGETTYPE") && params.get("WIDGETTYPE").equals("ipcamera")) {				
				cameraView = new MjpegPlayer(getApplicationContext(),mjpegController,true);
				cameraView.configure(params);
				setContentView(cameraView);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Error creating fullscreenActivity", ex);
		}
	}
	
	@Override
	protected void onPause()
	{
		Log.d(TAG, "passage dans onPause()");
		// A stop is scheduled only while the worker thread exists and is alive.
		if (network.getWorkerThread() != null && network.getWorkerThread().isAlive())
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// "timeout" is in minutes and defaults to 1. For example, "5" schedules a stop after
			// 300000 ms, and a negative value schedules none.
			int timeoutMinutes = NhdsActivity.timeoutMinutes(prefs);
			if (timeoutMinutes >= 0)
			{
				Log.d(TAG, "requesting network thread to stop");
				network.scheduleStop(timeoutMinutes * 60000); // 1 min = 60 seconds = 60000 millisec
			}
		}
		super.onPause();
		// cameraView stays null in thermometer mode, hence the check here and in onResume.
		if (cameraView != null)
			cameraView.pause();
	}
	
	@Override
	protected void onResume( )
	{
		Log.d(TAG, "passage dans onResume()");
		// cancelStop runs even when onPause scheduled nothing, and its result alone decides
		// whether the activity finishes.
		boolean success = network.cancelStop( );
		Log.d(TAG, "tried to cancel TNetwork stop request : " + (success ? "success" : "failure"));
		if (!success) {
			// unable to cancel the stop request: closing this activity
			finish( );
		}
		super.onResume( );
		if (cameraView != null)
			cameraView.resume();
	}

}
