package unique.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniqueMessagePanel;
import unique.ui.UniquePanel;

/**
 * Job 7: PollDisplay writes the text to the serial port saved as pollDisplay, here one end of a pseudo-terminal
 * pair from socat standing in for the display; None sends nothing; a port that cannot be opened is reported.
 */
class PoleDisplayTest {

	@Test
	void textGoesToTheSavedPortNoneSendsNothingABadPortIsReported() throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is installed");
		File out = File.createTempFile("socat", ".log");
		Process socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0", "pty,raw,echo=0").redirectErrorStream(true)
				.redirectOutput(out).start();
		try {
			String[] ptys = new String[2];
			TestSupport.waitFor(() -> {
				Matcher m = Pattern.compile("PTY is (\\S+)").matcher(ImagesViewerTest.read(out));
				for (int i = 0; i < 2 && m.find(); i++)
					ptys[i] = m.group(1);
				return ptys[1] != null;
			}, "socat's two terminals");
			StringBuffer display = new StringBuffer();
			Thread reader = new Thread(() -> {
				try (InputStream in = new FileInputStream(ptys[1])) {
					int b;
					while ((b = in.read()) >= 0)
						display.append((char) b);
				} catch (Exception e) {
					// socat ended
				}
			});
			reader.setDaemon(true);
			reader.start();

			startWithLog("<colors><editColor>255,255,190</editColor></colors><debug>0</debug><menuSave>0</menuSave><pollDisplay>" + ptys[0] + "</pollDisplay>");
			UniquePanel tools = openScreen("TRANSFERS", "TOOL1]");
			// closing the port right after the write flushes what the other end of a pty has not yet read
			// (a real serial port drains first), so the text may need a few tries to get across
			Pattern text = Pattern.compile("Hello alice \\d\\d:\\d\\d:\\d\\d");
			for (int i = 0; i < 40 && !text.matcher(display).find(); i++) {
				click(tools, "Pole display");
				settle(tools);
				Thread.sleep(100);
			}
			assertTrue(text.matcher(display).find(), display.toString());
			assertTrue(!showing(UniqueMessagePanel.class));

			AppConfig.setProperty("pollDisplay", "None");
			display.setLength(0);
			clearLog();
			click(tools, "Pole display");
			TestSupport.waitFor(() -> TestSupport.log.indexOf("-> PollDisplay|TOOL1]|Hello alice") >= 0, "the text from the server");
			settle(tools);
			Thread.sleep(500);
			assertTrue(!showing(UniqueMessagePanel.class));
			assertEquals("", display.toString());

			AppConfig.setProperty("pollDisplay", Files.createTempDirectory("ports") + "/ttyNONE");
			click(tools, "Pole display");
			assertEquals("Error Updating Pole Display\nUnable to connect to Port - \nPlease check your Settings", closeMessageBox());
		} finally {
			socat.destroy();
		}
	}
}
