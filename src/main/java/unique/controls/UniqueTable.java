package unique.controls;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.JideCellEditorAdapter;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SortTableHeaderRenderer;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.StyledTableCellRenderer;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.swing.StyleRange;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.jdesktop.jdic.desktop.Desktop;

import unique.ui.UniquePanel;
import unique.ui.UniqueWorker;
import unique.ui.UniqueWorkspace;
import unique.utils.SharedUtils;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 * Grid component driven by server messages. Row and column numbers exchanged with the server are
 * 1-based while the table is 0-based, and model column 0 holds the row header, so view column n is
 * model column n + 1 throughout.
 */
public class UniqueTable extends TableScrollPane implements IUniqueComponent {
	private UniqueTableModel model = null;
	private TableScrollPane pane = null;
	private JideTable mainTable = null;
	private UniqueTable currentObject;
	/**
	 * Next cell to edit, as (view column, model row).
	 */
	private volatile Point nextPoint = null;
	private static ArrayList arrowKeys = new ArrayList(Arrays.asList(new Integer[] { KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT }));
	public boolean notifyServerOnSelect = false;
	private boolean serverRefresh = false;
	/**
	 * 1-based row whose appearance triggers a refresh request; -1 means disarmed.
	 */
	private volatile int serverRefreshRow = -1;
	private boolean multiRowChange = false;
	private boolean singleClickEditing = false;
	private boolean gridRowLock = false;
	private UniquePanel container = null;
	private AdjustmentListener adjustmentListener = null;
	private int tableWidth = 0;
	private int lastViewColumn = -1;
	private int viewRows = 0;
	private int pixelWidth = 0;
	// grid type: 1 row select, 2 read only, 3 first column not editable, 4 cell
	// select (default)
	private int gridType = 4;
	private volatile ArrayList arrowPoints = new ArrayList();
	private volatile ArrayList customFormatArrObj = new ArrayList();
	private volatile Point lastMousePoint = null;
	private volatile int lastCaretPosition = 0;
	private boolean changeFocusTAB = true;
	/**
	 * One-shot flag used by editCell; see updateListSelection.
	 */
	private boolean updateSelection = true;
	private boolean preSelectField = true;

	/**
	 * constructor for Unique Table
	 * 
	 * @param properties
	 * @param tableProperties
	 * @param parentComp
	 */
	public UniqueTable(String[] properties, String[] tableProperties, UniquePanel parentComp) {
		// Properties are read by fixed index. Flags are on only for "1", so "" counts as off;
		// numeric fields throw NumberFormatException on non-numeric text.
		super(new UniqueTableModel(properties, tableProperties), true);
		model = (UniqueTableModel) getTableModel();
		pane = this;
		container = parentComp;
		setName(properties[5]);
		changeEnable(!tableProperties[9].equals("1"));
		if (!properties[6].equals(""))
			this.setToolTipText(properties[6]);
		boolean rowSelect = tableProperties[5].equals("1");
		notifyServerOnSelect = tableProperties[6].equals("1");
		serverRefresh = tableProperties[8].equals("1");
		multiRowChange = tableProperties[12].equals("1");
		singleClickEditing = tableProperties[13].equals("1");
		changeFocusTAB = !tableProperties[21].equals("1");
		preSelectField = !tableProperties[22].equals("1");
		if (!tableProperties[24].equals(""))
			viewRows = Integer.parseInt(tableProperties[24]);
		boolean fixedFont = tableProperties[7].equals("1");

		// Add new renderer to the row header
		FontMetrics fm = pane.getRowHeaderTable().getFontMetrics(pane.getRowHeaderTable().getFont());
		// Sizes the row header to fit eight digits.
		int width = fm.stringWidth("99999999");
		SortTableHeaderRenderer headerStyle = new SortTableHeaderRenderer();
		for (int i = 0; i < pane.getRowHeaderTable().getColumnModel().getColumnCount(); i++) {
			pane.getRowHeaderTable().getColumnModel().getColumn(i).setCellRenderer(headerStyle);
			pane.getRowHeaderTable().getColumnModel().getColumn(i).setHeaderRenderer(headerStyle);
			pane.getRowHeaderTable().getColumnModel().getColumn(i).setPreferredWidth(width);
		}
		// Make row header table read-only
		((SortableTableModel) pane.getRowHeaderTable().getModel()).setColumnSortable(0, false);
		pane.getRowHeaderTable().getTableHeader().setReorderingAllowed(false);
		pane.getRowHeaderTable().getTableHeader().setResizingAllowed(false);
		// Properties of the main table
		mainTable = (JideTable) pane.getMainTable();
		// Grid lines show only when flag [11] is "" or "0"; "1" also removes the spacing between
		// cells.
		mainTable.setShowGrid(tableProperties[11].equals("") || tableProperties[11].equals("0"));
		if (tableProperties[11].equals("1"))
			mainTable.setIntercellSpacing(new Dimension(0, 0));
		mainTable.setCellSelectionEnabled(true);
		mainTable.setAutoStartCellEditing(singleClickEditing);
		mainTable.setAutoSelectTextWhenStartsEditing(preSelectField);
		mainTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		mainTable.setAutoResizeMode(JideTable.AUTO_RESIZE_ALL_COLUMNS);
		mainTable.getTableHeader().setReorderingAllowed(false);
		mainTable.getTableHeader().setResizingAllowed(true);
		mainTable.setColumnResizable(true);
		mainTable.setColumnAutoResizable(true);
		mainTable.setRowSelectionAllowed(true);
		// Row select applies unless flag [20] is "1".
		if (rowSelect && !tableProperties[20].equals("1")) {
			// set the grid to row select only (entire view select
			mainTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			mainTable.setCellSelectionEnabled(false);
			mainTable.setColumnSelectionAllowed(false);
		}
		// Sharing the selection model keeps the row header highlight in step with the main table.
		pane.getRowHeaderTable().setSelectionModel(mainTable.getSelectionModel());
		// Column headers renderer
		SortTableHeaderRenderer colheaderStyle = new SortTableHeaderRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				UniqueTableColumnObject columnObject = model.getColumnObject(column + 1);
				Component label = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Font header to font and alignment specified by user
				if (_titlePanel.getComponentCount() > 0) {
					JComponent title = (JComponent) _titlePanel.getComponent(0);
					title.setFont(columnObject.style.getFont());
					if (columnObject.style.getHorizontalAlignment() != SwingConstants.CENTER && fixedFont && model.getColumnCount() == 2) {
						if (columnObject.header.contains("\n")) {
							_titlePanel.removeAll();
							final MultilineLabel mlabel = new MultilineLabel(columnObject.header);
							mlabel.setFont(columnObject.style.getFont());
							_titlePanel.add(mlabel);
							return _titlePanel;
						}
						if (title instanceof JLabel)
							((JLabel) title).setHorizontalAlignment(columnObject.style.getHorizontalAlignment());
						return _titlePanel;
					}
				}
				return label;
			}
		};
		// process display properties
		boolean readOnly = true;
		boolean firstEditable = true;
		int colSpan = Integer.parseInt(properties[3]);
		int runningWidth = 0;
		// Starts at 1 because model column 0 is the row header. Widths are 8 pixels per character.
		for (int i = 1; i < model.getColumnCount(); i++) {
			UniqueTableColumnObject columnObject = model.getColumnObject(i);
			if (columnObject.isEditable && readOnly)
				readOnly = false;
			if (i == 1)
				firstEditable = columnObject.isEditable;
			// if table view has bitmap files check the lineheight on screen if
			// not set default to icon height
			if (columnObject.type == UniqueTableColumnObject.Type.BITMAP && tableProperties[14].equals(""))
				tableProperties[14] = "32";
			mainTable.getColumnModel().getColumn(i - 1).setPreferredWidth(8 * columnObject.width);
			runningWidth += columnObject.width;
			// Records the first column where the running width equals the span exactly: widths 5,
			// 5, 10 with span 10 give column 2. If the sum skips over the span, this stays -1 and
			// auto resize stays on.
			if (runningWidth == colSpan && lastViewColumn < 0) {
				lastViewColumn = i;
			}
			pixelWidth += (8 * columnObject.width);
			pane.getMainTable().getColumnModel().getColumn(i - 1).setHeaderRenderer(colheaderStyle);
			// drillOptions indexes 0, 1 and 2 follow F2, F3 and F4. It is created lazily on the
			// shared container and only ever set to true.
			if (columnObject.barInfo.contains("F2") || columnObject.barInfo.contains("F3") || columnObject.barInfo.contains("F4")) {
				if (container.drillOptions == null)
					container.drillOptions = new boolean[] { false, false, false };
				if (columnObject.barInfo.contains("F2") && !container.drillOptions[0])
					container.drillOptions[0] = true;
				if (columnObject.barInfo.contains("F3") && !container.drillOptions[1])
					container.drillOptions[1] = true;
				if (columnObject.barInfo.contains("F4") && !container.drillOptions[2])
					container.drillOptions[2] = true;
			}
		}
		if (lastViewColumn >= 0) {
			mainTable.setAutoResizeMode(JideTable.AUTO_RESIZE_OFF);
		}
		// set row properties
		if (singleClickEditing)
			mainTable.setClickCountToStart(1);
		if (!tableProperties[14].equals(""))
			mainTable.setRowHeight(Integer.parseInt(tableProperties[14]));
		// Requests the next block from the server when scrolling brings serverRefreshRow into
		// view. With the view at y=200, an extent of 300 and rows 20 high, the bottom row is the
		// one at y=500, row 25, so a refresh row of 26 or less triggers.
		adjustmentListener = new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int y = getViewport().getViewPosition().y;
				// adds the main scroll pane top position to the height
				y += getViewport().getExtentSize().getHeight();
				// finds the row that belongs to the current maximum y position
				// (i.e. the bottom row)
				int bottomVisibleRow = mainTable.rowAtPoint(new Point(0, y));
				// if the bottom row is -1 select the last row (this usually
				// happens if no data in the table)
				if (bottomVisibleRow <= -1) {
					bottomVisibleRow = mainTable.getRowCount() - 1;
				}
				// get the current top position row (from the view point of the
				// top of the scroll pane)
				int topVisibleRow = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), mainTable.rowAtPoint(pane.getViewport().getViewPosition()));
				// accounts for logical row selection perspective
				bottomVisibleRow = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), bottomVisibleRow);
				// now we can check this against the current row selected
				if (topVisibleRow > 0 && bottomVisibleRow + 1 >= serverRefreshRow && serverRefreshRow > -1) {
					// send refresh to server
					synchronized (container.lockObject) {
						String sendMessage = "";
						try {
							// send message with components name and row of last
							// server refresh
							sendMessage = getName() + Utilities.VM + String.valueOf(serverRefreshRow + 1);
							// supress the get next message by setting this row
							// to -1
							serverRefreshRow = -1;
							// send the call to the server
							container.sendCommand("Grid.Refresh.Request", sendMessage);
						} catch (Exception exc) {
							// On failure, threads waiting on the shared lock object are woken so
							// they are not left blocked by a request that was never sent.
							synchronized (container.lockObject) {
								try {
									container.lockObject.notifyAll();
								} catch (Exception e1) {
									// Ignore
								}
							}
							Utilities.showErrorDialog(container, "Unable to complete Grid Selection - " + exc.getMessage());
						}
					}
				}
			}
		};
		// serverRefreshRow is still -1 at this point, so only the server refresh flag decides
		// whether the listener is attached.
		if (serverRefresh || serverRefreshRow > -1)
			this.getVerticalScrollBar().addAdjustmentListener(adjustmentListener);
		// add row up button and listener action
		JButton upButton = new JButton(UniqueIconsFactory.getImageIcon("icons/grid_pgup.png"));
		upButton.setFocusable(false);
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Paging buttons dispatch a synthetic key press to the pane so paging goes through
				// the keyboard handling; they are not focusable so clicking them keeps focus in
				// the grid.
				KeyEvent pageUpEvent = new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAGE_UP);
				dispatchEvent(pageUpEvent);
			}
		});
		upButton.setToolTipText("click here to Page Up");
		// add row down button and listener action
		ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.BOTTOM);
		buttonPanel.setButtonGap(0);
		JButton downButton = new JButton(UniqueIconsFactory.getImageIcon("icons/grid_pgdown.png"));
		downButton.setToolTipText("click here to Page Down");
		downButton.setFocusable(false);
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				KeyEvent pageDownEvent = new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAGE_DOWN);
				dispatchEvent(pageDownEvent);
			}
		});
		buttonPanel.addButton(downButton);
		// add refresh to end button if Refresh to end command button exists
		ArrayList commandList = container.commandButtonList;
		if(commandList.contains("Refresh to end")) {
			// add refresh to end button and listener action
			JButton refreshButton = new JButton(UniqueIconsFactory.getImageIcon("icons/grid_refresh2e.png"));
			refreshButton.setToolTipText("click here to Refresh the Grid to the End");
			refreshButton.setFocusable(false);
			refreshButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Send Refresh to end bar command
					container.sendBarCommand("Refresh to end");
				}
			});
			buttonPanel.addButton(refreshButton);
		}
		// Add scrollbars to scroll pane
		this.setVerticalScrollBarCoversWholeHeight(true);
		this.setHorizontalScrollBarCoversWholeWidth(true);
		if (tableProperties[18].equals("n"))
			this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		else
			this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		if (tableProperties[19].equals("n"))
			this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		else
			this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		this.setScrollBarCorner("VERTICAL_TOP", upButton);
		this.setScrollBarCorner("VERTICAL_BOTTOM", buttonPanel);
		// process grid specific attributes
		// for grid type overrides based on write cell availability
		// readonly type 2, readsingle type 3
		if (!firstEditable)
			gridType = 3;
		if (readOnly)
			gridType = 2;
		if (rowSelect)
			gridType = 1;
		// if no definite grid type has been distilled at this stage - go with
		// type 4 - cell select
		// turn off sorting from/to read only grid
		if (gridType == 4 || fixedFont) {
			SortableTableModel sortModel = (SortableTableModel) mainTable.getModel();
			for (int i = 0; i < mainTable.getModel().getColumnCount(); i++) {
				sortModel.setColumnSortable(i, false);
				// if a field is not being pre-selected then the NPS (no
				// pre-select) flag is set
				if (gridType == 4 && !preSelectField) {
					UniqueTableColumnObject columnObject = model.getColumnObject(i + 1);
					columnObject.setType("np");
				}
			}
		}
		// establish key actions
		addInputMaps();
		// set listeners from the start
		addBarListeners();
		mainTable.addCellEditorListener(new JideCellEditorAdapter() {
			public boolean editingStarting(ChangeEvent e) {
				container.updateBars(pane);
				return super.editingStarting(e);
			}
		});
		MouseAdapter mouseAdapter = new MouseAdapter() {
			// Attachment and hyperlink cells open their server value on any click; elsewhere a
			// single left click does nothing unless single-click editing is on.
			public void mouseClicked(MouseEvent e) {
				UniqueWorkspace.updateDebug("Mouse Click Click Table Started - " + container.lockObject.toString());
				int columnIndex = TableModelWrapperUtils.getActualColumnAt(mainTable.getModel(), mainTable.columnAtPoint(e.getPoint()));
				int rowIndex = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), mainTable.rowAtPoint(e.getPoint()));
				UniqueTableColumnObject colObject = model.getColumnObject(columnIndex + 1);
				if (colObject.type == UniqueTableColumnObject.Type.ATTACHMENT || colObject.type == UniqueTableColumnObject.Type.HYPERLINK) {
					UniqueTableCellObject cellObject = model.getCellObject(rowIndex, columnIndex + 1);
					colObject.openURL(container, cellObject.serverValue);
				} else {
					boolean rightClick = ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK);
					if (e.getClickCount() == 1 && !singleClickEditing && !rightClick)
						return;
					sendGridSelection(columnIndex, rowIndex);
				}
			}

			// The press marks the row and removes the bar listeners; mouseReleased adds them back,
			// so selection changes made by the click do not reach them.
			public void mousePressed(MouseEvent e) {
				UniqueWorkspace.updateDebug("Mouse Pressed click Table Started - " + container.lockObject.toString());
				TableModelWrapperUtils.getActualColumnAt(mainTable.getModel(), mainTable.columnAtPoint(e.getPoint()));
				int rowIndex = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), mainTable.rowAtPoint(e.getPoint()));
				// sets user mouse clicked point to logical grid row
				// (allows for sort on fields)
				changeArrowPoint(new Point(0, rowIndex));
				// clear all listeners before processing mouse so as to ignore
				// duplicate events from JTABLE
				removeBarListeners();
			}

			public void mouseMoved(MouseEvent e) {
				int columnIndex = TableModelWrapperUtils.getActualColumnAt(mainTable.getModel(), mainTable.columnAtPoint(e.getPoint()));
				UniqueTableColumnObject colObject = model.getColumnObject(columnIndex + 1);
				if (colObject.type == UniqueTableColumnObject.Type.ATTACHMENT || colObject.type == UniqueTableColumnObject.Type.HYPERLINK) {
					mainTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					mainTable.setCursor(Cursor.getDefaultCursor());
				}
			}

			public void mouseReleased(MouseEvent e) {
				try {
					lastMousePoint = e.getPoint();
					int columnIndex = TableModelWrapperUtils.getActualColumnAt(mainTable.getModel(), mainTable.columnAtPoint(e.getPoint()));
					int rowIndex = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), mainTable.rowAtPoint(e.getPoint()));
					// check if row attempted to be modified is valid
					int[] selectedColumns = mainTable.getSelectedColumns();
					int[] selectedRows = mainTable.getSelectedRows();
					// A drag over several cells only moves the arrow to the first selected row,
					// with no edit.
					if (selectedColumns.length > 1 || selectedRows.length > 1) {
						Point arrowPoint = new Point(0, rowIndex);
						if (selectedRows.length > 0)
							arrowPoint.y = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), selectedRows[0]);
						changeArrowPoint(arrowPoint);
						addBarListeners();
						return;
					}
					UniqueWorkspace.updateDebug("Mouse Click Table Started - " + container.lockObject.toString());
					IUniqueComponent comp = Utilities.checkComponentParent((Component) e.getSource());
					// This will supress the event if another event is being
					// processed
					if (container.lockObject.awaitingServer > 0) {
						addBarListeners();
						return;
					}
					// set the column and row that was clicked
					setNextEditedPoint(rowIndex, columnIndex);
					IUniqueComponent oppComp = Utilities.checkComponentParent(container.lastComponent);
					container.componentDepart((Component) oppComp, (Component) comp, null, container.sendFieldOnMouse);
					addBarListeners();
					mainTable.repaint();
				} catch (Exception exc) {
					Utilities.showErrorDialog(null, "Unable to process Mouse Clicked - " + exc.getMessage());
				}
			}

			public void mouseDragged(MouseEvent e) {
				mainTable.repaint();
			}
		};
		// for the mouse the table itself is the source event
		mainTable.addMouseListener(mouseAdapter);
		mainTable.addMouseMotionListener(mouseAdapter);
		// register default converter
		ObjectConverterManager.initDefaultConverter();
		CellRendererManager.initDefaultRenderer();
		CellEditorManager.initDefaultEditor();
		// Renderers and the editor are registered in JIDE's global managers under named editor
		// contexts; tables outside a unique component get the renderer unconfigured.
		CellRendererManager.registerRenderer(String.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				IUniqueComponent uniqueTable = Utilities.checkComponentParent(table);
				if (uniqueTable == null)
					return this;
				// a single selected row is drawn unselected
				if (isSelected && table.getSelectedRowCount() == 1) {
					super.getTableCellRendererComponent(table, value, false, false, row, column);
				} else
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				return this;
			}
		}, new EditorContext("NoPreSelect"));
		CellRendererManager.registerRenderer(String.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				IUniqueComponent uniqueTable = Utilities.checkComponentParent(table);
				if (uniqueTable == null)
					return this;
				TableScrollPane parentPane = (TableScrollPane) uniqueTable;
				UniqueTableCellObject cellObject = ((UniqueTableModel) parentPane.getTableModel()).getCellObject(TableModelWrapperUtils.getActualRowAt(table.getModel(), row), column + 1);
				// Selected or focused cells with a non-white background are drawn in a darker
				// shade of their own colour.
				if (cellObject.style.getBackground() != null && (isSelected || hasFocus) && !cellObject.style.getBackground().equals(Color.white))
					renderer.setBackground(cellObject.style.getBackground().darker());
				else if (isSelected)
					renderer.setBackground(UIDefaultsLookup.getColor("Table.selectionBackground"));
				else
					renderer.setBackground(cellObject.style.getBackground());
				return this;
			}
		}, new EditorContext("NotifyOnly"));
		CellRendererManager.registerRenderer(String.class, new StyledTableCellRenderer() {
			public void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// '^' is turned into the split delimiter and only the first part is shown;
				// characters 0 to 7 get a style range.
				String infoStr = value.toString().replace('^', ';');
				String[] info = infoStr.split(";");
				super.customizeStyledLabel(table, info[0], isSelected, hasFocus, row, column);
				setToolTipText("click here to View Document");
				addStyleRange(new StyleRange(0, 8));
			}
		}, new EditorContext("AttachmentOnly"));
		CellRendererManager.registerRenderer(String.class, new StyledTableCellRenderer() {
			public void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				String infoStr = value.toString().replace('^', ';');
				String[] info = infoStr.split(";");
				super.customizeStyledLabel(table, info[0], isSelected, hasFocus, row, column);
				setToolTipText("click here to Open Hyperlink");
				addStyleRange(new StyleRange(0, 8));
			}
		}, new EditorContext("HyperlinkOnly"));
		CellRendererManager.registerRenderer(String.class, new StyledTableCellRenderer() {
			public void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				super.customizeStyledLabel(table, value, isSelected, hasFocus, row, column);
				String imageType = value.toString();
				this.setText("");
				// Four type names have their own icon; any other value gets the generic attachment
				// icon.
				if (imageType.equals("EML") || imageType.equals("PDF") || imageType.equals("XLS") || imageType.equals("DOC"))
					this.setIcon(UniqueIconsFactory.getImageIcon("icons/" + imageType + ".png"));
				else
					this.setIcon(UniqueIconsFactory.getImageIcon("icons/ATTACH.png"));
			}
		}, new EditorContext("BitmapOnly"));
		CellEditorManager.registerEditor(String.class, new UniqueTableTextEditor(String.class));
		// get origins of pane to set preferred size of component
		int rowSpan = Integer.parseInt(properties[4]);
		tableWidth = Integer.parseInt(properties[3]) * 8;
		int tableHeight = rowSpan * mainTable.getRowHeight();
		// adds header height
		tableHeight += mainTable.getTableHeader().getPreferredSize().height;
		// checks if a horizontal scrollbar is displayed
		if (pane.getHorizontalScrollBarPolicy() == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS)
			tableHeight += pane.getHorizontalScrollBar().getPreferredSize().height;
		// just to ensure vertical scrollbar doesnt appear
		tableHeight += 2;
		int calcWidth = tableWidth;
		// checks if a vertical scrollbar is displayed
		if (pane.getVerticalScrollBarPolicy() == ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS)
			calcWidth += pane.getVerticalScrollBar().getPreferredSize().width;
		// Width is properties[3] * 8 plus the vertical bar, 3 pixels and the row header; 80
		// characters give 640 + 17 + 3 plus the header width.
		calcWidth += 3;
		pane.setPreferredSize(new Dimension(calcWidth + pane.getRowHeaderTable().getColumnModel().getColumn(0).getPreferredWidth(), tableHeight));
		currentObject = this;
	}

	/**
	 * Called from the superclass constructor, before this class's field initialisers have run, so
	 * the returned table must read instance fields such as preSelectField only later, when editing
	 * actually starts.
	 */
	public JTable createTable(TableModel model, boolean sortable, int type, int tableIndex) {
		return new SortableTable(model) {
			public Component prepareEditor(final TableCellEditor editor, final int row, final int column) {
				final Component comp = super.prepareEditor(editor, row, column);
				// if new editing then select contents of control
				if (startCellEditing(editor, row, column)) {
					// The focus and caret work is deferred with invokeLater so it runs after
					// JTable has finished installing the editor component returned below;
					// lastCaretPosition is set by requestFocus when fields are not pre-selected.
					Runnable runnable = new Runnable() {
						public void run() {
							JTextComponent textComponent = getTextComponentForEditorComponent(comp);
							// an editor with no text (a check box) takes the focus itself
							if (textComponent == null) {
								comp.requestFocus();
								return;
							}
							textComponent.requestFocus();
							if (!preSelectField) { // Place cursor where user
								// clicked
								textComponent.setCaretPosition(lastCaretPosition);
							} else
								textComponent.selectAll();
						}
					};
					SwingUtilities.invokeLater(runnable);
				}
				return comp;
			}

			// Columns laid out again (as the window manager sizes a screen just opened on the
			// grid) keep the cell being edited, which holds the grid's focus: JTable would end the
			// edit and the focus would fall to the toolbar. The editor follows its cell on paint.
			public void columnMarginChanged(ChangeEvent e) {
				TableCellEditor editor = cellEditor;
				cellEditor = null;
				super.columnMarginChanged(e);
				cellEditor = editor;
			}

			// The table stretches to the viewport only when the viewport is wider than its
			// preferred width; otherwise the horizontal scroll bar takes over.
			public boolean getScrollableTracksViewportWidth() {
				if (getParent() instanceof JViewport) {
					return (((JViewport) getParent()).getWidth() > getPreferredSize().width);
				}
				return false;
			}
		};
	}

	/**
	 * Only the first grid column is checked; a mismatch with the server value restores that value
	 * without changing serverValue.
	 */
	public void checkDefaultSpine() {
		// This function will check default on rec focus record change
		// if value is now different to server value update the data
		// Stop any Cell Editing before updating Server Value!!
		if (mainTable.isEditing())
			mainTable.getCellEditor().stopCellEditing();
		Point point = getReqFocusPoint();
		// if point is still null take first editable cell
		if (point == null)
			point = (Point) getNextCellEditable(new Point(0, 0))[0];
		// only check if it's the first cell in the grid (unlocked Point.x)
		if (point.x == 0) {
			// The key compared is the current focus string, Utilities.SVM and the value, matched
			// against the lock object's default record focus.
			String compareString = getCurrentFocusString() + Utilities.SVM + getValue();
			if (compareString.equals(container.lockObject.defaultRecFocus)) {
				try {
					// double check we haven't cancelled out since this was
					// actioned on another thread
					String value = getValue();
					if (value != null) {
						if (!value.equals(getServerValue()))
							populate(new String[] { "", getServerValue() }, false);
					}
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Only JTextField editors are read; other editors give null.
	 */
	private String getEditingValue() {
		Component comp = mainTable.getEditorComponent();
		if (comp instanceof JTextField) {
			JTextField editComponent = (JTextField) comp;
			return editComponent.getText();
		}
		return null;
	}

	public String getCharSize() {
		SwingUtilities.calculateInnerArea(pane.getViewport(), null);
		pane.getLocation();
		return Utilities.getCharRectangle(pane.getBounds(), Utilities.getWorkspace(container));
	}

	private void setEditingValue(String data) {
		Component comp = mainTable.getEditorComponent();
		if (comp instanceof JTextField) {
			JTextField editComponent = (JTextField) comp;
			editComponent.setText(data);
		}
	}

	/**
	 * The existing nextPoint object is updated in place rather than replaced, so any other holder
	 * of the same Point, such as a focus point passed to processKeyEvent, sees the change.
	 */
	public void setNextEditedPoint(int rowIndex, int columnIndex) {
		if (mainTable.isEditing())
			mainTable.getCellEditor().stopCellEditing();
		if (nextPoint == null)
			nextPoint = (Point) getNextCellEditable(new Point(0, 0))[0];
		// if the point is greater than the row count - fill in model with
		// dummy records
		try {
			// Grows the model so rowIndex exists before it becomes the edit target; a failure here
			// is ignored and the point is still stored.
			checkRowCount(rowIndex + 1, false);
		} catch (Exception e) {
			// ignore
		}
		// check row and column
		nextPoint.x = columnIndex;
		nextPoint.y = rowIndex;
	}

	/**
	 * rowAtPoint gives the index of the row under the bottom edge, used as the count of rows
	 * shown. With viewRows 20, a bottom row of 14 and rows 16 high, 6 missing rows give 96 extra
	 * pixels.
	 */
	public Dimension getPixelBounds() {
		int pixelHeight = 0;
		// get the maximum y position of the current view
		int y = (int) getViewport().getExtentSize().getHeight();
		// finds the row that belongs to the current maximum y position (i.e.
		// the bottom row)
		int visibleRowCount = mainTable.rowAtPoint(new Point(0, y));
		// if the bottom row is -1 select the last row (this usually happens
		// if no data in the table)
		if (visibleRowCount <= -1) {
			visibleRowCount = mainTable.getRowCount() - 1;
		}
		int rowDiff = viewRows - visibleRowCount;
		if (rowDiff > 0)
			pixelHeight = mainTable.getRowHeight() * rowDiff;
		return new Dimension((pixelWidth + pane.getRowHeaderTable().getColumnModel().getColumn(0).getPreferredWidth()), pixelHeight);
	}

	public int getResizeMode() {
		return mainTable.getAutoResizeMode();
	}

	public void setResizeMode(int type) {
		mainTable.setAutoResizeMode(type);
	}

	/**
	 * For row-select grids: Utilities.VM followed by the 1-based model rows joined by Utilities.SVM, so
	 * view rows mapped to model rows 4 and 7 give "5" and "8". Otherwise "".
	 */
	private String getRowSelection() {
		String returnString = "";
		int[] selectedRows = mainTable.getSelectedRows();
		if (gridType == 1 && selectedRows.length > 0) {
			// add the row selection
			returnString += Utilities.VM;
			for (int i = 0; i < selectedRows.length; i++) {
				returnString += String.valueOf(TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), selectedRows[i]) + 1);
				if (i + 1 < selectedRows.length)
					returnString += Utilities.SVM;
			}
		}
		return returnString;
	}

	/**
	 * The column is sent as given while the row becomes 1-based: column 2, row 0 gives "2" and
	 * "1".
	 */
	public void sendGridSelection(int columnIndex, int rowIndex) {
		if (!notifyServerOnSelect)
			return;
		String sendMessage = getName() + Utilities.VM + String.valueOf(columnIndex) + Utilities.SVM + String.valueOf(rowIndex + 1);
		try {
			container.sendCommand("Grid.Select.Request", sendMessage);
		} catch (Exception exc) {
			Utilities.showErrorDialog(container, "Unable to complete Grid Selection - " + exc.getMessage());
		}
	}

	/**
	 * Editing is stopped first so the value is committed before focus moves.
	 */
	public Component targetNextFocus() {
		if (mainTable.isEditing())
			mainTable.getCellEditor().stopCellEditing();
		FocusTraversalPolicy policy = container.getFocusCycleRootAncestor().getFocusTraversalPolicy();
		return policy.getComponentAfter(mainTable.getFocusCycleRootAncestor(), mainTable);
	}

	private Component targetPreviousFocus() {
		FocusTraversalPolicy policy = container.getFocusCycleRootAncestor().getFocusTraversalPolicy();
		return policy.getComponentBefore(pane.getFocusCycleRootAncestor(), pane);
	}

	/**
	 * updateSelection is a one-shot flag: when updateListSelection clears it, the next call skips
	 * the edit and re-arms it, so a selection made by the user does not move the editor again.
	 */
	private void editCell(int rowIndex, int columnIndex) {
		// the table takes the row at which it shows the model row
		rowIndex = TableModelWrapperUtils.getRowAt(mainTable.getModel(), rowIndex);
		mainTable.scrollRowToVisible(rowIndex);
		// default to the first column when no column is selected
		if (columnIndex == -1)
			columnIndex = 0;
		if (updateSelection) {
			// clear listeners until edit transaction is complete
			removeBarListeners();
			mainTable.editCellAt(rowIndex, columnIndex);
			mainTable.setColumnSelectionInterval(columnIndex, columnIndex);
			mainTable.setRowSelectionInterval(rowIndex, rowIndex);
			container.updateBars(pane);
			addBarListeners();
		} else
			updateSelection = true;
	}

	/**
	 * Only grows the model; rowCount is the number of rows needed. With 5 rows, 8 appends 3 blank
	 * rows, and a default is sent first when updateDefault is set.
	 */
	public void checkRowCount(int rowCount, boolean updateDefault) throws Exception {
		if (rowCount > model.getRowCount()) {
			int noRowsToAdd = rowCount - model.getRowCount();
			// send default message to server if records are added
			if (updateDefault && noRowsToAdd > 0) {
				container.updateLock(Utilities.lockUpdateType.sendDefault, true);
			}
			for (int r = 0; r < noRowsToAdd; r++) {
				model.addRow(model.getBlankRow());
			}
		}
	}

	/**
	 * data[3] is "start, count" with a 1-based start; "3" and 2 insert two blank rows at index 2,
	 * each at the same index. The request is denied while editing, and replies are sent only when
	 * the server asked.
	 */
	public void insertRows(String[] data, boolean isServer) throws Exception {
		// one line message only - there may be multiple rows to insert, data
		// from cursor position moved down
		String[] returnParms = Utilities.formulateArray(data[3], Utilities.SVM, 2);
		String sendMessage = getName() + Utilities.VM + data[3];
		int rowIndex = Integer.parseInt(returnParms[0]) - 1;
		int noRows = Integer.parseInt(returnParms[1]);
		if (mainTable.isEditing()) {
			// send denial but only if there is a response required
			if (isServer)
				container.sendCommand("Server.Grid.InsertRows.Denied", sendMessage);
			return;
		}
		// first disassociate any listeners on table since we must add blank
		// values
		clearArrows();
		removeBarListeners();
		// clear user highlighted selection from table before we insert records
		mainTable.clearSelection();
		for (int i = 0; i < noRows; i++) {
			model.insertRow(rowIndex, model.getBlankRow());
		}
		// reassociate the listeners
		addBarListeners();
		// send confirmation message if required
		if (isServer)
			container.sendCommand("Server.Grid.InsertRows.Confirm", sendMessage);
		// set the next edit point - get next editable from the index point of
		// the new data
		Point editPoint = (Point) getNextCellEditable(new Point(0, rowIndex))[0];
		if (editPoint != null)
			setNextEditedPoint(editPoint.y, editPoint.x);
		// lock user from rest of screen
		container.updateLock(Utilities.lockUpdateType.awaitServer, 2);
		container.componentArrive(this, this, null, false);
	}

	/**
	 * Each entry is "row, data" with a 1-based row and cells separated by Utilities.TM. The leading
	 * separator makes element 0 empty, filling the row header slot. The edit point comes from the
	 * last inserted row.
	 */
	public void insertDataRows(String[] data) throws Exception {
		if (mainTable.isEditing())
			mainTable.getCellEditor().stopCellEditing();
		int noRows = data.length - 3;
		int rowIndex = 0;
		String[] insertData = null;
		String[] rowData = null;
		// first disassociate any listeners on table since we must add blank
		// values for render
		clearArrows();
		removeBarListeners();
		// clear user highlighted selection from table before we insert records
		mainTable.clearSelection();
		// for multiple rows just do each row
		for (int i = 0; i < noRows; i++) {
			insertData = Utilities.formulateArray(data[3 + i], Utilities.SVM, model.getColumnCount());
			rowIndex = Integer.parseInt(insertData[0]) - 1;
			rowData = Utilities.formulateArray(Utilities.TM + insertData[1], Utilities.TM, model.getColumnCount());
			model.insertRow(rowIndex, rowData);
		}
		// reassociate the listeners
		addBarListeners();
		// set the next edit point from the last inserted row
		Point editPoint = (Point) getNextCellEditable(new Point(0, rowIndex))[0];
		if (editPoint != null)
			setNextEditedPoint(editPoint.y, editPoint.x);
		// lock user from rest of screen
		container.updateLock(Utilities.lockUpdateType.awaitServer, 2);
		container.componentArrive(this, this, null, false);
	}

	/**
	 * Editing is stopped first; stopCellEditing can refuse, and then the table is still editing
	 * and the request is denied.
	 */
	public void deleteRows(String[] data, boolean isServer) throws Exception {
		if (mainTable.isEditing())
			mainTable.getCellEditor().stopCellEditing();
		String[] returnParms = Utilities.formulateArray(data[3], Utilities.SVM, 2);
		String sendMessage = getName() + Utilities.VM + data[3];
		int rowIndex = Integer.parseInt(returnParms[0]) - 1;
		int noRows = Integer.parseInt(returnParms[1]);
		// check if grid is editing.. if so send "not ok" message to Server
		if (mainTable.isEditing()) {
			if (isServer)
				container.sendCommand("Server.Grid.DeleteRows.Denied", sendMessage);
			return;
		}
		// first disassociate any listeners on table since we must add blank
		// values for render
		clearArrows();
		removeBarListeners();
		// clear user selection from table before we delete records
		mainTable.clearSelection();
		// delete the requested number of rows from the start row
		for (int i = 0; i < noRows && model.getRowCount() > rowIndex; i++) {
			model.deleteRow(rowIndex);
		}
		// Ensures a row still exists at the deletion point afterwards.
		checkRowCount(rowIndex + 1, false);
		addBarListeners();
		// send confirmation message if required
		if (isServer)
			container.sendCommand("Server.Grid.DeleteRows.Confirm", sendMessage);
		container.updateLock(Utilities.lockUpdateType.awaitServer, 2);
		container.componentArrive(this, this, null, false);
	}

	/**
	 * Each entry is a 1-based row deleted in the given order, so later numbers refer to the model
	 * after earlier deletions: "2" then "3" removes original rows 2 and 4. The loop stops at the
	 * first number beyond the model.
	 */
	public void deleteDataRows(String[] data) throws Exception {
		int noRows = data.length - 3;
		clearArrows();
		removeBarListeners();
		// clear user selection from table before we delete records
		mainTable.clearSelection();
		// stop cell editing so model can be modified
		if (mainTable.isEditing())
			mainTable.getCellEditor().stopCellEditing();
		for (int i = 0; i < noRows; i++) {
			int rowIndex = Integer.parseInt(data[3 + i]) - 1; // offset from
			// servers 1
			// start
			// about to delete a non existent row
			if (model.getRowCount() <= rowIndex)
				break;
			model.deleteRow(rowIndex);
		}
		// make sure there is now a phantom row after row deletes in case
		// records still remain
		Point point = getReqFocusPoint();
		// if point is still null take first editable cell
		if (point == null)
			point = (Point) getNextCellEditable(new Point(0, 0))[0];
		int rowIndex = point.y;
		checkRowCount(rowIndex + 1, false);
		addBarListeners();
		// lock user from rest of screen
		container.updateLock(Utilities.lockUpdateType.awaitServer, 2);
		container.componentArrive(this, this, null, false);
	}

	/**
	 * Removes every adjustment listener on the vertical scroll bar, not only the refresh listener.
	 */
	public void setRefreshOff() {
		serverRefresh = false;
		if (getVerticalScrollBar().getAdjustmentListeners().length > 0) {
			for (int i = getVerticalScrollBar().getAdjustmentListeners().length - 1; i >= 0; i--)
				getVerticalScrollBar().removeAdjustmentListener(getVerticalScrollBar().getAdjustmentListeners()[i]);
		}
	}

	/**
	 * row is 1-based; values of 0 or below disarm the refresh. The listener is added only when the
	 * scroll bar has none, so it is never registered twice.
	 */
	public void setRefreshRow(int row) {
		if (row > 0) {
			if (getVerticalScrollBar().getAdjustmentListeners().length == 0)
				getVerticalScrollBar().addAdjustmentListener(adjustmentListener);
			// The row header is widened to fit "9999999".
			FontMetrics fm = getGraphics().getFontMetrics(pane.getRowHeaderTable().getFont());
			pane.getRowHeaderTable().getColumnModel().getColumn(0).setPreferredWidth(fm.stringWidth("9999999"));
			serverRefreshRow = row;
		} else {
			serverRefreshRow = -1;
			setRefreshOff();
		}
	}

	public void setGridRowLock(boolean value) {
		gridRowLock = value;
	}

	/**
	 * Grid.Row.Font and Grid.Row.Underline take their row list from data[5], the other commands
	 * from data[4]; messages that are too short are dropped silently. An unrecognised command
	 * still grows the model but sets no style.
	 */
	public void updateRowStyle(String[] data) throws Exception {
		String[] rowArray = null;
		if (!data[0].equals("Grid.Row.Font") && !data[0].equals("Grid.Row.Underline")) {
			if (data.length < 5)
				return;
			rowArray = Utilities.formulateArray(data[4], Utilities.SVM, 0);
		} else {
			if (data.length < 6)
				return;
			rowArray = Utilities.formulateArray(data[5], Utilities.SVM, 0);
		}
		int startColumn = 1;
		String styleProps = null;
		// The style string has 13 fields separated by Utilities.SVM; colour commands put data[3] in
		// field 2 or field 3, and the leading separators fill the earlier fields with "".
		if (data[0].equals("Grid.Font.Row.Colour"))
			styleProps = String.valueOf(Utilities.SVM) + Utilities.SVM + data[3];
		if (data[0].equals("Grid.Row.Colour"))
			styleProps = String.valueOf(Utilities.SVM) + Utilities.SVM + Utilities.SVM + data[3];
		if (data[0].equals("Grid.Row.Font"))
			styleProps = data[3] + Utilities.SVM + data[4];
		if (data[0].equals("Grid.Row.Underline")) {
			String[] propArray = Utilities.formulateArray("", Utilities.SVM, 13);
			// set the south line border (bottom of grid row)
			propArray[6] = data[3];
			propArray[7] = data[4];
			styleProps = Utilities.formulateString(propArray, String.valueOf(Utilities.SVM));
		}
		// Field 10 gives the start column and field 9 is moved to field 12; fields 8 to 11 are
		// then cleared so no side borders are applied.
		if (data[0].equals("Grid.Row.Props")) {
			// set row alignment, font, fontweight, fontcolor, cell
			// colour, line border, cell type, start column, style flags
			String[] propArray = Utilities.formulateArray(data[3], Utilities.SVM, 13);
			if (!propArray[10].equals(""))
				startColumn = Integer.parseInt(propArray[10]);
			propArray[12] = propArray[9];
			propArray[8] = "";
			propArray[9] = "";
			propArray[10] = "";
			propArray[11] = "";
			styleProps = Utilities.formulateString(propArray, String.valueOf(Utilities.SVM));
		}
		for (int i = 0; i < rowArray.length; i++) {
			if (rowArray[i].equals(""))
				continue;
			int rowIndex = Integer.parseInt(rowArray[i]);
			// add a new row if none is available
			checkRowCount(rowIndex, false);
			if (styleProps != null)
				model.setRowProperties(rowIndex - 1, styleProps, startColumn);
		}
		// Note repaint must be called here or updates don't happen immediately
		repaint();
	}

	/**
	 * data[3] is the 1-based starting row; each later entry holds three keys separated by '&' and
	 * is applied to every column of its row. Start 2 with two entries needs 3 rows.
	 */
	public void updateRowKeys(String[] data) throws Exception {
		// set row number (server offset)
		int nextRow = Integer.parseInt(data[3]) - 1;
		// add a new row if none is available
		checkRowCount(nextRow + data.length - 4, false);
		for (int r = 4; r < data.length; r++) {
			String[] keys = Utilities.formulateArray(data[r], '&', 3);
			for (int c = 0; c < mainTable.getColumnCount(); c++) {
				model.setCellKeys(nextRow, c, keys);
			}
			nextRow++;
		}
	}

	/**
	 * data[4] lists the columns and data[3] holds the style. For Grid.Col.Props, field 8 gives the
	 * start row, and fields 4-7 (north/south) are moved into 8-11 (west/east), clearing 4-7.
	 */
	public void updateColumnStyle(String[] data) throws Exception {
		String[] colArray = null;
		colArray = Utilities.formulateArray(data[4], Utilities.SVM, 0);
		String styleProps = null;
		int startRow = 1;
		if (data[0].equals("Grid.Col.Props")) {
			styleProps = data[3];
			String[] propArray = Utilities.formulateArray(styleProps, Utilities.SVM, 13);
			if (!propArray[8].equals(""))
				startRow = Integer.parseInt(propArray[8]);
			// move the line border properties into the west/east positions
			String[] newArray = new String[13];
			System.arraycopy(propArray, 0, newArray, 0, propArray.length);
			for (int i = 4; i < 8; i++)
				newArray[i] = "";
			for (int i = 8; i < 12; i++)
				newArray[i] = propArray[i - 4];
			styleProps = Utilities.formulateString(newArray, String.valueOf(Utilities.SVM));
		}
		for (int i = 0; i < colArray.length; i++) {
			int columnIndex = Integer.parseInt(colArray[i]);
			// set column properties
			if (styleProps != null)
				model.setColumnProperties(columnIndex, styleProps, startRow);
		}
	}

	public void updateColumnKeys(String[] data) throws Exception {
		// set row number (server offset)
		int nextRow = Integer.parseInt(data[3]) - 1;
		// add a new row if none is available
		checkRowCount(nextRow + data.length - 4, false);
		for (int r = 4; r < data.length; r++) {
			String[] colInfo = Utilities.formulateArray(data[r], Utilities.SVM, 1);
			// row select grids only use the first column
			if (gridType == 1)
				colInfo = new String[] { colInfo[0] };
			for (int c = 0; c < colInfo.length; c++) {
				String[] keys = Utilities.formulateArray(colInfo[c], '&', 3);
				model.setCellKeys(nextRow, c, keys);
			}
			nextRow++;
		}
	}

	public void updateColumnSelection() {
		if (container.getLastFocusComponent().equals(this))
			container.updateBars(pane);
	}

	/**
	 * Each entry from startIndex is "column, row" separated by Utilities.SVM with a 1-based row; the
	 * column is passed through unchanged. Grid.Font takes data[3] and data[4], so its entries
	 * start at data[5].
	 */
	public void updateCellStyle(String[] data) throws Exception {
		int startIndex = 4;
		String styleProps = null;
		if (data[0].equals("Grid.Font.Cell.Colour"))
			styleProps = String.valueOf(Utilities.SVM) + Utilities.SVM + data[3];
		if (data[0].equals("Grid.Cell.Colour"))
			styleProps = String.valueOf(Utilities.SVM) + Utilities.SVM + Utilities.SVM + data[3];
		if (data[0].equals("Grid.Font")) {
			styleProps = data[3] + Utilities.SVM + data[4];
			startIndex++;
		}
		// data[3] and data[4] hold the border values, data[5] the sides (n, s, w, e, any case),
		// and data[6] and data[7] the start and end cells. Style fields 4-5 are north, 6-7 south,
		// 8-9 west and 10-11 east.
		if (data[0].equals("Grid.LineBorder")) {
			String[] startPos = Utilities.formulateArray(data[6], Utilities.SVM, 2);
			String[] endPos = Utilities.formulateArray(data[7], Utilities.SVM, 2);
			int startCol = Integer.parseInt(startPos[0]);
			int endCol = Integer.parseInt(endPos[0]);
			// server 1 offset rows
			int startRow = Integer.parseInt(startPos[1]) - 1;
			int endRow = Integer.parseInt(endPos[1]) - 1;
			String[] propArray = Utilities.formulateArray("", Utilities.SVM, 13);
			String[] styles = Utilities.formulateArray(data[5], Utilities.SVM, 0);
			for (int i = 0; i < styles.length; i++) {
				if (styles[i].toLowerCase().equals("n")) {
					propArray[4] = data[3];
					propArray[5] = data[4];
				}
				if (styles[i].toLowerCase().equals("s")) {
					propArray[6] = data[3];
					propArray[7] = data[4];
				}
				if (styles[i].toLowerCase().equals("w")) {
					propArray[8] = data[3];
					propArray[9] = data[4];
				}
				if (styles[i].toLowerCase().equals("e")) {
					propArray[10] = data[3];
					propArray[11] = data[4];
				}
			}
			// Each side is written from a fresh copy of its two fields and then cleared, so each
			// setCellProperties call carries only one side. For sides n and w with start 1,1 and
			// end 3,2, north goes on row 0 for columns 1 to 3 and west on rows 0 to 1 of column 1.
			String[] newArray = Utilities.formulateArray("", Utilities.SVM, 13);
			// set colour information for horizontal (north and south) lines
			if (!propArray[4].equals("") || !propArray[5].equals("")) {
				newArray[4] = propArray[4];
				newArray[5] = propArray[5];
				styleProps = Utilities.formulateString(newArray, String.valueOf(Utilities.SVM));
				// update north (top) line on all cells between start and
				// endcolumns
				for (int i = startCol; i <= endCol; i++)
					model.setCellProperties(startRow, i, styleProps);
				// clear properties
				newArray[4] = "";
				newArray[5] = "";
			}
			// set south cell (bottom of line border)
			if (!propArray[6].equals("") || !propArray[7].equals("")) {
				newArray[6] = propArray[6];
				newArray[7] = propArray[7];
				styleProps = Utilities.formulateString(newArray, String.valueOf(Utilities.SVM));
				// update south line on all cells between start and end columns
				for (int i = startCol; i <= endCol; i++)
					model.setCellProperties(endRow, i, styleProps);
				// clear properties
				newArray[6] = "";
				newArray[7] = "";
			}
			// set the vertical lines west and east
			if (!propArray[8].equals("") || !propArray[9].equals("")) {
				newArray[8] = propArray[8];
				newArray[9] = propArray[9];
				styleProps = Utilities.formulateString(newArray, String.valueOf(Utilities.SVM));
				// update West line on all cells between startrow and endrow
				for (int i = startRow; i <= endRow; i++)
					model.setCellProperties(i, startCol, styleProps);
				// clear properties
				newArray[8] = "";
				newArray[9] = "";
			}
			if (!propArray[10].equals("") || !propArray[11].equals("")) {
				newArray[10] = propArray[10];
				newArray[11] = propArray[11];
				styleProps = Utilities.formulateString(newArray, String.valueOf(Utilities.SVM));
				// update East line on all cells between startrow and endrow
				for (int i = startRow; i <= endRow; i++)
					model.setCellProperties(i, endCol, styleProps);
				// clear properties
				newArray[10] = "";
				newArray[11] = "";
			}
			// don't do anything else here
			return;
		}
		for (int i = startIndex; i < data.length; i++) {
			String[] indexes = Utilities.formulateArray(data[i], Utilities.SVM, 2);
			// server offset rows from 1
			int rowIndex = Integer.parseInt(indexes[1]) - 1;
			int columnIndex = Integer.parseInt(indexes[0]);
			if (styleProps != null)
				model.setCellProperties(rowIndex, columnIndex, styleProps);
		}
		// Note repaint must be called here or updates don't happen immediately
		repaint();
	}

	/**
	 * @return the model row of the selected row (-1 when none), the row the server knows
	 */
	private int selectedModelRow() {
		return TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), mainTable.getSelectedRow());
	}

	/**
	 * @return the model row of the row shown step rows from the one showing model row row; past either end of the
	 *         grid, the row shown itself (below 0, or at least the row count)
	 */
	private int stepRow(int row, int step) {
		int shown = TableModelWrapperUtils.getRowAt(mainTable.getModel(), row) + step;
		if (shown < 0 || shown >= mainTable.getRowCount())
			return shown;
		return TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), shown);
	}

	/**
	 * Records the selected cell (view column, model row) as the next point before departing, and
	 * arms the one-shot skip in editCell.
	 */
	public void updateListSelection() {
		if (mainTable.getSelectedColumn() > -1 && mainTable.getSelectedRow() > -1) {
			nextPoint = new Point(mainTable.getSelectedColumn(), selectedModelRow());
			updateSelection = false;
			container.componentDepart(this, this, null, container.sendFieldOnMouse);
		}
	}

	/**
	 * nextPoint is dropped when it lies past the last row; then the first editable cell is used.
	 */
	public void requestFocus() {
		Point editPoint = null;
		if (nextPoint != null) {
			editPoint = nextPoint;
			// cover situation on exit where rows are unlocked and a subsequent
			// edit is actioned
			if ((editPoint.y + 1) > model.getRowCount())
				editPoint = null;
		}
		// ensure cursor is at the first possible position of the table
		if (editPoint == null) {
			editPoint = (Point) getNextCellEditable(new Point(0, 0))[0];
		}
		// targets the last selected cell
		if (editPoint != null) {
			editCell(editPoint.y, editPoint.x);
		}
		// place the caret where the user clicked when fields aren't preselected
		if (!preSelectField && mainTable.isEditing()) {
			JTextComponent textComponent = (JTextComponent) mainTable.getEditorComponent();
			// set default as the beginning of the plain text
			lastCaretPosition = 0;
			// The mouse point is converted into editor coordinates to find the caret offset, and
			// is consumed so a later focus does not reuse it.
			if (lastMousePoint != null) { // Place cursor where it was last
				// clicked
				Point newPoint = SwingUtilities.convertPoint(mainTable, lastMousePoint, textComponent);
				lastCaretPosition = textComponent.viewToModel(newPoint);
				lastMousePoint = null;
			}
		}
		// Focus goes to the cell's editor when one is open, else to the main table inside the
		// viewport rather than to the pane.
		if (mainTable.getEditorComponent() != null)
			mainTable.getEditorComponent().requestFocus();
		else
			getViewport().getComponent(0).requestFocus();
		repaint();
	}

	/**
	 * Registered on both the main table and the pane, since keyboard focus normally lands on the
	 * inner table.
	 */
	public void addFocusListener(FocusListener listener) {
		mainTable.addFocusListener(listener);
		super.addFocusListener(listener);
	}

	/**
	 * Returns model coordinates: x is the 1-based model column, because column 0 is the row
	 * header, and y is the 0-based row. It defaults to (1,0) when nothing is selected or edited.
	 */
	public Point getCellPoint(boolean editing) {
		int columnIndex = 1;
		int rowIndex = 0;
		if (editing && mainTable.isEditing()) {
			columnIndex = TableModelWrapperUtils.getActualColumnAt(mainTable.getModel(), mainTable.getEditingColumn()) + 1;
			rowIndex = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), mainTable.getEditingRow());
		} else {
			int currentColumn = TableModelWrapperUtils.getActualColumnAt(mainTable.getModel(), mainTable.getSelectedColumn());
			int currentRow = selectedModelRow();
			if (currentColumn > -1 && currentRow > -1) {
				columnIndex = currentColumn + 1;
				rowIndex = currentRow;
			}
		}
		return new Point(columnIndex, rowIndex);
	}

	/**
	 * Non-editable cells report the server value of the requested focus cell instead of their own
	 * contents.
	 */
	public String getCellValue() {
		Point cellPoint = getCellPoint(true);
		if (model.isCellEditable(cellPoint.y, cellPoint.x))
			return (String) model.getValueAt(cellPoint.y, cellPoint.x);
		else
			return getServerValue();
	}

	/**
	 * Uses the requested focus cell, not the current selection; returns "" when there is no cell
	 * object.
	 */
	public String getServerValue() {
		Point point = getReqFocusPoint();
		// if point is still null take first editable cell
		if (point == null)
			point = (Point) getNextCellEditable(new Point(0, 0))[0];
		UniqueTableCellObject cellObject = model.getCellObject(point.y, point.x + 1);
		if (cellObject != null)
			return cellObject.serverValue;
		else
			return "";
	}

	/**
	 * An editor that is not a JTextField yields "".
	 */
	public String getValue() {
		if (mainTable.isEditing()) {
			String value = getEditingValue();
			if (value != null)
				return value;
			else
				return "";
		} else
			return getCellValue();
	}

	/**
	 * data[1] is the value ("clear" means ""), the optional data[2] is a model column used as
	 * given, and data[3] is a 1-based row. Without them the requested focus cell is used.
	 */
	public void populate(String[] data, boolean updateServerValue) throws Exception {
		Point point = getReqFocusPoint();
		// if point is still null take first editable cell
		if (point == null)
			point = (Point) getNextCellEditable(new Point(0, 0))[0];
		int columnIndex = point.x + 1;
		int rowIndex = point.y;
		// if column and row are supplied then populate those cells
		if (data.length > 2) {
			if (!data[2].equals(""))
				columnIndex = Integer.parseInt(data[2]);
			if (!data[3].equals(""))
				// offset server because it starts at 1
				rowIndex = Integer.parseInt(data[3]) - 1;
		}
		// check if a new row is required
		checkRowCount(rowIndex + 1, false);
		// get cell based upon logical position
		UniqueTableCellObject cellObject = model.getCellObject(rowIndex, columnIndex);
		if (cellObject != null) {
			if (data[1].equals("clear"))
				data[1] = "";
			if (updateServerValue)
				cellObject.serverValue = data[1];
			// if table is editing we must populate the editor not the table
			// because this is a temporary acceptance
			if (mainTable.isEditing() && mainTable.getEditingColumn() == (columnIndex - 1) && TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), mainTable.getEditingRow()) == rowIndex)
				setEditingValue(data[1]);
			else {
				// cells with a north border alignment keep their value
				if (cellObject.style.getBorder() != null) {
					UniqueTableBorder border = (UniqueTableBorder) cellObject.style.getBorder();
					if (border.northAlignment > 0)
						return;
				}
				model.setValueAt(data[1], rowIndex, columnIndex);
			}
			model.fireTableCellUpdated(rowIndex, columnIndex - 1);
		} else
			throw new Exception("Unable to locate cell to Populate");
	}

	/**
	 * data[3] is either "clear" or the 1-based start row; each later entry is one row of cell
	 * values separated by Utilities.SVM, and missing trailing cells become "". With start "3" and
	 * three rows, rows 2 to 4 are written and the model must hold 5 rows.
	 */
	public void populateGrid(String[] data, boolean updateServerValue) throws Exception {
		// disassociate all listeners
		removeBarListeners();
		if (data[3].equals("clear")) {
			// remove listeners before updating
			removeBarListeners();
			if (mainTable.isEditing()) {
				setEditingValue("");
				mainTable.getCellEditor().stopCellEditing();
			}
			model.clear();
			addBarListeners();
			repaint();
			return;
		}
		int startRow = Integer.parseInt(data[3]) - 1; // server offset
		int rowCount = data.length - 4;
		// add rows if required
		checkRowCount(rowCount + startRow, false);
		for (int i = 0; i < rowCount; i++) {
			String[] rowInfo = Utilities.formulateArray(data[i + 4], Utilities.SVM, 0);
			for (int c = 0; c < model.getColumnCount() - 1; c++) {
				// get cell at logical row and column
				UniqueTableCellObject cellObject = model.getCellObject(startRow, c + 1);
				String value = "";
				if (c < rowInfo.length)
					value = rowInfo[c];
				model.setValueAt(value, startRow, c + 1);
				if (updateServerValue)
					cellObject.serverValue = value;
				if (mainTable.isEditing()) { // if table is editing we must populate the editor
					// not the table
					Point cellPoint = getCellPoint(true);
					if (cellPoint.x == c + 1 && startRow == cellPoint.y)
						setEditingValue(value);
				}
			}
			startRow++;
		}
		Point point = getReqFocusPoint();
		if (mainTable.isEditing() && point == null) {
			Point editPoint = (Point) getNextCellEditable(new Point(0, 0))[0];
			if (editPoint != null) {
				// move to the top left editable cell
				editCell(editPoint.y, editPoint.x);
			}
		}
		addBarListeners();
		repaint();
		return;
	}

	/**
	 * The model is cleared first, then rebuilt one row at a time from the source rows listed in
	 * data[4] (1-based), or from every source row when data[4] is "".
	 */
	public void copyGrid(UniqueTable sourceTable, String[] data) throws Exception {
		// disassociate all listeners
		removeBarListeners();
		model.clear();
		if (mainTable.isEditing())
			setEditingValue("");
		String[] rowNumbers;
		if (data[4].equals("")) {
			rowNumbers = new String[sourceTable.getModel().getRowCount()];
			for (int i = 0; i < rowNumbers.length; i++) {
				rowNumbers[i] = String.valueOf(i + 1);
			}
		} else
			rowNumbers = Utilities.formulateArray(data[4], Utilities.SVM, 1);
		int sourceRow = 0;
		int destCol = 0;
		UniqueTableCellObject sourceCellObject = null;
		UniqueTableCellObject destCellObject = null;
		UniqueTableModel sourceModel = (UniqueTableModel) sourceTable.getModel();
		for (int i = 0; i < rowNumbers.length; i++) {
			destCol = 0;
			// server offset rows from 1
			sourceRow = Integer.parseInt(rowNumbers[i]) - 1;
			checkRowCount(i + 1, false);
			for (int c = 1; c < sourceTable.getModel().getColumnCount(); c++) {
				destCol++;
				// note this will get cell from the logical column - not one set
				// within this table
				sourceCellObject = sourceModel.getCellObject(sourceRow, c);
				// if multiselect we must ensure the row number column is
				// included at position one
				if (c == 1 && !data[4].equals("")) {
					if (data[5].equals("1")) {
						destCellObject = model.getCellObject(i, destCol);
						// set row number in both serverValue and value fields
						// rather than cell contents
						destCellObject.serverValue = rowNumbers[i];
						destCellObject.value = rowNumbers[i];
						destCellObject.style = sourceCellObject.copyStyle();
						destCol++;
					}
				}
				// put into the column on this model
				destCellObject = model.getCellObject(i, destCol);
				// populate cellObject with supplied contents
				destCellObject.serverValue = sourceCellObject.serverValue;
				destCellObject.value = sourceCellObject.value;
				// barInfo is cloned and the style is copied so the two tables never share mutable
				// cell state.
				destCellObject.barInfo = (ArrayList) sourceCellObject.barInfo.clone();
				destCellObject.style = sourceCellObject.copyStyle();
			}
		}
		Point point = getReqFocusPoint();
		if (mainTable.isEditing() && point == null) {
			Point editPoint = (Point) getNextCellEditable(new Point(0, 0))[0];
			if (editPoint != null) {
				// move to the top left editable cell
				editCell(editPoint.y, editPoint.x);
			}
		}
		addBarListeners();
		repaint();
		return;
	}

	public void selectValue() {
		// nothing to do method not required
	}

	/**
	 * Returns false when focus was sent elsewhere or the cell was reset, meaning the field is not
	 * resent. With nothing selected, the last row is selected first.
	 */
	public boolean revert() throws Exception {
		// select row if nothing currently selected
		int currentRow = mainTable.getSelectedRow();
		if (currentRow == -1)
			mainTable.setRowSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
		// stop first editable cell generating focus event if readonly grid
		if (gridType <= 2) {
			Component prevComp = Utilities.checkComponentParentToolbar(targetPreviousFocus());
			if (prevComp instanceof UniquePanel || prevComp instanceof UniqueToolbar) {
				try {
					container.sendBarCommand("ScreenFileEsc");
				} catch (Exception e) {
					// do nothing
				}
			}
			if (prevComp != null) {
				try {
					container.updateLock(Utilities.lockUpdateType.sendDefault, true);
					container.componentDepart(this, prevComp, null, false);
				} catch (Exception e) {
					// do nothing
				}
				return false;
			}
		}
		// handle user editing attempts first
		String value = getValue();
		// nothing in value means error on table so just leave
		if (value == null)
			return true;
		if (value.equals(getServerValue())) {
			// carry on processing
			processEscape();
			return true;
		} else // reset to valid value
		{
			populate(new String[] { "", getServerValue() }, false);
			// don't resend field to server
			return false;
		}
	}

	public void changeEnable(boolean flag) {
		this.setEnabled(flag);
	}

	public void changeView(boolean flag) {
		this.setVisible(flag);
	}

	/**
	 * false restores the row header text from serverValue and clears the arrow; true marks the
	 * requested focus row.
	 */
	public void changeColor(boolean flag) {
		Point cellPoint = getReqFocusPoint();
		UniqueTableCellObject rowObject = model.getCellObject(cellPoint.y, 0);
		if (!flag) {
			removeBarListeners();
			clearSelection();
			addBarListeners();
			model.setValueAt(rowObject.serverValue, cellPoint.y, 0);
			clearArrows();
		} else
			changeArrowPoint(cellPoint);
	}

	/**
	 * The row header cell shows "arrow" for the current row; it is restored from serverValue only
	 * if it still shows "arrow".
	 */
	private void clearArrows() {
		while (arrowPoints.size() > 0) {
			Point arrowPoint = (Point) arrowPoints.get(0);
			// restore row count character to actual position
			UniqueTableCellObject arrowObject = model.getCellObject(arrowPoint.y, 0);
			// if the lastArrow is "arrow" then restore contents of cell
			if (arrowObject.value.equals("arrow"))
				model.setValueAt(arrowObject.serverValue, arrowPoint.y, 0);
			arrowPoints.remove(0);
		}
	}

	/**
	 * Point equality is by value, so repeating the current row does nothing; at most one arrow is
	 * shown at a time.
	 */
	private void changeArrowPoint(Point nextArrowPoint) {
		// only add in datapoint if it hasn't been added
		if (arrowPoints.contains(nextArrowPoint))
			return;
		// remove all old arrows
		clearArrows();
		// set the new point (to show row is current candidate)
		model.setValueAt("arrow", nextArrowPoint.y, 0);
		// add the point to the list of arrows (so it can be removed)
		arrowPoints.add(nextArrowPoint);
		// Note repaint must be called here or updates don't happen immediately
		pane.getRowHeaderTable().repaint();
	}

	public boolean checkPopup(String command) {
		return false;
	}

	/**
	 * Only the first listener of each type is removed; addBarListeners always calls this first, so
	 * repeated calls keep one of each. The casts assume the default column and selection models.
	 */
	private void removeBarListeners() {
		DefaultTableColumnModel columnModel = (DefaultTableColumnModel) mainTable.getColumnModel();
		TableColumnModelListener[] columnListeners = columnModel.getColumnModelListeners();
		for (int i = 0; i < columnListeners.length; i++) {
			if (columnListeners[i] instanceof UniqueTableColumnListener) {
				columnModel.removeColumnModelListener(columnListeners[i]);
				break;
			}
		}
		DefaultListSelectionModel selectModel = (DefaultListSelectionModel) mainTable.getSelectionModel();
		ListSelectionListener[] selectionListeners = selectModel.getListSelectionListeners();
		for (int i = 0; i < selectionListeners.length; i++) {
			if (selectionListeners[i] instanceof UniqueTableSelectionListener) {
				selectModel.removeListSelectionListener(selectionListeners[i]);
				break;
			}
		}
	}

	/**
	 * selectNoneAction swallows a key. Replacing the default next-cell, start-editing and cancel
	 * actions stops JTable from moving the selection or editing on its own, so movement goes
	 * through processEnter, processUp and processDown.
	 */
	private void addInputMaps() {
		AbstractAction selectNoneAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
			}
		};
		AbstractAction entAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Point focusPoint = null;
				boolean sendField = true;
				boolean sendMouse = false;
				boolean result = true;
				Object[] returnData = processEnter();
				if (returnData != null) {
					// Index 1 is sendField and index 2 sendMouse, both as strings; null keeps the
					// defaults of true and false.
					focusPoint = (Point) returnData[0];
					if (returnData[1] != null)
						sendField = Boolean.parseBoolean((String) returnData[1]);
					if (returnData[2] != null)
						sendMouse = Boolean.parseBoolean((String) returnData[2]);
				}
				if (focusPoint != null) {
					processKeyEvent(result, sendField, sendMouse, focusPoint, KeyEvent.VK_ENTER);
				}
			}
		};
		AbstractAction selectDownAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Point focusPoint = null;
				boolean sendField = true;
				boolean sendMouse = false;
				boolean result = true;
				Object[] returnData = processDown();
				if (returnData != null) {
					focusPoint = (Point) returnData[0];
					if (returnData[1] != null)
						sendField = Boolean.parseBoolean((String) returnData[1]);
					if (returnData[2] != null)
						sendMouse = Boolean.parseBoolean((String) returnData[2]);
				}
				if (focusPoint != null) {
					processKeyEvent(result, sendField, sendMouse, focusPoint, KeyEvent.VK_DOWN);
				}
			}
		};
		AbstractAction selectUpAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Point focusPoint = null;
				boolean sendField = true;
				boolean sendMouse = false;
				boolean result = true;
				Object[] returnData = processUp();
				if (returnData != null) {
					focusPoint = (Point) returnData[0];
					if (returnData[1] != null)
						sendField = Boolean.parseBoolean((String) returnData[1]);
				}
				if (focusPoint != null) {
					processKeyEvent(result, sendField, sendMouse, focusPoint, KeyEvent.VK_UP);
				}
			}
		};
		pane.getMainTable().getActionMap().put("selectNextColumnCell", selectNoneAction);
		pane.getMainTable().getActionMap().put("selectNextRowCell", selectNoneAction);
		pane.getMainTable().getActionMap().put("ENT", entAction);
		pane.getMainTable().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENT");
		if (gridType == 1 || gridType == 3) {
			pane.getMainTable().getActionMap().put("selectNextRow", selectDownAction);
			pane.getMainTable().getActionMap().put("selectPreviousRow", selectUpAction);
		}
		// Cell-select grids also drop the default column moves; left and right are handled in
		// processKeyBinding.
		if (gridType == 4) {
			pane.getMainTable().getActionMap().put("selectNextRow", selectDownAction);
			pane.getMainTable().getActionMap().put("selectPreviousRow", selectUpAction);
			pane.getMainTable().getActionMap().put("selectNextColumn", selectNoneAction);
			pane.getMainTable().getActionMap().put("selectPreviousColumn", selectNoneAction);
		}
		// stop beeps on F2 press when start cellediting is called
		pane.getMainTable().getActionMap().put("startEditing", selectNoneAction);
		pane.getMainTable().getActionMap().put("cancel", selectNoneAction);
		// stop hiding editors on focus change
		pane.getMainTable().putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
	}

	private void addBarListeners() {
		removeBarListeners();
		// add selection listener to notify server
		mainTable.getSelectionModel().addListSelectionListener(new UniqueTableSelectionListener(this));
		mainTable.getColumnModel().addColumnModelListener(new UniqueTableColumnListener(this));
	}

	/**
	 * Requires at least one selected row. The row is 1-based and the count is 1 unless multi-row
	 * change is on.
	 */
	public String getBarString() {
		int[] selectedRows = mainTable.getSelectedRows();
		int length = 1;
		if (multiRowChange)
			length = selectedRows.length;
		// Server is always 1 offset !
		int rowIndex = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), selectedRows[0]);
		return getName() + Utilities.VM + String.valueOf(rowIndex + 1) + Utilities.SVM + String.valueOf(length);
	}

	/**
	 * The clone keeps "noSwitch", added when the model has at most one row, out of the cell's own
	 * list.
	 */
	public ArrayList getBarInfo() {
		Point cellPoint = getCellPoint(true);
		if (cellPoint.x > -1 && cellPoint.y > -1) {
			UniqueTableCellObject cellObject = model.getCellObject(cellPoint.y, cellPoint.x);
			ArrayList barInfo = (ArrayList) cellObject.barInfo.clone();
			if (model.getRowCount() <= 1)
				barInfo.add("noSwitch");
			return barInfo;
		} else
			return null;
	}

	/**
	 * Result is "name, start column, start row, end column, end row" separated by Utilities.SVM,
	 * 1-based, followed by the row-select list; all zeros when nothing is selected or edited.
	 */
	public String getLastFocusString() {
		int[] selectedColumns = mainTable.getSelectedColumns();
		int[] selectedRows = mainTable.getSelectedRows();
		int startColumnIndex = 0;
		int endColumnIndex = 0;
		int startRowIndex = 0;
		int endRowIndex = 0;
		if (selectedColumns.length != 0 && selectedRows.length != 0) {
			// offsets cell numbers by 1 - server starts from 1
			startColumnIndex = TableModelWrapperUtils.getActualColumnAt(mainTable.getModel(), selectedColumns[0]) + 1;
			endColumnIndex = TableModelWrapperUtils.getActualColumnAt(mainTable.getModel(), selectedColumns[selectedColumns.length - 1]) + 1;
			startRowIndex = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), selectedRows[0]) + 1; // offsets row number by 1 server starts from 1
			endRowIndex = TableModelWrapperUtils.getActualRowAt(mainTable.getModel(), selectedRows[selectedRows.length - 1]) + 1;
		} else if (mainTable.getEditorComponent() != null) {
			Point cellPoint = getCellPoint(true);
			startColumnIndex = cellPoint.x;
			endColumnIndex = startColumnIndex;
			startRowIndex = cellPoint.y + 1;
			endRowIndex = startRowIndex;
		}
		String focusString = getName() + Utilities.SVM + String.valueOf(startColumnIndex) + Utilities.SVM + String.valueOf(startRowIndex) + Utilities.SVM + String.valueOf(endColumnIndex) + Utilities.SVM + String.valueOf(endRowIndex);
		// send a selected grid list when get last focus string is called
		focusString += getRowSelection();
		return focusString;
	}

	public String getCurrentFocusString() {
		Point point = getReqFocusPoint();
		// if point is still null take first editable cell
		if (point == null)
			point = (Point) getNextCellEditable(new Point(0, 0))[0];
		return getName() + Utilities.SVM + String.valueOf(point.x + 1) + Utilities.SVM + String.valueOf(point.y + 1);
	}

	/**
	 * Reads lockObject.reqFocus unless it is null or "Toolbar", otherwise currentFocus. The text
	 * is "name, column, row" separated by Utilities.SVM and 1-based; it is used only when the name is
	 * this table's and both numbers are present, otherwise (0,0). This method never returns null.
	 */
	private Point getReqFocusPoint() {
		Point returnPoint = null;
		// get coordinates of last readfocus coordinates
		String[] reqFocusString = Utilities.formulateArray("", Utilities.SVM, 3);
		// need to check for saved reqfocus - if not saved then go with the
		// current focus
		if (container.lockObject.reqFocus != null && !container.lockObject.reqFocus.equals("Toolbar"))
			reqFocusString = Utilities.formulateArray(container.lockObject.reqFocus, Utilities.SVM, 3);
		else if (container.lockObject.currentFocus != null)
			reqFocusString = Utilities.formulateArray(container.lockObject.currentFocus, Utilities.SVM, 3);
		if (reqFocusString[0].equals(this.getName()) && !reqFocusString[1].equals("") && !reqFocusString[2].equals(""))
			// server starts from 1
			returnPoint = new Point(Integer.parseInt(reqFocusString[1]) - 1, Integer.parseInt(reqFocusString[2]) - 1);
		else
			// default to table 0 pos -
			returnPoint = new Point(0, 0);
		// Only rows past the row count are reset; y equal to the row count is kept and points at
		// the row just after the last one.
		if (returnPoint.y > model.getRowCount())
			returnPoint.y = 0;
		return returnPoint;
	}

	public String getNextFocusString() {
		if (nextPoint == null)
			nextPoint = (Point) getNextCellEditable(new Point(0, 0))[0];
		// server starts from 1
		return getName() + Utilities.SVM + String.valueOf(nextPoint.x + 1) + Utilities.SVM + String.valueOf(nextPoint.y + 1);
	}

	/**
	 * notifyGained 1 always sends the default, 2 only for an empty cell; the result is "value,
	 * column, row", 1-based.
	 */
	public String getDefaultString() {
		if (nextPoint == null)
			nextPoint = (Point) getNextCellEditable(new Point(0, 0))[0];
		Point cellPoint = nextPoint;
		UniqueTableColumnObject colObject = model.getColumnObject(cellPoint.x + 1);
		UniqueTableCellObject cellObject = model.getCellObject(nextPoint.y, nextPoint.x + 1);
		// automatically send default (notifyGained == 1) or if there is no
		// data
		if (colObject.notifyGained == 1 || (colObject.notifyGained == 2 && cellObject.value.toString().equals("")))
			// offset x and y co-ordinates by 1 for server 1 base
			return cellObject.value.toString() + Utilities.SVM + String.valueOf(cellPoint.x + 1) + Utilities.SVM + String.valueOf(cellPoint.y + 1);
		else
			return null;
	}

	/**
	 * Only grid types 3 and 4 send fields. The value goes when an editable cell changed under
	 * notifyLost, always under notifyLost 0, when overrideFlag is set, or under notifyLost 2 with
	 * no server value.
	 */
	public String getFieldString(boolean overrideFlag) {
		// only grid types above 2 send the field
		if (gridType > 2) {
			if (mainTable.isEditing())
				mainTable.getCellEditor().stopCellEditing();
			Point cellPoint = getReqFocusPoint();
			UniqueTableColumnObject colObject = model.getColumnObject(cellPoint.x + 1);
			UniqueTableCellObject cellObject = model.getCellObject(cellPoint.y, cellPoint.x + 1);
			if ((cellObject.isEditable && colObject.notifyLost > 0 && !cellObject.value.equals(cellObject.serverValue)) || (colObject.notifyLost == 0 && cellObject.isEditable) || overrideFlag || (colObject.notifyLost == 2 && cellObject.serverValue.equals(""))) {
				String sendValue = "";
				// A non-editable cell sends its server value twice, as both old and new value.
				if (!cellObject.isEditable)
					sendValue = cellObject.serverValue + Utilities.SVM + cellObject.serverValue;
				else
					sendValue = cellObject.serverValue + Utilities.SVM + cellObject.value;
				// offset real index positions because server starts 1 based
				return sendValue + Utilities.SVM + String.valueOf(cellPoint.x + 1) + Utilities.SVM + String.valueOf(cellPoint.y + 1);
			} else
				return null;
		} else
			return null;
	}

	public int getTableWidth() {
		return pane.getPreferredSize().width;
	}

	public boolean hasMouseListener() {
		return true;
	}

	public boolean hasKeyListener() {
		return true;
	}

	public boolean hasPopupListener() {
		return false;
	}

	public boolean hasVerifier() {
		return true;
	}

	public boolean isFirstFocusable() {
		return true;
	}

	/**
	 * Title labels go into column 0 at their given rows, the header row comes after one row per
	 * label plus a gap, and data follows it. With two labels the header is row 3 and data starts
	 * at row 4.
	 */
	public void JXLTableExport(Hashtable excelLabels, ArrayList excelImages, int type, final UniqueWorker worker) {
		customFormatArrObj.clear();
		try {
			worker.progressOccurred("Preparing...", 10);
			// The colour tables are static state shared through Utilities and are reset for each
			// export.
			Utilities.numColors = Colour.getAllColours().length;
			Utilities.customColorArr = new int[Utilities.numColors];
			Arrays.fill(Utilities.customColorArr, -1);
			Utilities.lastColorIndex = 0;
			// The temporary workbook is removed only when the JVM exits, so it stays available
			// while it is opened or printed.
			File exportFile = File.createTempFile("export", ".xls");
			exportFile.deleteOnExit();
			WritableWorkbook workbook = null;
			WritableSheet sheet = null;
			// create workbook
			workbook = Workbook.createWorkbook(exportFile);
			// Create workbook sheet
			sheet = workbook.createSheet("Sheet1", 0);
			// Add fonts
			WritableFont boldFont = new WritableFont(WritableFont.TAHOMA, 9, WritableFont.BOLD);
			WritableFont boldMonoFont = new WritableFont(WritableFont.createFont(Utilities.FIXED_FONT), 9, WritableFont.BOLD);
			// process title information for header
			WritableCellFormat titleFormat = new WritableCellFormat(boldFont);
			titleFormat.setFont(boldFont);
			titleFormat.setAlignment(Alignment.LEFT);
			titleFormat.setLocked(true);
			int rowcount = 0;
			Enumeration labelKeys = excelLabels.keys();
			while (labelKeys.hasMoreElements()) {
				int row = ((Integer) labelKeys.nextElement()).intValue();
				Label titleCell = new Label(0, row, (String) excelLabels.get(Integer.valueOf(row)), titleFormat);
				sheet.addCell(titleCell);
				rowcount++;
			}
			rowcount++;
			// add in table header data
			int noRows = model.getRowCount();
			int noColumns = model.getColumnCount();
			for (int i = 1; i < noColumns; i++) {
				UniqueTableColumnObject colObject = model.getColumnObject(i);
				if (colObject != null) {
					// set mask data
					WritableCellFormat headerFormat = new WritableCellFormat(boldFont, colObject.getMask());
					headerFormat.setFont(boldFont);
					if (colObject.style.getFont() != null && colObject.style.getFont().getName().equals(Utilities.FIXED_FONT))
						headerFormat.setFont(boldMonoFont);
					headerFormat.setWrap(true);
					String strData = colObject.header.replace('\n', (char) 10);
					Label label = new Label(i - 1, rowcount, strData, getJXLFormat(headerFormat));
					sheet.addCell(label);
					// set column width
					int colwidth = mainTable.getColumnModel().getColumn(i - 1).getWidth() / 6;
					CellView colView = new CellView();
					colView.setSize(colwidth * 256);
					sheet.setColumnView(i - 1, colView);
				}
			}
			rowcount++;
			worker.progressOccurred("Processing Data...", 20);
			for (int colloop = 1; colloop < noColumns; colloop++) {
				// iterate down the rows by column
				UniqueTableColumnObject colObject = model.getColumnObject(colloop);
				if (colObject != null) { // iterate through columns added from table model
					// Progress runs from 20 to 90 by column: column 3 of 6 gives 20 + 70 * 0.5 =
					// 55.
					int prgperc = (int) (20 + (70f * ((float) colloop / noColumns)));
					worker.progressOccurred("Processing Data...", prgperc);
					for (int rowloop = 0; rowloop < noRows; rowloop++) { // iterate through data rows added from
						// table model
						UniqueTableCellObject cellObject = model.getCellObject(rowloop, colloop);
						String strData = "";
						if (cellObject == null)
							return;
						WritableCellFormat cellFormat = new WritableCellFormat(Utilities.normalFont, colObject.getMask());
						cellFormat = cellObject.getJXLStyle(workbook, cellFormat);
						if (cellObject != null && cellObject.value != null && cellObject.value.toString().length() > 0) {
							strData = cellObject.value.toString();
						}
						// check if we should write a number
						try { // Uses Double to allow for scientific notation limit
							String unformattedData = strData.replace(",", "");
							unformattedData = unformattedData.replace(" ", "");
							double d = Double.parseDouble(unformattedData);
							if (d == 0 && colObject.supressZeros()) {
								strData = "";
								throw new NumberFormatException();
							}
							sheet.addCell(new jxl.write.Number(colloop - 1, rowloop + rowcount, d, getJXLFormat(cellFormat)));
						} catch (NumberFormatException nfexc) {
							// write a label if no number found
							Label label = new Label(colloop - 1, rowloop + rowcount, strData, getJXLFormat(cellFormat));
							sheet.addCell(label);
						}
					}
				}
			}
			rowcount += noRows;
			// insert any relevant images last
			worker.progressOccurred("Inserting Images...", 90);
			for (int i = 0; i < excelImages.size(); i++) {
				Image pngImage = null;
				File pngFile = null;
				try {
					File imageFile = (File) excelImages.get(i);
					// convert to png
					pngFile = SharedUtils.convertImageFile(imageFile, "png");
					if (pngFile == null)
						continue;
					ImageIcon imgIcon = new ImageIcon(pngFile.getPath());
					pngImage = imgIcon.getImage();
				} catch (Exception exImage) {
					Utilities.showErrorDialog(container, "Unable to convert Image - " + exImage.getMessage());
					continue;
				}
				// Images start one row below the data with three rows between them; the row height
				// is in twentieths of a point, so a 50 pixel image gives 1000.
				int rownum = rowcount + 1 + (i * 3); // Make 3 rows between images
				int colnum = 0;
				Blank blankCell = new Blank(colnum, rownum); // Cell must be initialized to
				// row height
				sheet.addCell(blankCell);
				int colwidth = 0;
				int spanCols = 1;
				for (int colloop = 0; colloop < noColumns - 1; colloop++) {
					colwidth += mainTable.getColumnModel().getColumn(colloop).getWidth();
					if (colwidth >= pngImage.getWidth(null)) {
						spanCols = colloop + 1;
						break;
					}
				}
				// Create the Writeable Image
				WritableImage img = new WritableImage(0, rownum, spanCols, 1, pngFile);
				Thread.sleep(100);
				sheet.addImage(img);
				// set the row height
				sheet.setRowView(rownum, pngImage.getHeight(null) * 20, false);
			}
			workbook.write();
			workbook.close();
			worker.progressOccurred("Complete.", 100);
			// Open file for the user display and local saving
			if (type == 1) {
				Utilities.OpenFile(exportFile);
			} else {
				try {
					Desktop.print(exportFile);
				} catch (Exception exc) {
					Utilities.showErrorDialog(container, "Could not Print Grid Contents - " + exc.getMessage());
				}
			}
		} catch (Exception exc) {
			Utilities.showErrorDialog(container, "Could not export to Spreadsheet - " + exc.getMessage());
		} finally {
			// The progress dialog is closed whether the export succeeds or fails.
			if (container.getProgressPanel() != null)
				container.getProgressPanel().closeDialog();
		}
	}

	/**
	 * Returns the stored format equal to the one given, so the workbook holds one instance per
	 * distinct format; equality is WritableCellFormat's own, and the list is cleared at the start
	 * of each export.
	 */
	private WritableCellFormat getJXLFormat(WritableCellFormat format) {
		if (!customFormatArrObj.contains(format)) {
			customFormatArrObj.add(format);
		}
		// return the stored equal Format
		return (WritableCellFormat) customFormatArrObj.get(customFormatArrObj.indexOf(format));
	}

	public void addMultiValueChar(char character) {
		if (mainTable.isEditing()) {
			Component comp = mainTable.getEditorComponent();
			if (comp instanceof JTextField) {
				Utilities.insertText((JTextField) comp, character);
			}
		}
	}

	/**
	 * Only one event is processed at a time: keys are dropped while the server is awaited, unless
	 * the wait state is 3.
	 */
	private boolean processKeyEvent(boolean result, boolean sendField, boolean sendMouse, Point focusPoint, int keyCode) {
		if (container.lockObject.awaitingServer > 0 && container.lockObject.awaitingServer != 3) {
			// hold the subsequent events - only 1 event is allowed at a time
			// must be synchronised with server
			return result;
		}
		// now process the point
		nextPoint = focusPoint;
		if (sendField) {
			if (keyCode == KeyEvent.VK_ENTER)
				container.updateLock(Utilities.lockUpdateType.openServer, sendMouse);
			container.componentDepart(this, this, null, sendMouse);
		} else {
			container.updateLock(Utilities.lockUpdateType.awaitServer, 2);
			container.componentArrive(this, this, null, sendMouse);
		}
		return result;
	}

	/**
	 * Up, Down and Enter run the bound table actions directly; other keys are replayed through
	 * processKeyBinding as a fresh press with no modifiers, Escape as a release, which is when the
	 * grid acts on it.
	 */
	public void performKeyAction(KeyEvent e) {
		// perform up, down and enter directly through the table actions,
		// otherwise process a new key event
		boolean performed = false;
		if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_ENTER) {
			String actionKey = null;
			if (e.getKeyCode() == KeyEvent.VK_UP)
				actionKey = "selectPreviousRow";
			if (e.getKeyCode() == KeyEvent.VK_DOWN)
				actionKey = "selectNextRow";
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
				actionKey = "ENT";
			if (actionKey != null) {
				Action action = pane.getMainTable().getActionMap().get(actionKey);
				if (action != null)
					action.actionPerformed(new ActionEvent(pane.getMainTable(), e.getID(), actionKey, e.getModifiers()));
			}
			performed = (actionKey != null);
		}
		if (!performed) {
			KeyEvent newEvent = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, e.getKeyCode());
			processKeyBinding(KeyStroke.getKeyStrokeForEvent(newEvent), newEvent, JComponent.WHEN_FOCUSED, e.getKeyCode() != KeyEvent.VK_ESCAPE);
		}
	}

	/**
	 * Keystrokes within 500 ms of the recorded key press time are swallowed. Events from outside
	 * this table are reported as handled so they go no further.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		boolean result = false;
		boolean sendMouse = false;
		boolean sendField = true;
		// check current keypressed time value
		if (UniqueWorkspace.keyPressedTime > -1) {
			UniqueWorkspace.updateDebug("Checking Time Variable " + container.lockObject.toString());
			long elapsed = Utilities.getTimeDiff(UniqueWorkspace.keyPressedTime);
			UniqueWorkspace.updateSubKey(-1);
			if (elapsed <= 500) { // disregard repeated key events within 500ms
				UniqueWorkspace.updateDebug("Supressing Keystroker - " + container.lockObject.toString());
				return true;
			}
		}
		IUniqueComponent source = Utilities.checkComponentParent((Component) e.getSource());
		if (source != null && source == this) {
			Point focusPoint = null;
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// type 1 and 2 grids don't process the enter event here
				if (gridType <= 2)
					return false;
				Object[] returnData = processEnter();
				if (returnData != null) {
					focusPoint = (Point) returnData[0];
					if (returnData[2] != null)
						sendMouse = Boolean.parseBoolean((String) returnData[2]);
				}
			}
			// process tab
			if (e.getKeyCode() == KeyEvent.VK_TAB) {
				if (changeFocusTAB) { // pass focus on to next field
					ActionEvent evt = new ActionEvent(this, 0, "\n");
					container.doForwards(evt);
					return true;
				}
				// set the caret position on multiline component
				if (mainTable.isEditing()) {
					// jump forward 10 characters with each tab
					JTextComponent textComp = (JTextComponent) mainTable.getEditorComponent();
					int position = textComp.getCaretPosition();
					if (position + 10 < textComp.getText().length())
						textComp.setCaretPosition(position + 10);
					else
						textComp.setCaretPosition(textComp.getText().length());
				}
			}
			// process right arrow
			if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				Object[] returnData = processRight();
				if (returnData != null) {
					focusPoint = (Point) returnData[0];
					if (returnData[2] != null)
						sendMouse = Boolean.parseBoolean((String) returnData[2]);
				}
			}
			// process left arrow
			if (e.getKeyCode() == KeyEvent.VK_LEFT)
				focusPoint = processLeft();
			// process table escape
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				// escape first on release but ignore on press
				if (pressed)
					return true;
				else {
					try {
						revert();
						repaint();
					} catch (Exception exc) {
						Utilities.showErrorDialog(container, "Unable to revert Grid Selection - " + exc.getMessage());
					}
					return true;
				}
			}
			// F2 function key
			if (e.getKeyCode() == KeyEvent.VK_F2) {
				if (mainTable.isEditing())
					mainTable.getCellEditor().stopCellEditing();
				Utilities.checkFunctionKey(container, pane, "F2");
				return true;
			}
			// When no focus point was computed, the default arrow binding runs first and the
			// resulting selection becomes the point to move to.
			if (focusPoint == null && Utilities.arrowKeys.contains(e.getKeyCode()) && !mainTable.isEditing()) {
				result = super.processKeyBinding(ks, e, condition, pressed);
				focusPoint = new Point(mainTable.getSelectedColumn(), selectedModelRow());
			} else
				result = true;
			if (focusPoint != null) {
				return processKeyEvent(result, sendField, sendMouse, focusPoint, e.getKeyCode());
			} else {
				result = super.processKeyBinding(ks, e, condition, pressed);
			}
			repaint();
			return result;
		} else
			return true;
	}

	/**
	 * Returns the new point and sendField, sometimes also sendMouse, or null for no move. Row
	 * types beep at the top and stay put without sending the field.
	 */
	private Object[] processUp() {
		// ignore type 2 tables
		if (gridType == 2)
			return null;
		// main table logical points to take selected points
		Point currentPoint = new Point(mainTable.getSelectedColumn(), selectedModelRow());
		// but get request point if current point is invalid (coming from toolbar)
		if (mainTable.getSelectedColumn() < 0 || mainTable.getSelectedRow() < 0)
			currentPoint = getReqFocusPoint();
		// types 1 and 3 only move between rows
		if (gridType == 1 || gridType == 3) {
			// only interested in row
			if (stepRow(currentPoint.y, -1) < 0) {
				Toolkit.getDefaultToolkit().beep();
				return new Object[] { currentPoint, Boolean.toString(false), Boolean.toString(true) };
			} else {
				currentPoint.y = stepRow(currentPoint.y, -1);
				return new Object[] { currentPoint, Boolean.toString(false), Boolean.toString(true) };
			}
		}
		if (gridType == 4) {
			if (currentPoint.x == 0) {
				// take backwards data field
				currentPoint.y--;
				if (currentPoint.y < 0) {
					Toolkit.getDefaultToolkit().beep();
					return null;
				}
				// At column 0 the field is not sent when the value is unchanged and non-empty and
				// the row is not locked.
				if (getServerValue().equals(getValue()) && !getServerValue().equals("") && !gridRowLock)
					return new Object[] { currentPoint, Boolean.toString(false) };
			} else {
				currentPoint = calcPreviousPoint(currentPoint, true);
				// allows columns to be blank
				if (currentPoint != null)
					currentPoint = getPreviousCellEditable(currentPoint, false);
				// unchanged value - don't send the field
				if (getServerValue().equals(getValue()))
					return new Object[] { currentPoint, Boolean.toString(false) };
			}
		}
		return new Object[] { currentPoint, Boolean.toString(true) };
	}

	/**
	 * Only cell-select grids with no open editor move left, and never back onto the previous row.
	 */
	private Point processLeft() {
		// if editor is active leave left arrow to user
		if (mainTable.isEditing())
			return null;
		if (gridType <= 3)
			return null;
		// main table logical points to take selected points
		Point currentPoint = new Point(mainTable.getSelectedColumn(), selectedModelRow());
		// use table default point if nothing selected
		if (mainTable.getSelectedColumn() < 0 || mainTable.getSelectedRow() < 0)
			currentPoint = getReqFocusPoint();
		if (gridType == 4) {
			// don't move back to the previous row
			if (currentPoint.x == 0) {
				Toolkit.getDefaultToolkit().beep();
				return null;
			}
			currentPoint = getPreviousCellEditable(currentPoint, false);
		}
		return currentPoint;
	}

	/**
	 * Beeps at the last column instead of wrapping; a move past the last row is returned as a new
	 * row with sendMouse true.
	 */
	private Object[] processRight() {
		// if editor is active leave right arrow to user
		if (mainTable.isEditing())
			return null;
		if (gridType <= 3)
			return null;
		// main table logical points to take selected points
		Point currentPoint = new Point(mainTable.getSelectedColumn(), selectedModelRow());
		// use table default point if nothing selected
		if (mainTable.getSelectedColumn() < 0 || mainTable.getSelectedRow() < 0)
			currentPoint = getReqFocusPoint();
		if (gridType == 4) {
			// don't move on to the next row
			if (currentPoint.x == mainTable.getColumnCount() - 1) {
				Toolkit.getDefaultToolkit().beep();
				return null;
			}
			boolean newRow = calcNextPoint(currentPoint);
			// add a new row property?
			if (newRow)
				return new Object[] { currentPoint, null, Boolean.toString(true) };
			return getNextCellEditable(currentPoint);
		}
		return null;
	}

	/**
	 * In a cell-select grid, moving down from column 0 past the last row always sends the field
	 * and marks a new row.
	 */
	private Object[] processDown() {
		// ignore type 2 tables
		if (gridType == 2)
			return null;
		Point currentPoint = new Point(mainTable.getSelectedColumn(), selectedModelRow());
		// if nothing selected take the requested focus point
		if (mainTable.getSelectedColumn() < 0 || mainTable.getSelectedRow() < 0)
			currentPoint = getReqFocusPoint();
		// types 1 and 3 only move between rows
		if (gridType == 1 || gridType == 3) { // only interested in row
			if (stepRow(currentPoint.y, 1) >= model.getRowCount()) {
				Toolkit.getDefaultToolkit().beep();
				return new Object[] { currentPoint, Boolean.toString(false), Boolean.toString(true) };
			} else {
				currentPoint.y = stepRow(currentPoint.y, 1);
				return new Object[] { currentPoint, Boolean.toString(false), Boolean.toString(true) };
			}
		}
		if (gridType == 4) {
			if (currentPoint.x == 0) {
				boolean sendFieldEvent = true;
				// unchanged value - don't send the field
				if (getServerValue().equals(getValue()) && !getServerValue().equals("") && !gridRowLock)
					sendFieldEvent = false;
				// take forward data field
				currentPoint.y++;
				// moving past the last row signals a new row
				if (currentPoint.y >= model.getRowCount()) {
					sendFieldEvent = true;
					return new Object[] { currentPoint, Boolean.toString(sendFieldEvent), Boolean.toString(true) };
				}
				return new Object[] { currentPoint, Boolean.toString(sendFieldEvent), Boolean.toString(false) };
			} else {
				boolean newRow = calcNextPoint(currentPoint);
				// add a new row property?
				if (newRow)
					return new Object[] { currentPoint, Boolean.toString(true), Boolean.toString(true) };
				return getNextCellEditable(currentPoint);
			}
		}
		return null;
	}

	/**
	 * Types 1 and 2 clamp at the last row with a beep; type 2 moves cell by cell and wraps to
	 * column 0 of the next row.
	 */
	private Object[] processEnter() {
		Point currentPoint = new Point(mainTable.getSelectedColumn(), selectedModelRow());
		// if nothing selected take the requested focus point
		if (mainTable.getSelectedColumn() < 0 || mainTable.getSelectedRow() < 0)
			currentPoint = getReqFocusPoint();
		// this will send a message to the server to notify user selects a field
		if (notifyServerOnSelect) {
			sendGridSelection(currentPoint.x, currentPoint.y);
		}
		if (gridType == 1) {
			// only need to move a row down
			currentPoint.y = stepRow(currentPoint.y, 1);
			if (currentPoint.y >= model.getRowCount()) {
				Toolkit.getDefaultToolkit().beep();
				currentPoint.y = stepRow(currentPoint.y, -1);
			}
			return new Object[] { currentPoint, null, null };
		}
		// type 2 tables move cell by cell wrapping to the next row
		if (gridType == 2) {
			currentPoint.x++;
			if (currentPoint.x >= mainTable.getColumnCount()) {
				if (stepRow(currentPoint.y, 1) < model.getRowCount()) {
					currentPoint.x = 0;
					currentPoint.y = stepRow(currentPoint.y, 1);
				} else {
					Toolkit.getDefaultToolkit().beep();
					currentPoint.x--;
				}
			}
			return new Object[] { currentPoint, null, null };
		}
		if (gridType == 3) {
			// The next point is computed on a copy so the current cell is kept when the -999
			// sentinel says there is no further editable cell.
			Point ncPoint = new Point(currentPoint.x, currentPoint.y);
			boolean newRow = calcNextPoint(ncPoint);
			// add a new row property?
			if (newRow)
				return new Object[] { currentPoint, null, Boolean.toString(true) };
			Object[] returnObject = getNextCellEditable(ncPoint);
			// must reuse old field if there is no next cell
			Point rp = (Point) returnObject[0];
			if (rp.x == -999 && rp.y == -999)
				returnObject[0] = currentPoint;
			return returnObject;
		}
		if (gridType == 4) {
			boolean newRow = calcNextPoint(currentPoint);
			// add a new row property?
			if (newRow)
				return new Object[] { currentPoint, null, Boolean.toString(true) };
			return getNextCellEditable(currentPoint);
		}
		return null;
	}

	/**
	 * At column 0 the move is one row up, elsewhere back to the previous cell that can be edited;
	 * above row 0, focus goes to the previous component or a ScreenExit bar command is sent.
	 */
	private void processEscape() {
		// main table logical points to take selected points
		Point currentPoint = new Point(mainTable.getSelectedColumn(), selectedModelRow());
		// if nothing selected take the requested focus point
		if (mainTable.getSelectedColumn() < 0 || mainTable.getSelectedRow() < 0)
			currentPoint = getReqFocusPoint();
		if (currentPoint.x == 0) {
			// take backwards data field
			currentPoint.y = stepRow(currentPoint.y, -1);
			// at the top of the release column
			if (currentPoint.y < 0) {
				// Check for previous screen focus and perform if required
				Component prevComp = Utilities.checkComponentParentToolbar(targetPreviousFocus());
				if (prevComp instanceof UniquePanel || prevComp instanceof UniqueToolbar) {
					try {
						container.sendBarCommand("ScreenExit");
						return;
					} catch (Exception e) {
						// do nothing
					}
				}
				// send default because no row change is occuring
				if (prevComp != null) {
					try {
						container.updateLock(Utilities.lockUpdateType.sendDefault, true);
						container.componentDepart(this, prevComp, null, false);
					} catch (Exception e) {
						// do nothing
					}
				}
				return;
			}
			// ignore while awaiting the server
			if (container.lockObject.awaitingServer > 0 && container.lockObject.awaitingServer != 3)
				return;
			nextPoint = currentPoint;
			// if the row is locked or the server has no value for this row
			// then leave the row
			if (gridRowLock || getServerValue().equals("")) {
				container.componentDepart(this, this, null, true);
				return;
			}
		} else {
			currentPoint = calcPreviousPoint(currentPoint, true);
			// allows columns to be blank
			if (currentPoint != null)
				currentPoint = getPreviousCellEditable(currentPoint, true);
		}
		if (currentPoint != null) {
			if (container.lockObject.awaitingServer > 0 && container.lockObject.awaitingServer != 3)
				// hold the subsequent events - only 1 event is allowed at a time
				// must be synchronised with server
				return;
			nextPoint = currentPoint;
			container.updateLock(Utilities.lockUpdateType.sendDefault, false);
			container.updateLock(Utilities.lockUpdateType.awaitServer, 2);
			container.componentArrive(this, this, null, false);
		}
	}

	/**
	 * returns the next cell that can legitimately be edited - this is a logical position, if the table is sorted row
	 * numbers will not be in natural server order
	 * 
	 * @param refPoint
	 * @return structure - nextPoint (Point), sendfield (Boolean), newRow (Boolean)
	 */
	public Object[] getNextCellEditable(Point refPoint) {
		if (gridType <= 2)
			return new Object[] { refPoint, Boolean.toString(true), Boolean.toString(false) };
		Point returnPoint = new Point(refPoint.x, refPoint.y);
		// check underlying model (unless refPoint is already the no further cell marker)
		while (returnPoint.x != -999 && !model.isCellEditable(returnPoint.y, returnPoint.x + 1)) {
			boolean newRow = calcNextPoint(returnPoint);
			// no further cell available
			if (returnPoint.x == -999 && returnPoint.y == -999)
				return new Object[] { returnPoint, Boolean.toString(true), Boolean.toString(false) };
			if (newRow)
				return new Object[] { returnPoint, Boolean.toString(true), Boolean.toString(true) };
		}
		// return the next editable point
		return new Object[] { returnPoint, Boolean.toString(true), Boolean.toString(false) };
	}

	/**
	 * Returns null when the backward search runs off the top of the grid.
	 */
	private Point getPreviousCellEditable(Point refPoint, boolean changeFocus) {
		Point returnPoint = new Point(refPoint.x, refPoint.y);
		// check underlying model
		while (!model.isCellEditable(returnPoint.y, returnPoint.x + 1)) {
			returnPoint = calcPreviousPoint(returnPoint, changeFocus);
			if (returnPoint == null)
				return returnPoint;
		}
		return returnPoint;
	}

	/**
	 * Moves refPoint in place one cell forward, wrapping to column 0 of the next row shown. With 3
	 * columns and 5 rows, (2,4) becomes (0,5): a type 4 grid keeps that point and returns true to
	 * signal a new row; other types beep, set the point to (-999,-999) and return false.
	 */
	private boolean calcNextPoint(Point refPoint) {
		Point returnPoint = new Point(refPoint.x, refPoint.y);
		returnPoint.x++;
		if (returnPoint.x > (mainTable.getColumnCount() - 1)) {
			returnPoint.x = 0;
			returnPoint.y = stepRow(returnPoint.y, 1);
		}
		if (returnPoint.y >= model.getRowCount()) {
			if (gridType == 4) {
				// moving past the last row signals a new row
				refPoint.x = returnPoint.x;
				refPoint.y = returnPoint.y;
				return true;
			}
			Toolkit.getDefaultToolkit().beep();
			refPoint.x = -999;
			refPoint.y = -999;
			return false;
		}
		refPoint.x = returnPoint.x;
		refPoint.y = returnPoint.y;
		return false;
	}

	/**
	 * Returns a new point one cell back, wrapping to the last column of the row shown above. Above
	 * row 0 it returns null, after moving focus away when changeFocus is set, or after a beep
	 * otherwise.
	 */
	private Point calcPreviousPoint(Point refPoint, boolean changeFocus) {
		Point returnPoint = new Point(refPoint.x, refPoint.y);
		returnPoint.x--;
		if (returnPoint.x < 0) {
			returnPoint.x = mainTable.getColumnCount() - 1;
			returnPoint.y = stepRow(returnPoint.y, -1);
		}
		if (returnPoint.y < 0) {
			if (changeFocus) {
				// move focus up to previous component
				Component prevComp = Utilities.checkComponentParentToolbar(targetPreviousFocus());
				if (prevComp instanceof UniquePanel || prevComp instanceof UniqueToolbar) {
					try {
						container.sendBarCommand("ScreenExit");
					} catch (Exception e) {
						// do nothing
					}
					return null;
				}
				// send default because no row change is occuring
				if (prevComp != null) {
					try {
						container.updateLock(Utilities.lockUpdateType.sendDefault, true);
						container.componentDepart(this, prevComp, null, false);
					} catch (Exception e) {
						// do nothing
					}
				}
			} else
				Toolkit.getDefaultToolkit().beep();
			return null;
		}
		return returnPoint;
	}
}
