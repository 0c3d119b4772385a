package unique.workspace;

import java.util.List;

import javax.swing.AbstractButton;

import unique.TestSupport;
import unique.ui.UniqueButtonPanel;
import unique.ui.UniqueWorkspace;

/** Shared by the workspace tool tests: the buttons of the workspace's button panel. */
final class Tools {

	private Tools() {
	}

	/** The button of the workspace's button panel with this action command (Tasks, Info, Config...). */
	static AbstractButton panelButton(String command) {
		List<AbstractButton> list = TestSupport.findAll(UniqueWorkspace.frame, AbstractButton.class,
				b -> b.getParent() instanceof UniqueButtonPanel && command.equals(b.getActionCommand()));
		return list.get(0);
	}
}
