/*
 * Checks that debug set to 1 in settings.xml makes a login print an address line followed by a
 * dashed time line, and that switching debug to 0 at run time silences a later debug call.
 */
package unique.session;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniqueWorkspace;

/** Job 8: with debug on in settings.xml the workspace's debug lines go to standard output, each with a time line. */
class DebugTest {

	@Test
	void writesDebugLinesOnlyWhenOn() throws Exception {
		TestSupport.freshHome();
		writeSettings("<colors></colors><autoUpdate>false</autoUpdate><debug>1</debug><menuSave>0</menuSave>");
		copyOutputToLog();
		int port = TestSupport.startServer();
		TestSupport.login(TestSupport.startClient(), port, "alice", "secret");
		waitForLog("received MenuLoad");
		String log = TestSupport.log.toString();
		// The address line must be followed at once by ten dashes, a date in two-two-four digit
		// form, a time and eight dashes.
		assertTrue(log.matches("(?s).*(IP Address - |No IP Address Found - )[^\n]*\n-{10}\\d\\d-\\d\\d-\\d{4} [\\d:]+-{8}\n.*"), log);

		AppConfig.setProperty("debug", "0");
		UniqueWorkspace.updateDebug("not to be seen");
		assertFalse(TestSupport.log.toString().contains("not to be seen"));
	}
}
