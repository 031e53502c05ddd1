package fr.fenvavio.anhds.net;

import android.util.Log;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

// ****************************************************************************************************
// HandshakeListener
//
// this class listens for the handshake. When the handshake is complete the listener
// will set the status flag to true.

final class HandshakeListener implements HandshakeCompletedListener {
	final SslSocketClient owner;

	/**
	 * Registered by SslSocketClient on its socket so that the completed handshake is recorded on
	 * that client.
	 */
	HandshakeListener(SslSocketClient client) { owner = client; }
	@Override
	public final void handshakeCompleted(HandshakeCompletedEvent event) {
		// Nothing in this code resets this flag, so it stays true after a later reconnect.
		owner.handshakeDone = true;
		Log.i("MySSLSocket","Handshake successful");
	}
}
