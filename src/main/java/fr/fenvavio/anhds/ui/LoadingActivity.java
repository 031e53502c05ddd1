package fr.fenvavio.anhds.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import fr.fenvavio.anhds.ComponentHolder;
import fr.fenvavio.anhds.NhdsApplication;
import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.g.DefaultServerStore;
import fr.fenvavio.anhds.g.ServerDao;
import fr.fenvavio.anhds.g.Server;
import fr.fenvavio.anhds.h.UpdateListener;
import fr.fenvavio.anhds.h.VersionCheckTask;
import fr.fenvavio.anhds.net.NetworkClient;

import java.util.ArrayList;

/**
 * Loading screen displayed while NHDS starts.
 */
public class LoadingActivity extends NhdsAbstractActivity implements UpdateListener{

    @Inject public NetworkClient network;
    @Inject public NhdsApplication application;
    /**
     * Activity Handler; used by other threads to pass messages to this activity.
     */
    public static LoadingHandler handler;

    /**
     * The gesture detector used by this activity.
     *
     * @see #dispatchTouchEvent(android.view.MotionEvent)
     */
    private LoadingGestureListener gestureHelper;

    /**
     * The RequestCode used to launch the preferences activity
     */
    private final int preferencesRequestCode = 2;
    /**
     * The loading title (loadingText) and the image download caption (imagesText).
     */
    public TextView loadingText;
    public TextView imagesText;
    /**
     * The general loading progress bar.
     */
    ProgressBar loadingProgress;
    /**
     * The image download progress bar.
     */
    ProgressBar imagesProgress;
    public ConfigList configs;
    /**
     * Root layout wrapping the loading screen.
     */
    private NhdsDrawerLayout layout;
    /**
     * Set once onStart has run the update check, so a return to this screen does not run it again.
     */
    private boolean updateChecked = false;

    /**
     * Sends a message of the given type, with no arguments.
     *
     * @see #sendMessage(int, int, int, Object)
     */
    public static void sendStatus( final int what ) {
        // The argument is used as the message type (what), not as arg1.
        sendMessage( what, 0, 0, null );
    }

    /**
     * This general method is used to send messages to the handler.
     *
     * @param what the message type
     * @param arg1 integer parameter
     * @param arg2 integer parameter
     * @param obj  object parameter; usually a String.
     */
    public static void sendMessage( final int what, final int arg1, final int arg2, final Object obj ) {
        // Message.obtain(handler) sets the target, but sending still goes through handler and
        // fails if it is null.
        Message msg = Message.obtain( handler );
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        handler.sendMessage( msg );
    }

    /**
     * @return the caption displayed by this activity; always empty.
     */
    @Override
    public final String getSubtitle() {
        return "";
    }

    /**
     * Shows a dialog asking the user to confirm the restart of NHDS.
     */
    @Override
    public final void showRestartDialog() {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Setting dialog text
        builder.setMessage( res.getString( R.string.restart_message ) );
        // Adding buttons
        builder.setPositiveButton(res.getString( R.string.restart), new ExitLoadingListener(this) )

                .setNegativeButton( res.getString( R.string.cancel), new DismissListener(this) );
        // creating alert dialog
        AlertDialog alertDialog = builder.create();

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Callback triggered when update check finished.
     *
     * @param greaterVersionFound true if a greater version has been found, false otherwise
     */
    @Override
    public final void onResult(boolean greaterVersionFound) {
        // Request code 3 is not handled in onActivityResult, so returning from UpdateActivity does
        // nothing here.
        if (greaterVersionFound)
            startActivityForResult(new Intent(this, UpdateActivity.class), 3);
    }

    /**
     * <p>
     * This method checks the current MotionEvent and sends it to the detector, which runs a method
     * onTouchEvent() to report gestures. If any gestures are reported, this method does not
     * trigger any other operations.
     * </p>
     *
     * @see LoadingGestureListener
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //Checking whether or not a gesture has been detected and the event has been consumed.
        if ( !gestureHelper.gestureDetector.onTouchEvent( event ) ) {
            //If no gestures are reported to the LoadingGestureListener, then propagating the event.
            return super.dispatchTouchEvent( event );
        } else {
            //Gesture has been found
            return true;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only code 1 is handled. Preferences opened from the menu (code 2) and UpdateActivity
        // (code 3) fall through. OpenPreferencesListener has already committed firstLaunch, so
        // the onStart that comes with this return starts the session, whichever runs first.
        if ( requestCode == 1 ) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean( "firstLaunch", false );
            editor.commit();
            Log.d("LoadingActivity", "start requested");

        }
    }

    @Override
    public void onBackPressed( ) {
        // RESULT_FIRST_USER lets the caller tell a back press apart from the RESULT_OK set in
        // onCreate.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        ComponentHolder.INSTANCE.getComponent().inject(this);
        setTheme( R.style.AppThemeFullscreen );
        layout = new NhdsDrawerLayout(getApplicationContext(), this, application);
        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.loading, null);
        // Index 0 places the loading header before any children the layout already holds.
        layout.addView(header, 0);
        setContentView(layout);
        this.setResult(RESULT_OK);
        // It must be assigned here, before onStart sends message 7 through it.
        handler = new LoadingHandler( this );
        loadingText = (TextView) findViewById( R.id.loadingText );
        imagesText = (TextView) findViewById( R.id.imagesText );
        loadingProgress = (ProgressBar) findViewById( R.id.loadingPB );
        imagesProgress = (ProgressBar) findViewById( R.id.imagesPB );

        gestureHelper = new LoadingGestureListener( this );


    }


    @Override
    public boolean onCreateOptionsMenu( final Menu menu ) {
        MenuInflater inflater = getMenuInflater( );
        inflater.inflate( R.menu.mainmenu, menu );
        return true;
    }


    @Override
    public boolean onOptionsItemSelected( final MenuItem item ) {
        Resources res = getResources( );
        switch ( item.getItemId( ) ) {
            case R.id.preferences:
                Intent intent = new Intent( this, NhdsPreferences.class );
                startActivityForResult( intent, preferencesRequestCode );
                break;
            case R.id.serverChoice:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(res.getString(R.string.server_selection));
                builder.setIcon(R.drawable.ndsw_icon);
                final ArrayList<Server> data = DefaultServerStore.getAllServers(this);
                //if we have no server yet, notifying the user that no server has been added
                if ( data.size() == 0 ) {
                    Toast.makeText(getApplicationContext(), res.getString(R.string.no_server_added_message), Toast.LENGTH_LONG).show();
                    break;
                }

                //the dialog content is built as an array of servers
                String [] servers = new String [data.size()];
                // -1 leaves no item checked when the current server is not in the list.
                int selectedItem = -1;
                for ( int i=0; i<data.size(); i++) {
                    servers[i] = data.get(i).getName();
                    if (application.getLocationService( ) != null && data.get( i ).getServerId( ) == application.getLocationService( ).getServerId( )) {
                        selectedItem = i;
                    }
                }
                //setting servers in the AlertDialog
                builder.setSingleChoiceItems(servers, selectedItem, new LoadingServerSelectListener(this, data));
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.restart_nhds:
                showRestartDialog();

                break;
            case R.id.infoConfig:
                String message = getResources().getString(R.string.undefined_config_name);
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                break;
            default:
                Log.d( "LoadingActivity", "onOptionsItemSelected() : erreur" );
                break;
        }
        // Returns true for every item, including unknown ones.
        return true;
    }

    @Override
    protected void onStart( ) {
        super.onStart();
        //Update check
        if (!updateChecked && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autoUpdateActivated", true)) {
            updateChecked = true;
            //Notifies the handler that an update is being checked
            sendMessage(7,0,0,null);
            try {
                VersionCheckTask checkTask = new VersionCheckTask();
                checkTask.setListener(this);
                int versionCode = application.getApplicationContext().getPackageManager().getPackageInfo(application.getApplicationContext().getPackageName(), 0).versionCode;
                // The result comes back through onResult().
                checkTask.execute(Integer.toString(versionCode));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("LoadingActivity", "error retrieving local versionCode", e);
            }
        }


        /*
         * Initializing the loading TextView
		 */
        Resources res = getResources( );
        TextView loadingText_TV = (TextView) findViewById( R.id.loadingText );
        loadingText_TV.setText( res.getString( R.string.loading_text ) );
        // Retrieving SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
        // A missing key counts as a first launch. All stored servers are deleted, and the dialog
        // cannot be cancelled, so the user is sent to the preferences. onStart runs on each return
        // to this activity, so the else branch sends message 0 again every time, the return from
        // the first-launch preferences included.
        if ( prefs.getBoolean( "firstLaunch", true ) ) {
            ServerDao data = new ServerDao( this );
            data.open( );
            data.deleteAll( );
            data.close( );
            // Creating a message to warn the user that this is the first launch
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            // Setting dialog text
            builder.setTitle( res.getString( R.string.welcome_text ) );
            builder.setMessage( res.getString( R.string.first_launch ) )
                    .setCancelable( false )
                    // Adding button. This button will open the Settings Activity.
                    .setPositiveButton( res.getString( R.string.settings ),
                            new OpenPreferencesListener( this )
                    );
            // creating alert dialog
            AlertDialog alertDialog = builder.create( );
            // Showing Alert Message
            alertDialog.show( );
        } else {
            NhdsActivity.eventHandler.sendEmptyMessage(0);
        }
    }

}
