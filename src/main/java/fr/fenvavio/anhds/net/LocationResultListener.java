/*
 * Receives one location result as latitude, longitude and accuracy.
 */
package fr.fenvavio.anhds.net;

public interface LocationResultListener {

	void onLocation(double latitude, double longitude, float accuracy);
}
