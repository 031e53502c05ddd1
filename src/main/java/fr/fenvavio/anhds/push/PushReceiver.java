/*
 * Turns push-service callbacks into app state and notifications. A registration stores its id in
 * the static SessionMessages.deviceToken and sends a token update, and an unregistration empties
 * that token and sends the update too. A message becomes one notification that opens NhdsActivity.
 * An error is passed to LoadingActivity's static handler. onReceive injects dependencies before
 * handing over to the base receiver.
 */
package fr.fenvavio.anhds.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import javax.inject.Inject;

import fr.fenvavio.anhds.ComponentHolder;
import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.system.SessionMessages;
import fr.fenvavio.anhds.ui.LoadingActivity;
import fr.fenvavio.anhds.ui.NhdsActivity;

public class PushReceiver extends C2DMBroadcastReceiver {
	
	@Inject public NetworkClient network;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // Fills network before any callback can use it.
        ComponentHolder.INSTANCE.getComponent().inject(this);
        super.onReceive(context, intent);
    }

	@Override
	protected final void onUnregistered( ) {
		Log.d("C2DM", "Push Unregistration");
		SessionMessages.deviceToken = "";
		network.sendTokenUpdate( );
	}
	
    @SuppressWarnings("deprecation")
	@Override
    protected final void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        
        String server = intent.getStringExtra("server");
        // A missing or non-numeric "port" extra makes parseInt throw here, so nothing is posted;
        // server and port are only logged.
        int port = Integer.parseInt(intent.getStringExtra("port"));
        
        Log.d("C2DM", "Push Message: Address : " + server + ", port :  " + port);
        
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This first Notification only provides its creation time, copied into the builder through
        // notification.when.
        Notification notification = new Notification(R.drawable.ndsw_icon,
        		message, System.currentTimeMillis());
        
        final Context applicationContext = context.getApplicationContext();
        
        // With request code 0 and only FLAG_IMMUTABLE, every push reuses one PendingIntent that
        // opens NhdsActivity without extras.
        PendingIntent pendingIntent  = PendingIntent.getActivity(
        		context,
        		0,
        		new Intent(applicationContext, NhdsActivity.class),
        		PendingIntent.FLAG_IMMUTABLE);
        
        notification = new Notification.Builder(context).setSmallIcon(R.drawable.ndsw_icon).setTicker(message)
        		.setWhen(notification.when).setContentTitle(title).setContentText(message)
        		.setContentIntent(pendingIntent).build();
        
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
    	// With the fixed id 1, each new push replaces the previous notification instead of adding
    	// another.
    	nm.notify(1, notification);
    }
    
    @Override
    protected final void onError(String errorId) {
    	// Message type 100 carries the error id as obj; the handler it goes to is assigned in
    	// LoadingActivity.onCreate.
    	LoadingActivity.sendMessage(100, 0, 0, errorId);
        Log.e("C2DM", "Push Error : " + errorId);
    }
    
    @Override
    protected final void onRegistered(String registrationId) {
    	Log.d("C2DM", "Push Registration id:" + registrationId);
    	// The id is stored before sendTokenUpdate, the same order onUnregistered uses with its
    	// empty token.
    	SessionMessages.deviceToken = registrationId;
    	network.sendTokenUpdate( );
    }
}
