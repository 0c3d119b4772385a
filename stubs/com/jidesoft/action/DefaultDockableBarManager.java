package com.jidesoft.action;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

// Stand-in for JIDE's commercial class com.jidesoft.action.DefaultDockableBarManager: puts the
// bars, one under another, at the top (NORTH) of the content container and the main container in
// its centre. Bars do not float or move, and no layout is saved, so the frame state and bounds
// settings change nothing.
public class DefaultDockableBarManager implements DockableBarManager {
	private final Container _contentContainer;
	private final JPanel _barPanel = new JPanel();
	private final JPanel _mainContainer = new JPanel(new BorderLayout());

	/**
	 * @param rootPaneContainer the window (the bars need nothing from it here)
	 * @param contentContainer where the bars and main container go; a window stands for its content pane
	 */
	public DefaultDockableBarManager(RootPaneContainer rootPaneContainer, Container contentContainer) {
		_contentContainer = contentContainer instanceof RootPaneContainer ? ((RootPaneContainer) contentContainer).getContentPane() : contentContainer;
		if (!(_contentContainer.getLayout() instanceof BorderLayout))
			_contentContainer.setLayout(new BorderLayout());
		_barPanel.setLayout(new BoxLayout(_barPanel, BoxLayout.Y_AXIS));
		_contentContainer.add(_barPanel, BorderLayout.NORTH);
		_contentContainer.add(_mainContainer, BorderLayout.CENTER);
	}

	public void addDockableBar(Component bar) {
		_barPanel.add(bar);
		_contentContainer.revalidate();
	}

	public Container getMainContainer() {
		return _mainContainer;
	}

	public void setUseFrameState(boolean useFrameState) {
	}

	public void setUseFrameBounds(boolean useFrameBounds) {
	}

	public void loadLayoutData() {
		_contentContainer.revalidate();
		_contentContainer.repaint();
	}
}
