package unique.helpViewer;

import com.jidesoft.action.DefaultDockableBarManager;
import com.jidesoft.action.DockableBarHolder;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.StyledLabel;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.jdic.browser.WebBrowser;
import org.jdesktop.jdic.browser.WebBrowserEvent;
import org.jdesktop.jdic.browser.WebBrowserListener;

import unique.utils.UniqueIconsFactory;

/**
 * Customised dialog launched by constructor which allows display of the online help through a 
 * jdesktop web browser class.  
 * 
 */
public class UniqueHelpDialog
        extends JFrame
        implements DockableBarHolder {
	
    private StatusBar statusBar = null;
    private UniqueHelpToolbar toolbar = null;
    private LabelStatusBarItem statusLabel = null;
    private WebBrowser webBrowser = null;
    private DockableBarManager dockableBarManager;
    private String currentUrl = null;

    /**
     * Constructor for dialog.  Builds the initial dialog with the given URL.
     * @param urlString - URL to diaply in the browser when dialog appears.
     */
    public UniqueHelpDialog(String urlString) {
        super("Help Viewer");        
        setIconImage(UniqueIconsFactory.getImageIcon("icons/help.png").getImage());        
        setAlwaysOnTop(true);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        try {
        	  loadURL(urlString);
	          initDisplay();		
		      Rectangle screenRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	          setBounds(screenRect.width-300, 0, 300, screenRect.height);
        }catch (Exception ex) {
        }
    }
    
    /**
     * Initialise the dialog, encompassing the web browser, toolbar and status bar component elements
     * @throws Exception
     */
    private void initDisplay() throws Exception {
        
    	//Instantiate web browser object
    	webBrowser = new WebBrowser(new URL(currentUrl));
    	
        //Add the web browser listeners to cater for events such as download progress
        webBrowser.addWebBrowserListener(new WebBrowserListener() {
            public void initializationCompleted(WebBrowserEvent event) {
                updateStatus("Initialization complete.");
            }
            public void downloadStarted(WebBrowserEvent event) {
                updateStatus("Loading started.");
            }
            public void downloadCompleted(WebBrowserEvent event) {
                //Enables or disables back and forward buttons as required
                toolbar.updateButtons(webBrowser.isBackEnabled(), webBrowser.isForwardEnabled());                
                updateStatus("Loading completed.");
            }
            public void downloadProgress(WebBrowserEvent event) {                
            }
            public void downloadError(WebBrowserEvent event) {
                updateStatus("Loading error.");
            }
            public void documentCompleted(WebBrowserEvent event) {
                updateStatus("Document loading completed.");
            }
            public void titleChange(WebBrowserEvent event) {             
            }            
            public void statusTextChange(WebBrowserEvent event) {
            }
            public void windowClose(WebBrowserEvent webBrowserEvent) {
            }
        });
        
        //appends the status bar information to the web browser
        buildStatusPanel();
        
        //builds the toolbar which issues commands to the web browser
        toolbar = new UniqueHelpToolbar(webBrowser);    
        setLayout(new BorderLayout());
        
        dockableBarManager = new DefaultDockableBarManager(this, this);
        dockableBarManager.addDockableBar(toolbar);        
        dockableBarManager.getMainContainer().setLayout(new BorderLayout());
        dockableBarManager.getMainContainer().add(webBrowser, BorderLayout.CENTER);
        dockableBarManager.getMainContainer().add(statusBar, BorderLayout.PAGE_END);
    
        //load layout data for toolbar.
        dockableBarManager.setUseFrameState(false);
        dockableBarManager.setUseFrameBounds(false);
        dockableBarManager.loadLayoutData();
    }
            
    /**
     * Update the status bar text to the message as passed
     * @param msg
     */
    private void updateStatus(String msg) {
        statusLabel.setText(msg);
    }
        
    /**
     * Build the status panel with the initial status test
     * @throws Exception
     */
    public void buildStatusPanel() throws Exception {
    	
        statusBar = new StatusBar();
    statusLabel = new LabelStatusBarItem() { 
        public JLabel createLabel() {
            return new StyledLabel() ;
        }
    };
    	
        statusBar.setAutoAddSeparator(true);
        statusLabel.setPreferredWidth(120);
        statusBar.add(statusLabel, "flexible");
    }    
    
    /**
     * load the web broswer with the URL as passed - determine the nature of the URL for
     * processing : ftp./gopher./http:
     * @param urlString
     */
    public void loadURL(String urlString) {
        String inputValue = urlString;
        URL curUrl = null;
        try {
            try {
                curUrl = new URL(inputValue);
            } catch (MalformedURLException e) {
                // if is it not in the standard form, we think about it a bit more!

                if(inputValue.toLowerCase().startsWith("ftp.")) {
                    curUrl = new URL("ftp://" + inputValue);
                }else if(inputValue.toLowerCase().startsWith("gopher.")) {
                    curUrl = new URL("gopher://" + inputValue);
                }else if(inputValue.startsWith("about:blank")){ 
                    // This is special case for blank page
                }else{
                    curUrl = new URL("http://" + inputValue);
                }
            }
        
            currentUrl = curUrl.toString();
            
            if (webBrowser != null) {
                webBrowser.setURL(curUrl);
                try {
                	Thread.sleep(1000);
                }catch(Exception ex) {}
            }                       
            
        } catch(MalformedURLException mue) {
            JOptionPane.showMessageDialog(null, "The given URL is not valid:" + inputValue, "Warning",
                                          JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Overridden method from DockableBarHolder to return the dialog's docking manager
     * @return
     */
    public DockableBarManager getDockableBarManager() {
        return dockableBarManager;   
    }
}
