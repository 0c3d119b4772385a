package unique.controls;

import unique.ui.UniquePanel;

/**
 * A top-level window holding a screen panel; Utilities.findPanel uses it to find the panel of an
 * event's window.
 */
public interface IUniquePanelContainer {

	public UniquePanel getPanel();

}
