package unique.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import unique.controls.IUniqueComponent;
import unique.controls.IUniqueContainer;
import unique.controls.IUniquePanelContainer;
import unique.controls.UniqueToolbar;
import unique.main.Unique;
import unique.utils.Utilities;

/**
 * One server screen (ScreenLoad) in its own modal window: the toolbar at the top, the screen's
 * panel in the middle and the panel's status bar at the bottom.
 * The window is placed next to its anchor field in the parent screen when there is one (and asks
 * to be rebuilt as a plain window, reCreate, when it does not fit there), as a plain window
 * centred on the workspace for placement code "w", and otherwise as the next card: centred
 * below the workspace's top edge, 20 pixels lower for each card already open.
 * The creator runs the remaining instructions of the reply (evaluatePostInstructions), then
 * starts it as a thread, which shows the window and waits until it is closed.
 */
public class UniqueJDialog extends JDialog implements Runnable, IUniquePanelContainer {

	//** True when this screen took a card level, which must be given back when it goes.
	public boolean cardActive = false;
	//** True when the screen does not fit at its anchor; the creator then builds it again as a plain window.
	public boolean reCreate = false;

	private UniqueWorkspace workspace = null;
	private IUniqueContainer parentContainer = null;
	private UniquePanel panel = null;
	private UniqueToolbar toolbar = null;
	private Rectangle normalBounds = null;
	// Where the window was put. Without a window manager the toolkit can lose a location set while
	// the window's first configure event is handled (it then reports 0,0 while the window stands
	// where it was put), so windowOpened puts it there again.
	private Point placed = null;
	private volatile boolean closed = false;

	/**
	 * @param owner - the workspace
	 * @param container - the workspace or the screen panel that received the ScreenLoad
	 * @param data - the ScreenLoad instruction split on VM: [1] header, [2..] controls
	 * @param positionComp - the anchor field in the parent screen, or null
	 */
	public UniqueJDialog(UniqueWorkspace owner, IUniqueContainer container, String[] data, Component positionComp) throws Exception {
		super(getOwnerWindow(owner, container), ModalityType.APPLICATION_MODAL);
		workspace = owner;
		parentContainer = container;
		String[] screenInfo = Utilities.formulateArray(data[1], '\u00fc', 19);

		// The title follows the dialog code: "ORD1] Order Entry" gives "Order Entry".
		String title = screenInfo[0];
		int nPos = title.indexOf(']');
		if (nPos > 0 && title.length() > nPos + 2)
			title = title.substring(nPos + 2);
		setTitle(title.trim().equals("") ? Unique.productName : title);

		panel = new UniquePanel(this, data);
		toolbar = new UniqueToolbar(panel);

		// The panel's columns have no width of their own: the screen is as wide as its character
		// columns in the fixed font.
		Point pixels = Utilities.getPixelPoint(Integer.parseInt(screenInfo[1]), 0, workspace);
		Dimension size = panel.getPreferredSize();
		panel.setPreferredSize(new Dimension(Math.max(size.width, pixels.x + 4), size.height));

		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolbar, BorderLayout.PAGE_START);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		// Built here: status and progress messages need it even before the window shows.
		getContentPane().add(panel.getStatusPanel(), BorderLayout.PAGE_END);

		// Closing the window asks the server to leave the screen; its ScreenExit.Confirm closes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				if (!getLocation().equals(placed))
					setLocation(placed);
				setInitialFocus();
			}

			public void windowClosing(WindowEvent e) {
				panel.sendBarCommand("ScreenExit");
			}
		});

		pack();
		// Grids and text areas have no height in the layout; the window grows to show them.
		Rectangle expected = panel.getExpectedBounds(getMaximumBounds(), getBounds());
		if (expected != null)
			setSize(Math.max(expected.width, getWidth()), expected.height);
		Rectangle max = getMaximumBounds();
		setSize(Math.min(getWidth(), max.width), Math.min(getHeight(), max.height));

		if (positionComp != null) {
			Rectangle bounds = null;
			try {
				bounds = Utilities.getPosition(new Rectangle(getSize()), positionComp, container);
			} catch (Exception exc) {
				bounds = null;
			}
			if (bounds == null) {
				reCreate = true;
				return;
			}
			keepOnScreen(bounds.x, bounds.y);
		} else if (screenInfo[4].equals("") || screenInfo[4].equals("w")) {
			// centred on the workspace
			Rectangle area = workspace.getBounds();
			keepOnScreen(area.x + (area.width - getWidth()) / 2, area.y + (area.height - getHeight()) / 2);
		} else {
			int level = UniqueWorkspace.getCardLevel();
			Point point = workspace.getCardPoint(screenInfo[4], false);
			cardActive = UniqueWorkspace.getCardLevel() > level;
			keepOnScreen(point.x - getWidth() / 2, point.y);
		}
	}

	/**
	 * A sub-screen belongs to its parent screen's window, so it stays in front of it.
	 */
	private static Window getOwnerWindow(UniqueWorkspace owner, IUniqueContainer container) {
		if (container instanceof UniquePanel) {
			Window window = SwingUtilities.getWindowAncestor((UniquePanel) container);
			if (window != null)
				return window;
		}
		return owner;
	}

	private Rectangle getMaximumBounds() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	/**
	 * Puts the window at x, y, moved in as far as it needs to stay on the screen.
	 */
	private void keepOnScreen(int x, int y) {
		Rectangle max = getMaximumBounds();
		placed = new Point(Math.max(max.x, Math.min(x, max.x + max.width - getWidth())),
				Math.max(max.y, Math.min(y, max.y + max.height - getHeight())));
		setLocation(placed);
	}

	/**
	 * Runs the instructions that followed the ScreenLoad in the same reply (Populate, FirstFocus,
	 * Activate, ...) against the new screen, before it is shown. A further ScreenLoad opens a
	 * sub-screen, which takes the instructions after it.
	 * @param space - the workspace
	 * @param postData - the remaining instruction strings; they are removed as they run
	 */
	public void evaluatePostInstructions(UniqueWorkspace space, List postData) throws Exception {
		while (postData != null && postData.size() > 0) {
			String[] commandData = Utilities.formulateArray((String) postData.get(0), '\u00fd', 0);
			postData.remove(0);
			if (commandData[0].equals(""))
				continue;
			try {
				if (commandData[0].equals("ScreenLoad")) {
					panel.screenLoad(commandData, postData);
					break;
				}
				Utilities.interpretCommand(panel, commandData);
			} catch (Exception exc) {
				Utilities.showErrorDialog(panel, "Unable to Interpret Command - " + commandData[0] + " - " + exc.getMessage());
			}
		}
	}

	/**
	 * Shows the screen on the event thread and waits until it is closed.
	 */
	public void run() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// A screen closed by its own post-instructions is not shown at all.
					if (!closed)
						setVisible(true);
				}
			});
		} catch (Exception exc) {
			UniqueWorkspace.updateDebug("Screen display ended - " + exc.getMessage());
		}
	}

	/**
	 * Puts the focus on the first field (or the one the server named with FirstFocus); a screen
	 * with no field to go to puts it on its toolbar.
	 */
	private void setInitialFocus() {
		try {
			boolean hasField = panel.firstComponent != null;
			Component[] components = panel.getComponents();
			for (int i = 0; i < components.length && !hasField; i++) {
				if (components[i] instanceof IUniqueComponent && ((IUniqueComponent) components[i]).isFirstFocusable()
						&& components[i].isEnabled() && components[i].isVisible())
					hasField = true;
			}
			if (hasField)
				panel.getFocusComponent();
			else
				toolbar.focusToolbar(1);
		} catch (Exception exc) {
			Utilities.showErrorDialog(panel, "Unable to determine Focus Component - " + exc.getMessage());
		} finally {
			panel.isInitializing = false;
		}
	}

	/**
	 * Closes the screen at the server's request (Screen.Close, ScreenExit.Confirm,
	 * ScreenFile.Confirm): gives back its card level, returns the dialog code to the parent and
	 * tells the parent's server side with "Screen.Closed", whose reply lets the parent screen,
	 * still waiting since it received the ScreenLoad, carry on.
	 */
	public void close(String[] data) throws Exception {
		closed = true;
		panel.isClosing = true;
		if (panel.getProgressPanel() != null)
			panel.getProgressPanel().closeDialog();
		setVisible(false);
		dispose();
		if (cardActive) {
			cardActive = false;
			UniqueWorkspace.updateCardLevel();
		}
		String requestData = "Screen.Closed" + '\u00fd' + panel.dialogCode;
		Utilities.updateLastDialogCode(parentContainer);
		// A reply that keeps this screen listening is read first: the panel then sends the request,
		// and the parent waits meanwhile as it does for a request it sent.
		if (panel.listenFlag == 1) {
			panel.closedRequest = requestData;
			if (parentContainer instanceof UniquePanel)
				((UniquePanel) parentContainer).updateLock(Utilities.lockUpdateType.awaitServer, 1);
		} else
			parentContainer.communicate(requestData);
	}

	/**
	 * Enables the toolbar's function-key buttons the focused field offers.
	 */
	public void updateBars(ArrayList barInfo) {
		toolbar.updateBars(barInfo);
	}

	/**
	 * Gives the keyboard focus to the index-th (1-based) toolbar button.
	 */
	public void focusToolbar(int index) {
		toolbar.focusToolbar(index);
	}

	/**
	 * "Maximize" fills the screen (pressed again, it restores the size); "Minimize" iconifies
	 * the workspace, which takes its windows with it.
	 */
	public void setExtendedState(String state) {
		if (state.equals("Maximize")) {
			if (normalBounds == null) {
				normalBounds = getBounds();
				setBounds(getMaximumBounds());
			} else {
				setBounds(normalBounds);
				normalBounds = null;
			}
			validate();
		} else if (state.equals("Minimize")) {
			workspace.setExtendedState(workspace.getExtendedState() | Frame.ICONIFIED);
		}
	}

	public UniquePanel getPanel() {
		return panel;
	}

	/**
	 * @return the container that opened this screen: the workspace or the parent screen's panel
	 */
	public IUniqueContainer getParentPanel() {
		return parentContainer;
	}

	/**
	 * @return the workspace
	 */
	public Component getParentComp() {
		return workspace;
	}
}
