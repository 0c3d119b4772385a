package unique.ui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the menu tree: sub-menus with the folder icons, runnable entries with the leaf icon,
 * and the description as text and tooltip.
 */
public class UniqueMenuCellRenderer extends DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		Object userObject = null;
		if (value instanceof DefaultMutableTreeNode)
			userObject = ((DefaultMutableTreeNode) value).getUserObject();
		// The hidden root holds a plain String and keeps the default look.
		if (userObject instanceof UniqueMenuItem) {
			UniqueMenuItem item = (UniqueMenuItem) userObject;
			// A sub-menu with no entries is still shown as a folder.
			if (item.isMenu())
				setIcon(expanded ? getOpenIcon() : getClosedIcon());
			else
				setIcon(getLeafIcon());
			setToolTipText(item.toString());
		} else
			setToolTipText(null);
		return this;
	}
}
