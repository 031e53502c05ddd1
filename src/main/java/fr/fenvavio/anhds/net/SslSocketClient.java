package fr.fenvavio.anhds.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import fr.fenvavio.anhds.g.Server;
import fr.fenvavio.anhds.system.SessionMessages;

/**
 * This SSLSocket is used to connect to the Server
 * 
 */
public final class SslSocketClient {

	private SSLSocket socket;
	public boolean handshakeDone = false;
	private BufferedReader reader;
	private BufferedWriter writer;

	private boolean closing = false;

	/**
	 * If any step fails, socket stays null. Only receiveFile, readLine and close2 check for that.
	 */
	public SslSocketClient() {
		try {
			SSLContext sslCtxt = SSLContext.getInstance("TLSv1.2");
			if(sslCtxt != null)
			{
				// use the platform's default trust managers
				sslCtxt.init(null, null, null);
				SSLSocketFactory factory = sslCtxt.getSocketFactory();
				if(factory != null)
				{
					socket = (SSLSocket)factory.createSocket();
					if(socket != null)
					{
						socket.addHandshakeCompletedListener(new HandshakeListener(this));
					}
					else
					{
						Log.w("MySSLSocket","socket is null!");
					}
				}
				else
				{
					Log.w("MySSLSocket","SSLSocketFactory is null!");
				}
			}
			else
			{
				Log.w("MySSLSocket","SSLContext is null!");
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e("MySSLSocket","Algorithm SSL inexistant", e);
		} catch (IOException e) {
			Log.e("MySSLSocket","Error:", e);
		} catch (KeyManagementException e) {
			Log.e("MySSLSocket","Error:", e);
		}
		Log.i("MySSLSocket","SSL Socket initialisation: OK !");
	}

	public final boolean isConnected() {
		return socket.isConnected();
	}

	/**
	 * Connect to the Server (blocks until connected or the 20s timeout)
	 * @param server the server giving the address and the port
	 * @return connection status
	 */
	public final boolean connect(Server server ) {
		Log.i("MySSLSocket", "CONNECT START");
		boolean result = false;
		String address = server.getAddress();
		int port = server.getPort();

		// Cleared so that failures of this attempt are logged. close2 sets it so errors caused by
		// closing are not.
		closing = false;
		
		try {
			Log.i("MySSLSocket","SSL Socket connecting...");
			socket.connect(new InetSocketAddress(address, port), 20000); //20s timeout
			if(socket.isConnected()) {	
				// The handshake is started explicitly so TLS failures surface here as IOException,
				// not on the first read. The reader and writer exist only after it succeeds.
				socket.startHandshake();
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				writer =  new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
				result = true;
			} else {
				Log.w("MySSLSocket","Connection to " + address + ":" + port + " failed");
			}
		} catch (SocketTimeoutException exception) {
			Log.e("MySSLSocket","Timeout Error:", exception );
		} catch (IOException exception) {
			if(!closing) Log.e("MySSLSocket","Connexion failed:", exception);
		}	
		return result;
	}



	// *****************************************************************************************
	// Read - Write data

	public final boolean send(String data) throws IOException {
		boolean result = false;
		if(socket.isConnected()) {
			// A newline is appended unless already present. With protocol major version below 3,
			// the bare ACK frame is the one message sent without it.
			if ((!data.endsWith("\n") && !data.equals("SOT\";\"TYPE=ACK\";\"EOT") && SessionMessages.protocolVersion[0] < 3) || (!data.endsWith("\n") && SessionMessages.protocolVersion[0] >= 3)){
				data += "\n";
			}
			Log.d("MySSLSocket","Write: " + data);
			writer.write(data);
			writer.flush();
			result = true;
		}
		return result;
	}

	/**
	 * Inflates data straight from the socket stream into a buffer of len+1 bytes, reading until
	 * the compressed stream ends. len also sizes the inflater's input buffer.
	 */
	public final byte[] receiveFile(int len) throws IOException {
		byte[] a;
		int n;
		int totalBytesRead;
		int BLOCK_SIZE = len+1;
		Inflater decompresser = new Inflater();

		a = new byte[BLOCK_SIZE];
		if(socket != null) {
			if(socket.isConnected()) {
				InflaterInputStream isi = new InflaterInputStream(new BufferedInputStream(socket.getInputStream()), decompresser, len);

				totalBytesRead = 0;
				try {
					do {
					n = isi.read(a, totalBytesRead, a.length - totalBytesRead);
					if(n >= 0) {
						totalBytesRead += n;
					}
				} while(n >= 0);
				} finally {
					// Frees the inflater's native memory even when a read throws.
					decompresser.end();
				}
			} else {
				Log.w("MySSLSocket","receiveFile: Socket is not connected");    			
				a = null;
			}
		} else {
			Log.w("MySSLSocket","receiveFile: Socket is null");
			a = null;
		}

		// The array is always len+1 long. Bytes past the inflated data stay zero, and the count
		// read is not returned.
		return a;
	}

	public final boolean isClosed(){
		return socket.isClosed();
	}

	/**
	 * Returns null when the socket is null, closed or not connected, on a read error, and at end
	 * of stream.
	 */
	public final String readLine() {
		String str = null;

		if(socket != null) {
			if(!socket.isClosed()) {
				if(socket.isConnected()) {				
					try {
						str = reader.readLine();
					} catch (IOException e) {
						Log.e("MySSLSocket","Reader Exception:", e);
					}
				} else {
					Log.w("MySSLSocket","socket is not connected");
				}
			} else {				
				Log.w("MySSLSocket","socket is null or closed");
			}
		} else {
			Log.w("MySSLSocket","socket is null or closed");
		}

		return str;
	}



	/**
	 * Returns true only if the socket reports itself closed. Sets closing first so a connect
	 * interrupted by this close does not log an error.
	 */
	public final boolean close2(){
		Log.i("MySSLSocket","MySSLSocket.close() was called..;");
		closing = true;
		boolean result = false;
		if(socket != null) {
			if(!socket.isClosed()) {
				try {
					if(socket.getOutputStream() != null) {socket.getOutputStream().close();}
					if(socket.getInputStream() != null) {socket.getInputStream().close();}
					socket.close();

					if(socket.isClosed()) {result = true;}
					if(reader != null) {reader.close();}
					if(writer != null) {writer.close();}

				} catch (SocketException e) {
					Log.e("MySSLSocket","Close SSL Socket Error:", e);
				}
				catch (IOException e) {
					Log.e("MySSLSocket","Close SSL Socket Error:", e);
				}
			}
		}
		return result;
	}

}
