/*
 * Runs the network thread of a NetworkClient. It tries to connect an SslSocketClient to the
 * configured server, and once connected it reads lines, parses each into key/value pairs with
 * Tools.parseKeyValueList and passes them to NetworkClient.handleMessage. It shares state directly
 * with the client: socket, connectionAttempt and the static connected flag. It ends once the
 * client's scheduled stop time has passed. NetworkClient.start must set client.started before run
 * executes, otherwise the thread only logs and returns.
 */
package fr.fenvavio.anhds.net;

import android.content.Context;
import android.util.Log;

import fr.fenvavio.anhds.g.Server;
import fr.fenvavio.anhds.system.Tools;
import fr.fenvavio.anhds.ui.LoadingActivity;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;

final class ConnectionLoop implements Runnable {

	final NetworkClient client;
	
	final Server config;

	final Context context;
	
	
	
	ConnectionLoop(NetworkClient client, Server config, Context context)
	{
		this.client = client;
		this.config = config;
		this.context = context;
	}
	
	@Override
	public final void run() {
	
		if (!client.started)
		{
			Log.w("TNetwork", "Network Thread not running: Not Initialised");
		}
		else
		{
			Log.i("TNetwork", "Network Thread running");

			if (config == null )
			{	
				// No Serveur Configured
				LoadingActivity.sendStatus(101);
				Log.i("TNetwork", "Thread finished: No server configured");
				return;
			}

			// Only failed connects raise the counter. After a connection ends, the loop reconnects
			// without using up an attempt, so it keeps reconnecting until the stop time passes.
			// Three failed connects in total end it.
			client.connectionAttempt = 1;
			while (client.connectionAttempt <= 3 && !client.isStopTimeReached() ) {
				Log.d("TNetwork", "Connexion " + client.connectionAttempt);
				
				client.socket = new SslSocketClient();

				if (client.socket != null) {
					
					LoadingActivity.sendMessage(0, client.connectionAttempt, 0, null);
					
					if (client.socket.connect(config)) {
						NetworkClient.connected = true;
						Log.i("TNetwork", "Connection OK");
						
						// Attente des messages
						try {
							while (client.socket != null && client.socket.isConnected() && !client.isStopTimeReached()) {
								
								String message = client.socket.readLine();
								if (message == null) break; // end of stream: the server closed the connection
								if (message != null && !message.isEmpty()) {
									HashMap<String,String> messages = Tools.parseKeyValueList(message);
									Log.d("TNetwork", "Read: " + messages.toString() );
									client.handleMessage(messages,context); 

								}
							}
							if (client.isStopTimeReached()) {
								Log.i("TNetwork", "Exit thread main loop of thread as requested");
							}
						} catch (SocketException e) {
							Log.e("TNetwork", "Socket exception:", e);
						} catch (IOException e) {
							Log.e("TNetwork", "Network exception:", e);
						} catch (NullPointerException e) {
							Log.e("TNetwork", "Network exception:", e);
						} finally {
							// Every way out of the read loop, exceptions included, closes the
							// socket, so the next pass starts with a new SslSocketClient.
							if (client.socket != null && !client.socket.isClosed()) {
								closeSocket();
							}
						}
					}
					else {
						closeSocket();
						client.connectionAttempt ++;
					}
					continue;
				}
				Log.i("TNetwork", "Socket null");
			}

			
			// Status 12 is sent only when a connection was made and the thread did not end through
			// a requested stop.
			if (NetworkClient.connected && !client.isStopTimeReached()) {
				Log.i("TNetwork", "Network Thread finished");
				client.statusHandler.sendEmptyMessage(12);
			}
		}
		// Reset on every exit, the not-started path included, because connected is static and
		// shared by every client.
		NetworkClient.connected = false;
	}

	// Procédure de fermeture de socket
	private void closeSocket() {
		Log.i("TNetwork", "closeSocket() was called...");
		// Only a connected socket is closed. client.socket is cleared only when close reports
		// success, so a failed close keeps the old reference.
		if (client.socket != null && client.socket.isConnected() ) {
			if (client.socket.close()) {
				Log.i("TNetwork", "Socket closed!");
				client.socket = null;
			}
			else {
				Log.w("TNetwork", "Socket was not closed properly!");
			}		
		}
	}
	
}
