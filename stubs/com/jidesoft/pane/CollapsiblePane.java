package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.jidesoft.plaf.CollapsiblePaneUI;

// Stand-in for JIDE's commercial class com.jidesoft.pane.CollapsiblePane: a title button over the
// "actual component", which holds the content pane. Clicking the title, or setCollapsed, hides or
// shows the actual component. The pane starts expanded. Its UI is always the stand-in's own
// CollapsiblePaneUI, whose getTitlePane() is the title button.
public class CollapsiblePane extends JPanel {
	private final JButton _titlePane;
	private final JPanel _actualComponent = new JPanel(new BorderLayout());
	private JComponent _contentPane = new JPanel();
	private boolean _collapsed = false;

	public CollapsiblePane(String title) {
		super(new BorderLayout());
		_titlePane = new JButton(title);
		_titlePane.setHorizontalAlignment(SwingConstants.LEADING);
		_titlePane.setFocusPainted(false);
		_titlePane.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCollapsed(!_collapsed);
			}
		});
		_actualComponent.add(_contentPane, BorderLayout.CENTER);
		add(_titlePane, BorderLayout.NORTH);
		add(_actualComponent, BorderLayout.CENTER);
		showState();
	}

	public void updateUI() {
		setUI(new TitledPaneUI());
	}

	/**
	 * This stand-in draws every style the same way.
	 */
	public void setStyle(int style) {
	}

	public JComponent getContentPane() {
		return _contentPane;
	}

	public void setContentPane(JComponent contentPane) {
		_actualComponent.remove(_contentPane);
		_contentPane = contentPane;
		_actualComponent.add(_contentPane, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * @return the panel under the title that holds the content pane
	 */
	public JComponent getActualComponent() {
		return _actualComponent;
	}

	public void setCollapsed(boolean collapsed) {
		_collapsed = collapsed;
		showState();
		revalidate();
		repaint();
	}

	private void showState() {
		_actualComponent.setVisible(!_collapsed);
		_titlePane.setIcon(UIManager.getIcon(_collapsed ? "Tree.collapsedIcon" : "Tree.expandedIcon"));
	}

	/**
	 * Never taller than it wants, so a vertical BoxLayout stacks panes without stretching them.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}

	/**
	 * Paints like a panel and names the title button as the title pane.
	 */
	private static class TitledPaneUI extends CollapsiblePaneUI {
		private CollapsiblePane _pane;

		public void installUI(JComponent c) {
			_pane = (CollapsiblePane) c;
			LookAndFeel.installColorsAndFont(c, "Panel.background", "Panel.foreground", "Panel.font");
			LookAndFeel.installProperty(c, "opaque", Boolean.TRUE);
		}

		public void uninstallUI(JComponent c) {
			_pane = null;
		}

		public Component getTitlePane() {
			return _pane == null ? null : _pane._titlePane;
		}
	}
}
