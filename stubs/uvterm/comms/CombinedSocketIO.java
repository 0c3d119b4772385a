// Stand-in for the terminal library's class uvterm.comms.CombinedSocketIO: a TCP client (java.net.Socket)
// carrying ISO-8859-1 text, one byte per char.
// - writeLength/readLength (the application server link): each message is a 4-byte big-endian length
//   followed by that many bytes. A timeout (setTimeOut, 0 = wait forever) or a lost link returns null, never
//   throws; after a timeout the link is closed, since a late reply would otherwise answer the next request.
// - write/read/readBytes (the local help and image links): raw bytes, no framing.
package uvterm.comms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class CombinedSocketIO {
	private static final int CONNECT_TIMEOUT = 10000; // ms to open the connection
	private static final int READ_WAIT = 10; // seconds readBytes waits for data
	private static final int CHUNK = 8192; // bytes per progress step

	// True while a writeLength/readLength exchange is under way.
	public volatile boolean isCommunicating = false;

	private final String host;
	private final int port;
	private final int controllerPort;
	private Socket socket = null;
	private DataInputStream in = null;
	private DataOutputStream out = null;
	private int timeOut = 0;

	public CombinedSocketIO(String host, int port) {
		this(host, port, 0);
	}

	// controllerPort is the port the login went to before the server handed this sub-port out.
	public CombinedSocketIO(String host, int port, int controllerPort) {
		this.host = host;
		this.port = port;
		this.controllerPort = controllerPort;
	}

	// Opens the connection; throws when nothing listens at host:port.
	public void connect(SocketDataEventListener l) throws IOException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			s.setTcpNoDelay(true);
			s.setSoTimeout(timeOut);
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		} catch (IOException exc) {
			s.close();
			throw exc;
		}
		socket = s;
		if (l != null)
			l.connectOccured();
	}

	public void disconnect(SocketDataEventListener l) {
		close();
		if (l != null)
			l.disconnectOccured();
	}

	public boolean IsConnected() {
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	// The stored host and port, still valid after disconnect.
	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	// This end's address of the connection (this machine's address when not connected).
	public String getLocalAddress() {
		try {
			Socket s = socket;
			if (s != null && !s.isClosed())
				return s.getLocalAddress().getHostAddress();
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception exc) {
			return null;
		}
	}

	// Read timeout in ms for the framed messages; 0 waits forever.
	public void setTimeOut(int ms) {
		timeOut = ms;
		try {
			if (socket != null)
				socket.setSoTimeout(ms);
		} catch (IOException exc) {
		}
	}

	// Sends one framed message and returns the one framed reply (null on timeout or a lost link).
	public String writeLength(String msg, SocketDataEventListener l) {
		isCommunicating = true;
		try {
			sendFrame(msg == null ? "" : msg, l);
			return readFrame(l);
		} catch (IOException exc) {
			close();
			return null;
		} finally {
			isCommunicating = false;
		}
	}

	// Reads one framed message (null on timeout or a lost link).
	public String readLength(SocketDataEventListener l) {
		isCommunicating = true;
		try {
			return readFrame(l);
		} catch (IOException exc) {
			close();
			return null;
		} finally {
			isCommunicating = false;
		}
	}

	// Sends the raw bytes of data, unframed.
	public void write(String data, SocketDataEventListener l) throws IOException {
		checkOpen();
		out.write(data.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		if (l != null)
			l.writeOccured(data);
	}

	// Waits at most limit seconds for data, then returns all bytes available (null if none came or EOF).
	public String read(int limit) throws IOException {
		byte[] buf = new byte[CHUNK];
		int count = readBytes(buf, limit);
		if (count < 0)
			return null;
		StringBuilder result = new StringBuilder(new String(buf, 0, count, StandardCharsets.ISO_8859_1));
		while (in.available() > 0) {
			count = in.read(buf);
			if (count < 0)
				break;
			result.append(new String(buf, 0, count, StandardCharsets.ISO_8859_1));
		}
		return result.toString();
	}

	// InputStream.read(b), waiting at most READ_WAIT seconds; -1 when nothing came or EOF.
	public int readBytes(byte[] b) throws IOException {
		return readBytes(b, READ_WAIT);
	}

	private int readBytes(byte[] b, int limit) throws IOException {
		checkOpen();
		socket.setSoTimeout(Math.max(1, limit * 1000));
		try {
			return in.read(b);
		} catch (SocketTimeoutException exc) {
			return -1;
		} finally {
			if (!socket.isClosed())
				socket.setSoTimeout(timeOut);
		}
	}

	private void sendFrame(String msg, SocketDataEventListener l) throws IOException {
		checkOpen();
		byte[] data = msg.getBytes(StandardCharsets.ISO_8859_1);
		out.writeInt(data.length);
		int done = 0;
		do {
			int n = Math.min(CHUNK, data.length - done);
			out.write(data, done, n);
			done += n;
			if (l != null)
				l.sendDataOccurred(new SocketDataEvent(this, percent(done, data.length)));
		} while (done < data.length);
		out.flush();
		if (l != null)
			l.writeOccured(msg);
	}

	private String readFrame(SocketDataEventListener l) throws IOException {
		checkOpen();
		int length = in.readInt();
		if (length < 0)
			throw new IOException("Invalid message length " + length);
		byte[] data = new byte[length];
		int done = 0;
		do {
			int n = Math.min(CHUNK, length - done);
			in.readFully(data, done, n);
			done += n;
			if (l != null)
				l.receiveDataOccurred(new SocketDataEvent(this, percent(done, length)));
		} while (done < length);
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	private static int percent(int done, int total) {
		return total == 0 ? 100 : (int) ((long) done * 100 / total);
	}

	private void checkOpen() throws IOException {
		if (!IsConnected())
			throw new IOException("Not connected to " + host + ":" + port);
	}

	private void close() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException exc) {
			}
		}
	}
}
