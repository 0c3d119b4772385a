/*
 * Runs the main client window: a docking frame holding a gradient desktop, a button panel, a menu
 * dock and a status bar, plus the request and reply loop with the server. Outgoing requests are
 * built by sendCommand, moved onto the Swing event thread by communicate and handed to a
 * UniqueWorker. Replies come back through processResponse, which splits them into commands for
 * screenLoad, Utilities.interpretCommand or this class's interpretCommand. Session state lives in
 * public static fields (comms, currentMachine, lastDialogCode, cardLevel and others), and
 * showLogin resets them before each login. A Logoff reply either ends the program or returns to
 * the login screen, depending on windowclosing.
 */
package unique.ui;

import UNIBASE_UPDATER.Forms.NetworkPanel;
import UNIBASE_UPDATER.Forms.UniAboutDialog;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.StyledLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import unique.controls.IUniqueConnectionContainer;
import unique.controls.IUniqueContainer;
import unique.main.AppConfig;
import unique.main.Unique;
import unique.settings.UniqueSettings;
import unique.utils.Machine;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

import utils.NetParms;

import uvterm.comms.CombinedSocketIO;
import uvterm.comms.SocketDataEvent;
import uvterm.comms.SocketDataEventListener;

public class UniqueWorkspace extends JFrame implements IUniqueContainer, IUniqueConnectionContainer, DockableHolder, SocketDataEventListener
{
  /**
   * Shared connection to the server. interpretCommand and processResponse set it to null after
   * disconnecting, so readers must expect null after a logoff or a communication failure.
   */
  public static CombinedSocketIO comms = null;
  public static String user = null;
  /**
   * showLogin clears this before each login and reads its "name" and "user" properties right after
   * a successful one, so the login must fill it in.
   */
  public static Machine currentMachine = null;
  public static volatile boolean validateFocus = false;

  private UniqueButtonPanel buttPane = null;

  //-Logo Icon and Label
  private static ImageIcon logoIcon = UniqueIconsFactory.getImageIcon("icons/logo.png");
  private static ImageIcon logoDeskIcon = UniqueIconsFactory.getImageIcon("icons/logo.png");
  private JLabel logoLabel = new JLabel(logoDeskIcon);
  
  private StatusBar statusBar = null;
  private LabelStatusBarItem statusLabel = null;
  private LabelStatusBarItem commsLabel = null;
  private LabelStatusBarItem accountLabel = null;
  private LabelStatusBarItem timeLabel = null;
  private LabelStatusBarItem userLabel = null;
  private ProgressStatusBarItem progressItem = null;
  private volatile UniqueProgressPanel progressPanel = null;

  /**
   * When true, the server's Logoff reply ends the program instead of returning to the login
   * screen.
   */
  public boolean windowclosing = false;
  /**
   * Copied from sortInstructions in processResponse. A value of 1 keeps listening for more data
   * and leaves the progress panel open.
   */
  private int listenFlag = 0;
  /**
   * Code of the most recent dialog. sendCommand appends it when sendDialog is true, and showLogin
   * clears it.
   */
  public static volatile String lastDialogCode = null;
  /**
   * -1 marks it unset. showLogin restores -1, and updateSubKey overwrites it.
   */
  public static volatile long keyPressedTime = -1;

  /**
   * Menu command waiting for the next menu to be built. reconnect sets it, and interpretCommand
   * runs it once and then clears it.
   */
  private String preMenuCommand = null;

  private UniqueWorker worker = null;
  private EventListenerList listenerList = new EventListenerList();
  
  /**
   * Result of NetParms.getNetworkInfo, or four null entries when that call fails, so index reads
   * stay in bounds.
   */
  public static String[] netInfo = null;

  /**
   * The single workspace, assigned in the constructor. Static methods and anonymous listeners
   * reach the instance through it.
   */
  public static UniqueWorkspace frame = null;
  public static UniqueMenuFrame menuFrame = null;

  private DockableFrame buttonFrame = null;
  public DockableHolderPanel mainDockingPanel = null;
  private DockableFrame desktopFrame = null;

  //-Debug Panel
  private static UniqueDebugPanel debugPanel = new UniqueDebugPanel();

  //-Desktop pane
  private static volatile int cardLevel = 0;
  /**
   * Desktop that hosts the internal dialogs. It repaints a gradient behind them and re-positions
   * the logo label on every paint.
   */
  private JDesktopPane pane = new JDesktopPane()
  {
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D)g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      int w = this.getWidth();
      int h = this.getHeight();

      // Alpha 127 of 255 makes the top colour about half transparent over what super painted. The
      // gradient fades to opaque white at the bottom.
      Color color1 = new Color(6, 76, 160, 127);
      Color color2 = new Color(255, 255, 255);

      // Both end points share x = 40, so the gradient runs straight down from y = 0 to the pane
      // height.
      GradientPaint gradient = new GradientPaint(40, 0, color1, 40, h, color2, false);

      g2.setPaint(gradient);
      g2.fillRect(1, 1, w, h);

      // Keeps the logo 50 pixels in from the right edge and 150 up from the bottom. For example, a
      // 1000x700 pane and a 100x40 icon put it at (850, 510).
      logoLabel.setBounds(this.getBounds().width - 50 - logoDeskIcon.getIconWidth(), this.getBounds().height - 150 - logoDeskIcon.getIconHeight(), logoIcon.getIconWidth(), logoIcon.getIconHeight());
      logoLabel.setToolTipText("Version: " + Unique.version);
    }
  };

  //-Constructor
  public UniqueWorkspace()
  {
    super(Unique.productName + " - Version " + Unique.version);

    try
    {
      // Element 0 is logged as the IP address.
      netInfo = NetParms.getNetworkInfo();
      updateDebug("IP Address - " + netInfo[0]);
    }
    catch(Exception exc)
    {
      netInfo = new String[4];
      updateDebug("No IP Address Found - " + exc.getMessage());
    }

    // Must be set before the docking panel below is built, because DockableHolderPanel is given
    // frame and the window listener uses it.
    frame = this;

    setIconImage(logoIcon.getImage());
    // Closing is left to the listener below, so a connected session can log off before the window
    // goes away.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        try
        {
          // When connected, the window stays open: Logoff is sent, and windowclosing makes the
          // server's Logoff reply save the layout and exit in interpretCommand. The flag is set in
          // time because communicate only queues the request.
          if((comms != null) && comms.IsConnected())
          {
            sendCommand("Logoff", null, false);
            windowclosing = true;
          }
          else
          {
            // When not connected, the layout is saved under "Unique" before exiting, so the next
            // start finds it with isLayoutAvailable.
            mainDockingPanel.getDockingManager().saveLayoutDataAs("Unique");
            super.windowClosing(e);
            System.exit(0);
          }
        }
        catch(Exception exc)
        {
          Utilities.showErrorDialog(frame, "Unable to send Logoff to Server - " + exc.getMessage());
        }

      }
    });

    // Integer.MIN_VALUE is the lowest layer of the desktop pane, so the logo stays beneath every
    // internal frame.
    pane.add(logoLabel, Integer.valueOf(Integer.MIN_VALUE));
    mainDockingPanel = new DockableHolderPanel(frame);
    // Layouts use the "Unique" profile in AppConfig.filePath rather than Java preferences
    // (setUsePref(false)).
    mainDockingPanel.getDockingManager().setProfileKey("Unique");
    mainDockingPanel.getDockingManager().setUsePref(false);
    mainDockingPanel.getDockingManager().setLayoutDirectory(AppConfig.filePath);
    mainDockingPanel.getDockingManager().setOutlineMode(0);
    mainDockingPanel.getDockingManager().setInitSplitPriority(1);
    mainDockingPanel.getDockingManager().getWorkspace().setAcceptDockableFrame(true);
    mainDockingPanel.getDockingManager().setUseFrameBounds(false);
    mainDockingPanel.getDockingManager().setUseFrameState(false);
    mainDockingPanel.getDockingManager().setFloatable(false);

    // The menu frame and the desktop dockable must exist before they are added to the docking
    // manager on the next lines.
    menuFrame = new UniqueMenuFrame();
    createDesktopDockable();

    mainDockingPanel.getDockingManager().getWorkspace().add(desktopFrame);

    //-Add the Menu Frame
    mainDockingPanel.getDockingManager().addFrame(menuFrame);
    desktopFrame.setShowTitleBar(false);

    // The status items must exist before they join the content pane and before any status message
    // is shown.
    createStatusBar();

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(mainDockingPanel, BorderLayout.CENTER);
    getContentPane().add(statusBar, BorderLayout.PAGE_END);

    // A saved "Unique" layout restores the frame's bounds and state, and the menu stays hidden
    // until one is loaded. Without one the default layout is used and the frame is maximized.
    if(mainDockingPanel.getDockingManager().isLayoutAvailable("Unique"))
    {
      mainDockingPanel.getDockingManager().setUseFrameBounds(true);
      mainDockingPanel.getDockingManager().setUseFrameState(true);
      mainDockingPanel.getDockingManager().loadLayoutDataFrom("Unique");
      updateDock("Menu", false);
    }
    else
    {
      mainDockingPanel.getDockingManager().loadLayoutData();
      setExtendedState(MAXIMIZED_BOTH);
    }

    mainDockingPanel.getDockingManager().setHeavyweightComponentEnabled(true);

    // The workspace listens to its own socket data events, which drive the progress item on the
    // status bar.
    addSocketDataEventListener(this);

    toFront();
    setVisible(true);
    pane.requestFocus();
    // Runs last, after the window is visible, because it resets the status labels built above and
    // opens the login screen over this frame.
    showLogin();
  }

  //-Create the Desktop Dockable Panel
  protected void createDesktopDockable()
  {
    // Builds the inner desktop: a nested docking panel whose workspace is the gradient pane, with
    // the button frame docked beside it. All of it is wrapped in the "Desktop" frame that the
    // constructor puts into the main workspace.
    desktopFrame = new DockableFrame("Desktop");
    desktopFrame.getContext().setInitMode(4);
    desktopFrame.getContext().setInitSide(16);
    desktopFrame.getContext().setInitIndex(0);
    // The desktop frame cannot be auto-hidden, docked elsewhere, floated or hidden, so it stays
    // fixed in the main workspace.
    desktopFrame.setAutohidable(false);
    desktopFrame.setDockable(false);
    desktopFrame.setFloatable(false);
    desktopFrame.setHidable(false);
    desktopFrame.setRearrangable(true);
    desktopFrame.setShowGripper(true);
    desktopFrame.setSideDockAllowed(false);
    desktopFrame.setTabDockAllowed(false);

    //-Create the button Panel
    buttonFrame = new DockableFrame("Button");
    buttonFrame.getContext().setInitMode(4);
    buttonFrame.getContext().setInitSide(2);
    buttonFrame.getContext().setInitIndex(0);
    buttonFrame.setFloatable(true);
    buttonFrame.setRearrangable(true);
    buttonFrame.setShowGripper(true);
    // Focus given to the button frame goes to the desktop pane.
    buttonFrame.setDefaultFocusComponent(pane);
    buttPane = new UniqueButtonPanel(this);
    buttonFrame.getContentPane().add(buttPane);
    // Buttons start with changeButtons(false). showLogin passes true after a successful login, and
    // the Logoff reply passes false again.
    buttPane.changeButtons(false);
    DockableHolderPanel desktopPanel = new DockableHolderPanel(this);
    // A separate profile key keeps this inner layout apart from the main "Unique" one.
    desktopPanel.getDockingManager().setProfileKey("DesktopDock");
    desktopPanel.getDockingManager().getWorkspace().add(pane);
    desktopPanel.getDockingManager().getWorkspace().requestFocus();
    desktopPanel.getDockingManager().addFrame(buttonFrame);
    desktopPanel.getDockingManager().setResizable(false);

    desktopFrame.getContentPane().add(desktopPanel);
    buttonFrame.setShowTitleBar(false);

    desktopPanel.getDockingManager().loadLayoutData();
  }

  //-Create the Debug Panel Dockable
  protected DockableFrame createDebugDockable()
  {
    // Wraps the shared static debug panel in a "Debug" dockable.
    DockableFrame df = new DockableFrame("Debug", UniqueIconsFactory.getImageIcon("icons/debug.png"));
    df.setTitle("Debug System");
    df.getContext().setInitMode(2);
    df.getContext().setInitSide(4);
    df.getContext().setInitIndex(0);
    df.setContentPane(debugPanel);
    df.setTabTitle("Debug System");
    df.setSideTitle("Debug System");
    df.setShowGripper(false);
    df.setRearrangable(false);
    df.setFloatable(false);

    // Closing only hides the frame by its key, so it stays registered and updateDock("Debug",
    // true) can show it again.
    df.setCloseAction(new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        mainDockingPanel.getDockingManager().hideFrame("Debug");
      }
    });

    return df;
  }

  //-Create the Status bar
  public void createStatusBar()
  {
    statusBar = new StatusBar();

    //-Progress status item on the status bar
    progressItem = new ProgressStatusBarItem();
    // With no cancel callback and no history items, the progress item shows only the current
    // progress.
    progressItem.setCancelCallback(null);
    progressItem.setDefaultStatus("");
    progressItem.setMaxNumberOfHistoryItems(0);
    progressItem.showStatus();

    //-Label status item on the status bar
    statusLabel = new LabelStatusBarItem()
    {
      public JLabel createLabel()
      {
        return new StyledLabel();
      }
    };

    statusLabel.setPreferredWidth(120);

    // A fixed 8-pixel box with a black border. getCommsLabel hands it to callers.
    commsLabel = new LabelStatusBarItem();
    commsLabel.setBorder(BorderFactory.createLineBorder(Color.black));
    commsLabel.setBackground(Utilities.getColor("b", Color.green));
    commsLabel.setPreferredWidth(8);

    LabelStatusBarItem versionLabel = new LabelStatusBarItem();
    userLabel = new LabelStatusBarItem();
    accountLabel = new LabelStatusBarItem();
    timeLabel = new LabelStatusBarItem();

    versionLabel.setText("Version " + Unique.version);

    // Separators are added between items automatically. "fix" keeps the comms box at its preferred
    // 8 pixels, while the "flexible" items share the remaining width.
    statusBar.setAutoAddSeparator(true);
    statusBar.add(statusLabel, "flexible");
    statusBar.add(progressItem, "vary");
    statusBar.add(commsLabel, "fix");

    statusBar.add(userLabel, "flexible");
    statusBar.add(accountLabel, "flexible");
    statusBar.add(timeLabel, "flexible");
    statusBar.add(versionLabel, "flexible");
  }

  //-Return the Docking Manager
  public DockingManager getDockingManager()
  {
    // Returns the outer manager that holds "Menu" and "Desktop", not the inner "DesktopDock" one.
    return mainDockingPanel.getDockingManager();
  }

  //-Interface Methods
  //-Interpret a Received command
  public void interpretCommand(String[] data) throws Exception
  {
    // data[0] selects the command. Any command other than the four handled here is ignored.
    if(data[0].equals("Client.Info.Request"))
    {
      sendClientInfo();
      return;
    }

    if(data[0].equals("Logoff"))
    {
      // The connection is dropped before cleanup, so later requests need a fresh login.
      if(comms != null)
      {
        comms.disconnect(null);
        comms = null;
      }
      // The help server and the image viewer get the "CLOSECHECK" code tagged with the session
      // number. showHelp returns quietly for CLOSECHECK when no help server answers.
      UniqueWorkspace.showHelp("CLOSECHECK");
      Utilities.showImageViewer(this, new String[]{"CLOSECHECK!" + AppConfig.sessionNumber});
      mainDockingPanel.getDockingManager().saveLayoutDataAs("Unique");

      // A Logoff started by closing the window ends the program. Otherwise the menu is hidden, the
      // buttons are reset, the progress bar is filled and the login screen opens again.
      if(windowclosing)
        System.exit(-1);
      else
      {
        updateDock("Menu", false);
        buttPane.changeButtons(false);
        showStatusMessage(new String[] { "", "", "", "100" }, 2);
        showLogin();
      }
    }

    if(data[0].equals("Menu.Local"))
    {
      try
      {
        showStatusMessage(new String[] { "", "", "Loading Menu, Please wait..." }, 0);
        // Any failure in loading or showing the local menu is reported to the server as
        // Menu.Local.Fail. The user sees an error only if that report also fails.
        String[] menuData = menuFrame.loadLocalMenu();
        menuFrame.buildMenuTree(menuData);
        updateDock("Menu", true);
        menuFrame.menuTree.requestFocus();

        // A command queued by reconnect runs only after the menu is built and shown, and it is
        // cleared so it runs once.
        if(preMenuCommand != null)
        {
          menuRun(preMenuCommand);
          preMenuCommand = null;
        }
      }
      catch(Exception exc)
      {
        try
        {
          sendCommand("Menu.Local.Fail", null, false);
        }
        catch(Exception excInner)
        {
          Utilities.showErrorDialog(this, "Unable to send Menu Local Fail - " + exc.getMessage());
        }
      }

      return;
    }

    if(data[0].equals("MenuLoad"))
    {
      showStatusMessage(new String[] { "", "", "Loading Server Menu..." }, 0);
      // For MenuLoad, the whole command array, including its first "MenuLoad" element, goes to
      // buildMenuTree. Favourites are then checked against the new tree.
      menuFrame.buildMenuTree(data);
      menuFrame.validateFavorites();
      updateDock("Menu", true);
      menuFrame.menuTree.requestFocus();

      if(preMenuCommand != null)
      {
        menuRun(preMenuCommand);
        preMenuCommand = null;
      }

      return;
    }
  }

  //-To Run a menu command
  public void menuRun(String menuCommand)
  {
    try
    {
      showStatusMessage(new String[] { "", "", "Running Menu Command..." }, 0);
      // Sent without the dialog code. The reply arrives later through processResponse.
      sendCommand("MenuRun", menuCommand, false);
    }
    catch(Exception exc)
    {
      Utilities.showErrorDialog(this, "Unable to Run menu command " + exc.getMessage());

      try
      {
        showStatusMessage(new String[] { "", "", "Unable to Run menu command " + exc.getMessage() }, 9);
      }
      catch(Exception excInner)
      {
      }
    }
  }

  //-Load a Screen
  public void screenLoad(String[] data, List postData) throws Exception
  {
    UniqueJDialog dialog = null;

    try
    {
      dialog = new UniqueJDialog(this, this, data, null);
      // The remaining instructions from the same reply are applied to the dialog before its thread
      // starts.
      dialog.evaluatePostInstructions(this, postData);

      Thread t = new Thread(dialog);
      // A daemon thread does not keep the JVM alive once other threads finish.
      t.setDaemon(true);
      t.start();
    }
    catch(Exception exc)
    {
      // A failed dialog that is already card-active gives back one card level. Then the dialog
      // code is updated, the server is told ScreenLoad.Failure and the error is rethrown to
      // processResponse.
      if((dialog != null) && dialog.cardActive)
        updateCardLevel();

      Utilities.updateLastDialogCode(this);
      sendCommand("ScreenLoad.Failure", null, false);
      throw exc;
    }
  }

  //-Get the Comms Label
  public LabelStatusBarItem getCommsLabel()
  {
    return commsLabel;
  }

  //-Get the Card Point
  public Point getCardPoint(String data, boolean active)
  {
    // data.substring(1) must be numeric. For example, "C0" with cardLevel 0 counts as active, so
    // the level is not raised for the first card.
    if((data.length() >= 2) && (!active))
    {
      int level = Integer.parseInt(data.substring(1));
      if((level == 0) && (cardLevel == 0))
        active = true;
    }

    if(!active)
      cardLevel++;

    // For example, a frame at (100, 50) that is 800 wide, with cardLevel 2, gives (500, 90): the
    // horizontal centre of the frame, 20 pixels down per level.
    Point panePoint = this.getLocationOnScreen();
    Point returnPoint = this.getLocationOnScreen();
    returnPoint.y = panePoint.y;
    returnPoint.x += getBounds().width / 2;

    for(int i = 0; i < cardLevel; i++)
      returnPoint.y += 20;

    return returnPoint;
  }

  //-Update the card level
  public static void updateCardLevel()
  {
    // Shared by every card dialog. showLogin and reconnect reset it to 0.
    cardLevel--;
  }

  //-Return the card level
  public static int getCardLevel()
  {
    return cardLevel;
  }

  //-Set the progress Panel
  public void setProgressPanel(UniqueProgressPanel panel)
  {
    this.progressPanel = panel;
  }

  //-Get the Progress panel
  public UniqueProgressPanel getProgressPanel()
  {
    return progressPanel;
  }

  //-Get the Parent Component (Frame or Dialog)
  public Component getParentComp()
  {
    return this;
  }

  //-Class Methods
  //-Send the Client Info
  private void sendClientInfo()
  {
    try
    {
      StringBuilder sb = new StringBuilder();
      NetworkInterface ni = null;
      NetworkInterface test = null;
      Enumeration networks = NetworkInterface.getNetworkInterfaces();

      // Picks the first network interface that reports a hardware address. If none does, the MAC
      // field is sent empty.
      while(networks.hasMoreElements())
      {
        test = (NetworkInterface) networks.nextElement();
        if(test.getHardwareAddress() != null)
        {
          ni = test;
          break;
        }
      }
      if(ni == null)
        System.out.println("No mac Found - sending empty");
      else
      {
        byte[] macAddress = ni.getHardwareAddress();
        if(macAddress != null)
        for(byte b : macAddress)
          sb.append(String.format("%1$02X ", b));
      }

      frame.showStatusMessage(new String[] { "", "", "Retrieving Menu..." }, 0);
      Dimension dmScr = Toolkit.getDefaultToolkit().getScreenSize();
      Point charPoint = Utilities.getCharPoint(new Point(dmScr.width, dmScr.height), this);
      sendCommand("Client.Info", String.valueOf(charPoint.x) + '\u00fc' +
                                 String.valueOf(charPoint.y) + '\u00fd' +
                                 System.getProperty("java.vendor") + '\u00fc' +
                                 System.getProperty("java.version") + '\u00fd' +
                                 System.getProperty("os.name") + '\u00fc' +
                                 System.getProperty("os.version") + '\u00fd' +
                                 sb.toString() + '\u00fd' +
                                 Utilities.getCharRectangle(this.getBounds(), this));
    }
    catch(Exception exc)
    {
      Utilities.showErrorDialog(this, "Unable to send Client Information - " + exc.getMessage());
    }
  }

  //-Send a command
  public void sendCommand(String message, String data) throws Exception
  {
    sendCommand(message, data, true);
  }

  //-Send a command to the server
  public void sendCommand(String message, String data, boolean sendDialog) throws Exception
  {
    String requestData = message;

    if(sendDialog)
    {
      requestData = requestData + '\u00fd';
      if(lastDialogCode != null)
        requestData = requestData + lastDialogCode;
    }

    if(data != null)
      requestData = requestData + '\u00fd' + data;

    communicate(requestData);
  }

  //-Send a request to the server (from IUniqueConnectionContainer)
  public void communicate(final String sendData) throws Exception
  {
    // The request is moved onto the Swing event thread. If comms.isCommunicating is already true,
    // the request is dropped, not queued.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          if(comms.isCommunicating)
            return;

          System.out.println(sendData);
          // A new worker replaces the field on each send. Any failure here is shown to the user
          // and written to the status bar.
          worker = new UniqueWorker(frame, sendData, 0);
          worker.execute();
        }
        catch(Exception exc)
        {
          Utilities.showErrorDialog(frame, "Unable to send Message to Server - " + exc.getMessage());
          try
          {
            frame.showStatusMessage(new String[] { "", "", "Error - " + exc.getMessage() }, 9);
          }
          catch(Exception excInner)
          {
          }
        }
      }
    });
  }

  //-Process a response (from IUniqueConnectionContainer)
  public void processResponse(String sendData, String receivedData)
  {
    try
    {
      List data = null;
      updateDebug("received " + receivedData);

      // A null reply is treated as a lost connection. comms is dropped, and the "Communications
      // Error" exception reaches the outer catch, which exits on that exact message.
      if(receivedData == null)
      {
        comms.disconnect(null);
        comms = null;
        throw new Exception("Communications Error");
      }
      else
      {
        String[] instruct = Utilities.formulateArray(receivedData, '\u00fe', 0);

        frame.showStatusMessage(new String[] { "", "", "Processing...", "5" }, 2);
        Object[] sortData = Utilities.sortInstructions(instruct);
        data = (List) sortData[0];
        listenFlag = (Integer) sortData[3];

        int progressPerc = 5;
        int progressLength = data.size();

        for(int i = 0; i < progressLength; i++)
        {
          double p1 = (double) (i + 1) / progressLength;
          // Progress runs from 5 to 95. With 4 commands the steps are 27, 50, 72 and 95, and 100
          // follows after the loop.
          progressPerc = 5 + (int) (90D * p1);

          //-Update the progress bar
          frame.showStatusMessage(new String[] { "", "", "Processing...", String.valueOf(progressPerc) }, 2);

          try
          {
            // The list is consumed from its head. After a ScreenLoad, the remaining instructions
            // go to screenLoad as post data and the loop stops.
            String[] commandData = Utilities.formulateArray((String) data.get(0), '\u00fd', 0);
            data.remove(0);

            if(commandData[0].equals("ScreenLoad"))
            {
              screenLoad(commandData, data);
              break;
            }
            else
              Utilities.interpretCommand(frame, commandData);
          }
          catch(Exception excInner)
          {
            // A failing command is reported and skipped, and the later commands in the same reply
            // still run.
            Utilities.showErrorDialog(frame, "Unable to Interpret Command - " + excInner.getMessage());
            try
            {
              frame.showStatusMessage(new String[] { "", "", "Interpret Error - " + excInner.getMessage() }, 9);
            }
            catch(Exception excExt)
            {
            }
          }
        }

        frame.showStatusMessage(new String[] { "", "", "", "100" }, 2);

        //-Close the Progress bar
        if((listenFlag != 1) && (progressPanel != null))
          progressPanel.forceClose();

        //-Keep listening for further data from the server
        if(listenFlag == 1)
          communicate(null);
      }
    }
    catch(Exception exc)
    {
      Utilities.showErrorDialog(this, "Unable to Process Server Response - " + exc.getMessage());
      try
      {
        showStatusMessage(new String[] { "", "", "Process Response Error - " + exc.getMessage() }, 9);
      }
      catch(Exception excInner)
      {
      }

      if("Communications Error".equals(exc.getMessage()))
        System.exit(0);
    }
  }

  //-Write a debug message when debugging is enabled
  public static void updateDebug(String debugString)
  {
    // Messages reach the debug panel only when the "debug" property is "1". It defaults to "0".
    if(AppConfig.getProperty("debug", "0").equals("1"))
      debugPanel.updateDebug(debugString);
  }

  //-Update the docks
  public void updateDock(String dockName, boolean makeVisible)
  {
    // Frames are addressed by key, such as "Menu". They are only shown or hidden, never removed.
    if(makeVisible)
      mainDockingPanel.getDockingManager().showFrame(dockName);
    else
      mainDockingPanel.getDockingManager().hideFrame(dockName);
  }

  //-Update the keyPressedTime Static Variable
  public static void updateSubKey(long value)
  {
    updateDebug("Resetting Time variable");
    keyPressedTime = value;
  }

  //-Update the keyPressedTime Static Variable
  public static void updateSubKey()
  {
    updateDebug("Updating Time variable");
    keyPressedTime = System.currentTimeMillis();
  }

  //-Show Display On to the Workspace
  public void updateDisplayInfo(int type, String value)
  {
    // Type 1 sets the account label, 2 the time label, and 0 the title from the current machine's
    // name (so currentMachine must be set). Other values do nothing.
    switch(type)
    {
      case 1:
        accountLabel.setText(value);
        break;
      case 2:
        timeLabel.setText(value);
        break;
      case 0:
        setTitle(Unique.productName + " - " + currentMachine.getProperty("name", Machine.Type.APP) + " - " + value);
        break;
    }
  }

  //-To be called by static
  public static void updateDisplay(int type, String value)
  {
    // Static entry point that needs the constructor to have set frame.
    frame.updateDisplayInfo(type, value);
  }

  //-Show Progress Message
  public void updateProgress(String text)
  {
    String[] data = {"", "", text};

    try
    {
      showStatusMessage(data, 0);
    }
    catch(Exception excInner)
    {
    }
  }

  //-Show the Help
  public static void showHelp(String url) throws Exception
  {
    int attemptCount = 0;
    CombinedSocketIO helpSocket = null;

    while(true)
    {
      try
      {
        attemptCount++;

        // Connection is tried at most 5 times. On the sixth pass the exception thrown here lands
        // in the catch below, which rethrows it, so a missing help server fails after about 5
        // seconds.
        if(attemptCount >= 6)
          throw new Exception("Unable to display Help - TimedOut");

        helpSocket = new CombinedSocketIO("localhost", 4545);
        helpSocket.connect(null);
      }
      catch(Exception exc)
      {
        // For CLOSECHECK requests, any connection failure ends the call quietly, without starting
        // the help server or retrying.
        if(url.startsWith("CLOSECHECK"))
          return;

        if(attemptCount >= 6)
          throw exc;

        //-Start the help server on the first failed attempt, then retry
        try
        {
          // Only the first failure launches the help server, passing the session number. Each
          // retry waits a second for it to come up (a new JVM needs about that long to listen).
          if(attemptCount == 1)
          {
            // Only the first failure starts the help server. Each failure then waits a second
            // before the next attempt.
            String commandString = "java -jar helpServer.jar true " + AppConfig.sessionNumber;
            Runtime.getRuntime().exec(commandString);
          }

          Thread.sleep(1000);
        }
        catch(Exception excInner)
        {
        }

        continue;
      }

      if(helpSocket != null)
      {
        String commandString = null;
        String readString = null;

        try
        {
          // The request is the url, "!", then the session number. The socket is closed in finally
          // whether or not the write or read succeeds.
          commandString = url + '!' + AppConfig.sessionNumber;
          helpSocket.write(commandString, null);
          readString = helpSocket.read(10);
        }
        catch(Exception exc)
        {
          throw new Exception("Unable to display Help - Communications Error - " + exc.getMessage());
        }
        finally
        {
          helpSocket.disconnect(null);
          helpSocket = null;
        }

        // A null reply is treated as a failure, just like an exception.
        if(readString == null)
          throw new Exception("Unable to display Help - Communications Error");
      }

      return;
    }
  }

  //-Show the Login panel to the user
  public void showLogin()
  {
    try
    {
      //-Reset Statics
      setTitle(Unique.productName + " - Version " + Unique.version);

      userLabel.setText("");
      accountLabel.setText("");
      timeLabel.setText("");

      // Shared session state is reset so nothing from the previous session carries into the next.
      cardLevel = 0;
      validateFocus = false;
      user = null;
      currentMachine = null;
      progressPanel = null;
      windowclosing = false;
      listenFlag = 0;
      lastDialogCode = null;
      keyPressedTime = -1;
      preMenuCommand = null;

      UniqueLogin loginScreen = new UniqueLogin(this);
      // serverCommand holds the login's result. Null leaves the workspace logged out, with the
      // buttons unchanged.
      String[] lastCommand = loginScreen.serverCommand;
      loginScreen.dispose();

      if(lastCommand != null)
      {
        // The last server command from the login is handled like a reply (for example, a menu
        // load). Then the buttons, title and user label switch to the logged-in machine.
        interpretCommand(lastCommand);

        buttPane.changeButtons(true);
        setTitle(Unique.productName + " - " + currentMachine.getProperty("name", Machine.Type.APP));
        userLabel.setText(currentMachine.getProperty("user", Machine.Type.APP));
      }

    }
    catch(Exception exc)
    {
      Utilities.showErrorDialog(this, "Unable to display Login Screen - " + exc.getMessage());
    }
  }

  //-Show a Message
  public void showMessage(String[] data, int type) throws Exception
  {
    Utilities.showContainerMessage(this, data, type);
    // The status text is cleared once the message has been shown.
    showStatusMessage(new String[] { "", "", "" }, 0);
  }

  //-Show a progress message
  public void showStatusMessage(String[] data, int type) throws Exception
  {
    // Every status update goes through Utilities with the status label and progress item. Calls in
    // this class with type 2 pass a percentage in data[3].
    Utilities.showContainerStatusMessage(this, data, type, statusLabel, progressItem);
  }

  //-Show an error message
  public void showErrorMessage(IUniqueContainer parent, String[] data) throws Exception
  {
    // Always reports through this workspace; the parent argument is not used.
    Utilities.showErrorMessage(this, data);
  }

  //-Upload a file
  public void uploadFile(File file, String[] data) throws Exception
  {
    Utilities.uploadContainerFile(this, file, data);
  }

  //-Create a New Connection
  public void reconnect(IUniqueContainer container, String processString, UniqueWorker worker)
  {
    try
    {
      // data[0] "Err" marks a failure with its text in data[2], data[1] may hold a new port, and
      // data[3] to data[5] may hold a menu command.
      String[] data = Utilities.formulateArray(processString, '\u00fd', 3);

      //-Close off the Dialog
      if(container != null)
      {
        // The calling dialog is closed before the connection changes.
        UniqueJDialog dialog = (UniqueJDialog) container.getParentComp();
        dialog.setVisible(false);
        dialog.dispose();
      }

      // The current port is kept as controllerport before disconnecting and is passed to
      // connectSubPort along with the target port.
      int controllerport = comms.getPort();

      if(comms != null)
        comms.disconnect(null);

      updateDock("Menu", false);
      int port = comms.getPort();

      // An empty data[1] keeps the current port. Otherwise it is parsed, so "5001" connects to
      // 5001.
      if(!data[1].equals(""))
        port = Integer.parseInt(data[1]);

      String returnString = Utilities.connectSubPort(this, port, controllerport);
      String[] returnData = Utilities.formulateArray(returnString, '\u00fd', 1);

      if(data[0].equals("Err"))
        throw new Exception(data[2]);

      listenFlag = 0;
      cardLevel = 0;

      if(data.length > 5)
        preMenuCommand = data[3] + '\u00fd' + data[4] + '\u00fd' + data[5];

      // The reply from the new port is handled by interpretCommand, so it can carry Menu.Local or
      // MenuLoad.
      interpretCommand(returnData);
    }
    catch(Exception exc)
    {
      Utilities.showErrorDialog(this, "Reconnect Failed - \n" + exc.getMessage());
      // Any reconnect failure ends the program with status -1.
      System.exit(-1);
    }
  }

  //-Event Listeners
  //-Socket Data Event Listener
  //-Used to update the Status Bar for Sending/Receiving data
  public void addSocketDataEventListener(SocketDataEventListener listener)
  {
    listenerList.add(SocketDataEventListener.class, listener);
  }

  //-Remove a Socket Data Event Listener
  public void removeSocketDataEventListener(SocketDataEventListener listener)
  {
    listenerList.remove(SocketDataEventListener.class, listener);
  }

  //-Return the Socket Listeners
  public Object[] getSocketListeners()
  {
    // EventListenerList returns alternating class and listener entries, not only listeners.
    return listenerList.getListenerList();
  }

  //-Send Data Occurred Event
  public void sendDataOccurred(SocketDataEvent e)
  {
    if(progressItem != null)
    {
      // The percentage comes from the event. The null check skips updates until the status bar
      // exists.
      String[] data = { "", "", "Sending Data...", String.valueOf(e.getPerc()) };

      try
      {
        showStatusMessage(data, 2);
      }
      catch(Exception excInner)
      {
      }
    }
  }

  //-Receive Data Occurred Event
  public void receiveDataOccurred(SocketDataEvent e)
  {
    if(progressItem != null)
    {
      String[] data = { "", "", "Receiving Data...", String.valueOf(e.getPerc()) };

      try
      {
        showStatusMessage(data, 2);
        // The frame is also repainted while data is being received.
        repaint();
      }
      catch(Exception excInner)
      {
      }
    }
  }

  //-Progress Occurred
  public void progressOccurred(String progDesc, int progValue)
  {
    Utilities.progressOccurred(this, progDesc, progValue);
  }

  //-Methods not used
  public void connectOccured() {}
  public void disconnectOccured() {}
  public void writeOccured(String s) {}

  //-Special Button Invocation
  public void invokeButton(Component parent, String command)
  {
    // Handles Network, About, Config and Logoff. Other commands do nothing.
    if(command.equals("Network"))
    {
      NetworkPanel panel = new NetworkPanel();
      JideOptionPane optionPane = new JideOptionPane(panel, JideOptionPane.INFORMATION_MESSAGE);
      optionPane.setTitle("Network Information");
      JDialog dialog = optionPane.createDialog(parent, Unique.productName);
      dialog.pack();
      dialog.setVisible(true);
      dialog.dispose();

      return;
    }

    if(command.equals("About"))
    {
      // The about dialog has no owner and is disposed once it closes.
      UniAboutDialog aboutDialog = new UniAboutDialog(null, Unique.productName, Unique.version);
      aboutDialog.setVisible(true);
      aboutDialog.dispose();

      return;
    }


    if(command.equals("Config"))
    {
      UniqueSettings dialog = null;

      // Opened from a panel, the settings window is owned by that panel's dialog. Otherwise it is
      // owned by the workspace.
      if(parent instanceof UniquePanel)
      {
        UniquePanel panel = (UniquePanel) parent;
        UniqueJDialog ownerDialog = (UniqueJDialog)panel.getParentComp();
        dialog = new UniqueSettings(ownerDialog);
      }
      else
        dialog = new UniqueSettings(this);

      dialog.pack();
      JideSwingUtilities.globalCenterWindow(dialog);
      dialog.setVisible(true);
      dialog.dispose();

      return;
    }

    if(command.equals("Logoff"))
    {
      try
      {
        if((parent != null) && (parent instanceof UniquePanel))
        {
          UniquePanel panel = (UniquePanel) parent;
          // The dialog holding the panel is closed before logging off.
          UniqueJDialog dialog = (UniqueJDialog) panel.getParentComp();
          dialog.setVisible(false);
          dialog.dispose();
        }

        // windowclosing is false here, so the server's Logoff reply returns to the login screen
        // instead of exiting. The two-argument sendCommand includes the dialog code.
        windowclosing = false;
        sendCommand("Logoff", null);
      }
      catch(Exception exc)
      {
        // A failed logoff is only written to the debug panel, which shows it only when debug is
        // enabled.
        updateDebug("Unable to Logoff - " + exc.getMessage());
      }

      return;
    }

  }
}
