package fr.fenvavio.anhds.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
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
	private BufferedInputStream reader;
	private BufferedWriter writer;

	private boolean closing = false;

	/**
	 * If any step fails, socket stays null. Only receiveFile, readLine and close check for that.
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

		// Cleared so that failures of this attempt are logged. close sets it so errors caused by
		// closing are not.
		closing = false;
		
		try {
			Log.i("MySSLSocket","SSL Socket connecting...");
			socket.connect(new InetSocketAddress(address, port), 20000); //20s timeout
			if(socket.isConnected()) {	
				// The handshake is started explicitly so TLS failures surface here as IOException,
				// not on the first read. The reader and writer exist only after it succeeds.
				socket.startHandshake();
				reader = new BufferedInputStream(socket.getInputStream());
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
	 * Inflates data from the stream the lines are read from, starting right after the header line,
	 * until the compressed stream ends. The inflater takes one byte at a time, so no byte after the
	 * compressed stream is consumed.
	 */
	public final byte[] receiveFile(int len) throws IOException {
		byte[] buffer;
		int bytesRead;
		int totalBytesRead;
		int BLOCK_SIZE = len+1;
		Inflater decompresser = new Inflater();

		buffer = new byte[BLOCK_SIZE];
		if(socket != null) {
			if(socket.isConnected()) {
				InflaterInputStream inflaterStream = new InflaterInputStream(reader, decompresser, 1);

				totalBytesRead = 0;
				try {
					do {
					if (totalBytesRead == buffer.length) buffer = Arrays.copyOf(buffer, buffer.length * 2);
					bytesRead = inflaterStream.read(buffer, totalBytesRead, buffer.length - totalBytesRead);
					if(bytesRead >= 0) {
						totalBytesRead += bytesRead;
					}
				} while(bytesRead >= 0);
				} finally {
					// Frees the inflater's native memory even when a read throws.
					decompresser.end();
				}
				buffer = Arrays.copyOf(buffer, totalBytesRead);
			} else {
				Log.w("MySSLSocket","receiveFile: Socket is not connected");    			
				buffer = null;
			}
		} else {
			Log.w("MySSLSocket","receiveFile: Socket is null");
			buffer = null;
		}

		// The array holds exactly the inflated bytes.
		return buffer;
	}

	public final boolean isClosed(){
		return socket.isClosed();
	}

	/**
	 * Returns null when the socket is null, closed or not connected, on a read error, and at end
	 * of stream.
	 */
	public final String readLine() throws IOException {
		String line = null;

		if(socket != null) {
			if(!socket.isClosed()) {
				if(socket.isConnected()) {				
					try {
						line = readUtf8Line(reader);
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

		return line;
	}



	/**
	 * Reads one line of UTF-8 text from the stream, without reading past its end of line. Returns
	 * null at end of stream when no byte was read.
	 */
	private static String readUtf8Line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			line.write(c);
		}
		if (c == -1 && line.size() == 0) return null;
		byte[] bytes = line.toByteArray();
		int end = (bytes.length > 0 && bytes[bytes.length - 1] == '\r') ? bytes.length - 1 : bytes.length;
		return new String(bytes, 0, end, "UTF-8");
	}

	/**
	 * Returns true only if the socket reports itself closed. Sets closing first so a connect
	 * interrupted by this close does not log an error.
	 */
	public final boolean close(){
		Log.i("MySSLSocket","MySSLSocket.close() was called..;");
		closing = true;
		boolean result = false;
		if(socket != null) {
			if(!socket.isClosed()) {
				try {
					if(socket.getOutputStream() != null) {socket.getOutputStream().close();}
					// closing the output stream may already have closed the socket
					if(!socket.isClosed() && socket.getInputStream() != null) {socket.getInputStream().close();}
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
