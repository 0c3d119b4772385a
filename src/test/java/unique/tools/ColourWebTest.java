/*
 * Drives the tools screen of a logged-in client through its colour chooser, its web page button
 * and its file-saving button. It then checks what the client sent to the server, what its message
 * box said and, for saves, the bytes that arrived. One screen is opened once before the tests and
 * both tests share it, so each test clears the log before the step it checks. The web test starts
 * a local HTTP server to receive uploads and stops it in a finally block. Two helpers feed the
 * screen: server runs a command as if the server had sent it, and pick answers the file chooser.
 */
package unique.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.Color;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.status.LabelStatusBarItem;
import com.sun.net.httpserver.HttpServer;

import unique.TestSupport;
import unique.ui.UniquePanel;
import unique.utils.Utilities;

/** Jobs 4 and 5: the colour dialog, and web pages shown (UrlRetrieve) or files sent (UrlSave) for the server. */
class ColourWebTest {

	/**
	 * Shared by both tests and opened only once, in login.
	 */
	static UniquePanel tools;

	@BeforeAll
	static void login() throws Exception {
		startWithLog(null);
		// Every reply the tests expect carries this screen key, TOOL1].
		tools = openScreen("TRANSFERS", "TOOL1]");
	}

	@Test
	void colourChooserOpensOnTheServersColourAndSendsTheChoiceOrScreenClosed() throws Exception {
		click(tools, "Colour");
		ColorChooserPanel panel = TestSupport.waitForComponent(ColorChooserPanel.class, c -> true);
		assertEquals(new Color(0x3366cc), panel.getSelectedColor());
		// Picks the swatch whose background is pure red (ff0000); it is clicked only after the log
		// is cleared.
		JButton red = TestSupport.findAll(panel, JButton.class, b -> new Color(0xff0000).equals(b.getBackground())).get(0);
		clearLog();
		// The click is queued on the event thread, so this thread stays free to wait for the
		// reply.
		SwingUtilities.invokeLater(red::doClick);
		sent("ColourChooser.Closed|TOOL1]|ff0000");
		assertEquals("You chose the colour ff0000.", closeMessageBox());
		JTextField colour = (JTextField) TestSupport.findAll(tools, JTextField.class, c -> "COLOUR".equals(c.getName())).get(0);
		assertEquals("ff0000", colour.getText());

		// OK without a choice is no choice
		click(tools, "Colour");
		// OK with no swatch picked closes the dialog, and the client reports only Screen.Closed
		// with no colour.
		click(TestSupport.waitForComponent(ColorChooserPanel.class, c -> true), "OK");
		sent("Screen.Closed|TOOL1]");
		settle(tools);
		// After the screen settles, neither the chooser nor a message box may be left on screen.
		assertTrue(!showing(ColorChooserPanel.class) && !showing(unique.ui.UniqueMessagePanel.class));
	}

	@Test
	void urlRetrieveAsksTheDesktopAndUrlSaveSendsToAFolderOrWebServer() throws Exception {
		clearLog();
		click(tools, "Web page");
		// The branch depends on the machine: only with Desktop BROWSE support does the client open
		// the page and report UrlRetrieveDone.
		if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
			sent("UrlRetrieveDone|TOOL1]");
		} else {
			// bare Xvfb: no browser; the client says so and sends nothing
			assertTrue(closeMessageBox().endsWith("UrlRetrieve - The desktop action BROWSE is not supported on this system"));
			// The log must hold no UrlRetrieveDone entry at all.
			assertTrue(TestSupport.log.indexOf("<- UrlRetrieveDone") < 0);
		}

		// A new temp folder holds a one-line file ending in CRLF, and the CRLF must survive every
		// upload byte for byte.
		File file = new File(Files.createTempDirectory("send").toFile(), "report.txt");
		Files.write(file.toPath(), "Report line\r\n".getBytes());
		click(tools, "Save a file");
		pick(file);
		// The copy in the upload folder keeps the chosen file's name, so the expected copy is
		// uploads/report.txt.
		File sent = new File(TestSupport.uploads, "report.txt");
		sent("UrlSaveDone|TOOL1]|" + sent.getPath());
		assertEquals("File sent: " + sent.getPath(), closeMessageBox());
		assertEquals("Report line\r\n", new String(Files.readAllBytes(sent.toPath())));
		// a file that is not there fails, and the status says why
		File missing = new File(file.getParentFile(), "missing.txt");
		click(tools, "Save a file");
		pick(missing);
		sent("UrlSaveDone|TOOL1]|failed");
		closeMessageBox();
		JLabel status = (JLabel) ((LabelStatusBarItem) TestSupport.field(tools, "statusLabel")).getComponent();
		// The status bar shows the path followed by the file system's reason.
		assertEquals(missing.getPath() + " (No such file or directory)", status.getText());

		// an http URL gets a PUT of the file under the server's name; a refusal sends "failed"
		Map<String, String> received = new ConcurrentHashMap<String, String>();
		// Port 0 lets the system choose a free port, which is read back from getAddress.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", x -> {
			// Each request is keyed by method and raw URI, so the check sees both the PUT and the
			// encoded file name.
			received.put(x.getRequestMethod() + " " + x.getRequestURI(), new String(x.getRequestBody().readAllBytes()));
			// Paths under /locked are refused with 403 and all others get 201; -1 sends no body.
			x.sendResponseHeaders(x.getRequestURI().getPath().startsWith("/locked") ? 403 : 201, -1);
			x.close();
		});
		web.start();
		try {
			String url = "http://127.0.0.1:" + web.getAddress().getPort();
			// A server UrlSave with an http base URL and a name; the space in "saved copy.txt"
			// arrives encoded as %20.
			server(tools, "UrlSave", url + "/files", "saved copy.txt", "txt", "");
			pick(file);
			sent("UrlSaveDone|TOOL1]|" + url + "/files/saved%20copy.txt");
			closeMessageBox();
			assertEquals("Report line\r\n", received.get("PUT /files/saved%20copy.txt"));
			// With an empty name the chosen file's own name is used, so the PUT goes to
			// /locked/report.txt and is refused.
			server(tools, "UrlSave", url + "/locked/", "", "txt", "");
			pick(file);
			sent("UrlSaveDone|TOOL1]|failed");
			closeMessageBox();
			assertTrue(status.getText().startsWith("Upload refused by 127.0.0.1 - HTTP 403"));
			assertTrue(received.containsKey("PUT /locked/report.txt"));
		} finally {
			// Stops at once, so the port is freed even when an assertion fails.
			web.stop(0);
		}
	}

	/** Runs an instruction on the screen as if the server had sent it. */
	static void server(UniquePanel panel, String... data) {
		// Runs on the event thread like a real server message; a checked exception is wrapped and
		// thrown on that thread, not in the test.
		SwingUtilities.invokeLater(() -> {
			try {
				Utilities.interpretCommand(panel, data);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Waits for any file chooser, then selects and approves the file on the event thread, as a
	 * user pressing Open would.
	 */
	static void pick(File file) throws Exception {
		JFileChooser chooser = TestSupport.waitForComponent(JFileChooser.class, c -> true);
		TestSupport.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
