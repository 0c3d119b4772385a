/*
 * Tests the help server in separate JVMs and the help viewer in this one. The first test starts
 * the server for session S1 and sends it raw requests over the client's socket link. It then
 * builds a helpServer.jar whose manifest points at this class path, so that a child JVM running
 * main can start the server through showHelp. Finally it waits for the port to be freed. The
 * second test opens the viewer on local HTML files and follows each step by polling the editor
 * pane's text. Both tests rely on the fixed port being free.
 */
package unique.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.helpViewer.HelpServer;
import unique.helpViewer.UniqueHelpDialog;
import unique.main.AppConfig;
import unique.ui.UniqueWorkspace;
import uvterm.comms.CombinedSocketIO;

/** Job 7: the help server (child JVMs: it exits) keeps sessions; showHelp starts it; the viewer and its toolbar. */
class HelpServerTest {

	/**
	 * The fixed port the help server listens on. The first test stops at once if something already
	 * holds it.
	 */
	static final int PORT = 4545;

	/** Child JVM: shows the page with showHelp, which starts the server, then sends the close check. */
	public static void main(String[] args) throws Exception {
		AppConfig.readConfig();
		UniqueWorkspace.showHelp(args[0]);
		UniqueWorkspace.showHelp("CLOSECHECK");
		// Exits explicitly so the parent's wait sees 0. Any exception before this gives a nonzero
		// code, and the child's .out file then becomes the assertion message.
		System.exit(0);
	}

	@Test
	void serverKeepsSessionsAndShowHelpStartsIt() throws Exception {
		TestSupport.freshHome();
		assertFalse(Sessions.listening(PORT), "port 4545 is taken");
		File dir = Files.createTempDirectory("help").toFile();
		String page = page(dir, "one.html", "Page one");

		Process server = Sessions.java(dir, HelpServer.class, "true", "S1");
		TestSupport.waitFor(() -> Sessions.listening(PORT), "the help server");
		// Requests are sent as text, then "!", then a session. After S2 has asked for a page, a
		// close check from S1 is answered NOTOK and one from S2 CLOSEOK, and the server then exits
		// with 0.
		assertEquals("OK", request(page + "!S2"));
		assertEquals("NOTOK", request("CLOSECHECK!S1"));
		assertEquals("CLOSEOK", request("CLOSECHECK!S2"));
		assertEquals(0, Sessions.exit(server));

		// showHelp runs "java -jar helpServer.jar" in the working folder: a jar naming this class path.
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.put(Attributes.Name.MAIN_CLASS, HelpServer.class.getName());
		// Manifest Class-Path entries are space-separated URLs, so each class path entry is turned
		// into a file URI followed by a space.
		String cp = "";
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			cp += new File(entry).toURI() + " ";
		main.put(Attributes.Name.CLASS_PATH, cp);
		// The jar holds only the manifest; its classes come from the Class-Path URIs.
		new JarOutputStream(new FileOutputStream(new File(dir, "helpServer.jar")), manifest).close();
		int code = Sessions.exit(Sessions.java(dir, HelpServerTest.class, page));
		assertEquals(0, code, new String(Files.readAllBytes(new File(dir, "HelpServerTest.out").toPath())));
		// The server that showHelp started must end by itself, freeing the port for later tests.
		TestSupport.waitFor(() -> !Sessions.listening(PORT), "the help server to end");
	}

	@Test
	void viewerShowsReloadsAndGoesBackAndForward() throws Exception {
		File dir = Files.createTempDirectory("pages").toFile();
		UniqueHelpDialog viewer = new UniqueHelpDialog(page(dir, "one.html", "Page one"));
		TestSupport.onEdt(() -> viewer.setVisible(true));
		// The first editor pane found in the viewer is taken as the page display.
		JEditorPane pane = TestSupport.findAll(viewer, JEditorPane.class, p -> true).get(0);
		shows(pane, "Page one");
		viewer.loadURL(page(dir, "two.html", "Page two"));
		shows(pane, "Page two");
		button(viewer, "Back", pane, "Page one");
		button(viewer, "Forward", pane, "Page two");
		// two.html is rewritten in place, so only Reload, not the history, can bring up the new
		// heading.
		page(dir, "two.html", "Page two again");
		button(viewer, "Reload", pane, "Page two again");
	}

	private static String page(File dir, String name, String heading) throws Exception {
		File f = new File(dir, name);
		// The heading is the page's only text, which is what shows compares against.
		Files.write(f.toPath(), ("<html><body><h1>" + heading + "</h1></body></html>").getBytes());
		return f.toURI().toString();
	}

	private static void shows(JEditorPane pane, String heading) {
		TestSupport.waitFor(() -> {
			try {
				// The pane's plain text, trimmed, must equal the heading alone. An exception while
				// reading counts as not yet shown, and the wait goes on.
				return pane.getDocument().getText(0, pane.getDocument().getLength()).trim().equals(heading);
			} catch (Exception e) {
				return false;
			}
		}, heading);
	}

	private static void button(UniqueHelpDialog viewer, String text, JEditorPane pane, String heading) throws Exception {
		// The first button with this label is clicked on the event thread.
		TestSupport.onEdt(TestSupport.findAll(viewer, JButton.class, c -> text.equals(c.getText())).get(0)::doClick);
		shows(pane, heading);
	}

	/** One request over the client's link, as UniqueWorkspace.showHelp sends it; the server's reply. */
	private static String request(String text) throws Exception {
		CombinedSocketIO io = new CombinedSocketIO("localhost", PORT);
		// A fresh connection is made for each request and closed after the reply, so the requests
		// do not share a link.
		io.connect(null);
		io.write(text, null);
		String reply = io.read(10);
		io.disconnect(null);
		return reply;
	}
}
