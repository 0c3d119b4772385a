package com.jidesoft.status;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

// Stand-in for JIDE's commercial class com.jidesoft.status.StatusBar: a row of status items added
// with a String constraint. "fix" and "vary" items keep their preferred width; "flexible" items
// share the width left over (and give it up first when the bar is too narrow). With
// setAutoAddSeparator(true) a vertical separator goes between items.
public class StatusBar extends JPanel {
	private static final int GAP = 2;

	private boolean _autoAddSeparator = false;

	public StatusBar() {
		super();
		setLayout(new StatusBarLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	public void setAutoAddSeparator(boolean autoAddSeparator) {
		_autoAddSeparator = autoAddSeparator;
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		if (_autoAddSeparator && index == -1 && getComponentCount() > 0 && !(comp instanceof JSeparator))
			super.addImpl(new JSeparator(SwingConstants.VERTICAL), "fix", -1);
		super.addImpl(comp, constraints, index);
	}

	/**
	 * Lays the items out left to right at full height.
	 */
	private static class StatusBarLayout implements LayoutManager2 {
		private final Map<Component, Object> _constraints = new HashMap<Component, Object>();

		public void addLayoutComponent(Component comp, Object constraints) {
			_constraints.put(comp, constraints);
		}

		public void addLayoutComponent(String name, Component comp) {
			_constraints.put(comp, name);
		}

		public void removeLayoutComponent(Component comp) {
			_constraints.remove(comp);
		}

		private boolean isFlexible(Component comp) {
			return "flexible".equals(_constraints.get(comp));
		}

		public Dimension preferredLayoutSize(Container parent) {
			Insets insets = parent.getInsets();
			int width = 0;
			int height = 0;
			int count = 0;
			for (Component comp : parent.getComponents()) {
				if (!comp.isVisible())
					continue;
				Dimension size = comp.getPreferredSize();
				width += size.width;
				height = Math.max(height, size.height);
				count++;
			}
			width += Math.max(0, count - 1) * GAP;
			return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
		}

		public Dimension minimumLayoutSize(Container parent) {
			Dimension size = preferredLayoutSize(parent);
			return new Dimension(0, size.height);
		}

		public Dimension maximumLayoutSize(Container parent) {
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();
			int height = parent.getHeight() - insets.top - insets.bottom;
			int spare = parent.getWidth() - preferredLayoutSize(parent).width;
			int flexible = 0;
			int flexibleWidth = 0;
			for (Component comp : parent.getComponents()) {
				if (comp.isVisible() && isFlexible(comp)) {
					flexible++;
					flexibleWidth += comp.getPreferredSize().width;
				}
			}
			int x = insets.left;
			int flexibleDone = 0;
			int spareDone = 0;
			for (Component comp : parent.getComponents()) {
				if (!comp.isVisible())
					continue;
				int width = comp.getPreferredSize().width;
				if (isFlexible(comp)) {
					flexibleDone++;
					int share;
					if (spare >= 0)
						// equal shares; the last item takes the rounding
						share = flexibleDone == flexible ? spare - spareDone : spare / flexible;
					else
						// too narrow: shrink in proportion to preferred width
						share = flexibleDone == flexible ? spare - spareDone : (flexibleWidth == 0 ? 0 : spare * width / flexibleWidth);
					spareDone += share;
					width = Math.max(0, width + share);
				}
				comp.setBounds(x, insets.top, width, height);
				x += width + GAP;
			}
		}

		public float getLayoutAlignmentX(Container target) {
			return 0.5f;
		}

		public float getLayoutAlignmentY(Container target) {
			return 0.5f;
		}

		public void invalidateLayout(Container target) {
		}
	}
}
