package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

// Stand-in for JIDE's commercial class com.jidesoft.status.LabelStatusBarItem: an opaque status bar
// cell holding the label that createLabel makes (subclasses may return a StyledLabel). Its
// background shows around the label, and setPreferredWidth fixes its preferred width in pixels.
public class LabelStatusBarItem extends JPanel {
	private final JLabel _label;
	private int _preferredWidth = -1;

	public LabelStatusBarItem() {
		super(new BorderLayout());
		setOpaque(true);
		_label = createLabel();
		add(_label, BorderLayout.CENTER);
	}

	/**
	 * Called once by the constructor, before subclass fields are set.
	 */
	public JLabel createLabel() {
		return new JLabel();
	}

	/**
	 * @return the label made by createLabel
	 */
	public Component getComponent() {
		return _label;
	}

	public void setText(String text) {
		_label.setText(text);
	}

	public void setPreferredWidth(int preferredWidth) {
		_preferredWidth = preferredWidth;
		revalidate();
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (_preferredWidth >= 0)
			size.width = _preferredWidth;
		return size;
	}
}
