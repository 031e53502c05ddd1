package fr.fenvavio.anhds.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// ****************************************************************************************************
// TrustAllManager
//
// this class is just what it is: a trust manager for SSL
// it accepts every certificate without any check

final class TrustAllManager implements X509TrustManager {
	final SslSocketClient owner;

	/**
	 * Keeps the client it was built for. Every check returns without throwing, and SslSocketClient
	 * initialises its context with default trust managers instead.
	 */
	TrustAllManager(SslSocketClient client) { owner = client; }
	@Override
	public final void checkClientTrusted(X509Certificate[] cert, String authType) {}
    @Override
    public final void checkServerTrusted(X509Certificate[] cert, String authType) {}
    @Override
    public final X509Certificate[] getAcceptedIssuers() { return null; }
}
