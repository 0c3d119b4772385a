/*
 * Checks that the Pictures button starts an image viewer as a separate process and that logging
 * off ends it. A temp folder gets a Shared/resources/imageServer.jar that holds only a manifest,
 * whose main class and class path point at this test's own class path. The working folder is moved
 * to a client folder beside Shared, and imagePath points at an images folder there. Progress is
 * read from the viewer's log file, and a connection to port 4546 tells whether the viewer is
 * running.
 */
package unique.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniquePanel;

/**
 * Job 6: ImagesViewer starts the image viewer (imageServer.jar in <parent of the working folder>/Shared/resources)
 * when it is not listening on 4546, hands it the files (from the imagePath folder when that is set) and sends
 * Screen.Closed; logoff sends CLOSECHECK and the viewer ends. The viewer exits, so it runs as a child process.
 */
class ImagesViewerTest {

	@Test
	void picturesStartTheViewerWithTheImagePathAndLogoffEndsIt() throws Exception {
		// Stops early if something already listens on 4546, since listening() could not tell that
		// process from the viewer.
		assertFalse(listening(), "port 4546 is taken");
		startWithLog(null);
		UniquePanel tools = openScreen("TRANSFERS", "TOOL1]");
		File dir = Files.createTempDirectory("viewer").toFile();
		File resources = new File(dir, "Shared/resources");
		resources.mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "imageviewer.ImageServer");
		// Each class path entry becomes a file URI, and the URIs are joined with spaces, which is
		// the form a manifest Class-Path takes.
		String cp = "";
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			cp += new File(entry).toURI() + " ";
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, cp.trim());
		// The jar has no entries; closing the stream writes the manifest.
		new JarOutputStream(new FileOutputStream(new File(resources, "imageServer.jar")), manifest).close();
		File images = new File(dir, "images");
		images.mkdirs();
		AppConfig.setProperty("imagePath", images.getPath());
		// With user.dir set to dir/client, its parent is dir, so Shared/resources resolves inside
		// the temp folder.
		System.setProperty("user.dir", new File(dir, "client").getPath());
		try {
			clearLog();
			click(tools, "Pictures");
			sent("Screen.Closed|TOOL1]");
			File log = new File(resources, "ImageServer.log");
			// The expected data is the two picture paths joined by | with the session number after
			// !.
			String files = images.getPath() + "/picture-1.png|" + images.getPath() + "/picture-2.png!" + AppConfig.sessionNumber;
			TestSupport.waitFor(() -> read(log).contains("Processing received data..." + files), "the viewer to get " + files);

			click(tools, "Logoff");
			TestSupport.waitFor(() -> !listening(), "the viewer to end");
			assertTrue(read(log).contains("CLOSECHECK!" + AppConfig.sessionNumber));
		} finally {
			// If the viewer still runs after a failure, it is sent the same CLOSECHECK line that
			// logoff sends, so it ends and frees the port for later runs.
			if (listening())
				try (Socket s = new Socket("127.0.0.1", 4546)) {
					s.getOutputStream().write(("CLOSECHECK!" + AppConfig.sessionNumber).getBytes());
				}
		}
	}

	/**
	 * A connection that opens counts as listening, and any failure counts as not listening.
	 */
	static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 4546)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns an empty string while the file cannot be read, so waitFor keeps polling instead of
	 * failing.
	 */
	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (Exception e) {
			return "";
		}
	}
}
