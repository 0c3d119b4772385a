// Stand-in for the separate image-viewer program (imageServer.jar) that the client starts as
// "java -Xmx80m -jar imageServer.jar true <session>": it listens on 127.0.0.1:4546 and, per connection,
// reads "file|file...!session" (raw bytes, no framing), shows the pictures in a window (ImageIO, one tab
// each) and answers "OK" ("NOTOK" on failure). "CLOSECHECK!session" takes the session out of the pool and
// ends the program when it was the last one ("CLOSEOK"), as the help server does.
// The first argument "true" writes ImageServer.log in the working folder; the second is the first session.
package imageviewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ImageServer {

	private static ArrayList<String> sessions = new ArrayList<String>(); // client sessions using the viewer
	private static JFrame viewer = null;
	private static JTabbedPane tabs = null;
	private static FileOutputStream logFile = null;

	public static void main(String[] args) {
		ServerSocket serverSocket = null;
		try {
			if (args.length > 0 && args[0].equals("true"))
				logFile = new FileOutputStream(System.getProperty("user.dir") + File.separator + "ImageServer.log");
			log("server starting...");
			if (args.length > 1)
				sessions.add(args[1]);
			serverSocket = new ServerSocket(4546, 50, InetAddress.getByName("127.0.0.1"));
		} catch (Exception exc) {
			log("Unable to start Image Server - " + exc.getMessage());
			System.exit(1);
		}
		boolean listening = true;
		while (listening) {
			try {
				Socket clientSocket = serverSocket.accept();
				listening = !"CLOSE".equals(processClient(clientSocket));
			} catch (Exception exc) {
				log("Unable to accept Image Server connection - " + exc.getMessage());
				listening = false;
			}
		}
		log("Stopping Server...");
		try {
			serverSocket.close();
		} catch (Exception exc) {
		}
		System.exit(0);
	}

	// Reads one request (up to 21 tries of 200 ms), answers it and closes the connection; returns
	// "CLOSE" when the server is to end.
	private static String processClient(Socket clientSocket) {
		String data = null;
		try {
			for (int readCount = 0; readCount <= 20 && data == null; readCount++) {
				data = read(clientSocket, 200);
				if (data == null)
					Thread.sleep(20);
			}
			if (data != null) {
				String reply = processData(data);
				OutputStream out = clientSocket.getOutputStream();
				out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				if (reply.equals("CLOSEOK"))
					data = "CLOSE";
			}
		} catch (Exception exc) {
			log("Error in client comms - " + exc.getMessage());
		}
		try {
			clientSocket.close();
		} catch (Exception exc) {
		}
		return data;
	}

	// Waits at most limit ms for data, then returns all bytes available (null if none came or EOF).
	private static String read(Socket socket, int limit) throws Exception {
		InputStream in = socket.getInputStream();
		byte[] buffer = new byte[16384];
		socket.setSoTimeout(limit);
		int count;
		try {
			count = in.read(buffer);
		} catch (SocketTimeoutException exc) {
			return null;
		}
		if (count < 0)
			return null;
		StringBuilder data = new StringBuilder(new String(buffer, 0, count, StandardCharsets.ISO_8859_1));
		while (in.available() > 0 && (count = in.read(buffer)) > 0)
			data.append(new String(buffer, 0, count, StandardCharsets.ISO_8859_1));
		return data.toString();
	}

	// "files!session" -> OK/NOTOK; "CLOSECHECK!session" -> CLOSEOK when the last session leaves, else NOTOK.
	private static String processData(String data) {
		log("Processing received data..." + data);
		final String[] parms = data.split("!");
		if (parms[0].startsWith("CLOSECHECK")) {
			if (parms.length > 1 && sessions.contains(parms[1])) {
				sessions.remove(parms[1]);
				if (sessions.size() == 0)
					return "CLOSEOK";
			}
			return "NOTOK";
		}
		try {
			if (parms.length > 1 && !sessions.contains(parms[1]))
				sessions.add(parms[1]);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					show(parms[0].split("\\|"));
				}
			});
			return "OK";
		} catch (Exception exc) {
			log("There was an error showing the images - " + exc);
		}
		return "NOTOK";
	}

	// Replaces the window's tabs with one per file (a text when the file is no readable picture).
	private static void show(String[] files) {
		if (viewer == null) {
			viewer = new JFrame("Image Viewer");
			viewer.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			tabs = new JTabbedPane();
			viewer.getContentPane().add(tabs, BorderLayout.CENTER);
		}
		tabs.removeAll();
		for (int i = 0; i < files.length; i++) {
			File file = new File(files[i].trim());
			JLabel label;
			try {
				BufferedImage image = ImageIO.read(file);
				label = image == null ? new JLabel("Not a picture: " + file) : new JLabel(new ImageIcon(image));
			} catch (Exception exc) {
				label = new JLabel("Unable to read " + file + " - " + exc.getMessage());
			}
			label.setHorizontalAlignment(JLabel.CENTER);
			tabs.addTab(file.getName(), new JScrollPane(label));
		}
		viewer.pack();
		viewer.setSize(Math.min(viewer.getWidth(), 1000), Math.min(viewer.getHeight(), 750));
		viewer.setLocationRelativeTo(null);
		viewer.setVisible(true);
		if (viewer.getExtendedState() == Frame.ICONIFIED)
			viewer.setExtendedState(Frame.NORMAL);
		viewer.toFront();
	}

	private static void log(String text) {
		try {
			if (logFile != null)
				logFile.write((text + "\n").getBytes(StandardCharsets.ISO_8859_1));
		} catch (Exception exc) {
		}
	}
}
