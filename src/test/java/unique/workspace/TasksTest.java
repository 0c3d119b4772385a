/*
 * Drives the workspace's task viewer through its Swing components, with one client logged in for
 * the whole class to a server started here. openViewer presses the Tasks button and waits for the
 * viewer window. newTask fills a TaskPanel's private fields on the event thread and confirms it.
 * rows reads the laid-out groups back as "group:subject" strings, and waitForRows polls them until
 * they match. Both tests use the session opened once in start().
 */
package unique.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static unique.TestSupport.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.pane.CollapsiblePane;

import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniqueLogin;
import unique.ui.UniqueTask;
import unique.ui.UniqueTaskViewer;
import unique.utils.TaskPanel;

/**
 * Tasks on the workspace's button panel: the viewer, New Task through the task panel, the date groups,
 * viewing a task, OK keeping the unticked tasks in settings.xml, and Cancel.
 */
class TasksTest {

	/**
	 * Port of the server started in start(); the first test logs in to it again after logging off.
	 */
	static int port;

	@BeforeAll
	static void start() throws Exception {
		TestSupport.freshHome();
		// The assignment inside the call stores the server's port before login receives it
		// together with the new client.
		TestSupport.login(TestSupport.startClient(), port = TestSupport.startServer(), "alice", "secret");
	}

	/**
	 * Presses the button-panel button whose action command is Tasks and blocks until a
	 * UniqueTaskViewer window appears; the caller must close it.
	 */
	static UniqueTaskViewer openViewer() throws Exception {
		press(Tools.panelButton("Tasks"));
		return TestSupport.waitForWindow(UniqueTaskViewer.class);
	}

	/**
	 * Adds a task dated addYears years and addDays days from now, then waits for the task panel to
	 * close, so the next call or row check starts only after OK has been handled.
	 */
	static void newTask(UniqueTaskViewer viewer, String subject, int addYears, int addDays) throws Exception {
		press(button(viewer, "New Task"));
		TaskPanel panel = TestSupport.waitForComponent(TaskPanel.class, p -> true);
		// Years are added before days and Calendar rolls over month and year ends; for example, 31
		// December with (0, 1) gives 1 January of the next year.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, addYears);
		date.add(Calendar.DATE, addDays);
		// The fields are private and reached by name through TestSupport.field; the reflective
		// exception is rethrown unchecked because the Runnable cannot throw a checked one.
		TestSupport.onEdt(() -> {
			try {
				((JTextField) TestSupport.field(panel, "subjectField")).setText(subject);
				((JTextArea) TestSupport.field(panel, "noteArea")).setText("notes on " + subject);
				((DateComboBox) TestSupport.field(panel, "dateComboBox1")).setDate(date.getTime());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		TestSupport.onEdt(button(panel, "OK")::doClick);
		waitUntilGone(TaskPanel.class);
	}

	/** "group:subject" for each task row laid out in the viewer, top to bottom. */
	static List<String> rows(UniqueTaskViewer viewer) {
		List<String> rows = new ArrayList<String>();
		// Only panes and tasks that are showing and have a height above zero count, so rows of a
		// collapsed or not yet laid out group are left out; the list follows findAll's order.
		for (CollapsiblePane pane : TestSupport.findAll(viewer, CollapsiblePane.class, p -> p.isShowing()))
			for (UniqueTask task : TestSupport.findAll(pane, UniqueTask.class, t -> t.isShowing() && t.getHeight() > 0))
				rows.add(pane.getName() + ":" + task.getTask().getHeader());
		return rows;
	}

	static void waitForRows(UniqueTaskViewer viewer, List<String> expected) {
		try {
			// If the rows never match, the AssertionError from waitFor is replaced by
			// assertEquals, so the failure shows the expected and the actual lists side by side.
			TestSupport.waitFor(() -> rows(viewer).equals(expected), "rows " + expected);
		} catch (AssertionError e) {
			assertEquals(expected, rows(viewer));
		}
	}

	@Test
	void newTaskIsListedViewedAndTheViewerCloses() throws Exception {
		UniqueTaskViewer viewer = openViewer();
		newTask(viewer, "Call Bob", 0, 0);
		waitForRows(viewer, Arrays.asList("Today:Call Bob"));

		// a double click views the task: its date and time are locked
		UniqueTask row = TestSupport.findAll(viewer, UniqueTask.class, t -> true).get(0);
		// A click count of 2 at (5, 5) inside the row makes a double click; invokeLater lets the
		// test thread go on to wait for the panel instead of waiting for the click handler.
		SwingUtilities.invokeLater(() -> row.dispatchEvent(
				new MouseEvent(row, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
		TaskPanel view = TestSupport.waitForComponent(TaskPanel.class, p -> true);
		// The panel must sit in a JDialog titled View Task, which tells viewing apart from New
		// Task.
		assertEquals("View Task", ((JDialog) SwingUtilities.getWindowAncestor(view)).getTitle());
		assertEquals("Call Bob", ((JTextField) TestSupport.field(view, "subjectField")).getText());
		assertEquals("notes on Call Bob", ((JTextArea) TestSupport.field(view, "noteArea")).getText());
		assertFalse(((JComponent) TestSupport.field(view, "dateComboBox1")).isEnabled());
		assertFalse(((JComponent) TestSupport.field(view, "dateSpinner1")).isEnabled());
		TestSupport.onEdt(button(view, "Cancel")::doClick);
		waitUntilGone(TaskPanel.class);

		TestSupport.onEdt(button(viewer, "OK")::doClick);
		// isDisplayable turning false shows that OK disposed the viewer rather than only hiding
		// it.
		TestSupport.waitFor(() -> !viewer.isDisplayable(), "OK to close the viewer");
		// the task is kept in settings.xml: read again as at a new start; another connection used (put first in the
		// list as its login does), then a login to this one again
		clickCommand("Logoff");
		UniqueLogin login = TestSupport.waitForWindow(UniqueLogin.class);
		// readConfig reloads the settings from disk, so the next viewer lists only what OK saved.
		AppConfig.readConfig();
		// The same address and port are added under the name Other, with the port as a string and
		// an empty password.
		AppConfig.addMachine("127.0.0.1", String.valueOf(port), "alice", "", "Other");
		TestSupport.login(login, port, "alice", "secret");
		UniqueTaskViewer second = openViewer();
		waitForRows(second, Arrays.asList("Today:Call Bob"));
		// a ticked task is dropped by OK
		TestSupport.onEdt(TestSupport.findAll(second, JCheckBox.class, c -> true).get(0)::doClick);
		TestSupport.onEdt(button(second, "OK")::doClick);
		// This viewer opens without a reload and must list no task, which proves that OK on the
		// second viewer dropped the ticked one.
		Window third = openViewer();
		assertEquals(0, TestSupport.findAll(third, UniqueTask.class, t -> true).size());
		TestSupport.onEdt(button(third, "Cancel")::doClick);
		TestSupport.waitFor(() -> !third.isDisplayable(), "Cancel to close the viewer");
	}

	@Test
	void tasksAreGroupedByDate() throws Exception {
		UniqueTaskViewer viewer = openViewer();
		newTask(viewer, "last year", -1, 0);
		newTask(viewer, "next year", 1, 0);
		newTask(viewer, "today", 0, 0);
		newTask(viewer, "tomorrow", 0, 1);
		newTask(viewer, "three days ago", 0, -3);
		List<String> expected = new ArrayList<String>(Arrays.asList("Future Tasks:next year", "Future Tasks:tomorrow",
				"Today:today", "Older:last year", "Older:three days ago"));
		// yesterday in another year (on 1 January) is not told apart from older tasks
		if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 1) {
			newTask(viewer, "yesterday", 0, -1);
			// Index 3 puts the Yesterday row after Today:today and ahead of both Older rows.
			expected.add(3, "Yesterday:yesterday");
		}
		waitForRows(viewer, expected);
		TestSupport.onEdt(button(viewer, "Cancel")::doClick);
	}
}
