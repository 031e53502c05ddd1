/*
 * Shows a set of configuration screens (ConfigLayout) that a server sends through a NetworkClient
 * worker thread, one at a time inside an NhdsDrawerLayout, and opens the dialogs for comments,
 * downtimes, authentication, restart and server choice. Server commands arrive as raw HashMaps
 * keyed by "CONFID" or "CMDTYPE": updateConfig creates or rebuilds a config, reloadConfig resets
 * one, switchConfigFromMap and switchConfig change the one shown, and handleCommand can restart. A
 * restart stops the worker, marks the config list to be replaced, and opens LoadingActivity under
 * request code 1; onConfigsReady and finishLoading later show the first config and close that
 * screen. onPause schedules a delayed stop of the worker, and onResume cancels it or restarts when
 * the cancel fails.
 */
package fr.fenvavio.anhds.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import fr.fenvavio.anhds.ComponentHolder;
import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.actions.callback.Callback;
import fr.fenvavio.anhds.g.DefaultServerStore;
import fr.fenvavio.anhds.g.Server;
import fr.fenvavio.anhds.objects.mjpeg.MjpegController;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.system.SessionMessages;
import fr.fenvavio.anhds.system.Tools;
import fr.fenvavio.anhds.ui.dialog.CommentDialogFragment;
import fr.fenvavio.anhds.ui.dialog.DateTimeDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class NhdsActivity extends NhdsAbstractActivity implements Callback {
    

    /**
     * Wraps the worker thread; getWorkerThread, scheduleStop, cancelStop and start are the only
     * handles used here. It is public and is not assigned anywhere in this class.
     */
    public NetworkClient networkThread;

    private GestureListener touchHandler;

    /**
     * Stays -1 until switchConfig shows a config for the first time; it is not reset on restart.
     */
    private int currentIndex = -1;

    /**
     * Raw list of ConfigLayout objects, so every read casts. updateConfig adds to it, and the
     * first update after a restart clears it.
     */
    public ConfigList configs;

    /**
     * Static, so it is replaced on each onCreate and the latest instance is the one handed to
     * networkThread.start.
     */
    public static MessageHandler eventHandler;

    public NhdsApplication application;
    public Tools tools;
    public MjpegController mjpegController;

    /**
     * Id of the config on screen; switchConfig compares against it to skip redundant switches, and
     * getSubtitle returns it.
     */
    String currentConfId = null;

    private ConfigLayout currentConfig = null;
    
    NhdsDrawerLayout configView;
    
    
    /**
     * Set by markConnecting and cleared by a successful startNetwork or by restartApplication.
     */
    boolean connecting;
    
    /**
     * Passed to networkThread.start as its frame listener, together with the static eventHandler.
     */
    final FrameHandler networkListener = new FrameHandler(this);

	/**
	 * True only while LoadingActivity (request code 1) is open; it gates both onConfigsReady and
	 * finishLoading.
	 */
	private boolean loadingShown = false;
	
	/**
	 * Set by restartApplication so that the next updateConfig clears the old configs before adding
	 * the new set.
	 */
	private boolean reloadPending = false;

	// Checks the device prerequisites, then (re)starts the network thread on the selected server
	static void startNetwork(final NhdsActivity activity) {
		// errorMessage starts with a generic prefix, and each failed check appends one line. If
		// every device check passes it is emptied, so that a missing server alone produces just
		// "\nno server selected".
		final Context appContext = activity.getApplicationContext();
		String errorMessage = appContext.getString(R.string.impossible_to_run_application);
		boolean initFailed;

		final NetworkInfo activeNetworkInfo = ((ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Any state other than CONNECTED, or no active network at all, counts as no connection.
		if (activeNetworkInfo == null
				|| activeNetworkInfo.getState().compareTo(NetworkInfo.State.CONNECTED) != 0) {
			errorMessage = errorMessage + "\n" + appContext.getString(R.string.internet_connection_not_found);
			initFailed = true;
		}
		else {
			initFailed = false;
		}

		// device identifier: ANDROID_ID (except this specific value), then telephony id, then wifi MAC address
		if (Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID)
				.compareTo("9774d56d682e549c") != 0) {
			SessionMessages.macAddress = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Each fallback runs only while the static identifier is still null, so the first source
		// that yields a value wins.
		if (SessionMessages.macAddress == null) {
			final TelephonyManager telephonyManager = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				SessionMessages.macAddress = telephonyManager.getDeviceId();
			}
		}
		if (SessionMessages.macAddress == null) {
			final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null && wifiManager.isWifiEnabled()) {
				SessionMessages.macAddress = wifiManager.getConnectionInfo().getMacAddress();
			}
		}
		SessionMessages.display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (SessionMessages.macAddress == null || SessionMessages.display == null) {
			errorMessage = errorMessage + "\n" + appContext.getString(R.string.device_init_failed);
			initFailed = true;
		}
		// A missing or empty "devicename" preference fails the check.
		if (PreferenceManager.getDefaultSharedPreferences(appContext).getString("devicename", "").equals("")) {
			errorMessage = errorMessage + "\n" + appContext.getString(R.string.device_name_not_found);
			initFailed = true;
		}
		if (!initFailed) {
			errorMessage = "";
		}

		// The default server is stored only when none is selected yet; the second test catches the
		// case where no default exists either.
		if (activity.application.getLocationService() == null) {
			activity.application.setLocationService(DefaultServerStore.getDefaultServer(activity));
		}
		if (activity.application.getLocationService() == null) {
			errorMessage = errorMessage + "\nno server selected";
		}

		// The worker starts only when no error line at all was collected. Example: no network and
		// no device name gives the prefix plus two lines, shown in a long toast instead.
		if (errorMessage.isEmpty()) {
			activity.connecting = false;
			// An old worker is asked to stop with no delay and then joined, so the new start never
			// overlaps it. join blocks the calling thread; if it is interrupted, the code only
			// logs and starts anyway.
			if (activity.networkThread.getWorkerThread() != null) {
				if (activity.networkThread.getWorkerThread().isAlive()) {
					activity.networkThread.scheduleStop(0);
					Log.d("NhdsActivity", "Network thread is alive: waiting for termination...");
					try {
						activity.networkThread.getWorkerThread().join();
					} catch (InterruptedException e) {
						Log.d("NhdsActivity", "Interrupted Exception:", e);
					}
				}
				Log.d("NhdsActivity", "Network thread is terminated");
			}
			activity.networkThread.start("Network", activity.networkListener, eventHandler,
					activity.application.getLocationService(), activity.getApplicationContext());
		}
		else {
			Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Prepares every config, then shows the first one through switchConfig. With an empty list
	 * nothing is shown.
	 */
	static void showFirstConfig(final NhdsActivity activity) {
		// Views are attached to every config first; switchConfigFromMap later refuses configs
		// whose views are not attached.
		for (final ConfigLayout config : (Iterable<ConfigLayout>) activity.configs) {
			config.attachViews();
		}
		if (activity.configs.size() > 0) {
			activity.switchConfig(0);
		}
	}

	/**
	 * Called by ConfigsReadyTask once every config is ready. The first config is shown only while
	 * the loading screen is up, so a later VALIDCONFIG does not jump back to it.
	 */
	public final void onConfigsReady() {
		if (loadingShown) {
			showFirstConfig(this);
			finishLoading();
		}
	}

	/**
	 * Warns that the server speaks a protocol older than 3.
	 */
	final void showProtocolVersionWarning() {
		// The first entry of SessionMessages.protocolVersion is formatted into the warning text.
		Toast.makeText(this, getResources().getString(R.string.old_protocol_warning,
				SessionMessages.protocolVersion[0]), Toast.LENGTH_LONG).show();
	}

	static boolean markConnecting(final NhdsActivity activity) {
		// Always returns true after flagging the activity as connecting.
		activity.connecting = true;
		return true;
	}

	/**
	 * Stops the worker without waiting for it, resets the displayed-config state, and opens the
	 * loading screen. The config list itself is only cleared when the next updateConfig arrives.
	 */
	final void restartApplication() {
		connecting = false;
        // Clearing the id keeps switchConfig from ignoring a config whose id matches the one shown
        // before the restart.
        this.currentConfId = "";
        this.reloadPending = true;
		
		// Unlike startNetwork, this does not join the thread; the stop is only requested.
		if(networkThread.getWorkerThread() != null && networkThread.getWorkerThread().isAlive()) {
			networkThread.scheduleStop(0);
		}
		
		// Request code 1 ties this screen to onActivityResult and to finishActivity(1) in
		// finishLoading.
		final Intent intent = new Intent(this, LoadingActivity.class);
		startActivityForResult(intent, 1);
		loadingShown = true;
	}

	
    /**
     * configIndex must be a valid index into configs. A config with the same id as the current one
     * is not re-shown; any other switch updates the header, the index, the id and the current
     * config.
     */
    public final void switchConfig(final int configIndex) {
        final ConfigLayout newConfig = (ConfigLayout)configs.get(configIndex);
        if (newConfig.getConfigId().equals(this.currentConfId)) {
        	Log.d("NhdsActivity", "ignoring switchConfig (conf already displayed)");
        }
        else {
	        Log.i("NhdsActivity", "switching to conf index=" + configIndex);
	        
	        configView.setHeader(newConfig);
	        this.currentIndex = configIndex;
	        this.currentConfId = newConfig.getConfigId();
	        this.currentConfig = newConfig;
	        // Every real switch starts the new config scrolled to the origin and in the default
	        // scale mode.
	        currentConfig.scrollTo(0,0);
	        currentConfig.setScaleMode(ConfigLayout.DEFAULT_MODE);
        }
    }
   
	/**
	 * Comment dialog without dates. Validate hands the dialog and confId to
	 * SendInputCommandListener, and cancel uses IgnoreClickListener.
	 */
	public final void showAckCommentDialog(final java.lang.String confName, final java.lang.String confId) {
		final CommentDialogFragment dialog = new CommentDialogFragment();
		
		dialog.setContent(confName, confId, getResources().getString(R.string.comment), false, "");
		dialog.setPositiveButton(getResources().getString(R.string.validate),
				new SendInputCommandListener(this, dialog, confId));
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new IgnoreClickListener(this));
		
		dialog.show(getSupportFragmentManager(), "AckCommentDialog");
	}

	/**
	 * Comment step of the downtime dialogs. Next and Back listeners both receive the start and end
	 * dates, so the flow can go forward or return with them; Back also gets oldText.
	 */
	public final  void showDowntimeCommentDialog(final java.lang.String confName, final java.lang.String confId,
			final java.util.Date startDate, final java.util.Date endDate, final java.lang.String oldText) {
		final CommentDialogFragment dialog = new CommentDialogFragment();
		
		dialog.setContent(confName, confId, getResources().getString(R.string.comment), true, oldText);
		dialog.setPositiveButton(getResources().getString(R.string.next),
				new DowntimeConfirmListener(this, dialog, confName,
				confId, startDate, endDate));
		dialog.setNeutralButton(getResources().getString(R.string.back),
				new DowntimeEditListener(this, confName, confId,
				startDate, endDate, oldText));
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new NoopClickListener(this));
		
		dialog.show(getSupportFragmentManager(), "DowntimeCommentDialog");
	}

	/**
	 * First date step of the downtime dialogs. previousStart and previousEnd prefill the picker,
	 * and defaultStart with oldText goes on to ScheduleListener for the Next button.
	 */
	public final void showDowntimeStartDateDialog(final java.lang.String confName, final java.lang.String confId,
			final java.util.Date previousStart, final java.util.Date previousEnd,
			final java.util.Date defaultStart, final java.lang.String oldText) {
		final DateTimeDialogFragment dialog = new DateTimeDialogFragment();
		
		dialog.setContent(confName, confId, getResources().getString(R.string.start_date), false, previousStart, previousEnd);
		dialog.setPositiveButton(getResources().getString(R.string.next),
				new ScheduleListener(this, dialog, defaultStart, confName,
				confId, oldText));
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new NoopClickListener(this));
			
		dialog.show(getSupportFragmentManager(), "DowntimeStartDateDialog");
	}
	
    /**
     * Switches to the first config whose id equals CONFID and whose views are attached. Configs
     * with that id but no attached views are passed over, so nothing changes if none qualifies; a
     * missing or empty CONFID is only logged.
     */
    @SuppressWarnings("rawtypes")
	public final  void switchConfigFromMap(final java.util.HashMap params) {
    	final String confId = (String)params.get("CONFID");
    	
    	if (confId == null || confId.equals("")) {
			Log.d("NhdsActivity", "ignoring switchconfig (invalid confID)");
		}
    	else {
	    	for(int i=0 ; i<configs.size() ; i++){
	    		ConfigLayout curConf = (ConfigLayout)configs.get(i);
	    		
	    		if (curConf.getConfigId().equals(confId)){
	    			if (curConf.isViewsAttached()) {
	        			switchConfig(i);
						return;
	        		}
	    		}
	    	}
    	}
    }

    /**
     * Callback result: the toast reports success or failure according to
     * networkThread.isSessionValid at the moment of the call.
     */
    @Override
    public final void onFinished() {
    	if (networkThread.isSessionValid()) {
    		Toast.makeText(this,
    				getResources().getString(R.string.authentication_succeed),
    				Toast.LENGTH_SHORT).show();
    	}
    	else {
    		Toast.makeText(this,
    				getResources().getString(R.string.authentication_failed),
    				Toast.LENGTH_SHORT).show();
    	}
    }
    
	/**
	 * Restart goes through ReloadClickListener, and cancel through DismissClickListener.
	 */
	@Override
	public final void showRestartDialog() {
		final AlertDialog.Builder restartDialogBuilder = new AlertDialog.Builder(this);
		restartDialogBuilder
				.setMessage(getResources().getString(R.string.restart_message));
		restartDialogBuilder.setPositiveButton(getResources().getString(R.string.restart),
				new ReloadClickListener(this))
				.setNegativeButton(getResources().getString(R.string.cancel),
				new DismissClickListener(this));
		final AlertDialog restartDialog = restartDialogBuilder.create();
		restartDialog.show();
	}

	/**
	 * The message string is formatted with the fixed value 3600. Send passes confId to
	 * SendDowntimeListener.
	 */
	public final void showPreparedDowntimeDialog(final java.lang.String confName, final java.lang.String confId) {
		final AlertDialog.Builder preparedDowntimeAlertBuilder = new AlertDialog.Builder(this);
		preparedDowntimeAlertBuilder
				.setIcon(R.drawable.ndsw_icon)
				.setTitle(confName)
				.setMessage(getResources().getString(R.string.prepared_downtime_comment, 3600));
		preparedDowntimeAlertBuilder.setPositiveButton(getResources().getString(R.string.send),
				new SendDowntimeListener(this, confId))
				.setNegativeButton(getResources().getString(R.string.cancel),
				new CancelClickListener(this));
		final AlertDialog preparedDowntimeAlert = preparedDowntimeAlertBuilder.create();
		preparedDowntimeAlert.show();
	}
	
	/**
	 * Second date step of the downtime dialogs. Next goes to ScheduleRangeListener, and Back goes
	 * to ScheduleNowListener with defaultEnd and oldText.
	 */
	public final void showDowntimeEndDateDialog(final java.lang.String confName, final java.lang.String confId,
			final java.util.Date previousStart, final java.util.Date previousEnd, final java.util.Date defaultEnd, final java.lang.String oldText) {
		final DateTimeDialogFragment dialog = new DateTimeDialogFragment();
		
		dialog.setContent(confName, confId, getResources().getString(R.string.end_date), true, previousStart, previousEnd);
		dialog.setPositiveButton(getResources().getString(R.string.next),
				new ScheduleRangeListener(this, dialog, defaultEnd, confName, confId, oldText));
		dialog.setNeutralButton(getResources().getString(R.string.back),
				new ScheduleNowListener(this, dialog, confName, confId, defaultEnd, oldText));
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new NoOpListener(this));
			
		dialog.show(getSupportFragmentManager(), "DowntimeEndDateDialog");
	}
	
	/**
	 * Resets one config and resumes its widgets in place, without re-initialising its layers from
	 * new parameters.
	 */
	@SuppressWarnings("rawtypes")
	public final void reloadConfig(final java.util.HashMap reloadCommand) {
		final String confId = (String)reloadCommand.get("CONFID");
		Log.i("NhdsActivity", "reloading config as requested");
		
		// findConfig returns null for an unknown CONFID, which leaves nothing to clean.
		final ConfigLayout config = this.findConfig(confId);
		if (config != null) {
			config.reset();
			config.resumeWidgets();
		}
	}

	/**
	 * Linear scan that returns the first config whose id equals confId. It returns null when
	 * configs is null, when nothing matches, or when confId is null, since String.equals(null) is
	 * false.
	 */
	public final ConfigLayout findConfig(final String confId) {
		if (configs != null) {
			final Iterator iterator = configs.iterator();
			while (iterator.hasNext()) {
				final ConfigLayout tempConfLayout = (ConfigLayout)iterator.next();
				if (tempConfLayout.getConfigId().equals(confId)) {
					return tempConfLayout;
				}
			}
		}
		return null;
	}
	
	@Override
	public final String getSubtitle() {
		return currentConfId;
	}
	
	/**
	 * Validate sends a command for confId through SendCommandListener; cancel uses
	 * NeutralClickListener.
	 */
	public final void showCancelDowntimeDialog(final java.lang.String confName, final java.lang.String confId) {
		final AlertDialog.Builder cancelDowntimeAlertBuilder = new AlertDialog.Builder(this);
		cancelDowntimeAlertBuilder.setTitle(confName);
		cancelDowntimeAlertBuilder.setIcon(R.drawable.ndsw_icon);
		cancelDowntimeAlertBuilder.setMessage(getResources().getString(R.string.cancel_downtime_message));
		cancelDowntimeAlertBuilder.setPositiveButton(getResources().getString(R.string.validate),
				new SendCommandListener(this, confId))
				.setNegativeButton(getResources().getString(R.string.cancel),
				new NeutralClickListener(this));
		final AlertDialog cancelDowntimeAlert = cancelDowntimeAlertBuilder.create();
		cancelDowntimeAlert.show();
	}

	/**
	 * Creates a config for an unknown CONFID, or rebuilds the existing one in place. Example:
	 * after a restart, the first update for id A clears the list and adds a new A; a second update
	 * for A finds it and re-inits it. New configs get no attachViews call here.
	 */
	public final void updateConfig(final java.util.HashMap commandParams) {
		// Clearing only on the first update after a restart lets the server resend the full set
		// without duplicating configs.
		if(reloadPending){
			configs.clear();
			reloadPending = false;
		}

		final String confId = (String)commandParams.get("CONFID");
		
		ConfigLayout targetConf = findConfig(confId);
		if (targetConf == null) {
			targetConf = new ConfigLayout(getApplicationContext(),this,networkThread,tools,mjpegController);
			targetConf.init(commandParams);
			Log.i("NhdsActivity", "created new conf for confID=" + confId + " ; conf.toString=" + targetConf.toString());
			configs.add(targetConf);
		}
		else {
			// init builds new layers, so the old ones and their widgets are dropped first.
			targetConf.reset();
			targetConf.removeAllViews();
			targetConf.init(commandParams);
			Log.i("NhdsActivity", "updated conf with confID=" + confId + " ; conf.toString=" + targetConf.toString());
		}
	}

	public final GestureListener getTouchHandler() {
		return this.touchHandler;
	}
	
	/**
	 * Only a "RESTART" command type has an effect; any other type does nothing.
	 */
	@SuppressWarnings("rawtypes")
	public final void handleCommand(final java.util.HashMap cmdParams) {
		final String cmdType = (String)cmdParams.get("CMDTYPE");
		if (cmdType.equals("RESTART")) {
			Log.i("NhdsActivity", "restarting as requested");
			restartApplication();
		}
		else if (cmdType.equals("SCRSHOOT")) {
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture handler sees every touch first; when it returns true, the views never
		// receive the event.
		boolean result = this.touchHandler.handleTouch(ev);
		
		if (!result)
			result = super.dispatchTouchEvent(ev);

		return result;
	}
	
	public final int getCurrentIndex() {
		return currentIndex;
	}
	
	/**
	 * Closes the LoadingActivity opened by restartApplication; calling it again does nothing once
	 * loadingShown is false.
	 */
	public final void finishLoading() {
		if (loadingShown) {
			this.finishActivity(1);
			loadingShown = false;
		}
	}
	
	public final ConfigLayout getCurrentConfig() {
		return currentConfig;
	}
	
	/**
	 * The inflated view is handed to AuthenticateListener so it can read the entered fields when
	 * Send is pressed.
	 */
	public final void showAuthenticationDialog() {
		final View authDialogView = LayoutInflater.from(this).inflate(R.layout.auth, null);
		
		final AlertDialog.Builder authAlertDialogBuilder = new AlertDialog.Builder(this);
		authAlertDialogBuilder
				.setIcon(R.drawable.ndsw_icon)
				.setTitle(getResources().getString(R.string.authentication));
		authAlertDialogBuilder.setView(authDialogView);
		authAlertDialogBuilder.setPositiveButton(getResources().getString(R.string.send),
				new AuthenticateListener(this, authDialogView))
				.setNegativeButton(getResources().getString(R.string.cancel),
				new ClosingClickListener(this));
		final AlertDialog authAlertDialog = authAlertDialogBuilder.create();
		authAlertDialog.show();
	}
	
	/**
	 * When the loading screen (request 1) returns result code 1, this activity finishes too.
	 * Results for the preferences screen (request 2) are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 1:
			if (resultCode == 1) {
				this.finish();
			}
			break;
		}
	}
	
    /**
     * Only logs the new orientation; no layout is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		Log.d("NhdsActivity", "orientation changed to LANDSCAPE");
    	}
    	else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		Log.d("NhdsActivity", "orientation changed to PORTRAIT");
    	}
    	else {
    		Log.d("NhdsActivity", "orientation changed to UNKNOWN");
    	}
    }

    
    /**
     * The component injection runs before the message handler, gesture listener and drawer are
     * built, and the drawer receives application.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		ComponentHolder.INSTANCE.getComponent().inject(this);

        this.setTheme(R.style.AppThemeFullscreen);

        eventHandler = new MessageHandler(this);
        touchHandler = new GestureListener(this);
	
		configView = new NhdsDrawerLayout(getApplicationContext(), this, application);
		
		setContentView(configView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }

    /**
     * Releases widgets of every non-null config, then requests an immediate stop of a live worker
     * without waiting for it to end.
     */
    @Override
    protected void onDestroy() {
        Log.d("NhdsActivity", "onDestroy() called");
        
        for (final ConfigLayout config : (Iterable<ConfigLayout>) configs) {
			if (config != null) {
				config.destroyWidgets();
			}
		}
        if(networkThread.getWorkerThread() != null && networkThread.getWorkerThread().isAlive()){
        	Log.d("NhdsActivity","requesting network thread to stop");
        	networkThread.scheduleStop(0);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem clickedItem) {
        switch (clickedItem.getItemId()) {
        case R.id.infoConfig:{
            // No config matches while none has been shown yet or after a restart.
            final ConfigLayout curConfig = this.findConfig(currentConfId);
            // A config without a name shows the same "undefined" toast as a missing config.
            final String curTitle = curConfig == null ? null : curConfig.getConfigName();
            
            if (curTitle == null) {
            	Toast.makeText(this, getResources().getString(R.string.undefined_config_name), Toast.LENGTH_SHORT).show();
            }
            else {
            	Toast.makeText(this, curTitle, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        case R.id.preferences:{
            startActivityForResult(new Intent(this, NhdsPreferences.class), 2);
            break;
        }
        case R.id.restart_nhds:{
        	showRestartDialog();
        	break;
        }
        case R.id.serverChoice:{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(getResources().getString(R.string.server_selection));
			
			builder.setIcon(R.drawable.ndsw_icon);
			
			ArrayList<Server> serverList = DefaultServerStore.getAllServers(this);
			// -1 leaves no item checked. Example: servers with ids 3 and 7 while server 7 is
			// current gives currentSite = 1.
			int currentSite = -1;
			
			if(serverList.size() > 0){
				String serverNames[] = new String[serverList.size()];
				for(int i=0 ; i<serverList.size() ; i++){
					serverNames[i] = serverList.get(i).getName();
					if(application.getLocationService() != null && serverList.get(i).getServerId() == application.getLocationService().getServerId())
						currentSite = i; 
				}
				// The server list is handed to the listener so the chosen position can be mapped
				// back to its Server.
				builder.setSingleChoiceItems(serverNames, currentSite, new NhdsServerSelectListener(this,serverList));
				AlertDialog serverdialog = builder.create();
				serverdialog.show();
			}
			else{
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_server_added_message), Toast.LENGTH_LONG).show();
			}
        	break;
        }
        default :
        	Log.i("NhdsActivity","onOptionsItemSelected() - valeur non attendue dans le switch : "+clickedItem.getItemId());
        }
        // Every item, unexpected ones included, is reported as handled.
        return true;
    }

    /**
     * The "timeout" preference in minutes. A value that is not a number, an empty one included,
     * counts as the default 1.
     */
    static int timeoutMinutes(SharedPreferences prefs) {
        try {
            // Example: "5" gives 5, "-1" gives -1, and "abc" gives 1.
            return Integer.parseInt(prefs.getString("timeout", "1"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Override
    protected void onPause() {
        Log.d("NhdsActivity", "passage dans onPause()");
        
        if(networkThread.getWorkerThread() != null && networkThread.getWorkerThread().isAlive()) {
			// The "timeout" preference is in minutes and defaults to "1". scheduleStop takes
			// milliseconds, so 1 becomes 1*60*1000 = 60000 ms. A negative value skips the stop
			// request entirely, leaving the thread running while paused.
			int cancelTimeoutMin = timeoutMinutes(PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()));
        	// Zero stops immediately, and a positive value stops after that many minutes unless
        	// onResume cancels it first.
        	if(cancelTimeoutMin >= 0){
        		Log.d("NhdsActivity","requesting network thread to stop");
            	networkThread.scheduleStop(cancelTimeoutMin*60*1000);
        	}
        }
        super.onPause();
        // Widgets are paused after the stop is scheduled and after super.onPause.
        for (final ConfigLayout config : (Iterable<ConfigLayout>) configs) {
			if (config != null) {
				config.pauseWidgets();
			}
		}
    }

    @Override
    protected void onResume() {
        Log.d("NhdsActivity", "passage dans onResume()");
        
        // When cancelStop returns false, the whole app is reloaded through restartApplication
        // instead of keeping the old session.
        boolean success = networkThread.cancelStop();
        Log.d("NhdsActivity","tried to cancel TNetwork stop request : "+(success ? "success" : "failure"));
        if (!success) {
			restartApplication();
        }
        super.onResume();
        // Widgets resume on every resume, even when a restart was just started.
        for (final ConfigLayout config : (Iterable<ConfigLayout>) configs) {
			if (config != null) {
				config.resumeWidgets();
			}
		}
    }

    @Override
    protected void onStop() {
        // Only logs and delegates; the worker is left to the stop scheduled in onPause.
        Log.d("NhdsActivity", "onStop() called");
        super.onStop();
    }
}
