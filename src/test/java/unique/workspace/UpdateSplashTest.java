/*
 * Starts the client through Unique.main on a daemon thread, with a settings.xml that turns auto
 * update on, and checks the update splash against a local JDK HttpServer. startWithSplash writes
 * the settings, waits for the UniSplash window and polls its labels until one carries a result. It
 * then requires the splash to be hidden and the login and workspace to be showing.
 * UpdateSplashUnreachableTest reuses startWithSplash with a closed port.
 */
package unique.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import UNIBASE_UPDATER.Forms.UniSplash;
import unique.TestSupport;
import unique.main.AppConfig;
import unique.main.Unique;
import unique.ui.UniqueLogin;
import unique.ui.UniqueWorkspace;

/**
 * The update splash at start-up, with settings present and auto update on: WebPath on this machine holds
 * a newer version.txt. UpdateSplashUnreachableTest tries a WebPath that does not answer.
 */
class UpdateSplashTest {

	/**
	 * Writes settings naming webPath, starts the client as Unique.main does and returns what the splash
	 * said last; the login dialog of the workspace must follow the splash.
	 */
	static String startWithSplash(String webPath) throws Exception {
		TestSupport.freshHome();
		String settings = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n<Unique>\r\n<colors>\r\n"
				+ "<editColor>255,255,190</editColor>\r\n</colors>\r\n<WebPath>" + webPath + "</WebPath>\r\n"
				+ "<autoUpdate>true</autoUpdate>\r\n<debug>0</debug>\r\n<menuSave>0</menuSave>\r\n</Unique>";
		// The file goes into AppConfig.filePath after freshHome and is encoded in ISO-8859-1, as
		// its XML declaration says.
		Files.write(new File(AppConfig.filePath, "settings.xml").toPath(), settings.getBytes(StandardCharsets.ISO_8859_1));
		Thread main = new Thread(() -> Unique.main(new String[0]));
		// As a daemon, a main thread that never returns does not keep the JVM alive.
		main.setDaemon(true);
		main.start();
		UniSplash splash = TestSupport.waitForWindow(UniSplash.class);
		String[] said = new String[1];
		TestSupport.waitFor(() -> {
			// "Checking for updates..." is 23 characters long, so the startsWith test is needed to
			// skip it; labels of 20 characters or fewer are skipped too, and the last label that
			// passes wins.
			for (JLabel l : TestSupport.findAll(splash, JLabel.class, l -> true))
				if (!l.getText().startsWith("Checking") && l.getText().length() > 20)
					said[0] = l.getText();
			return said[0] != null;
		}, "the splash's result");
		UniqueLogin login = TestSupport.waitForWindow(UniqueLogin.class);
		assertFalse(splash.isShowing());
		assertTrue(login.isShowing() && UniqueWorkspace.frame.isShowing());
		return said[0];
	}

	@Test
	void theSplashFindsANewerVersionAndTheWorkspaceOpens() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the WebPath; a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update/", exchange -> {
			asked.incrementAndGet();
			byte[] body = "04.00.200\r\n".getBytes(StandardCharsets.ISO_8859_1);
			// Any other path under /update/ gets a 404 with the same body but is still counted in
			// asked.
			int status = exchange.getRequestURI().getPath().equals("/update/version.txt") ? 200 : 404;
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String said = startWithSplash("http://127.0.0.1:" + server.getAddress().getPort() + "/update/");
			// Exactly one request must arrive, so the splash fetches version.txt once.
			assertEquals(1, asked.get());
			assertTrue(said.startsWith("Version 04.00.200 is available"), said);
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges, even when an
			// assertion has failed.
			server.stop(0);
		}
	}
}
