package unique.workspace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * The update splash with a WebPath on a closed port: it says it could not check, closes, and the
 * workspace still opens.
 */
class UpdateSplashUnreachableTest {

	@Test
	void anUnreachableWebPathStillOpensTheWorkspace() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		String said = UpdateSplashTest.startWithSplash("http://127.0.0.1:" + port + "/update/");
		assertTrue(said.startsWith("Unable to check for updates"), said);
	}
}
