// Stand-in for the updater library's class UNIBASE_UPDATER.Main: file transfer to and from a web server
// or folder, through java.net (HttpURLConnection, Proxy) and java.nio.file.
// The proxy parameter is AppConfig.getProxyParms()'s array {server, port, user, password} or null; an
// empty server uses the system's default proxy, a user name adds proxy credentials.
package UNIBASE_UPDATER;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class Main {

	// Fetches url into a new temporary folder, keeping the URL's file name, and returns the file.
	public static File downloadWebFile(String url, String[] proxy) throws Exception {
		URL source = new URL(url);
		String name = source.getPath();
		name = URLDecoder.decode(name.substring(name.lastIndexOf('/') + 1), "UTF-8");
		if (name.equals(""))
			name = "download";
		Path dir = Files.createTempDirectory("download");
		dir.toFile().deleteOnExit();
		Path target = dir.resolve(name);
		URLConnection conn = openConnection(source, proxy, 10000, 60000);
		try (InputStream in = conn.getInputStream()) {
			Files.copy(in, target);
		}
		return target.toFile();
	}

	// Lets the user choose a file (uploadFilter: extensions such as "csv,xls" or "*.csv;*.xls", empty or
	// null for any file) and sends it to remoteURL under the name remoteFile (the chosen file's own name
	// when that is empty): an HTTP PUT for http/https URLs, a copy for file: URLs and plain folders.
	// Returns "cancelled" when no file is chosen; otherwise where the file now is: deployURL + name when a
	// deployURL is given, else the URL or path it was sent to. Failures throw.
	public static String getUploadFile(String remoteURL, String remoteFile, String uploadFilter, String deployURL, String[] proxy, Component parent) throws Exception {
		File file = chooseFile(uploadFilter, parent);
		if (file == null)
			return "cancelled";
		String name = (remoteFile == null || remoteFile.trim().equals("")) ? file.getName() : remoteFile.trim();
		String urlName = new URI(null, null, name, null).toASCIIString();
		String target;
		String lower = remoteURL.trim().toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			target = join(remoteURL.trim(), urlName);
			put(new URL(target), file, proxy);
		} else {
			Path dir = lower.startsWith("file:") ? Paths.get(new URI(remoteURL.trim())) : Paths.get(remoteURL.trim());
			Files.createDirectories(dir);
			Path copy = dir.resolve(name);
			// a file stream's error names the fault ("<path> (No such file or directory)"), not just the path
			try (InputStream in = new FileInputStream(file)) {
				Files.copy(in, copy, StandardCopyOption.REPLACE_EXISTING);
			}
			target = copy.toString();
		}
		if (deployURL != null && !deployURL.trim().equals(""))
			return join(deployURL.trim(), deployURL.matches("(?i)\\s*https?:.*") ? urlName : name);
		return target;
	}

	// Opens a connection through the given proxy settings (see the top of this file).
	public static URLConnection openConnection(URL url, String[] proxy, int connectTimeout, int readTimeout) throws IOException {
		String server = part(proxy, 0);
		String port = part(proxy, 1);
		final String user = part(proxy, 2);
		final String pass = part(proxy, 3);
		URLConnection conn;
		if (server.equals("") || url.getProtocol().equals("file")) {
			conn = url.openConnection();
		} else {
			int portNo = port.equals("") ? 8080 : Integer.parseInt(port);
			conn = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server, portNo)));
		}
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		if (conn instanceof HttpURLConnection && !user.equals("")) {
			((HttpURLConnection) conn).setAuthenticator(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() != RequestorType.PROXY)
						return null;
					return new PasswordAuthentication(user, pass.toCharArray());
				}
			});
		}
		return conn;
	}

	private static void put(URL url, File file, String[] proxy) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) openConnection(url, proxy, 10000, 60000);
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(file.length());
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
			in.transferTo(out);
		}
		int code = conn.getResponseCode();
		String message = conn.getResponseMessage();
		conn.disconnect();
		if (code < 200 || code > 299)
			throw new IOException("Upload refused by " + url.getHost() + " - HTTP " + code + " " + (message == null ? "" : message));
	}

	private static File chooseFile(String uploadFilter, final Component parent) throws Exception {
		List<String> exts = new ArrayList<String>();
		if (uploadFilter != null) {
			for (String ext : uploadFilter.split("[,;|\\s]+")) {
				ext = ext.replaceFirst("^\\*?\\.", "");
				if (!ext.equals("") && !ext.equals("*"))
					exts.add(ext);
			}
		}
		final UploadFileFilter filter = exts.isEmpty() ? null
				: new UploadFileFilter(exts.toArray(new String[0]), "Upload Files (" + String.join(", ", exts) + ")");
		final File[] chosen = new File[1];
		Runnable ask = new Runnable() {
			public void run() {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("Select the File to Upload");
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (filter != null)
					chooser.setFileFilter(filter);
				if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
					chosen[0] = chooser.getSelectedFile();
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			ask.run();
		else
			SwingUtilities.invokeAndWait(ask);
		return chosen[0];
	}

	private static String join(String base, String name) {
		if (base.endsWith("/") || base.endsWith(File.separator))
			return base + name;
		return base + "/" + name;
	}

	private static String part(String[] values, int index) {
		if (values == null || values.length <= index || values[index] == null || values[index].equalsIgnoreCase("null"))
			return "";
		return values[index].trim();
	}
}
