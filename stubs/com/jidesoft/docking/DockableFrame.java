package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

// Stand-in for JIDE's commercial class com.jidesoft.docking.DockableFrame: a panel with a title bar
// (icon, title and, once a close action is set, a close button) over its content pane. It is known
// to its DockingManager by its key. The stand-in does not float, drag, tab or auto-hide frames, so
// the flags for those change nothing.
public class DockableFrame extends JPanel {
	private final String _key;
	private final DockContext _context = new DockContext();
	private DockingManager _dockingManager;
	private final JPanel _titleBar = new JPanel(new BorderLayout());
	private final JLabel _titleLabel;
	private Container _contentPane = new JPanel(new BorderLayout());
	private Action _closeAction;

	public DockableFrame(String key) {
		this(key, null);
	}

	public DockableFrame(String key, Icon icon) {
		super(new BorderLayout());
		_key = key;
		_titleLabel = new JLabel(key, icon, JLabel.LEADING);
		_titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		_titleBar.add(_titleLabel, BorderLayout.CENTER);
		_titleBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")));
		add(_titleBar, BorderLayout.NORTH);
		add(_contentPane, BorderLayout.CENTER);
	}

	String getKey() {
		return _key;
	}

	public DockContext getContext() {
		return _context;
	}

	/**
	 * @return the manager the frame was added to, or null before DockingManager.addFrame
	 */
	public DockingManager getDockingManager() {
		return _dockingManager;
	}

	void setDockingManager(DockingManager dockingManager) {
		_dockingManager = dockingManager;
	}

	public Container getContentPane() {
		return _contentPane;
	}

	public void setContentPane(Container contentPane) {
		remove(_contentPane);
		_contentPane = contentPane;
		add(_contentPane, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	public void setTitle(String title) {
		_titleLabel.setText(title);
	}

	public void setShowTitleBar(boolean showTitleBar) {
		_titleBar.setVisible(showTitleBar);
		revalidate();
	}

	/**
	 * Puts a close button on the title bar that performs the action.
	 */
	public void setCloseAction(Action closeAction) {
		if (_closeAction == null) {
			JButton closeButton = new JButton("\u00d7");
			closeButton.setMargin(new Insets(0, 4, 0, 4));
			closeButton.setFocusable(false);
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (_closeAction != null)
						_closeAction.actionPerformed(new ActionEvent(DockableFrame.this, ActionEvent.ACTION_PERFORMED, "close"));
				}
			});
			_titleBar.add(closeButton, BorderLayout.EAST);
		}
		_closeAction = closeAction;
	}

	// Titles of the tab and auto-hide views, which this stand-in does not have.
	public void setTabTitle(String tabTitle) {
	}

	public void setSideTitle(String sideTitle) {
	}

	// Floating, dragging, tabbing and auto-hide are not in this stand-in.
	public void setAutohidable(boolean autohidable) {
	}

	public void setDockable(boolean dockable) {
	}

	public void setFloatable(boolean floatable) {
	}

	public void setHidable(boolean hidable) {
	}

	public void setRearrangable(boolean rearrangable) {
	}

	public void setShowGripper(boolean showGripper) {
	}

	public void setSideDockAllowed(boolean sideDockAllowed) {
	}

	public void setTabDockAllowed(boolean tabDockAllowed) {
	}

	/**
	 * The program moves focus itself, so the frame does not need to know its focus component.
	 */
	public void setDefaultFocusComponent(Component component) {
	}
}
