/*
 * Receives location callbacks from the client's LocationFetcherThread and moves systemInfoState to
 * 3, which makes the next SWITCHCONFIG send the device info. Here the coordinates are only logged,
 * as "lat;lon - accuracy=acc".
 */
package fr.fenvavio.anhds.net;

import android.util.Log;

final class LocationHandler implements LocationResultListener {
	
	final NetworkClient client;
	
	LocationHandler(NetworkClient client)
	{
		this.client = client;
	}
	
	@Override
	public final void onLocation(double latitude, double longitude, float accuracy)
	{
		client.systemInfoState = 3;
		String location = new StringBuilder().append(latitude)
											 .append(';')
											 .append(longitude)
											 .append(" - accuracy=")
											 .append(accuracy)
											 .toString();
		Log.d("TNetwork", "Got location : " + location);
	}

}
