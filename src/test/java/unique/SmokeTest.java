package unique;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unique.ui.UniqueWorkspace;

class SmokeTest {
	@Test
	void logsIn() throws Exception {
		TestSupport.freshHome();
		UniqueWorkspace ws = TestSupport.startAndLogin();
		assertEquals("alice", UniqueWorkspace.user);
	}
}
