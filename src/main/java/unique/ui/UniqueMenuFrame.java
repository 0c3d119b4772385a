package unique.ui;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.JideScrollPane;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TreeSearchable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import unique.main.AppConfig;
import unique.utils.Machine;
import unique.utils.SharedUtils;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 *
 * Class represents the (Unique) Menu Frame.
 *
 */
public class UniqueMenuFrame extends DockableFrame {

    JTree menuTree = null;
    JidePopupMenu popMenu = null;
    JMenuItem favoritesItem = null;

    /**
     * Creates the frame for the application menu.
     */
    public UniqueMenuFrame() {
        // The dock side, mode and index values here set only where the frame first appears;
        // floating and rearranging are turned off below.
        super("Menu", UniqueIconsFactory.getImageIcon("icons/logo_small.png"));
        getContext().setInitSide(8);
        getContext().setInitMode(0);
        getContext().setInitIndex(0);
        setFloatable(false);
        setRearrangable(false);
        setShowGripper(true);
        // Creates the main Menu Popup
        popMenu = new JidePopupMenu("Menu Options");
        // Acts on whatever node is selected at click time. showPopup selects the node under the
        // pointer and enables this item only for leaves that are not already favorites.
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath path = menuTree.getSelectionPath();
                if (path == null) {
                    return;
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                UniqueMenuItem menuItem = (UniqueMenuItem) node.getUserObject();
                String[] data = {"", "", "Please enter the Favorite Name:", "20", menuItem.toString(), ""};
                try {
                    String ans = Utilities.showQuestion(UniqueWorkspace.frame, data, 1);
                    // Check if User did press Cancel button
                    if (!ans.equals("X")) {
                        // Adds the item as favorite
                        UniqueWorkspace.currentMachine.addFavorite(ans, menuItem.getActionCommand());
                    }
                } catch (Exception exc) {
                    Utilities.showErrorDialog(UniqueWorkspace.frame, exc.getMessage());
                }
            }
        };
        favoritesItem = new JMenuItem(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon("icons/favoris.png"), 0.3));
        favoritesItem.setText("Add to Favorites");
        favoritesItem.setToolTipText("click here to add the selected Menu to Favorites...");
        favoritesItem.setActionCommand("favorite");
        favoritesItem.addActionListener(listener);
        popMenu.add(favoritesItem);
    }

    /**
     * One menu file per host and user, so menus from different servers or users never overwrite
     * each other.
     */
    private File getMenuFile() {
        return new File(AppConfig.filePath, "Menu_" + UniqueWorkspace.comms.getHost() + "_" + UniqueWorkspace.user + ".txt");
    }

    /**
     * The argument is a leaf action command. Type 2 opens leaves only, so a
     * matching folder is selected but not toggled.
     */
    public void invokeMenuOption(String actionCommand) {
        TreePath lastPath = findOption(actionCommand);
        if (lastPath != null) {
            menuTree.setSelectionPath(lastPath);
            openSelectedMenuItem(2);
        }
    }

    /**
     * Saves the menu definition to file.
     * @param data The menu definition string array.
     * @exception Exception if can't save file.
     */
    public void saveLocalMenu(String[] data) throws Exception {
        String menuString = Utilities.formulateString(data, String.valueOf('\u00FD'));
        // Create file
        BufferedWriter out = new BufferedWriter(new FileWriter(getMenuFile()));
        out.write(menuString, 0, menuString.length());
        //Close the output stream
        out.close();
    }

    /**
     * Loads the menu definition from file.
     * @return The menu definition string array.
     * @exception Exception if an error occurs.
     */
    public String[] loadLocalMenu() throws Exception {
        String[] data;
        File menuFile = getMenuFile();
        // If file found ...
        if (menuFile.exists()) {
            // Reads data from the file
            String menuString = "";
            BufferedReader in = new BufferedReader(new FileReader(menuFile));
            String strLine;
            // readLine drops line breaks and the lines are joined with nothing between them, so
            // entries must not rely on newlines.
            while ((strLine = in.readLine()) != null) {
                menuString = menuString + strLine;
            }
            in.close();
            // Formulate string array for menu
            if (menuString.length() > 0) {
                data = Utilities.formulateArray(menuString, '\u00FD', 0);
            } else {
                throw new Exception("No menu definition found in local File");
            }
        } else {
            throw new Exception("Unable to locate Local Menu File");
        }
        return data;
    }

    /**
     * Builds the tree for the menu.
     * @param data The menu definition string array.
     * @exception Exception if any error occurs.
     */
    public void buildMenuTree(String[] data) throws Exception {
        // Tells user that menu is building...
        RootPaneContainer rootPaneContainer = getDockingManager().getRootPaneContainer();
        ((UniqueWorkspace) rootPaneContainer).showStatusMessage(new String[]{"", "", "Building Menu..."}, 0);
        // Creates the tree
        menuTree = new JTree(buildTreeModel(data));
        menuTree.setCellRenderer(new UniqueMenuCellRenderer());
        menuTree.setRootVisible(false);
        menuTree.setShowsRootHandles(true);
        menuTree.setLargeModel(true);
        // The root is hidden, so row 0 is the first top-level entry.
        menuTree.expandRow(0);
        // Adds the mouse listener (to set double-click)
        menuTree.addMouseListener(new MouseAdapter() {

            // Adds the double-click action
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    TreePath path = menuTree.getPathForLocation(e.getX(), e.getY());
                    if (path != null) {
                        openSelectedMenuItem(2);
                    }
                }
            }

            //* Adds the right click on menu Option (on Mouse Pressed)
            @Override
            public void mousePressed(MouseEvent e) {
                // Both press and release are checked because platforms differ in which of the two
                // events is the popup trigger.
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }

            //* Adds the right click on menu Option (on Mouse Released)
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }
        });
        // Adds the ENTER and F1 keys on tree
        InputMap focusInputMap = menuTree.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = menuTree.getActionMap();
        // WHEN_FOCUSED bindings fire only while the tree has focus; the scroll pane is made
        // unfocusable below so focus stays on the tree.
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
        // ENTER action
        actionMap.put("ENTER", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Type 1 also toggles folders; double-click uses type 2, which opens leaves only.
                openSelectedMenuItem(1);
            }
        });
        // F1 action
        actionMap.put("F1", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openSelectedMenuItemHelp();
            }
        });
        final JPanel panel = new JPanel(new BorderLayout(2, 2));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 3, 2, 3));
        menuTree.setBorder(BorderFactory.createEmptyBorder(0, 3, 2, 2));
        // Adds the tree to a scroll pane
        JideScrollPane scrollPane = new JideScrollPane(menuTree);
        // JTree does not register itself for tooltips, so renderer tooltips would never show
        // without this.
        ToolTipManager.sharedInstance().registerComponent(menuTree);
        scrollPane.setRequestFocusEnabled(false);
        scrollPane.setFocusable(false);
        // Adds the jtree to the Docking therefore making it draggable into the menu stack
        panel.add(scrollPane, BorderLayout.CENTER);
        // Adds searchable tree capability
        final TreeSearchable searchable = SearchableUtils.installSearchable(menuTree);
        searchable.setRecursive(true);
        searchable.setRepeats(true);
        searchable.setHeavyweightComponentEnabled(true); // enable this if you need to embed a JPopupMenu inside a JPopupMenu
        // Installs the key strike in the tree
        SearchableBar treeSearchableBar = SearchableBar.install(searchable, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK), new SearchableBar.Installer() {
            @Override
            public void openSearchBar(SearchableBar searchableBar) {
                panel.add(searchableBar, BorderLayout.AFTER_LAST_LINE);
                // The layout must be revalidated for the bar to appear or disappear.
                invalidate();
                revalidate();
            }

            public void closeSearchBar(SearchableBar searchableBar) {
                panel.remove(searchableBar);
                invalidate();
                revalidate();
            }
        });
        treeSearchableBar.setVisibleButtons(SearchableBar.SHOW_NAVIGATION);
        // The search bar is shown straight away rather than waiting for Ctrl+F.
        treeSearchableBar.getInstaller().openSearchBar(treeSearchableBar);
        // Remove all items from the frame and insert the JTree
        getContentPane().removeAll();
        getContentPane().add(panel);
        // Saves the menu definition
        saveLocalMenu(data);
        // Remove the Menu Building notification
        ((UniqueWorkspace) rootPaneContainer).showStatusMessage(new String[]{"", "", ""}, 0);
        // Looks for an old menu option
        TreePath lastPath = null;
        String lastMenu = UniqueWorkspace.currentMachine.getProperty("lastMenu", Machine.Type.APP);
        // Checks if the Save Menu option is activated in Config fie
        if (AppConfig.getProperty("menuSave", "0").equals("1") && !"".equals(lastMenu)) {
            lastPath = findOption(lastMenu);
        }
        if (lastPath != null) {
            menuTree.setSelectionPath(lastPath);
        } else {
            menuTree.setSelectionRow(0);
        }
    }

    /**
     * Builds the model for the tree.
     * @param data The Menu array data.
     * @return The new model for the tree.
     * @exception Exception if any error occurs.
     * @see javax.swing.tree.DefaultTreeModel
     */
    private TreeModel buildTreeModel(String[] data) throws Exception {
        // Format of each menu entry:
        // [0] Menu Description; [1] Method Type (m=menu or other); [2] Method or command;
        // [3] onwards: the position indexes of the option within its parents, the last one being its own order
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Unique");
        // Adds the nodes level by level
        for (int level = 0; level < 8; level++) {
            for (int m = 2; m < data.length; m++) {
                String[] menuItem;
                // Gets the menu format
                menuItem = Utilities.formulateArray(data[m], '\u00FC', 3);
                // A top-level entry has 4 fields, giving level 0. One with fields {desc, type,
                // cmd, "2", "0"} has level 1: child 0 of the root's child 2.
                int menuLevel = menuItem.length - 4;
                if (menuLevel == level) {
                    String menuAction = "";
                    MutableTreeNode nodeParent = null;
                    // Checks for root node or sub nodes
                    if (level == 0) {
                        nodeParent = rootNode;
                    } else {
                        menuAction = menuAction + menuItem[3];
                        nodeParent = (MutableTreeNode) rootNode.getChildAt(Integer.parseInt(menuItem[3]));
                    }
                    for (int s = 4; s < menuItem.length - 1; s++) {
                        menuAction = menuAction + '\u00FC' + menuItem[s];
                        nodeParent = (MutableTreeNode) nodeParent.getChildAt(Integer.parseInt(menuItem[s]));
                    }
                    DefaultMutableTreeNode node = null;
                    if (menuItem[1].equalsIgnoreCase("m")) {
                        node = new DefaultMutableTreeNode(new UniqueMenuItem(menuItem[0], menuItem[1], menuItem[2]));
                    } else {
                        // For non-menu entries the action command becomes the position path plus
                        // type and command. For positions 2 then 0, type t and command c: "2" FC
                        // "0" FD "t" FD "c". At level 0 it starts with the FC separator.
                        menuAction = menuAction + '\u00FC' + menuItem[menuItem.length - 1] + '\u00FD' + menuItem[1] + '\u00FD' + menuItem[2];
                        node = new DefaultMutableTreeNode(new UniqueMenuItem(menuItem[0], menuItem[1], menuAction));
                    }
                    // Inserts the menu option
                    nodeParent.insert(node, Integer.parseInt(menuItem[menuItem.length - 1]));
                }
            }
        }
        return new DefaultTreeModel(rootNode);
    }

    /**
     * Method invoked when pressing ENTER or double-clicking.
     * @param type The type of event, if Enter key: the leaf will open and internal
     *             folders will collapse or expand , for the double-click, only leaf will open.
     */
    private void openSelectedMenuItem(int type) {
        RootPaneContainer rootPaneContainer = getDockingManager().getRootPaneContainer();
        TreePath path = menuTree.getSelectionPath();
        // Check if has selected path
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (!node.isLeaf()) {
            // If it Enter, then toggle expand/collapse
            if (type == 1) {
                // Toggles the tree leaf
                if (menuTree.isExpanded(path)) {
                    menuTree.collapsePath(path);
                } else {
                    menuTree.expandPath(path);
                }
            }
            return;
        }
        UniqueMenuItem menuItem = (UniqueMenuItem) node.getUserObject();
        // Gets the root parents
        String actionCmd = menuItem.getActionCommand();
        // Only the leaf's own command is saved as lastMenu; findOption matches against that same
        // value.
        UniqueWorkspace.currentMachine.setProperty("lastMenu", actionCmd, Machine.Type.APP);
        Object[] oPath = path.getPath();
        // oPath[0] is the root, whose user object is a plain String, and the last element is the
        // leaf itself; both are skipped. For root > A > B > leaf this gives leaf FC B FC A.
        for (int i = oPath.length - 2; i > 0; i--) {
            node = (DefaultMutableTreeNode) oPath[i];
            menuItem = (UniqueMenuItem) node.getUserObject();
            actionCmd = actionCmd + '\u00FC' + menuItem.getActionCommand();
        }
        ((UniqueWorkspace) rootPaneContainer).menuRun(actionCmd);
    }

    /**
     * Shows the help associated with the option selected.
     */
    private void openSelectedMenuItemHelp() {
        RootPaneContainer rootPaneContainer = getDockingManager().getRootPaneContainer();
        try {
            // TODO: Build help for menu options
            Utilities.showMessage((UniqueWorkspace) rootPaneContainer, new String[]{"", "", "Help Method not implemented yet!"});
        } catch (Exception e) {
        }
    }

    /**
     * Finds the menu item based on the action command.
     * @param actionCommand The action command.
     * @return The tree path found.
     *
     */
    private TreePath findOption(String actionCommand) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) menuTree.getModel().getRoot();
        return findNode(new TreePath(root), actionCommand);
    }

    /**
     * Finds the node based on the action command.
     * @param parent The treepath of parent node.
     * @param actionCommand The action command to find.
     * @return The tree path found.
     *
     */
    private TreePath findNode(TreePath parent, String actionCommand) {
        // Depth-first; the first leaf whose action command matches wins. Childless folders are
        // leaves too and are compared as well.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
        // just an addition -- find only terminal leaves
        if (node.isLeaf()) {
            UniqueMenuItem menuItem = (UniqueMenuItem) node.getUserObject();
            if (menuItem.getActionCommand().equals(actionCommand)) {
                return parent;
            }
        } else if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                TreePath result = findNode(path, actionCommand);
                // Checks if result found otherwise just keeps searching
                if (result != null) {
                    return result;
                }
            }
        }
        // No node found
        return null;
    }

    /**
     * Show the menu popup depending of the node.
     * @param e The mouse event.
     */
    private void showPopup(MouseEvent e) {
        // A click outside any row gives a null path, which clears the selection and returns below.
        menuTree.setSelectionPath(menuTree.getPathForLocation(e.getX(), e.getY()));
        TreePath path = menuTree.getSelectionPath();
        // Check if has selected path
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // has nothing to do bout branches
        if (!node.isLeaf()) {
            return;
        }
        UniqueMenuItem menuItem = (UniqueMenuItem) node.getUserObject();
        String actionCmd = menuItem.getActionCommand();
        // Enables and show the menu
        favoritesItem.setEnabled(!UniqueWorkspace.currentMachine.isFavorite(actionCmd));
        popMenu.show((Component) e.getSource(), e.getX(), e.getY());
    }

    /**
     * (Re)Validates the favorites to make sure that:
     *   no old favorites are still defined.
     */
    public void validateFavorites() {
        boolean write = false;
        TreePath path = null;
        for (Enumeration e = UniqueWorkspace.currentMachine.favorites.keys(); e.hasMoreElements();) {
            String name = String.valueOf(e.nextElement());
            String action = UniqueWorkspace.currentMachine.favorites.getProperty(name);
            path = findOption(action);
            if (path == null) {
                UniqueWorkspace.currentMachine.favorites.remove(name);
                write = true;
            }
        }
        if (write) {
            AppConfig.writeConfig();
        }
    }
}
