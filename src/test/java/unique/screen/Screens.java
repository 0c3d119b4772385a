package unique.screen;

import static unique.TestSupport.*;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.jidesoft.status.LabelStatusBarItem;

import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;

/** Shared by the screen tests: screens that have the focus, controls by name, the status bar. */
final class Screens {

	/** Fresh settings, printed output copied into log, alice logged in, the workspace sized as a window manager would. */
	static UniqueWorkspace session() throws Exception {
		UniqueWorkspace ws = startWithLog(null);
		sizeWorkspace(ws);
		return ws;
	}

	static UniquePanel open(String cmd, String code) throws Exception {
		runMenu(cmd);
		return screen(code);
	}

	/** The panel of the showing screen with this dialog code, once it is settled and has the focus. */
	static UniquePanel screen(String code) throws Exception {
		UniquePanel panel = waitForScreen(code);
		focused((Component) panel.getParentComp());
		return panel;
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T control(UniquePanel panel, String name) {
		return (T) findAll(panel, Component.class, c -> name.equals(c.getName())).get(0);
	}

	static void focused(Component c) {
		waitFor(() -> focusOwner() != null && SwingUtilities.isDescendingFrom(focusOwner(), c), "focus on " + c.getName());
	}

	/** The message label of a screen's status bar. */
	static JLabel status(UniquePanel panel) throws Exception {
		return (JLabel) ((LabelStatusBarItem) field(panel, "statusLabel")).getComponent();
	}
}
