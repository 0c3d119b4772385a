package unique.helpViewer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The help server's end of one client connection. Text travels as plain ISO-8859-1 bytes with no
 * framing: read returns whatever the client has sent so far, write sends a reply at once.
 */
public class SocketWrapper {

	private Socket socket = null;

	public SocketWrapper(Socket socket) {
		this.socket = socket;
	}

	/**
	 * Waits at most limit milliseconds for data, then returns all bytes available.
	 * @param limit - wait in milliseconds
	 * @return the data, or null if nothing arrived or the client closed the connection
	 */
	public String read(int limit) throws Exception {
		InputStream in = socket.getInputStream();
		socket.setSoTimeout(Math.max(1, limit));
		byte[] buffer = new byte[8192];
		int count;
		try {
			count = in.read(buffer);
		} catch (SocketTimeoutException exc) {
			return null;
		}
		if (count < 0)
			return null;
		StringBuilder data = new StringBuilder(new String(buffer, 0, count, "ISO-8859-1"));
		// Takes the rest of what has already arrived without waiting for more.
		while (in.available() > 0) {
			count = in.read(buffer, 0, Math.min(buffer.length, in.available()));
			if (count <= 0)
				break;
			data.append(new String(buffer, 0, count, "ISO-8859-1"));
		}
		return data.toString();
	}

	/**
	 * Sends the text to the client.
	 */
	public void write(String data) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(data.getBytes("ISO-8859-1"));
		out.flush();
	}

	/**
	 * Closes the connection.
	 */
	public void close() throws Exception {
		socket.close();
	}
}
