/*
 * Builds a screen from server-sent definition strings as a Swing panel and runs the field-by-field
 * conversation with the server for it. The constructor places each control in a TableLayout grid
 * and binds the function, traversal, export, save and multi-value keys. Traversal keys and mouse
 * clicks go through componentDepart, which either sends a Field validation through communicate or
 * calls componentArrive at once. processResponse takes each reply, hands its instructions to
 * Utilities.interpretCommand or screenLoad, and then settles focus. componentArrive either asks
 * the server for a Default, or moves focus on the event thread and then replays keys that
 * UniqueEventQueue buffered meanwhile. The lockObject fields, chiefly awaitingServer, together
 * with lastComponent, lastFocusComponent, repliesOwed and arrivalsPending, are the state these
 * steps share so that they do not interleave.
 */
package unique.ui;

import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.StyledLabel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.jdesktop.jdic.desktop.Desktop;

import unique.controls.IUniqueComponent;
import unique.controls.IUniqueContainer;
import unique.controls.UniqueButton;
import unique.controls.UniqueComboBox;
import unique.controls.UniqueLabel;
import unique.controls.UniquePopupComboBox;
import unique.controls.UniqueSepLine;
import unique.controls.UniqueTable;
import unique.controls.UniqueTerminal;
import unique.controls.UniqueText;
import unique.controls.UniqueTextArea;
import unique.controls.UniqueToolbar;
import unique.utils.LockObject;
import unique.utils.Utilities;
import unique.utils.Utilities.lockUpdateType;

import uvterm.comms.SocketDataEvent;
import uvterm.comms.SocketDataEventListener;
import uvterm.interfaces.IUVTermContainer;
import uvterm.ui.Terminal;
import uvterm.utils.ProgressEvent;

/**
 * The panel is the action listener of the buttons and combo boxes it builds and the mouse listener
 * of controls that ask for one; its FocusListener methods do nothing. It also listens to its own
 * socket data events, which feed the status bar's progress item.
 */
public class UniquePanel extends JPanel implements IUniqueContainer, SocketDataEventListener, ActionListener, FocusListener, MouseListener, IUVTermContainer {

    /**
     * The status bar pieces are built once, on the first getStatusPanel call, and stay null until
     * then; the socket progress handlers check progressItem for that reason.
     */
    private StatusBar statusBar = null;
    private LabelStatusBarItem statusLabel = null;
    private LabelStatusBarItem commsLabel = null;
    private ProgressStatusBarItem progressItem = null;
    /**
     * Set through setProgressPanel or openProgressDialog. processResponse force-closes it after a
     * reply unless listenFlag is 1, and closeProgressDialog closes and clears it.
     */
    private volatile UniqueProgressPanel progressPanel = null;
    /**
     * Set by a Transfer.Control instruction and consumed at the end of processResponse, which
     * hands the connection to the screen's terminal and then resets the flag whether or not that
     * worked.
     */
    private boolean transferActive = false;

    /**
     * Three flags, null until some control has "1" in extra property 2, 3 or 4. Each flag turns on
     * once any control sets the matching property and is never cleared here; one control with only
     * property 3 set gives {false, true, false}.
     */
    public boolean[] drillOptions = null;
    /**
     * hasGridOptions, hasTermOptions and hasTextExportOptions turn true when a grid ("g"),
     * terminal ("u") or text area ("a") control is built.
     */
    public boolean hasGridOptions = false;
    public boolean hasTermOptions = false;
    public boolean hasTextExportOptions = false;
    /**
     * Button names from header field 3 fall into three lists: a fixed set of command names goes
     * here, Info, Config and Logoff go to workspaceButtonList, and every other name goes to
     * otherButtonList. The latter two stay null when no name falls into them.
     */
    public ArrayList commandButtonList = new ArrayList();
    public ArrayList otherButtonList = null;
    public ArrayList workspaceButtonList = null;
    /**
     * Chosen by calcFirstComponent, either from the definitions or from a FirstFocus or
     * Screen.Reset instruction, and used by getFocusComponent and clearPanel.
     */
    public volatile Component firstComponent = null;
    /**
     * The control that the focus protocol treats as current: button commands, field verification,
     * exports and status resets read it. It changes when updateLock records a reqFocus other than
     * "Toolbar" and when validateFocus replaces a disabled or hidden control.
     */
    public volatile Component lastComponent = null;
    /**
     * The control that last took focus or is about to. componentDepart sets it before the reply,
     * and componentArrive sets it when it asks for a Default and again in its deferred runnable,
     * so during a round trip it can run ahead of lastComponent.
     */
    public volatile Component lastFocusComponent = null;
    /**
     * Every updateLock call synchronizes on this object, and processResponse synchronizes on it
     * while parsing a reply and calls notifyAll at the end. clearPanel(true) replaces it with a
     * fresh instance, so its fields start over on Screen.Reset.
     */
    public volatile LockObject lockObject = new LockObject();

    /**
     * The dialog that holds this panel; closing, toolbar focus, bar updates, maximizing, packing
     * and screen capture all go through it.
     */
    private UniqueJDialog parentComponent = null;
    /**
     * Maps each control name to a child index for getComponent(String). Only controls that
     * implement IUniqueComponent get an entry. The index counts those controls in definition order
     * and is used with Container.getComponent(int), and a later definition with the same name
     * overwrites the earlier entry's index.
     */
    private LinkedHashMap componentHash = new LinkedHashMap();
    //index 0 is header
    private Hashtable excelLabels = new Hashtable();
    /**
     * Passed along with excelLabels to the table export.
     */
    private ArrayList excelImages = new ArrayList();
    /**
     * Taken from the fourth element that Utilities.sortInstructions returns. After a reply, 1
     * makes processResponse send an empty request again, and any positive value makes it return
     * before focus and status are settled.
     */
    int listenFlag = 0;
    // the parent's Screen.Closed, held by a closing screen until it has read the batch pushed to it
    String closedRequest = null;
    // requests sent by communicate whose reply processResponse has not yet taken
    private final AtomicInteger repliesOwed = new AtomicInteger();
    // arrivals whose deferred focus change has not yet run
    private final AtomicInteger arrivalsPending = new AtomicInteger();
    /**
     * False when header field 16 is "1". mouseReleased passes it as the overrideFlag of
     * componentDepart, and verifyField appends an "M" field to a Field request when that flag is
     * true.
     */
    public boolean sendFieldOnMouse = true;
    /**
     * While true, getPositionComp returns null, so a screen loaded then is placed without a
     * position control.
     */
    public boolean isClosing = false;
    public boolean isInitializing = true;

    /**
     * Holds SocketDataEventListener entries; the constructor adds the panel itself.
     */
    private EventListenerList listenerList = new EventListenerList();
    /**
     * Header field 0 up to and including the first ']', when that is past index 0, else "". Every
     * request built by sendCommand and sendCommands carries it right after the message name.
     */
    public String dialogCode = "";

    /**
     * data[1] is the screen header, split on Utilities.SVM into at least 19 fields. Controls are
     * built first, then the dialog code, the key maps and the listener.
     */
    public UniquePanel(UniqueJDialog parent, String[] data) throws Exception {
        parentComponent = parent;
        // Header fields used in this class: 1 and 2 give the grid width and height, 3 the button
        // names, 7 the save flag, 8 a default for control field 8, 12 a position name, 16 the
        // mouse flag and 18 the multi-value keys. Splitting pads to 19 fields, so these indexes
        // exist even when the header is short.
        String[] screenInfo = Utilities.formulateArray(data[1], Utilities.SVM, 19);
        buildComponentPanel(data, screenInfo);
        // "AB] Orders" gives nPos 2, dialogCode "AB]" and header label "Orders", read from two
        // characters past the ']' so the separator after it is skipped. With ']' at index 0 or
        // absent, dialogCode stays "" and no header label is stored.
        int nPos = screenInfo[0].indexOf((char) 93);
        if (nPos > 0) {
            dialogCode = screenInfo[0].substring(0, nPos + 1);
            excelLabels.put(0, screenInfo[0].substring(nPos + 2));
        }
        addSocketDataEventListener(this);
        // Empty traversal key sets keep AWT from consuming Tab and Shift+Tab, so those keys reach
        // the ENT and ESC bindings from buildMaps; children that set no keys of their own inherit
        // the empty sets.
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        //CHECK FOR FUNCTION KEYS AND OTHER KEYS
        buildMaps(screenInfo);
    }

    /**
     * Lays out every control definition from index 2 of screenControls and fills componentHash,
     * the button lists and the option flags. A non-numeric width, height or cell field throws
     * NumberFormatException out of the constructor.
     */
    private void buildComponentPanel(String[] screenControls, String[] screenInfo) throws Exception {
        int width = Integer.parseInt(screenInfo[1]);
        int height = Integer.parseInt(screenInfo[2]);
        // Two extra columns are 2-pixel margins around width equal FILL columns: width 80 gives 82
        // columns, with 0 and 81 fixed at 2 pixels and 1 to 80 sharing the space. Rows start at
        // preferred height; grid, text area and terminal rows are later switched to FILL.
        double[] cellCols = new double[width + 2];
        double[] cellRows = new double[height];
        cellCols[0] = 2;
        cellCols[cellCols.length - 1] = 2;
        Arrays.fill(cellCols, 1, cellCols.length - 1, TableLayout.FILL);
        Arrays.fill(cellRows, TableLayout.PREFERRED);

        double size[][] = {cellCols, cellRows};
        TableLayout layout = new TableLayout(size);
        layout.setVGap(1);
        setLayout(layout);

        sendFieldOnMouse = !screenInfo[16].equals("1");

        // Names are split on Utilities.AMP; each name lands in exactly one of the three lists.
        List buttonList = Arrays.asList(Utilities.formulateArray(screenInfo[3], Utilities.AMP, 0));
        for (int i = 0; i < buttonList.size(); i++) {
            String buttonName = (String) buttonList.get(i);
            if (buttonName.equals("Ins Row") || buttonName.equals("Del Row") || buttonName.equals("Excel") || buttonName.equals("Spreadsheet") || buttonName.equals("Range Entry") ||
                    buttonName.equals("Switch Rows") || buttonName.equals("Server Print") || buttonName.equals("Refresh to end") ||
                    buttonName.equals("File") || buttonName.equals("Cancel") || buttonName.equals("Lookfor") || buttonName.equals("Clear Selection") ||
                    buttonName.equals("Select All") || buttonName.equals("Program Edit")) {
                commandButtonList.add(buttonName);
            } else if (!buttonName.equals("Info") && !buttonName.equals("Config") && !buttonName.equals("Logoff")) {
                if (otherButtonList == null) {
                    otherButtonList = new ArrayList();
                }
                otherButtonList.add(buttonName);
            } else {
                if (workspaceButtonList == null) {
                    workspaceButtonList = new ArrayList();
                }
                workspaceButtonList.add(buttonName);
            }
        }

        // Counts only IUniqueComponent controls; its value when a control is added becomes that
        // control's componentHash index.
        int compIndex = 0;
        Object component = null;
        String[] controlProps = null;
        String[] textParts = null;
        // Cleared so that a rebuild keeps no names from an earlier layout.
        componentHash.clear();
        for (int i = 2; i < screenControls.length; i++) {
            // Each control has at least 15 fields. [0] is the type code, [1] to [4] are col, row,
            // colspan and rowspan, and [7] holds extra properties split on Utilities.AMP into at least
            // 25 fields.
            controlProps = Utilities.formulateArray(screenControls[i], Utilities.SVM, 15);
            // Extra properties 2, 3 and 4 mark function-key options: the drill flags collect them
            // across all controls, and for an input control they also help choose the popup combo
            // below.
            String[] addProps = Utilities.formulateArray(controlProps[7], Utilities.AMP, 25);
            if (addProps[2].equals("1") || addProps[3].equals("1") || addProps[4].equals("1")) {
                if (drillOptions == null) {
                    drillOptions = new boolean[]{false, false, false};
                }
                if (addProps[2].equals("1") && !drillOptions[0]) {
                    drillOptions[0] = true;
                }
                if (addProps[3].equals("1") && !drillOptions[1]) {
                    drillOptions[1] = true;
                }
                if (addProps[4].equals("1") && !drillOptions[2]) {
                    drillOptions[2] = true;
                }
            }
            component = null;
            // An empty field 8 takes header field 8, so each control carries a value even when its
            // own definition leaves it out.
            if (controlProps[8].equals("")) {
                controlProps[8] = screenInfo[8];
            }
            // "t" and "p" both become labels. "p" first rewrites field 5 so its second part reads
            // "image" when it was empty and is emptied otherwise, keeping the rest: parts "Logo",
            // "", "x" give "Logo&image&x", while "Logo", "pic", "x" give "Logo&&x".
            if (controlProps[0].equals("t") || controlProps[0].equals("p")) {
                if (controlProps[0].equals("p")) {
                    textParts = Utilities.formulateArray(controlProps[5], Utilities.AMP, 3);
                    String updateStr = textParts[0] + "&";
                    if (textParts[1].equals("")) {
                        updateStr += "image";
                    }
                    for (int c = 2; c < textParts.length; c++) {
                        updateStr += "&" + textParts[c];
                    }
                    controlProps[5] = updateStr;
                }
                component = new UniqueLabel(controlProps, addProps);
                // A label whose field 6 is "excel", in any case, feeds excelLabels under the row
                // in its field 2.
                if (controlProps[6].equalsIgnoreCase("excel")) {
                    int row = Integer.parseInt(controlProps[2]);
                    textParts = Utilities.formulateArray(controlProps[5], Utilities.AMP, 3);
                    if (excelLabels.containsKey(row)) {
                        String newString = (String) excelLabels.get(row);
                        newString += " " + textParts[0];
                        excelLabels.put(row, newString);
                    } else {
                        excelLabels.put(row, textParts[0]);
                    }
                }
            }
            // An input control becomes a popup combo when extra property 15 is set and a
            // function-key flag is on, a display-only label when property 9 is "2", and a text
            // field otherwise.
            if (controlProps[0].equals("i")) {
                boolean hasFunctionKey = addProps[2].equals("1") || addProps[3].equals("1") || addProps[4].equals("1");
                if (!addProps[15].equals("") && hasFunctionKey) {
                    component = new UniquePopupComboBox(controlProps, addProps, this);
                } else if (addProps[9].equals("2")) {
                    component = new UniqueLabel(controlProps, addProps);
                } else {
                    component = new UniqueText(controlProps, addProps);
                }
            }
            // Buttons and combo boxes report to actionPerformed, which sends a Button command or a
            // Field validation for them.
            if (controlProps[0].equals("b")) {
                UniqueButton button = new UniqueButton(controlProps, addProps);
                button.addActionListener(this);
                component = button;
            }
            if (controlProps[0].equals("s")) {
                UniqueComboBox combo = new UniqueComboBox(controlProps, addProps, this);
                combo.addActionListener(this);
                component = combo;
            }
            if (controlProps[0].equals("a")) {
                component = new UniqueTextArea(controlProps, addProps, this);
                hasTextExportOptions = true;
            }
            // A separator with an empty column starts at column 0, and one with an empty span
            // covers the full width.
            if (controlProps[0].equals("r")) {
                component = new UniqueSepLine(controlProps);
                if (controlProps[1].equals("")) {
                    controlProps[1] = "0";
                }
                if (controlProps[3].equals("")) {
                    controlProps[3] = String.valueOf(width);
                }
            }
            // Counts grid column definitions from field 10 up to the first empty field and drops
            // everything after it. With fields 10 to 12 filled and 13 empty, noCols is 3 and the
            // table gets the first 13 fields.
            if (controlProps[0].equals("g")) {
                hasGridOptions = true;
                int noCols = 0;
                for (int c = 10; c < controlProps.length; c++) {
                    if (controlProps[c].equals("")) {
                        break;
                    }
                    noCols++;
                }
                String[] newArray = new String[10 + noCols];
                System.arraycopy(controlProps, 0, newArray, 0, newArray.length);
                component = new UniqueTable(newArray, addProps, this);
            }
            if (controlProps[0].equals("u")) {
                hasTermOptions = true;
                component = new UniqueTerminal(new Hashtable(), this, controlProps);
            }
            int col = Integer.parseInt(controlProps[1]);
            int row = Integer.parseInt(controlProps[2]);
            int colspan = Integer.parseInt(controlProps[3]);
            int rowspan = Integer.parseInt(controlProps[4]);
            // Grids, text areas and terminals ignore their own column and span: they run from
            // column 0 across the whole width, and each row they cover switches to FILL so they
            // take the spare height.
            if (controlProps[0].equals("g") || controlProps[0].equals("a") || controlProps[0].equals("u")) {
                col = 0;
                colspan = width;
                for (int c = 0; c < rowspan; c++) {
                    layout.setRow(row + c, TableLayout.FILL);
                }
            }

            // Columns shift by one past the left margin and the end cell is inclusive. Column 0
            // with span 10 and row 4 with rowspan 2 cover layout columns 1 to 10 and rows 4 to 5.
            TableLayoutConstraints tblCon = new TableLayoutConstraints(col + 1, row, col + colspan, row + rowspan - 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL);
            // Separators stay full width but are centred vertically in their cells.
            if (component instanceof UniqueSepLine) {
                tblCon.vAlign = TableLayoutConstraints.CENTER;
            }
            add((Component) component, tblCon);

            // Only IUniqueComponent controls can be found by name. The mouse listener is added
            // only when the control asks for one, and mouseReleased then drives traversal from
            // clicks on it.
            if (component instanceof IUniqueComponent) {
                componentHash.put(((Component) component).getName(), compIndex);
                compIndex++;
                if (((IUniqueComponent) component).hasMouseListener()) {
                    ((JComponent) component).addMouseListener(this);
                }
            }
        }
    }

    /**
     * Returns the action name bound to the event's keystroke, looking in the WHEN_FOCUSED map
     * first and then the ancestor map, or null when neither binds it. processEventQueue uses it to
     * sort buffered keys into actions and typed text.
     */
    public String getKeyAction(KeyEvent e) {
        KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);
        InputMap focusInputMap = getInputMap(WHEN_FOCUSED);
        InputMap ancestorInputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        String actionKey = (String) focusInputMap.get(ks);
        if (actionKey == null) {
            actionKey = (String) ancestorInputMap.get(ks);
        }
        return actionKey;
    }

    /**
     * Replays one buffered key together with the text typed before it. data is first written into
     * lastComponent with updateServer false, and errors from that are ignored; a null actionKey
     * stops there, which is how trailing text alone is applied.
     */
    public void performKeyAction(String actionKey, String data, KeyEvent e) {
        if (data != null) {
            IUniqueComponent comp = Utilities.checkComponentParent(lastComponent);
            if (comp != null) {
                try {
                    changeData(new String[]{"", dialogCode, ((Component) comp).getName() + Utilities.SVM + data}, false, false);
                } catch (Exception e1) {
                }
            }
        }
        if (actionKey == null) {
            return;
        }
        // An arrow key with a table current goes straight to the table's own key handling.
        if (actionKey.equals("ARROW") && lastComponent instanceof UniqueTable) {
            ((UniqueTable) lastComponent).performKeyAction(e);
            return;
        }
        ActionMap actionMap = getActionMap();
        Action action = actionMap.get(actionKey);
        if (action != null) {
            System.out.println("action perform");
            // While a table is current it gets the key itself instead of the panel action.
            // Otherwise the action runs with lastComponent as the event source, which doForwards
            // and doBackwards read to find the control being left.
            if (lastComponent instanceof UniqueTable) {
                ((UniqueTable) lastComponent).performKeyAction(e);
            } else {
                System.out.println("action perform 2");
                action.actionPerformed(new ActionEvent(lastComponent, e.getID(), actionKey, e.getModifiers()));
            }
        }
    }

    /**
     * Both input maps get the same bindings, so each key works whether the panel or one of its
     * children has focus. The action names bound here are the ones getKeyAction returns and
     * performKeyAction looks up.
     */
    private void buildMaps(String[] screenInfo) {
        final UniquePanel container = this;
        final InputMap focusInputMap = getInputMap(WHEN_FOCUSED);
        final InputMap ancestorInputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        final ActionMap actionMap = getActionMap();

        //function keys
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "F2");
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "F4");
        //back tab
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESC");
        // Modifier 1 is the Shift mask, so Shift+Tab moves back like Escape, and plain Tab moves
        // forward like Enter.
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 1), "ESC");
        //forward tab
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENT");
        focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "ENT");        
        //export
        focusInputMap.put(KeyStroke.getKeyStroke("control E"), "EXP");

        //function keys
        ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
        ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "F2");
        ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
        ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "F4");
        //back tab
        ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESC");
        ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 1), "ESC");
        //forward tab
        ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENT");
        ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "ENT");        
        //export
        ancestorInputMap.put(KeyStroke.getKeyStroke("control E"), "EXP");

        // Each function key passes the panel, as both container arguments, and the key name to
        // Utilities.checkFunctionKey.
        AbstractAction F1Action = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Utilities.checkFunctionKey(container, container, "F1");
            }
        };
        AbstractAction F2Action = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Utilities.checkFunctionKey(container, container, "F2");
            }
        };
        AbstractAction F3Action = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Utilities.checkFunctionKey(container, container, "F3");
            }
        };
        AbstractAction F4Action = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Utilities.checkFunctionKey(container, container, "F4");
            }
        };

        actionMap.put("F1", F1Action);
        actionMap.put("F2", F2Action);
        actionMap.put("F3", F3Action);
        actionMap.put("F4", F4Action);

        // Ctrl+E exports a table or a text area depending on what lastComponent is; with any other
        // control it does nothing.
        AbstractAction exportAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (container.getLastFocusComponent() instanceof UniqueTable) {
                    container.sendBarCommand("export");
                }
                if (container.getLastFocusComponent() instanceof UniqueTextArea) {
                    container.sendBarCommand("exportDoc");
                }
            }
        };
        actionMap.put("EXP", exportAction);

        // Ctrl+S sends ScreenFile unless header field 7 is "n".
        if (!screenInfo[7].equals("n")) {
            AbstractAction saveAction = new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    container.sendBarCommand("ScreenFile");
                }
            };
            actionMap.put("SAVE", saveAction);
            ancestorInputMap.put(KeyStroke.getKeyStroke("control S"), "SAVE");
            focusInputMap.put(KeyStroke.getKeyStroke("control S"), "SAVE");
        }

        // A non-empty header field 18 binds Ctrl+1 and Ctrl+2 to insert Utilities.DISP_VM and
        // Utilities.DISP_SVM into the last focused control, and the value "2" also binds Ctrl+9 to
        // insert Utilities.DISP_AM.
        if (!screenInfo[18].equals("")) {
            AbstractAction VMAction = new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    getLastFocusComponent().addMultiValueChar(Utilities.DISP_VM);
                }
            };
            actionMap.put("VMACTION", VMAction);
            ancestorInputMap.put(KeyStroke.getKeyStroke("control 1"), "VMACTION");
            focusInputMap.put(KeyStroke.getKeyStroke("control 1"), "VMACTION");

            AbstractAction SVMAction = new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    getLastFocusComponent().addMultiValueChar(Utilities.DISP_SVM);
                }
            };
            actionMap.put("SVMACTION", SVMAction);
            ancestorInputMap.put(KeyStroke.getKeyStroke("control 2"), "SVMACTION");
            focusInputMap.put(KeyStroke.getKeyStroke("control 2"), "SVMACTION");

            if (screenInfo[18].equals("2")) {
                AbstractAction AMAction = new AbstractAction() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        getLastFocusComponent().addMultiValueChar(Utilities.DISP_AM);
                    }
                };
                actionMap.put("AMACTION", AMAction);

                ancestorInputMap.put(KeyStroke.getKeyStroke("control 9"), "AMACTION");
                focusInputMap.put(KeyStroke.getKeyStroke("control 9"), "AMACTION");
            }
        }

        // Escape and Enter reach doBackwards and doForwards with the event's source, which must
        // resolve to the control being left.
        AbstractAction escaction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doBackwards(e);
            }
        };
        actionMap.put("ESC", escaction);

        AbstractAction entaction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doForwards(e);
            }
        };
        actionMap.put("ENT", entaction);
    }

    /**
     * Builds the bar once and returns the same instance afterwards: a flexible status label drawn
     * as a StyledLabel, a flexible progress item with no cancel callback and no history, and an
     * 8-pixel fixed comms box with a black border. processEventQueue reads that box's background
     * to decide whether buffered keys are replayed.
     */
    public StatusBar getStatusPanel() {
        if (statusBar == null) {
            statusBar = new StatusBar();
            progressItem = new ProgressStatusBarItem();
            progressItem.setCancelCallback(null);
            progressItem.setDefaultStatus("");
            progressItem.setMaxNumberOfHistoryItems(0);
            progressItem.showStatus();
            statusLabel = new LabelStatusBarItem() {

                public JLabel createLabel() {
                    return new StyledLabel();
                }
            };
            statusLabel.setPreferredWidth(120);
            commsLabel = new LabelStatusBarItem();
            commsLabel.setBorder(BorderFactory.createLineBorder(Color.black));
            commsLabel.setBackground(Utilities.getColor("b", Color.GREEN));
            commsLabel.setPreferredWidth(8);
            statusBar.setAutoAddSeparator(true);
            statusBar.add(statusLabel, "flexible");
            statusBar.add(progressItem, "flexible");
            statusBar.add(commsLabel, "fix");
        }
        return statusBar;
    }

    /**
     * Resolves a control name through componentHash. Any failure, such as an unknown name unboxing
     * null or an index with no child, returns null, so callers treat unknown names as absent
     * instead of failing.
     */
    private Component getComponent(String compName) throws Exception {
        try {
            int compIndex = (Integer) componentHash.get(compName);
            return super.getComponent(compIndex);
        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * A "|h" marker is removed from the name before lookup, and "" or "NoTag" skips the lookup.
     * Without a match, a popup combo that is lastComponent is used, except for "NoTag", provided
     * lastFocusComponent is a unique control.
     */
    public Component getPositionComp(String positionString) throws Exception {
        Component positionComp = null;
        if (isClosing) {
            return null;
        }
        if (!positionString.equals("") && !positionString.equals("NoTag")) {
            positionComp = getComponent(positionString.replace("|h", ""));
        }
        if (positionComp == null && lastComponent instanceof UniquePopupComboBox && !positionString.equals("NoTag")
                && lastFocusComponent instanceof IUniqueComponent) {
            positionComp = lastComponent;
        }
        return positionComp;
    }

    /**
     * With null, the first focusable, enabled and visible component in definition order is chosen,
     * and it may stay null. Otherwise data is rejoined on Utilities.VM and split again into at least
     * 5 fields: [2] is a name, and [3] and [4] are a 1-based cell.
     */
    private void calcFirstComponent(String[] sendData) throws Exception {
        Point reqPoint = null;
        if (sendData == null) {
            firstComponent = null;
            Iterator it = componentHash.values().iterator();
            while (it.hasNext()) {
                Component component = super.getComponent((Integer) it.next());
                if (!(component instanceof IUniqueComponent)) {
                    continue;
                }
                IUniqueComponent uniqueComponent = (IUniqueComponent) component;
                if (uniqueComponent.isFirstFocusable() && component.isEnabled() && component.isVisible()) {
                    firstComponent = component;
                    break;
                }
            }
            // A table chosen as the default first component starts at the first editable cell
            // found from (0, 0).
            if (firstComponent != null && firstComponent instanceof UniqueTable) {
                reqPoint = (Point) (((UniqueTable) firstComponent).getNextCellEditable(new Point(0, 0)))[0];
            }
        } else {
            // Rejoining and splitting again pads the instruction to at least five fields, so one
            // that gives only a name leaves fields 3 and 4 empty and no cell is set.
            String sendString = Utilities.formulateString(sendData, String.valueOf(Utilities.VM));
            String[] data = Utilities.formulateArray(sendString, Utilities.VM, 5);
            firstComponent = (Component) Utilities.checkComponentParent(getComponent(data[2]));
            if (!data[3].equals("") && !data[4].equals("") && firstComponent instanceof UniqueTable) {
                // Cells arrive 1-based: fields 3 and 4 of "2" and "5" give Point(1, 4), which is
                // passed to setNextEditedPoint as (4, 1).
                reqPoint = new Point(Integer.parseInt(data[3]) - 1, Integer.parseInt(data[4]) - 1);
            }
        }
        if (reqPoint != null) {
            ((UniqueTable) firstComponent).setNextEditedPoint(reqPoint.y, reqPoint.x);
        }
    }

    /**
     * Applies Populate-style entries from index 2 on; each is split into at least four fields with
     * the control name first. A "clear" entry clears every first-focusable control and stops, so
     * entries after it are ignored.
     */
    private void changeData(String[] data, boolean appendFlag, boolean updateServer) throws Exception {
        for (int i = 2; i < data.length; i++) {
            if (data[i].equals("clear")) {
                clearPanel(false);
                break;
            }
            String[] compArray = Utilities.formulateArray(data[i], Utilities.SVM, 4);
            Component comp1 = null;
            try {
                // An unknown name comes back null and its entry is skipped.
                comp1 = getComponent(compArray[0]);
            } catch (Exception exc) {
                exc.getMessage();
            }
            IUniqueComponent comp = Utilities.checkComponentParent(comp1);
            if (comp != null) {
                // Text fields and text areas take only name, value and the append flag, so "F1"
                // and "abc" with appendFlag true become {"F1", "abc", "true"}; other controls get
                // all four fields. updateServer is passed through to populate.
                if (comp instanceof UniqueText || comp instanceof UniqueTextArea) {
                    String[] newArray = new String[]{compArray[0], compArray[1], Boolean.toString(appendFlag)};
                    comp.populate(newArray, updateServer);
                } else {
                    comp.populate(compArray, updateServer);
                }
            }
        }
        repaint();
    }

    /**
     * With firstFocus the lock state starts over and, when focus is away from firstComponent, the
     * old control loses its highlight and getFocusComponent moves to the first control. The
     * Default request or focus change that this starts is posted to the event queue, so the
     * clearing below runs first.
     */
    private void clearPanel(boolean firstFocus) throws Exception {
        if (firstFocus) {
            lockObject = new LockObject();
        }
        if (lastComponent != firstComponent && firstFocus) {
            if (lastComponent != null && lastComponent instanceof IUniqueComponent) {
                ((IUniqueComponent) lastComponent).changeColor(false);
            }
            getFocusComponent();            
        }
        // Each child is looked up again by name, so children without a componentHash entry are
        // skipped. Tables are cleared with "clear" at index 3 and other controls with "clear" at
        // index 1, both with updateServer true.
        Component[] components = getComponents();
        IUniqueComponent comp = null;
        for (int i = 0; i < components.length; i++) {
            comp = Utilities.checkComponentParent(getComponent(components[i].getName()));
            if (comp != null && comp.isFirstFocusable()) {
                if (comp instanceof UniqueTable) {
                    UniqueTable table = (UniqueTable) comp;
                    table.populateGrid(new String[]{null, null, null, "clear"}, true);
                } else {
                    comp.populate(new String[]{null, "clear"}, true);
                }
            }
        }
    }

    /**
     * data[2] lists control names separated by Utilities.SVM; unknown names are skipped.
     * interpretCommand then marks focus for checking, in case the current control became unusable.
     */
    private void changeEnablement(String[] data, boolean flag) throws Exception {
        String[] compArray = Utilities.formulateArray(data[2], Utilities.SVM, 0);
        for (int i = 0; i < compArray.length; i++) {
            IUniqueComponent comp = Utilities.checkComponentParent(getComponent(compArray[i]));
            if (comp != null) {
                comp.changeEnable(flag);
            }
        }
    }

    /**
     * Same list format as changeEnablement; a current control that was hidden is replaced by
     * validateFocus once the reply has been processed.
     */
    private void changeVisibility(String[] data, boolean flag) throws Exception {
        String[] compArray = Utilities.formulateArray(data[2], Utilities.SVM, 0);
        for (int i = 0; i < compArray.length; i++) {
            IUniqueComponent comp = Utilities.checkComponentParent(getComponent(compArray[i]));
            if (comp != null) {
                comp.changeView(flag);
            }
        }
    }

    /**
     * Moves focus back from the control that fired the key. The control must have a key listener
     * and its revert must return true; a lock of 1 or 2 then stops the move, while 3, set during
     * key replay, lets it through.
     */
    private void doBackwards(ActionEvent e) {
        UniqueWorkspace.updateDebug("ESC Key Pressed");
        IUniqueComponent comp = Utilities.checkComponentParent((Component) e.getSource());
        if (comp == null) {
            return;
        }
        if (!comp.hasKeyListener()) {
            return;
        }
        try {
            UniqueWorkspace.updateDebug("Backward Key Focus - " + lockObject.toString());
            if (!comp.revert()) {
                return;
            }
            UniqueWorkspace.updateDebug("Moving to Previous Logic - " + lockObject.toString());
            if (lockObject.awaitingServer > 0 && lockObject.awaitingServer != 3) {
                return;
            }
            Component currentComp = (Component) comp;
            FocusTraversalPolicy policy = getFocusCycleRootAncestor().getFocusTraversalPolicy();
            Component target = null;
            // For a popup combo the previous control is found relative to the control after the
            // combo, not relative to the combo itself.
            if (currentComp instanceof UniquePopupComboBox) {
                Component afterCombo = policy.getComponentAfter(currentComp.getFocusCycleRootAncestor(), currentComp);
                target = policy.getComponentBefore(currentComp.getFocusCycleRootAncestor(), afterCombo);
            } else {
                target = policy.getComponentBefore(currentComp.getFocusCycleRootAncestor(), currentComp);
            }
            Component destcomp = Utilities.checkComponentParentToolbar(target);
            // Going back past the first control reaches the panel or toolbar, and the screen asks
            // the server to exit instead of moving.
            if (destcomp instanceof UniquePanel || destcomp instanceof UniqueToolbar) {
                sendBarCommand("ScreenExit");
                return;
            }
            UniqueWorkspace.updateSubKey();
            // A table is entered at its first editable cell found from (0, 0).
            if (destcomp instanceof UniqueTable) {
                UniqueTable table = (UniqueTable) destcomp;
                Point editPoint = (Point) (table.getNextCellEditable(new Point(0, 0)))[0];
                if (editPoint != null) {
                    table.setNextEditedPoint(editPoint.y, editPoint.x);
                }
            }
            // A backward move sends no Field validation for the control being left. sendDefault is
            // set only when the destination's server value is empty, and the lock goes to 2 so
            // that componentArrive accepts the move; the status line is cleared afterwards.
            String serverValue = (((IUniqueComponent) destcomp).getServerValue());
            updateLock(lockUpdateType.sendDefault, serverValue.equals(""));
            updateLock(lockUpdateType.awaitServer, 2);
            componentArrive(destcomp, (Component) comp, null, false);
            showStatusMessage(new String[]{"", "", ""}, 0);
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to send Backward Traversal Key - " + exc.getMessage());
        }
    }

    /**
     * Moves focus forward from the control that fired the key, or the one it belongs to. Unlike
     * doBackwards it does not revert: the control being left is validated through componentDepart.
     */
    public void doForwards(ActionEvent e) {
        UniqueWorkspace.updateDebug("Forward Key Focus - " + lockObject.toString());
        IUniqueComponent comp = Utilities.checkComponentParent((Component) e.getSource());
        if (comp == null) {
            return;
        }
        if (!comp.hasKeyListener()) {
            return;
        }
        try {
            UniqueWorkspace.updateDebug("Forward Key Focus - " + lockObject.toString());
            // As in doBackwards, a lock of 1 or 2 stops the move and 3 lets replayed keys through.
            if (lockObject.awaitingServer > 0 && lockObject.awaitingServer != 3) {
                return;
            }
            Component currentComp = (Component) comp;
            FocusTraversalPolicy policy = getFocusCycleRootAncestor().getFocusTraversalPolicy();
            Component target = null;
            // For a popup combo the control right after it is skipped: the target is the one after
            // that, and traversal goes on as though from the skipped control.
            if (currentComp instanceof UniquePopupComboBox) {
                Component afterCombo = policy.getComponentAfter(currentComp.getFocusCycleRootAncestor(), currentComp);
                target = policy.getComponentAfter(currentComp.getFocusCycleRootAncestor(), afterCombo);
                currentComp = afterCombo;
            }
            // A text area is a scroll pane: the policy would answer its own inner area after it.
            if (currentComp instanceof UniqueTextArea) {
                currentComp = ((UniqueTextArea) currentComp).textArea;
            }
            // A table names its own next target; only a null answer falls back to the focus
            // policy.
            if (currentComp instanceof UniqueTable) {
                target = ((UniqueTable) currentComp).targetNextFocus();
            }
            if (target == null) {
                target = policy.getComponentAfter(currentComp.getFocusCycleRootAncestor(), currentComp);
            }
            Component destcomp = Utilities.checkComponentParentToolbar(target);
            // Moving forward past the last control makes the panel itself the destination, which
            // componentArrive treats as leaving to the toolbar.
            if (destcomp instanceof UniquePanel || destcomp instanceof UniqueToolbar) {
                destcomp = this;
            }
            UniqueWorkspace.updateSubKey();
            if (destcomp instanceof UniqueTable) {
                UniqueTable table = (UniqueTable) destcomp;
                Point editPoint = (Point) (table.getNextCellEditable(new Point(0, 0)))[0];
                if (editPoint != null) {
                    table.setNextEditedPoint(editPoint.y, editPoint.x);
                }
            }
            // sendDefault true lets the arrival ask for a Default, and openServer false marks that
            // this move has not yet arrived. componentDepart then sends a Field validation when
            // the control has something to send, or arrives at once.
            updateLock(lockUpdateType.sendDefault, true);
            updateLock(lockUpdateType.openServer, false);
            componentDepart((Component) comp, destcomp, null, false);
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to send Forward Traversal Key - " + exc.getMessage());
        }
    }

    /**
     * Focuses the screen's first control. When no focus has been requested yet, the first
     * control's focus string, or a table's next focus string, becomes reqFocus, which also makes
     * it lastComponent; an existing reqFocus is kept. The arrival may ask for a Default, and any
     * failure shows an error dialog.
     */
    public void getFocusComponent() throws Exception {
        try {
            UniqueWorkspace.updateDebug("Determining ScreenLoad Component - " + lockObject.toString());
            if (firstComponent == null) {
                calcFirstComponent(null);
            }
            if (lockObject.reqFocus == null) {
                IUniqueComponent toComp = (IUniqueComponent) firstComponent;
                String focusString = toComp.getCurrentFocusString();
                if (toComp instanceof UniqueTable) {
                    UniqueTable table = (UniqueTable) toComp;
                    focusString = table.getNextFocusString();
                }
                updateLock(lockUpdateType.reqFocus, focusString);
            }
            updateLock(lockUpdateType.sendDefault, true);
            updateLock(lockUpdateType.awaitServer, 2);
            componentArrive(firstComponent, null, null, false);
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to determine Focus Component - " + exc.getMessage());
        }
    }

    @Override
    public LabelStatusBarItem getCommsLabel() {
        return commsLabel;
    }

    @Override
    public void setProgressPanel(UniqueProgressPanel panel) {
        progressPanel = panel;
    }

    @Override
    public UniqueProgressPanel getProgressPanel() {
        return progressPanel;
    }

    @Override
    public Component getParentComp() {
        return parentComponent;
    }

    /**
     * Returns null when lastComponent is null or not a unique control.
     */
    public IUniqueComponent getLastFocusComponent() {
        if (lastComponent instanceof IUniqueComponent) {
            return (IUniqueComponent) lastComponent;
        }
        return null;
    }

    /**
     * Tables come back in componentHash order, which is definition order; Grid.Populate.Level uses
     * the first one as its default source.
     */
    public ArrayList getTables() {
        ArrayList returnList = new ArrayList();
        Iterator it = componentHash.values().iterator();
        while (it.hasNext()) {
            Component component = super.getComponent((Integer) it.next());
            if (component instanceof UniqueTable) {
                returnList.add(component);
            }
        }
        return returnList;
    }

    /**
     * A table answers with its last focus string, other unique controls with their current one,
     * and anything else with "", which sendCommand(JButton) then sends as an empty field.
     */
    private String getLastFocusString() throws Exception {
        if (lastComponent instanceof IUniqueComponent) {
            if (lastComponent instanceof UniqueTable) {
                return ((UniqueTable) lastComponent).getLastFocusString();
            } else {
                return getLastFocusComponent().getCurrentFocusString();
            }
        }
        return "";
    }

    /**
     * "" when lastComponent is not a unique control.
     */
    private String getLastServerValue() throws Exception {
        if (lastComponent instanceof IUniqueComponent) {
            return getLastFocusComponent().getServerValue();
        }
        return "";
    }

    /**
     * Suggests dialog bounds that fit the tables, or null when no table adds width or height. Only
     * tables with auto-resize off set the width, capped at maxSize.width, and x moves left by the
     * growth so the right edge stays put, never below 0: bounds at x 500 with width 400 and a
     * 600-pixel table give width 600 at x 300.
     */
    public Rectangle getExpectedBounds(Rectangle maxSize, Rectangle currentBounds) {
        int maxWidth = -1;
        int expectHeight = 0;
        UniqueTable table = null;
        Dimension pixelDim = null;
        try {
            for (int i = 0; i < getComponentCount(); i++) {
                Component comp = getComponent(i);
                if (comp instanceof UniqueTable) {
                    table = (UniqueTable) comp;
                    pixelDim = table.getPixelBounds();
                    if (pixelDim.width > maxWidth && table.getResizeMode() == JTable.AUTO_RESIZE_OFF) {
                        maxWidth = pixelDim.width;
                    }
                    if (pixelDim.height > expectHeight) {
                        expectHeight = pixelDim.height;
                    }
                }
            }
            if (maxWidth == -1 && expectHeight == 0) {
                return null;
            }
            Rectangle dialogSize = new Rectangle(currentBounds);
            if (maxWidth > -1) {
                dialogSize.width = Math.min(maxWidth, maxSize.width);
                int diff = dialogSize.width - currentBounds.width;
                dialogSize.x = currentBounds.x - diff;
                if (dialogSize.x < 0) {
                    dialogSize.x = 0;
                }
                for (int i = 0; i < getComponentCount(); i++) {
                    Component comp = getComponent(i);
                    if (comp instanceof UniqueTable) {
                        table = (UniqueTable) comp;
                        pixelDim = table.getPixelBounds();
                    }
                }
            }
            if (expectHeight > 0) {
                // For example, height 300 at y 100 with a 500-pixel table and maxSize height 1000
                // at y 0 gives min(800, 900) = 800.
                int newHeight = currentBounds.height + expectHeight;
                dialogSize.height = Math.min(newHeight, maxSize.y + maxSize.height - currentBounds.y);
                dialogSize.y = currentBounds.y;
            }
            return dialogSize;
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to resize Table - " + exc.getMessage());
            return null;
        }
    }

    /**
     * Widest getTableWidth among the tables, or -1 when there are none; an error shows a dialog
     * and returns the widest width found before it.
     */
    public int getLongestTable() {
        int returnWidth = -1;
        try {
            ArrayList tables = getTables();
            UniqueTable table = null;
            for (int i = 0; i < tables.size(); i++) {
                table = (UniqueTable) tables.get(i);
                if (table.getTableWidth() > returnWidth) {
                    returnWidth = table.getTableWidth();
                }
            }
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to Determine Longest Table - " + exc.getMessage());
        }
        return returnWidth;
    }

    /**
     * Char sizes are joined with Utilities.TM in child order. The result is "" when there are no
     * tables.
     */
    public String getTableCharSizes() {
        try {
            String tableSizes = "";
            for (int i = 0; i < getComponentCount(); i++) {
                Component comp = getComponent(i);
                if (comp instanceof UniqueTable) {
                    UniqueTable table = (UniqueTable) comp;
                    if (!tableSizes.equals("")) {
                        tableSizes += Utilities.TM;
                    }
                    tableSizes += table.getCharSize();
                }
            }
            return tableSizes;
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to calculate Table Sizes - " + exc.getMessage());
            return "";
        }
    }

    /**
     * Passes a unique control's bar info to the dialog; any other component changes nothing.
     */
    public void updateBars(Component component) {
        try {
            if (component instanceof IUniqueComponent) {
                parentComponent.updateBars(((IUniqueComponent) component).getBarInfo());
            }
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to update Bars - " + exc.getMessage());
        }
    }

    @Override
    public void showMessage(String[] data, int type) throws Exception {
        Utilities.showContainerMessage(this, data, type);
    }

    /**
     * Type 10 is an error status that also undoes the edit: the last control is repopulated with
     * its server value, with updateServer true, and focus goes to the target in field 5 or, when
     * that is empty, back to reqFocus. It is then shown as a type 9 status.
     */
    @Override
    public void showStatusMessage(String[] data, int type) throws Exception {
        if (type == 10) {
            String processString = Utilities.formulateString(data, String.valueOf(Utilities.VM));
            data = Utilities.formulateArray(processString, Utilities.VM, 6);
            UniqueWorkspace.updateDebug("Error Status Received - " + lockObject.toString());
            // set cell edit value, default it to server value
            String[] focusInfo = null;
            // Field 5 holds the target as a Utilities.SVM-separated name and cell, moved to index
            // 2 on to match focusRequest: "Grid1", "2", "3" become {null, null, "Grid1", "2",
            // "3"}.
            if (!data[5].equals("")) {
                String[] reqFocusData = data[5].split(String.valueOf(Utilities.SVM), -1);
                focusInfo = new String[2 + reqFocusData.length];
                System.arraycopy(reqFocusData, 0, focusInfo, 2, reqFocusData.length);
            }
            IUniqueComponent comp = Utilities.checkComponentParent(lastComponent);
            changeData(new String[]{"", dialogCode, ((Component) comp).getName() + Utilities.SVM + comp.getServerValue()}, false, true);
            focusRequest(focusInfo);
        }
        if (type == 10) {
            type = 9;
        }
        Utilities.showContainerStatusMessage(this, data, type, statusLabel, progressItem);
    }

    /**
     * After the error is shown, the current control is reset to its server value and focus returns
     * to reqFocus, the last accepted focus, with no Default sent.
     */
    @Override
    public void showErrorMessage(IUniqueContainer parent, String[] data) throws Exception {
        Utilities.showErrorMessage(this, data);
        UniqueWorkspace.updateDebug("Error Message Received - " + lockObject.toString());
        // set cell edit value, default it to server value
        IUniqueComponent comp = Utilities.checkComponentParent(lastComponent);
        if (comp != null) {
            changeData(new String[]{"", dialogCode, ((Component) comp).getName() + Utilities.SVM + comp.getServerValue()}, false, true);
        }
        UniqueWorkspace.updateSubKey();
        focusRequest(null);
    }

    @Override
    public void uploadFile(File file, String[] data) throws Exception {
        Utilities.uploadContainerFile(this, file, data);
    }

    /**
     * Captures the dialog's screen area to a temporary PNG, deleted when the JVM exits, and hands
     * it to Desktop.print.
     */
    private void printScreen() {
        try {
            if (parentComponent instanceof UniqueJDialog) {
                File exportFile = File.createTempFile("screenDump", ".png");
                exportFile.deleteOnExit();
                Rectangle screenRect = new Rectangle(parentComponent.getBounds());
                Robot robot = new Robot();
                BufferedImage image = robot.createScreenCapture(screenRect);
                ImageIO.write(image, "png", exportFile);
                Desktop.print(exportFile);
            }
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to Print Screen - " + exc.getMessage());
        }
    }

    /**
     * "export" maps to type 1 and any other command, such as "Client Print Table", to type 2. Only
     * a current table is exported, together with the screen's label texts and images.
     */
    public void JXLTableExport(String command, UniqueWorker worker) {
        if (lastComponent instanceof UniqueTable) {
            final int type = command.equals("export") ? 1 : 2;
            UniqueTable table = (UniqueTable) lastComponent;
            table.JXLTableExport(excelLabels, excelImages, type, worker);
        }
    }

    /**
     * Turns auto-resize off for every table, which makes each of them count toward the width in
     * getExpectedBounds.
     */
    public void setTableModes() {
        Iterator it = componentHash.values().iterator();
        while (it.hasNext()) {
            Component component = super.getComponent((Integer) it.next());
            if (component instanceof UniqueTable) {
                ((UniqueTable) component).setResizeMode(JTable.AUTO_RESIZE_OFF);
            }
        }
    }

    /**
     * Runs one instruction chosen by its name in data[0]. For most of them data[2] names the
     * target control, and the grid instructions need it to name a table.
     */
    @Override
    public void interpretCommand(String[] data) throws Exception {
        // Visibility and enablement changes mark focus for checking, since the current control may
        // have become unusable; processResponse runs validateFocus once all of the reply's
        // instructions are done.
        if (data[0].equals("Activate") || data[0].equals("DeActivate")) {
            changeVisibility(data, data[0].equals("Activate"));
            updateLock(lockUpdateType.validateFocus, true);
        } else if (data[0].equals("EnAble") || data[0].equals("DisAble")) {
            changeEnablement(data, data[0].equals("EnAble"));
            updateLock(lockUpdateType.validateFocus, true);
        } else if (data[0].equals("Default.Reply")) {
            UniqueWorkspace.updateDebug("Default Reply Received - " + lockObject.toString());
            String[] compArray = Utilities.formulateArray(data[2], Utilities.SVM, 4);
            IUniqueComponent comp = Utilities.checkComponentParent(getComponent(compArray[0]));
            if (comp != null) {
                changeData(data, false, false);
            }
            String focusString = compArray[0];
            if (!compArray[2].equals("") && !compArray[3].equals("")) {
                focusString += Utilities.SVM + compArray[2];
                focusString += Utilities.SVM + compArray[3];
            }
            updateLock(lockUpdateType.defaultRecFocus, focusString + Utilities.SVM + compArray[1]);
            updateLock(lockUpdateType.sendDefault, false);
            updateLock(lockUpdateType.awaitServer, 2);
            componentArrive((Component) comp, lastComponent, null, false);
            // data[3], when present, is a follow-up such as opening a combo popup, run through
            // sendFollowUp.
            if (data.length >= 4 && !data[3].equals("")) {
                sendFollowUp(data[3]);
            }
        } else if (data[0].equals("FirstFocus")) {
            calcFirstComponent(data);
        } else if (data[0].equals("Field.Valid")) {
            UniqueWorkspace.updateDebug("Field Valid Request Received - " + lockObject.toString());
            focusRequest(data);
            if (data.length >= 7 && !data[6].equals("")) {
                sendFollowUp(data[6]);
            }
        } else if (data[0].equals("Focus.Request")) {
            UniqueWorkspace.updateDebug("Focus Request Received - " + lockObject.toString());
            focusRequest(data);
        } else if (data[0].equals("Focus.RequestNext")) {
            if (lastComponent instanceof UniqueTable) {
                boolean resetTime = false;

                if (UniqueWorkspace.keyPressedTime != -1) {
                    resetTime = true;
                    UniqueWorkspace.updateSubKey(-1);
                }
                UniqueTable table = (UniqueTable) lastComponent;
                KeyEvent e = new KeyEvent(lastComponent, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        0, KeyEvent.VK_ENTER, '\n');
                if (table.notifyServerOnSelect) {
                    updateLock(lockUpdateType.awaitServer, 3);
                    table.performKeyAction(new KeyEvent(lastComponent, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                            0, KeyEvent.VK_DOWN, '\n'));
                } else {
                    lastComponent.dispatchEvent(e);
                }
                if (resetTime) {
                    UniqueWorkspace.updateSubKey();
                }
            } else {
                ActionEvent e = new ActionEvent(this, 0, "\n");
                updateLock(lockUpdateType.awaitServer, 3);
                doForwards(e);
            }
        } else if (data[0].equals("Grid.Cell.Colour") || data[0].equals("Grid.Font.Cell.Colour") || data[0].equals("Grid.LineBorder")
                || data[0].equals("Grid.Font")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.updateCellStyle(data);
        } else if (data[0].equals("Grid.Col.Props")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.updateColumnStyle(data);
        } else if (data[0].equals("Grid.DeleteRows.Confirm") || data[0].equals("Server.Grid.DeleteRows.Request")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.deleteRows(data, data[0].equals("Server.Grid.DeleteRows.Request"));
        } else if (data[0].equals("Grid.Delete.Verb")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.deleteDataRows(data);
        } else if (data[0].equals("Grid.FuncKey.ColRow")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.updateColumnKeys(data);
        } else if (data[0].equals("Grid.FuncKey.Row")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.updateRowKeys(data);
        } else if (data[0].equals("Grid.InsertRows.Confirm") || data[0].equals("Server.Grid.InsertRows.Request")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.insertRows(data, data[0].equals("Server.Grid.InsertRows.Request"));
        } else if (data[0].equals("Grid.Insert.Verb")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.insertDataRows(data);
        } else if (data[0].equals("Grid.Populate")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.populateGrid(data, true);
        } else if (data[0].equals("Grid.Populate.Level")) {
            // Grid.Populate.Level copies rows from a table in the parent dialog's panel: the one
            // named in data[3], or that panel's first table when there is no data[3]. With no
            // source table nothing happens; the instruction is padded to six fields before the
            // copy.
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            UniquePanel parentPanel = (UniquePanel) parentComponent.getParentPanel();
            UniqueTable parentComp = null;
            if (data.length > 3) {
                parentComp = (UniqueTable) parentPanel.getComponent(data[3]);
            } else {
                ArrayList tables = parentPanel.getTables();
                if (tables.size() > 0) {
                    parentComp = (UniqueTable) tables.get(0);
                }
            }
            if (parentComp != null) {
                String processString = Utilities.formulateString(data, String.valueOf(Utilities.VM));
                data = Utilities.formulateArray(processString, Utilities.VM, 6);
                table.copyGrid(parentComp, data);
            }
        } else if (data[0].equals("Grid.Refresh.Off")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.setRefreshOff();
        } else if (data[0].equals("Grid.Refresh.Row")) {
            // Without a row number the refresh row is left unchanged.
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            if (data.length > 3) {
                table.setRefreshRow(Integer.parseInt(data[3]));
            }
        } else if (data[0].equals("Grid.Row.Colour") || data[0].equals("Grid.Font.Row.Colour") || data[0].equals("Grid.Row.Underline")
                || data[0].equals("Grid.Row.Font") || data[0].equals("Grid.Row.Props")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            table.updateRowStyle(data);
        } else if (data[0].equals("Grid.RowLock")) {
            UniqueTable table = (UniqueTable) getComponent(data[2]);
            // "1" locks the grid rows; any other value unlocks them.
            table.setGridRowLock(data[3].equals("1"));
        } else if (data[0].equals("Populate") || data[0].equals("Populate.Append")) {
            // Populate.Append appends to text controls and Populate replaces; both pass
            // updateServer true.
            changeData(data, data[0].equals("Populate.Append"), true);
        } else if (data[0].equals("Screen.Reset")) {
            // recalculate the first focus logic
            if (data.length > 2) {
                calcFirstComponent(data);
            } else {
                calcFirstComponent(null);
            }
            // clearPanel(true) resets the lock and clears every first-focusable control after the
            // new first component has been chosen, so its focus move targets that component.
            clearPanel(true);
        } else if (data[0].equals("Screen.Close") || data[0].equals("ScreenExit.Confirm") || data[0].equals("ScreenFile.Confirm")) {
            // The dialog closes on an explicit close and on confirmations of exit or file.
            parentComponent.close(data);
        } else if (data[0].equals("Selection.SetValue")) {
            // Selects the first of the Utilities.SB-separated values given after the combo name.
            String[] compData = Utilities.formulateArray(data[2], Utilities.SVM, 2);
            String[] selData = Utilities.formulateArray(compData[1], Utilities.SB, 0);
            UniqueComboBox combo = (UniqueComboBox) getComponent(compData[0]);
            combo.populate(new String[]{null, selData[0]}, true);
        } else if (data[0].equals("sPopulate")) {
            // Each entry from index 2 fills one combo: a name, items separated by Utilities.SB,
            // field 2 passed as it is, and an index in field 4 that becomes -1 when empty.
            for (int i = 2; i < data.length; i++) {
                String[] compData = Utilities.formulateArray(data[i], Utilities.SVM, 6);
                UniqueComboBox combo = (UniqueComboBox) getComponent(compData[0]);
                String[] items = Utilities.formulateArray(compData[1], Utilities.SB, 1);
                if (compData[4].equals("")) {
                    compData[4] = "-1";
                }
                combo.updateItems(compData[2], items, Integer.parseInt(compData[4]));
            }
        } else if (data[0].equals("Transfer.Control")) {
            // Only raises the flag; processResponse performs the handover after all instructions
            // have run.
            transferActive = true;
        }
    }

    /**
     * Runs a toolbar or menu command. Exports run in a UniqueWorker posted to the event queue;
     * file, row and exit commands go to the server with focus data; anything else is offered to
     * the current control's popup menu and otherwise sent as a Button command. An exception whose
     * message is "Dialog codes" is dropped silently, and other failures show a dialog.
     */
    public void sendBarCommand(final String command) {
        try {
            if (command.equals("Maximize") || command.equals("Minimize")) {
                parentComponent.setExtendedState(command);
            } else if (command.equals("export") || command.equals("Client Print Table")) {
                // Export and table printing run only with a table current; otherwise the command
                // is ignored.
                if (lastComponent instanceof UniqueTable) {
                    final UniquePanel container = this;
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                UniqueWorker worker = new UniqueWorker(container, command, 1);
                                worker.execute();
                            } catch (Exception exc) {
                                Utilities.showErrorDialog(container, "Unable to Export  - " + exc.getMessage());
                                try {
                                    container.showStatusMessage(new String[]{"", "", "Error - " + exc.getMessage()}, 9);
                                } catch (Exception exc2) {
                                }
                            }
                        }
                    });

                }
            } else if (command.equals("exportDoc")) {
                if (lastComponent instanceof UniqueTextArea) {
                    final UniqueTextArea comp = (UniqueTextArea) lastComponent;
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            comp.exportContents(1);
                        }
                    });
                }
            } else if (command.equals("Client Print Form")) {
                printScreen();
            } else if (command.startsWith("ScreenFile")) {
                // ScreenFile goes through sendDoubleCommand, so a pending field edit is validated
                // in the same request.
                sendDoubleCommand(command, getLastFocusString(), this);
            } else if (command.equals("Grid.InsertRows.Request") || command.equals("Grid.DeleteRows.Request")) {
                if (lastComponent instanceof UniqueTable) {
                    UniqueTable table = (UniqueTable) lastComponent;
                    // Editing stops first, so the cell's edit reaches the table before
                    // getBarString reads it.
                    if (table.getMainTable().isEditing()) {
                        table.getMainTable().getCellEditor().stopCellEditing();
                    }
                    sendCommand(command, table.getBarString());
                }
            } else if (command.equals("ScreenExit")) {
                // Without a unique control as lastComponent, ScreenExit is sent with no data
                // field.
                String currentFocus = null;
                if (getLastFocusComponent() != null) {
                    currentFocus = getLastFocusString();
                }
                sendCommand(command, currentFocus);
            } else {
                if (lastComponent instanceof IUniqueComponent) {
                    //process context menu
                    IUniqueComponent comp = (IUniqueComponent) lastComponent;
                    if (comp.hasPopupListener()) {
                        if (comp.checkPopup(command)) {
                            return;
                        }
                    }
                }
                // A throwaway button carries the command name, so the command is sent exactly like
                // a real button press.
                JButton sendButton = new JButton();
                sendButton.setActionCommand(command);
                sendCommand(sendButton);
            }
        } catch (Exception exc) {
            if ("Dialog codes".equals(exc.getMessage())) {
                return;
            }
            Utilities.showErrorDialog(this, "Unable to send Bar Command - " + exc.getMessage());
        }
    }

    /**
     * Sends "Button" with the command, the last focus string and the last server value joined with
     * Utilities.VM, through sendDoubleCommand so a pending field edit is validated first; nothing
     * is sent while awaitingServer is 1 or 2.
     */
    public void sendCommand(JButton button) throws Exception {
        String buttondata = button.getActionCommand() + Utilities.VM + getLastFocusString()
                + Utilities.VM + getLastServerValue();
        sendDoubleCommand("Button", buttondata, null);
    }

    @Override
    public void sendCommand(String message, String data) throws Exception {
        sendCommand(message, data, true);
    }

    /**
     * The request is the message, dialogCode and data joined with Utilities.VM, leaving data off
     * when it is null: "ScreenExit" with null data and dialogCode "AB]" gives "ScreenExit" and
     * "AB]" joined by one VM.
     */
    public void sendCommand(String message, String data, boolean invokeLater) throws Exception {
        String requestData = message + Utilities.VM + dialogCode;
        if (data != null) {
            requestData += Utilities.VM + data;
        }
        communicate(requestData, invokeLater);
    }

    /**
     * Requests are joined with Utilities.AM and sent as one message. data must be at least as long
     * as messages.
     */
    public void sendCommands(String[] messages, String[] data) throws Exception {
        // Messages {"Field", "ScreenFile"} give Field, code and field data joined with VM, then
        // AM, then ScreenFile, code and its data; a null data entry drops its last part. The
        // result goes out through communicate with invokeLater.
        String requestData = "";
        for (int i = 0; i < messages.length; i++) {
            requestData += messages[i] + Utilities.VM + dialogCode;
            if (data[i] != null) {
                requestData += Utilities.VM + data[i];
            }
            if (i + 1 < messages.length) {
                requestData += Utilities.AM;
            }
        }
        communicate(requestData);
    }

    /**
     * Sends a command together with any pending field validation. While awaitingServer is 1 or 2
     * the command is dropped without notice.
     */
    public void sendDoubleCommand(String command, String commandString, Component nextComponent) throws Exception {
        if (lockObject.awaitingServer > 0 && lockObject.awaitingServer != 3) {
            return;
        }
        // A current table ends its edit so the value is included, and before a file command it
        // also checks its default spine.
        if (lastComponent instanceof UniqueTable) {
            UniqueTable table = (UniqueTable) lastComponent;
            if (table.getMainTable().isEditing()) {
                table.getMainTable().getCellEditor().stopCellEditing();
            }
            if (command.startsWith("ScreenFile")) {
                table.checkDefaultSpine();
            }
        }
        String fieldCommand = null;
        if (lastComponent instanceof IUniqueComponent) {
            // verifyField is called with communicate false, so it only builds the Field data; when
            // the control has nothing to send it returns null and the command goes alone.
            fieldCommand = verifyField(((IUniqueComponent) lastComponent), nextComponent, null, false, false);
        }
        if (fieldCommand != null) {
            // Field comes before the command in one request, so the server sees the validation
            // first.
            final String[] messages = new String[]{"Field", command};
            final String[] data = new String[]{fieldCommand, commandString};
            sendCommands(messages, data);
        } else {
            sendCommand(command, commandString);
        }
    }

    /**
     * Only "vcombo" and "combo" follow-ups do anything: field 1 names a combo, whose popup is
     * opened. Other prefixes and unknown names are ignored.
     */
    private void sendFollowUp(String followUpCommand) throws Exception {
        if (followUpCommand.startsWith("vcombo") || followUpCommand.startsWith("combo")) {
            IUniqueComponent comp = null;
            String[] compArray = Utilities.formulateArray(followUpCommand, Utilities.SVM, 2);
            comp = Utilities.checkComponentParent(getComponent(compArray[1]));
            if (comp != null && comp instanceof UniquePopupComboBox) {
                UniquePopupComboBox combo = (UniquePopupComboBox) comp;
                combo.showPopup();
            }
            if (comp != null && comp instanceof UniqueComboBox) {
                UniqueComboBox combo = (UniqueComboBox) comp;
                combo.showPopup();
            }
        }
    }

    @Override
    public void communicate(String sendData) throws Exception {
        communicate(sendData, true);
    }

    /**
     * Sends a request through a UniqueWorker in mode 0. repliesOwed rises before anything else, so
     * processEventQueue holds buffered keys until processResponse takes the reply, and
     * awaitingServer goes to 1 so traversal, clicks and arrivals wait. If building or starting the
     * worker fails, the count and lock are rolled back and the error is shown; sendData may be
     * null, which listenFlag 1 uses to wait for the next message.
     */
    public void communicate(final String sendData, boolean invokeLater) throws Exception {
        final UniquePanel container = this;
        repliesOwed.incrementAndGet();
        updateLock(lockUpdateType.awaitServer, 1);
        UniqueWorkspace.updateDebug("Communicating with Server " + lockObject.toString());
        UniqueWorkspace.updateDebug("want to send - " + sendData);
        if (!invokeLater) {
            try {
                updateLock(lockUpdateType.awaitServer, 1);
                UniqueWorker worker = new UniqueWorker(container, sendData, 0);
                worker.execute();
            } catch (Exception exc) {
                repliesOwed.decrementAndGet();
                updateLock(lockUpdateType.awaitServer, 0);
                Utilities.showErrorDialog(container, "Unable to send Message to Server - " + exc.getMessage());
                try {
                    container.showStatusMessage(new String[]{"", "", "Error - " + exc.getMessage()}, 9);
                } catch (Exception exc2) {
                }
            }
        } else {
            // With invokeLater the worker is started from the event queue after the current
            // event's work; a request containing "Field" clears the status line first, and the
            // lock is set to 1 again when the runnable runs.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (sendData != null && sendData.contains("Field")) {
                            container.showStatusMessage(new String[]{"", "", ""}, 0);
                        }
                        updateLock(lockUpdateType.awaitServer, 1);
                        UniqueWorker worker = new UniqueWorker(container, sendData, 0);
                        worker.execute();
                    } catch (Exception exc) {
                        repliesOwed.decrementAndGet();
                        updateLock(lockUpdateType.awaitServer, 0);
                        Utilities.showErrorDialog(container, "Unable to send Message to Server - " + exc.getMessage());
                        try {
                            container.showStatusMessage(new String[]{"", "", "Error - " + exc.getMessage()}, 9);
                        } catch (Exception exc2) {
                        }
                    }

                }
            });
        }
    }

    /**
     * Handles one server reply. The reply is split into instructions on Utilities.AM and sorted by
     * Utilities.sortInstructions. The instructions are run in order, then focus, listening, status
     * and terminal handover are settled.
     */
    @Override
    public void processResponse(String sendData, String receivedData) {
        // The count drops first, even for a failed reply, so processEventQueue is not held by a
        // reply already taken.
        repliesOwed.decrementAndGet();
        try {
            boolean foundInvalid = false;
            List data = null;
            synchronized (lockObject) {
                UniqueWorkspace.updateDebug("received " + receivedData);
                // A null reply is treated as a lost connection: the connection is dropped and
                // cleared, and the catch below shows the error and exits the process.
                if (receivedData == null) {
                    UniqueWorkspace.comms.disconnect(null);
                    UniqueWorkspace.comms = null;
                    throw new Exception("Communications Error");
                }
                String[] instruct = Utilities.formulateArray(receivedData, Utilities.AM, 0);
                showStatusMessage(new String[]{"", "", "Processing...", "5"}, 2);
                Object[] sortData = Utilities.sortInstructions(instruct);
                data = (List) sortData[0];
                listenFlag = (Integer) sortData[3];
                foundInvalid = (Boolean) sortData[1];

                // Wakes any thread waiting on lockObject once the reply is parsed.
                lockObject.notifyAll();
            }
            // Cleared so that only instructions in this reply can ask for validateFocus.
            updateLock(lockUpdateType.validateFocus, false);
            double fraction = 0;
            double scaled = 0;
            int progressPerc = 5;
            int progressLength = data.size();
            for (int i = 0; i < progressLength; i++) {
                // Progress runs from 5 toward 95 as instructions are consumed: four instructions
                // report 27, 50, 72 and 95.
                fraction = (double) (i + 1) / progressLength;
                scaled = 90 * fraction;
                progressPerc = 5 + (int) scaled;
                showStatusMessage(new String[]{"", "", "Processing...", String.valueOf(progressPerc)}, 2);
                String[] commandData = null;
                try {
                    // The head of the list is always taken and removed, so i counts consumed
                    // instructions. ScreenLoad receives what remains as its post data, and the
                    // loop ends there because those instructions belong to the new screen.
                    commandData = Utilities.formulateArray((String) data.get(0), Utilities.VM, 0);
                    data.remove(0);
                    if (!commandData[0].equals("")) {
                        if (commandData[0].equals("ScreenLoad")) {
                            screenLoad(commandData, data);
                            break;
                        } else {
                            Utilities.interpretCommand(this, commandData);
                        }
                    }
                } catch (Exception excInner) {
                    // A failing instruction is reported and the rest still run.
                    Utilities.showErrorDialog(this, "Unable to Interpret Command - " + commandData[0] + " - " + excInner.getMessage());
                    try {
                        showStatusMessage(new String[]{"", "", "Interpret Error - " + commandData[0] + " - " + excInner.getMessage()}, 9);
                    } catch (Exception exc2) {
                    }
                }
            }
            if (listenFlag != 1 && progressPanel != null) {
                progressPanel.forceClose();
            }
            // After a Screen.Closed or Answer request, an idle screen whose current table is also
            // the last focused control gives focus back to that table, with no Default sent.
            if (sendData != null && (sendData.startsWith("Screen.Closed") || sendData.startsWith("Answer")) && lastComponent instanceof UniqueTable && lockObject.awaitingServer == 0
                    && lastFocusComponent.equals(lastComponent)) {
                UniqueWorkspace.updateSubKey();
                updateLock(lockUpdateType.sendDefault, false);
                ((UniqueTable) lastComponent).requestFocus();
            }
            if (lockObject.validateFocus) {
                validateFocus();
            }
            // While listening, focus, status and terminal handover are skipped; with listenFlag 1
            // an empty request waits for the next server message.
            if (listenFlag > 0) {
                if (listenFlag == 1) {
                    communicate(null);
                }
                return;
            }
            // A closed screen that hands the parent's request on takes no focus and replays no keys.
            if (closedRequest != null) {
                parentComponent.getParentPanel().communicate(closedRequest);
                closedRequest = null;
                return;
            }
            showStatusMessage(new String[]{"", "", "", "100"}, 2);
            // awaitingServer still above 0 means no instruction finished an arrival; if openServer
            // is on, focus is put back on lastComponent without a Default, which also frees the
            // lock.
            if (lockObject.awaitingServer > 0 && lastComponent != null && lockObject.openServer) {
                updateLock(lockUpdateType.sendDefault, false);
                updateLock(lockUpdateType.awaitServer, 2);
                componentArrive(lastComponent, null, null, false);
            }
            if (transferActive) {
                try {
                    Terminal termObject = null;
                    // The first terminal in definition order is brought online with the workspace
                    // connection; with none, an error is shown.
                    Iterator it = componentHash.values().iterator();
                    while (it.hasNext()) {
                        Component component = super.getComponent((Integer) it.next());
                        if (component instanceof UniqueTerminal) {
                            termObject = (Terminal) component;
                            break;
                        }
                    }
                    if (termObject == null) {
                        throw new Exception("Unable to find UVTerm Component");
                    } else {
                        termObject.requestFocus();
                        termObject.online(UniqueWorkspace.comms);
                    }
                } catch (Exception exc) {
                    Utilities.showErrorDialog(this, "Unable to Transfer Control - " + exc.getMessage());
                } finally {
                    transferActive = false;
                }
            }
        } catch (Exception exc) {
            // Any failure discards buffered keys and frees the lock so the screen accepts input
            // again; a Communications Error ends the process.
            UniqueEventQueue q = (UniqueEventQueue) Toolkit.getDefaultToolkit().getSystemEventQueue();
            q.clearQueue();
            updateLock(lockUpdateType.awaitServer, 0);
            System.out.println(exc.getMessage() + " - " + exc.getStackTrace().toString());
            exc.printStackTrace();
            Utilities.showErrorDialog(this, "Unable to Process Server Response - " + exc.getMessage());
            try {
                showStatusMessage(new String[]{"", "", "Process Response Error - " + exc.getMessage()}, 9);
            } catch (Exception exc2) {
            }
            if ("Communications Error".equals(exc.getMessage())) {
                System.exit(0);
            }
        }
    }

    /**
     * Replays key events that UniqueEventQueue buffered while the server was busy. Printable
     * characters pile up in populateString. The first bound key or arrow key is performed together
     * with that text, and the method then returns, unless that key sent nothing and arrived nowhere.
     */
    private void processEventQueue() {
        ArrayList notDispatchedEvents;
        String actionKey;
        UniqueEventQueue q = (UniqueEventQueue) Toolkit.getDefaultToolkit().getSystemEventQueue();
        // When the comms box is red, buffered keys are discarded and the lock freed instead of
        // being replayed.
        if (!getCommsLabel().getBackground().equals(Color.red)) {
            // A request still owes its reply: the keys stay buffered until the arrival that the reply brings.
            if (repliesOwed.get() > 0) {
                return;
            }
            notDispatchedEvents = q.getKeyboardBuffer();
            UniqueWorkspace.updateDebug("Processing the buffer of " + notDispatchedEvents.size() + " events");
            // The lock at 3 during replay lets doForwards, doBackwards and sendDoubleCommand act
            // on replayed keys, while mouse clicks, which refuse any non-zero lock, stay out.
            updateLock(lockUpdateType.awaitServer, 3);
            String populateString = null;
            UniquePanel compPanel = null;
            while (notDispatchedEvents.size() > 0) {
                KeyEvent e = (KeyEvent) notDispatchedEvents.get(0);
                notDispatchedEvents.remove(0);
                // Keys whose source lies in no UniquePanel are dropped.
                compPanel = Utilities.findPanel(e.getSource());
                if (compPanel != null) {
                    actionKey = compPanel.getKeyAction(e);
                    // An unbound arrow key becomes ARROW, which a current table handles.
                    if (actionKey == null && Utilities.arrowKeys.contains(e.getKeyCode())) {
                        actionKey = "ARROW";
                    }
                    if (actionKey != null) {
                        // A buffer of "a", "b", Enter gives performKeyAction("ENT", "ab", Enter):
                        // "ab" goes into lastComponent, and the Enter then moves forward from it.
                        compPanel.performKeyAction(actionKey, populateString, e);
                        // A key that sent a request leaves the lock as it is until the reply.
                        if (repliesOwed.get() > 0) {
                            return;
                        }
                        // A key that sent nothing and arrived nowhere leaves the lock at 3: the next key is replayed.
                        if (lockObject.awaitingServer == 3 && notDispatchedEvents.size() > 0) {
                            populateString = null;
                            continue;
                        }
                        // If events are still buffered, or the key's arrival has still to run,
                        // awaitingServer goes to 2, so no other traversal interleaves and keys
                        // typed meanwhile wait for the next replay, which the arrival runs.
                        if (notDispatchedEvents.size() == 0 && arrivalsPending.get() == 0) {
                            updateLock(lockUpdateType.awaitServer, 0);
                        } else {
                            updateLock(lockUpdateType.awaitServer, 2);
                        }
                        return;
                    } else if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
                        if (populateString == null) {
                            populateString = String.valueOf(e.getKeyChar());
                        } else {
                            populateString += String.valueOf(e.getKeyChar());
                        }
                    }
                }
            }
            if (notDispatchedEvents.size() == 0) {
                // Only text was left: it is written into lastComponent with no action, and the
                // lock is freed.
                if (populateString != null) {
                    performKeyAction(null, populateString, null);
                }
                updateLock(lockUpdateType.awaitServer, 0);
            }
        } else {
            q.clearQueue();
            updateLock(lockUpdateType.awaitServer, 0);
        }
    }

    /**
     * Opens a child screen as a new UniqueJDialog, placed by the control that header field 12
     * names. If the dialog asks to be recreated, it is disposed and built again with header field
     * 4 set to "w" and no position control. The dialog then evaluates the instructions that
     * followed ScreenLoad and runs on a daemon thread; on failure the card level and last dialog
     * code are updated, ScreenLoad.Failure is sent and the error is rethrown.
     */
    @Override
    public void screenLoad(String[] data, List postData) throws Exception {
        UniqueJDialog dialog = null;
        try {
            String[] screenInfo = Utilities.formulateArray(data[1], Utilities.SVM, 19);
            Component positionComp = getPositionComp(screenInfo[12]);
            UniqueWorkspace space = Utilities.getWorkspace(this);
            dialog = new UniqueJDialog(space, this, data, positionComp);
            if (positionComp != null && dialog.reCreate) {
                dialog.dispose();
                screenInfo[4] = "w";
                data[1] = Utilities.formulateString(screenInfo, String.valueOf(Utilities.SVM));
                dialog = new UniqueJDialog(space, this, data, null);
            }
            dialog.evaluatePostInstructions(space, postData);
            Thread t = new Thread(dialog);
            t.setDaemon(true);
            t.start();
        } catch (Exception exc) {
            if (dialog != null && dialog.cardActive) {
                UniqueWorkspace.updateCardLevel();
            }
            Utilities.showErrorDialog(null, "ScreenLoadFailed - " + exc.getMessage());
            Utilities.updateLastDialogCode(this);
            sendCommand("ScreenLoad.Failure", null);
            throw exc;
        }
    }

    @Override
    public void addSocketDataEventListener(SocketDataEventListener listener) {
        listenerList.add(SocketDataEventListener.class, listener);
    }

    @Override
    public void removeSocketDataEventListener(SocketDataEventListener listener) {
        listenerList.remove(SocketDataEventListener.class, listener);
    }

    @Override
    public Object[] getSocketListeners() {
        return listenerList.getListenerList();
    }

    /**
     * Builds, and with communicate sends, the Field data for a control; returns null when the
     * control has no field string, meaning nothing to validate, or when sending fails. The data is
     * the name, Utilities.SVM and the field string, then Utilities.VM and a focus string, then
     * optionally a follow-up and an "M" marker for overrideFlag.
     */
    public String verifyField(IUniqueComponent fieldComponent, Component nextComponent, String followUpCommand, boolean communicate, boolean overrideFlag) {
        UniqueWorkspace.updateDebug("Verifying Field - " + ((Component) fieldComponent).getName() + " - " + lockObject.toString());
        String fieldString = fieldComponent.getFieldString(overrideFlag);
        if (fieldString == null) {
            return null;
        }
        try {
            String sendString = ((Component) fieldComponent).getName() + Utilities.SVM + fieldString;
            String focusString = "";
            // The focus string names where focus goes next: the next control's own (a table's next
            // focus string), "Toolbar" when the next is a panel, otherwise the field's own. Field
            // "CUST" with "123", next "NAME" and overrideFlag with no follow-up give CUST SVM 123
            // VM NAME VM VM M.
            if (nextComponent != null && nextComponent instanceof IUniqueComponent) {
                focusString = ((IUniqueComponent) nextComponent).getCurrentFocusString();
                if (nextComponent instanceof UniqueTable) {
                    UniqueTable table = (UniqueTable) nextComponent;
                    focusString = table.getNextFocusString();
                }
            } else if (nextComponent instanceof UniquePanel) {
                focusString = "Toolbar";
            } else {
                focusString = fieldComponent.getCurrentFocusString();
            }
            sendString += Utilities.VM + focusString;
            // The follow-up part stays empty when only overrideFlag is set, so "M" always sits in
            // the same position.
            if (followUpCommand != null || overrideFlag) {
                sendString += Utilities.VM;
                if (followUpCommand != null) {
                    sendString += followUpCommand;
                }
                if (overrideFlag) {
                    sendString += Utilities.VM + "M";
                }
            }
            if (communicate) {
                sendCommand("Field", sendString);
            }
            return sendString;
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to send Field Validation - " + exc.getMessage());
            return null;
        }
    }

    /**
     * Runs after a reply when an instruction asked for it. If lastComponent became disabled or
     * hidden, the first focusable, enabled and visible control in definition order takes its place
     * and focus arrives there without a Default; an enabled, visible current control is left
     * alone.
     */
    private void validateFocus() {
        if (lastComponent != null && lastComponent instanceof IUniqueComponent) {
            IUniqueComponent uniqueComponent = (IUniqueComponent) lastComponent;
            if (!lastComponent.isEnabled() || !lastComponent.isVisible()) {
                lastComponent = null;
                Iterator it = componentHash.values().iterator();
                while (it.hasNext()) {
                    Component component = super.getComponent((Integer) it.next());
                    if (!(component instanceof IUniqueComponent)) {
                        continue;
                    }
                    uniqueComponent = (IUniqueComponent) component;
                    if (uniqueComponent.isFirstFocusable() && component.isEnabled() && component.isVisible()) {
                        lastComponent = component;
                        break;
                    }
                }
                updateLock(lockUpdateType.sendDefault, false);
                updateLock(lockUpdateType.awaitServer, 2);
                componentArrive(lastComponent, null, null, false);
            }
        }
    }

    /**
     * Sets one string field of lockObject while holding its monitor; types not handled here are
     * ignored.
     */
    public void updateLock(lockUpdateType type, final String value) {
        synchronized (lockObject) {
            switch (type) {
                case currentFocus:
                    lockObject.currentFocus = value;
                    break;
                case defaultRecFocus:
                    lockObject.defaultRecFocus = value;
                    break;
                case defaultSendFocus:
                    lockObject.defaultSendFocus = value;
                    break;
                case reqFocus:
                    // Recording a reqFocus also makes the named control, the part before the first
                    // Utilities.SVM, both lastComponent and lastFocusComponent: "Grid1", "2", "3"
                    // joined with SVM select Grid1. "Toolbar" changes neither.
                    if (!value.equals("Toolbar")) {
                        String[] reqFocusData = value.split(String.valueOf(Utilities.SVM), -1);
                        try {
                            lastComponent = getComponent(reqFocusData[0]);
                            lastFocusComponent = lastComponent;
                        } catch (Exception exc) {
                            Utilities.showErrorDialog(this, "Unable to set Last Component - " + exc.getMessage());
                            return;
                        }
                    }
                    lockObject.reqFocus = value;
                    break;
            }
        }
    }

    /**
     * Only awaitServer is handled. 1 is set while a request is out or an arrival is running, and
     * componentArrive refuses to start then; 2 is set just before callers invoke componentArrive;
     * 3 is set during key replay and Focus.RequestNext, which the traversal guards let through; 0
     * is idle.
     */
    public void updateLock(lockUpdateType type, final int value) {
        synchronized (lockObject) {
            switch (type) {
                case awaitServer:
                    lockObject.awaitingServer = value;
                    break;
            }
        }
    }

    /**
     * sendDefault lets an arrival ask for a Default; openServer is set when an arrival or focus
     * exit completes and cleared when a forward move or a Default request starts; validateFocus
     * asks processResponse to check focus; outsideFocus is only stored here.
     */
    public void updateLock(lockUpdateType type, final boolean value) {
        synchronized (lockObject) {
            switch (type) {
                case sendDefault:
                    lockObject.sendDefault = value;
                    break;
                case outsideFocus:
                    lockObject.outsideFocus = value;
                    break;
                case openServer:
                    lockObject.openServer = value;
                    break;
                case validateFocus:
                    lockObject.validateFocus = value;
                    break;
            }
        }
    }

    /**
     * Moves focus as an instruction asks. data holds the target from index 2: a name or "Toolbar",
     * an optional 1-based cell in 3 and 4, and a new value in 5 for the control being left. With
     * null data, reqFocus, the last accepted focus, is used and no Default is sent.
     */
    private void focusRequest(String[] data) throws Exception {
        if (data == null) {
            String[] reqFocusData = lockObject.reqFocus.split(String.valueOf(Utilities.SVM), -1);
            data = new String[2 + reqFocusData.length];
            System.arraycopy(reqFocusData, 0, data, 2, reqFocusData.length);
            UniqueWorkspace.updateDebug("Requesting Focus on - last Valid Component - " + lockObject.toString());
            updateLock(lockUpdateType.sendDefault, false);
        }
        Component comp = null;
        if (data.length >= 6) {
            // The value in field 5 goes into lastComponent, the control being left, before focus
            // moves, with updateServer true.
            changeData(new String[]{"", dialogCode, lastComponent.getName() + Utilities.SVM + data[5]}, false, true);
        }
        if (!data[2].equals("Toolbar")) {
            String focusString = data[2];
            Point reqPoint = null;
            Component comp1 = getComponent(data[2]);
            if (data.length > 3 && !data[3].equals("") && !data[4].equals("")) {
                reqPoint = new Point(Integer.parseInt(data[3]) - 1, Integer.parseInt(data[4]) - 1);
                focusString += Utilities.SVM + data[3];
                focusString += Utilities.SVM + data[4];
            }
            comp = (Component) Utilities.checkComponentParent(comp1);
            if (comp == null) {
                return;
            }
            // sendDefault stays on only when the target differs from both reqFocus and
            // defaultSendFocus, so returning to the same place, or to where a Default was just
            // asked for, does not ask again; with reqFocus "F1", a request for "F1" turns it off.
            if (lockObject.sendDefault) {
                updateLock(lockUpdateType.sendDefault, !focusString.equals(lockObject.reqFocus));
            }
            if (lockObject.sendDefault) {
                updateLock(lockUpdateType.sendDefault, !focusString.equals(lockObject.defaultSendFocus));
            }
            if (comp instanceof UniqueTable) {
                if (reqPoint != null) {
                    ((UniqueTable) comp).setNextEditedPoint(reqPoint.y, reqPoint.x);
                }
            }
        } else {
            // "Toolbar" makes the panel the destination, which componentArrive turns into a focus
            // exit.
            comp = this;
        }
        updateLock(lockUpdateType.awaitServer, 2);
        componentArrive(comp, lastComponent, null, false);
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    /**
     * Leaves sourceComp for toComp. The lock goes to 1 first so no arrival runs meanwhile. When
     * the control has a field string, a Field validation is sent and the move stops there, with
     * lastFocusComponent already pointing at toComp and the arrival left to the reply's
     * instructions; otherwise, given a destination, the lock goes to 2 and componentArrive runs at
     * once.
     */
    public void componentDepart(Component sourceComp, Component toComp, final String followUpCommand, boolean overrideFlag) {
        UniqueWorkspace.updateDebug("Depart Started - " + lockObject.toString());
        updateLock(lockUpdateType.awaitServer, 1);
        IUniqueComponent fromComp = null;
        boolean sendField = false;
        if (sourceComp != null && sourceComp instanceof IUniqueComponent) {
            fromComp = (IUniqueComponent) sourceComp;
            // A table losing focus to another control checks its default spine first.
            if (fromComp instanceof UniqueTable && toComp != fromComp) {
                ((UniqueTable) fromComp).checkDefaultSpine();
            }
            if (fromComp.getFieldString(overrideFlag) != null) {
                sendField = true;
                if (toComp instanceof IUniqueComponent) {
                    lastFocusComponent = toComp;
                }
                verifyField(fromComp, toComp, followUpCommand, true, overrideFlag);
            }
        }
        if (!sendField && toComp != null) {
            updateLock(lockUpdateType.awaitServer, 2);
            componentArrive(toComp, sourceComp, followUpCommand, overrideFlag);
        }
        UniqueWorkspace.updateDebug("Depart Completed - " + lockObject.toString());
    }

    /**
     * Brings focus to destComp. Callers set awaitingServer to 2 first; at 1 the call returns
     * without doing anything.
     */
    public void componentArrive(final Component destComp, Component sourceComp, String followUpCommand, boolean overrideFlag) {
        try {
            UniqueWorkspace.updateDebug("Arrive Started - comp = " + destComp.getName() + lockObject.toString());
            if (lockObject.awaitingServer == 1) {
                return;
            }
            // The panel or toolbar as destination means leaving the fields: buffered keys are
            // discarded, reqFocus is saved as currentFocus and becomes "Toolbar", the lock is
            // freed and the dialog focuses its toolbar.
            if (destComp instanceof UniquePanel || destComp instanceof UniqueToolbar) {
                //focus exit
                UniqueEventQueue q = (UniqueEventQueue) Toolkit.getDefaultToolkit().getSystemEventQueue();
                q.clearQueue();
                if (sourceComp != null && sourceComp instanceof IUniqueComponent) {
                    ((IUniqueComponent) sourceComp).changeColor(false);
                }
                updateLock(lockUpdateType.currentFocus, lockObject.reqFocus);
                updateLock(lockUpdateType.reqFocus, "Toolbar");
                updateLock(lockUpdateType.openServer, true);
                updateLock(lockUpdateType.awaitServer, 0);
                parentComponent.focusToolbar(1);
                return;
            }
            // The lock stays at 1 while the arrival works, so a nested arrival is refused.
            updateLock(lockUpdateType.awaitServer, 1);
            final IUniqueComponent toComp = (IUniqueComponent) destComp;
            // The previous table ends its edit and the previous control loses its highlight before
            // the new one takes over.
            if (lastFocusComponent != null && lastFocusComponent instanceof UniqueTable && lastFocusComponent != toComp) {
                UniqueTable table = (UniqueTable) lastFocusComponent;
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
            }
            if (lastFocusComponent != null && lastFocusComponent != toComp && lastFocusComponent instanceof IUniqueComponent) {
                ((IUniqueComponent) lastFocusComponent).changeColor(false);
            }

            String focusString = toComp.getCurrentFocusString();
            if (toComp instanceof UniqueTable) {
                UniqueTable table = (UniqueTable) toComp;
                focusString = table.getNextFocusString();
            }
            // With sendDefault on and a default available, the server is asked for a Default
            // instead of moving: name and default joined with Utilities.SVM, plus any follow-up
            // after Utilities.VM, which then travels in the request and is not run locally. The
            // lock stays busy and openServer off until Default.Reply comes back and arrives with
            // sendDefault off.
            if (lockObject.sendDefault && toComp.getDefaultString() != null) {
                updateLock(lockUpdateType.defaultSendFocus, focusString);
                String defaultString = ((Component) toComp).getName() + Utilities.SVM + toComp.getDefaultString();
                if (followUpCommand != null) {
                    defaultString += Utilities.VM + followUpCommand;
                }
                followUpCommand = null;
                sendCommand("Default", defaultString);
                lastFocusComponent = (Component) toComp;
                updateLock(lockUpdateType.openServer, false);
                return;
            }
            if (sourceComp != null && sourceComp instanceof IUniqueComponent && sourceComp != toComp) {
                ((IUniqueComponent) sourceComp).changeColor(false);
            }
            // reqFocus, and with it lastComponent, switch now, before the focus change posted
            // below runs.
            updateLock(lockUpdateType.reqFocus, focusString);
            final String invokeFollowUp = followUpCommand;
            final UniquePanel container = this;
            System.out.println("about to invoke later - cell arrive");
            // Counted before posting, so processEventQueue keeps the lock at 2 while this arrival
            // is still pending.
            arrivalsPending.incrementAndGet();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // The previous control is cleared again because lastFocusComponent can change
                    // between posting and running.
                    arrivalsPending.decrementAndGet();
                    if (lastFocusComponent != null && lastFocusComponent instanceof UniqueTable && lastFocusComponent != toComp) {
                        UniqueTable table = (UniqueTable) lastFocusComponent;
                        if (table.isEditing()) {
                            table.getCellEditor().stopCellEditing();
                        }
                    }
                    if (lastFocusComponent != null && lastFocusComponent != toComp && lastFocusComponent instanceof IUniqueComponent) {
                        ((IUniqueComponent) lastFocusComponent).changeColor(false);
                    }
                    toComp.changeColor(true);
                    updateBars((Component) toComp);
                    ((Component) toComp).requestFocus();
                    lastFocusComponent = (Component) toComp;
                    toComp.selectValue();
                    container.scrollRectToVisible(((Component) toComp).getBounds());
                    System.out.println("i am processing event q");
                    // Key events buffered while the server was busy are replayed only after the
                    // new component has focus, so typed text and keys land on it. A grid's editor
                    // takes the focus and selects its text in a runnable that requestFocus has just
                    // posted, so for a grid the replay runs after that one.
                    Runnable replay = new Runnable() {

                        @Override
                        public void run() {
                            processEventQueue();
                            if (invokeFollowUp != null) {
                                try {
                                    sendFollowUp(invokeFollowUp);
                                } catch (Exception exc) {
                                }
                            }
                        }
                    };
                    if (toComp instanceof UniqueTable) {
                        SwingUtilities.invokeLater(replay);
                    } else {
                        replay.run();
                    }
                }
            });                       
            // These run before the posted runnable: the lock is freed and sendDefault turned back
            // on for the next move.
            updateLock(lockUpdateType.openServer, true);
            updateLock(lockUpdateType.awaitServer, 0);
            updateLock(lockUpdateType.sendDefault, true);
            UniqueWorkspace.updateDebug("Arrive Completed - comp = " + ((Component) toComp).getName() + " - " + lockObject.toString());
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to Process Component Arrival - " + exc.getMessage());
            exc.printStackTrace();
        }
    }

    /**
     * Shows send progress as a percentage in the status bar once the bar exists; display errors
     * are ignored.
     */
    @Override
    public void sendDataOccurred(SocketDataEvent e) {
        if (progressItem != null) {
            String[] data = new String[]{"", "", "Sending Data...", String.valueOf(e.getPerc())};
            try {
                showStatusMessage(data, 2);
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Shows receive progress the same way as sendDataOccurred.
     */
    @Override
    public void receiveDataOccurred(SocketDataEvent e) {
        if (progressItem != null) {
            String[] data = new String[]{"", "", "Receiving Data...", String.valueOf(e.getPerc())};
            try {
                showStatusMessage(data, 2);
            } catch (Exception exc) {
            }
        }
    }

    @Override
    public void progressOccurred(String progDesc, int progValue) {
        Utilities.progressOccurred(this, progDesc, progValue);
    }

    public void connectOccured() {
    }

    public void disconnectOccured() {
    }

    public void writeOccured(String data) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    /**
     * A click moves focus like a forward key, but only with the lock at 0, on a first-focusable
     * control, and not when that control's focus string already equals reqFocus. componentDepart
     * gets sendFieldOnMouse as its overrideFlag, so a Field request from a click carries the "M"
     * marker unless header field 16 is "1".
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        try {
            UniqueWorkspace.updateDebug("Mouse Click Started - " + lockObject.toString());
            if (lockObject.awaitingServer > 0) {
                return;
            }
            IUniqueComponent clickedComp = Utilities.checkComponentParent((Component) e.getSource());
            if (clickedComp == null) {
                return;
            }
            if (!clickedComp.isFirstFocusable()) {
                return;
            }
            String focusString = clickedComp.getCurrentFocusString();
            if (focusString.equals(lockObject.reqFocus)) {
                return;
            }
            componentDepart(lastComponent, (Component) clickedComp, null, sendFieldOnMouse);
            UniqueWorkspace.updateDebug("Mouse Click Complete - " + lockObject.toString());
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to process Mouse Clicked - " + exc.getMessage());
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * A combo box with a field string sends a Field validation at once with no next control, so
     * the focus string is the combo's own. Any JButton source sends a Button command through
     * sendCommand(JButton).
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof UniqueComboBox) {
            final UniqueComboBox combo = (UniqueComboBox) e.getSource();
            String fieldString = combo.getFieldString(false);
            if (fieldString != null) {
                try {
                    verifyField(combo, null, null, true, false);
                } catch (Exception exc) {
                    Utilities.showErrorDialog(this, "Unable to send Combo Change - " + exc.getMessage());
                }
            }
        }
        if (e.getSource() instanceof JButton) {
            try {
                sendCommand((JButton) e.getSource());
            } catch (Exception exc) {
                Utilities.showErrorDialog(this, "Unable to send Button Command - " + exc.getMessage());
            }
        }
    }

    /**
     * A terminal closing with display updates asks the server to exit the screen.
     */
    public void closeSession(Terminal source, boolean updateDisplay) {
        if (updateDisplay) {
            sendBarCommand("ScreenExit");
        }
    }

    public void openSession(Terminal source) {
    }

    public void updateStatus(Terminal source, String value) {
    }

    public void updateTab(Terminal source, String value) {
    }

    public void updateTitle(Terminal source, String value) {
    }

    /**
     * Closes the current progress panel, if any, and clears the field so a later call does
     * nothing.
     */
    public void closeProgressDialog() {
        if (progressPanel != null) {
            progressPanel.closeDialog();
            progressPanel = null;
        }
    }

    /**
     * Replaces any open progress panel with a new one titled by title; failures show an error
     * dialog.
     */
    public void openProgressDialog(String title, boolean showBar, int progressLimit) {
        try {
            closeProgressDialog();
            setProgressPanel(Utilities.createProgressPanel(this, title));
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to display Progress - " + exc.getMessage());
        }
    }

    /**
     * Shows the event's text and percentage as a type 1 message; display errors are ignored.
     */
    public void updateProgress(ProgressEvent arg) {
        try {
            showMessage(new String[]{null, null, arg.getText(), String.valueOf(arg.getPerc())}, 1);
        } catch (Exception exc) {
        }
    }

    public void showHelp(String url) {
        try {
            UniqueWorkspace.showHelp(url);
        } catch (Exception exc) {
            Utilities.showErrorDialog(this, "Unable to display Help - " + exc.getMessage());
        }
    }

    public void showImageViewer(String[] files) throws Exception {
        Utilities.showImageViewer(this, files);
    }

    /**
     * Only type 2 reaches the workspace debug output.
     */
    public void updateDebug(String debugString, int debugType) {
        if (debugType == 2) {
            UniqueWorkspace.updateDebug(debugString);
        }
    }

    /**
     * Packs the dialog so it takes its children's preferred sizes again.
     */
    public void reloadLayout() {
        parentComponent.pack();        
    }
}
