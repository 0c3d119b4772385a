// Stand-in for the updater library's class UNIBASE_UPDATER.Forms.UniSplash: a start-up splash window that
// checks the update location for a newer version, says what it found, and then closes itself on every path
// (found, up to date, no network, bad path), so the caller's isVisible() loop always ends.
// WebPath names a folder (a URL such as http://host/update/ or file:/dir/, or a plain folder path) that
// holds "version.txt", whose first line is the latest version, e.g. "04.00.156". Nothing is downloaded.
package UNIBASE_UPDATER.Forms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import UNIBASE_UPDATER.Main;

public class UniSplash extends JWindow {
	private static final int TIMEOUT = 5000; // ms to connect and to read the version file
	private static final int SHOW_RESULT = 2000; // ms the result stays on screen

	private final String webPath;
	private final String[] proxyParms;
	private final String version;
	private final JLabel status = new JLabel("Checking for updates...", JLabel.CENTER);
	private Thread checker = null;

	// productInfo is "product~display version~settings file"; appDir (the application folder) is not
	// needed, since nothing is installed.
	public UniSplash(Frame owner, String productInfo, String webPath, String appDir, String[] proxyParms, String version) {
		super(owner);
		this.webPath = webPath;
		this.proxyParms = proxyParms;
		this.version = version;
		String[] info = (productInfo + "~~").split("~", -1);
		JLabel product = new JLabel(info[0], JLabel.CENTER);
		product.setFont(product.getFont().deriveFont(Font.BOLD, 22f));
		JPanel panel = new JPanel(new GridLayout(0, 1, 0, 6));
		panel.setBackground(Color.WHITE);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(16, 24, 16, 24)));
		panel.add(product);
		panel.add(new JLabel(info[1], JLabel.CENTER));
		panel.add(status);
		getContentPane().add(panel, BorderLayout.CENTER);
		setSize(420, 150);
		setLocationRelativeTo(null);
	}

	// Showing the window starts the check; it closes the window when done.
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b && checker == null) {
			checker = new Thread(new Runnable() {
				public void run() {
					check();
				}
			}, "Update check");
			checker.setDaemon(true);
			checker.start();
		}
	}

	private void check() {
		try {
			String message;
			try {
				String latest = readLatestVersion();
				if (latest.equals(""))
					message = "No version information at the update location";
				else if (compareVersions(latest, version) > 0)
					message = "Version " + latest + " is available from " + webPath;
				else
					message = "This is the latest version (" + version + ")";
			} catch (Exception exc) {
				message = "Unable to check for updates (" + exc.getClass().getSimpleName() + ": " + exc.getMessage() + ")";
			}
			final String text = message;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					status.setText(text);
					status.setToolTipText(text);
				}
			});
			Thread.sleep(SHOW_RESULT);
		} catch (Exception exc) {
		} finally {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dispose();
				}
			});
		}
	}

	private String readLatestVersion() throws Exception {
		String base = webPath.trim();
		URL folder = base.matches("[A-Za-z][A-Za-z0-9+.-]+:.*") ? new URL(base) : new File(base).toURI().toURL();
		if (!folder.toString().endsWith("/"))
			folder = new URL(folder.toString() + "/");
		URL marker = new URL(folder, "version.txt");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Main.openConnection(marker, proxyParms, TIMEOUT, TIMEOUT).getInputStream(), StandardCharsets.ISO_8859_1))) {
			String line = in.readLine();
			return line == null ? "" : line.trim();
		}
	}

	// Compares dotted versions part by part as numbers ("04.00.156" > "04.00.155"); missing parts count 0.
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\D+");
		String[] pb = b.split("\\D+");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long va = i < pa.length && !pa[i].equals("") ? Long.parseLong(pa[i]) : 0;
			long vb = i < pb.length && !pb[i].equals("") ? Long.parseLong(pb[i]) : 0;
			if (va != vb)
				return va < vb ? -1 : 1;
		}
		return 0;
	}
}
