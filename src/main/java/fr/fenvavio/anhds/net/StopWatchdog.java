/*
 * Runs on its own thread after scheduleStop. It waits the stop delay plus three seconds and, if
 * the stop is still requested, closes the client's socket the same way ConnectionLoop.closeSocket
 * does, clearing the field only on a successful close. If cancelStop ran in the meantime, the
 * socket is left untouched.
 */
package fr.fenvavio.anhds.net;

import android.util.Log;

final class StopWatchdog implements Runnable {
	
    final NetworkClient client;
	
	final int delayMillis;

	StopWatchdog(NetworkClient client, int delayMillis)
	{
		this.client = client;
		this.delayMillis = delayMillis;
	}
	
	@Override
	public final void run()
	{
		try {
			Thread.sleep(delayMillis + 3000);

			if (client.stopRequested) {
				Log.i("TNetwork", "closeSocket() was called...");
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
		} catch (InterruptedException e) {
			Log.e("TNetwork", "Error occurred forcing TNetwork Stop ");
		}	
	}

}
