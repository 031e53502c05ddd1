package fr.fenvavio.anhds.net;

public interface LocationListener2 {

	void onLocation(double latitude, double longitude, float accuracy);
}
