package unique.workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import unique.TestSupport;
import unique.ui.UniqueButtonPanel;
import unique.ui.UniqueWorkspace;

/**
 * Shared by the workspace tool tests: the workspace's button panel, buttons by text, presses that open
 * a modal dialog, and the showing window holding a component of some type.
 */
final class Tools {

	private Tools() {
	}

	/** The button of the workspace's button panel with this action command (Tasks, Info, Config...). */
	static AbstractButton panelButton(String command) {
		List<AbstractButton> list = TestSupport.findAll(UniqueWorkspace.frame, AbstractButton.class,
				b -> b.getParent() instanceof UniqueButtonPanel && command.equals(b.getActionCommand()));
		return list.get(0);
	}

	/** The showing button under root whose text is text, waiting for it. */
	static AbstractButton button(Container root, String text) {
		List<AbstractButton> list = new java.util.ArrayList<AbstractButton>();
		TestSupport.waitFor(() -> {
			list.addAll(TestSupport.findAll(root, AbstractButton.class, b -> b.isShowing() && text.equals(b.getText())));
			return !list.isEmpty();
		}, "a button " + text);
		return list.get(0);
	}

	/** Presses the button later on the event thread, so a modal dialog it opens does not block the test. */
	static void press(AbstractButton b) throws Exception {
		SwingUtilities.invokeLater(b::doClick);
		TestSupport.idle();
	}

	/** Waits for the showing window that holds a showing component of the type. */
	static Window windowWith(Class<? extends Component> type) {
		return SwingUtilities.getWindowAncestor(TestSupport.waitForComponent(type, c -> true));
	}

	/** Waits until no showing window holds a component of the type. */
	static void gone(Class<? extends Component> type) {
		TestSupport.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !TestSupport.findAll(w, type, c -> c.isShowing()).isEmpty())
					return false;
			return true;
		}, "no " + type.getSimpleName());
	}
}
