package fr.fenvavio.anhds.objects.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A DataInputStream that has a readFrame method that reads a frame of the MjpegStream as an Android Bitmap.
 */
public final class MjpegStream extends DataInputStream {
	/**
	 * JPEG start-of-image and end-of-image markers.
	 */
	private final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
	private final byte[] EOI_MARKER = { (byte) 0xFF, (byte) 0xD9 };
	private final String contentLengthKey = "Content-Length";
	private static final int MAX_FRAME_BYTES = 1048576;
	private int contentLength = -1;

	/**
	 * Creates a MjpegStream using the given InputStream.
	 * @param in The InputStream to read.
	 */
	public MjpegStream(InputStream in) {
		// Buffered so that mark and reset in readFrame work.
		super(new BufferedInputStream(in));
	}

	/**
	 * Reads the given DataInputStream until the given marker is found.
	 * A maximum of MAX_BYTES will be read, and -1 will be returned if the marker can't be found in MAX_BYTES.
	 * @param stream The given DataInputStream.
	 * @param marker The marker.
	 * @return The number of bytes read up to and including the marker - -1 if it cannot be found in MAX_BYTES.
	 * @throws IOException If reading the stream fails.
	 */
	private static int indexOfMarker(DataInputStream stream, byte[] marker) throws IOException {
		final int MAX_BYTES = 1048576;
		int matchCount = 0;
		byte thisByte;
		int i;

		// Gives up after 1 MB without a match; readUnsignedByte throws EOFException at the end of
		// the stream.
		for (i = 0; i < MAX_BYTES; i++) {
			thisByte = (byte) stream.readUnsignedByte();
			if (thisByte == marker[matchCount])
				matchCount++;
			else
				matchCount = thisByte == marker[0] ? 1 : 0;
			if (matchCount == marker.length)
				return i+1;
		}

		return -1;
	}

	/**
	 * Reads a frame of the MjpegStream, returning it as an Android Bitmap object.
	 * @return A frame of the MjpegStream as an Android Bitmap object.
	 * @throws IOException If reading the stream fails.
	 */
	public synchronized Bitmap readFrame() throws IOException {
		// Everything up to the frame end must stay within this mark limit, or the reset calls
		// fail.
		mark(1048576); // 1 MB
		
		// Bytes before SOI are the part header: with 120 header bytes, indexOfMarker returns 122
		// and offset becomes 120. With no SOI, offset stays -1 and the array allocation throws
		// NegativeArraySizeException, which MjpegViewThread catches.
		int offset = indexOfMarker(this, SOI_MARKER);
		if (offset >= 0)
			offset -= SOI_MARKER.length;
		
		reset();

		byte[] imgbytes = new byte[offset];
		readFully(imgbytes);

		try {
			ByteArrayInputStream headerin = new ByteArrayInputStream(imgbytes);
			Properties header = new Properties();
			// Properties reads "Content-Length: 5000" lines; a missing key makes parseInt throw
			// NumberFormatException.
			header.load(headerin);
			contentLength = Integer.parseInt(header.getProperty(contentLengthKey));
		} catch (NumberFormatException e) {
			// The stream now sits at SOI, so the count through EOI is the full JPEG length.
			contentLength = indexOfMarker(this, EOI_MARKER);
		}

		if (contentLength > MAX_FRAME_BYTES)
			throw new IOException("Frame length out of range: " + contentLength);

		reset();

		imgbytes = new byte[contentLength];

		// Skips the header again to land on SOI.
		skipBytes(offset);

		readFully(imgbytes);

		return BitmapFactory.decodeStream(new ByteArrayInputStream(imgbytes));
	}


}
