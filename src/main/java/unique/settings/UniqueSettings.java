package unique.settings;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import unique.main.AppConfig;
import unique.main.Unique;

/**
 *  Class encapsulating Unique Settings Dialog
 * This dialog is used to Manage all Unique Settings
 * The Settings for Unique are broken down into a number 
 * of pages that make up this multi-page Dialog
 **/
public class UniqueSettings extends MultiplePageDialog {
    // ******************************* Variable Declarations *****************	
    private PageList model;

    /** 
     * Constructor for the Setting Class
     * Builds the list of pages within the dialog
     * @param view a Dialog containing the Settings Dialog
     */
    public UniqueSettings(Dialog view)
    {
        // create the dialog
    	// define the page style
    	super(view, Unique.productName + " Settings", true, ICON_STYLE);
        // Pages are built after the superclass constructor, using the same setup for Dialog and
        // Frame owners.
        createPages();
    }

    
    /** 
     * Constructor for the Setting Class
     * Builds the list of pages within the dialog
     * @param view a Frame containing the Settings Dialog
     */
    public UniqueSettings(Frame view)
    {
        // create the dialog
    	// define the page style
    	super(view, Unique.productName + " Settings", true, ICON_STYLE);
        createPages();
    }

    /**
     * Creates a number of pages for the dialog
     */
    private void createPages()
    {
    	// create the general page, the web-update page
    	// as well as the poll display page
  	    HeaderPage generalPage = new GeneralSettings();
  	    HeaderPage updatesPage = new UpdateSettings();
  	    HeaderPage pollPage = new PollDisplaySettings();

  	    // build the page list for the dialog
  	    model = new PageList();
		model.append(generalPage);
		model.append(updatesPage);
		model.append(pollPage);
		// The General page is shown first when the dialog opens.
		model.setCurrentPage(generalPage);
        setPageList(model);
        
     	// ensure the dialog is not resizable
        setResizable(false);
    }
    
    /**
     * Initialize the components of the dialog
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        
        // ************* Border Management Items ************
        // make sure to set the border
        // the page panel aka the right side
        // set the border and background to use
        getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        getIndexPanel().setBackground(Color.white);
        getButtonPanel().setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
        getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    }

    
    /**
     * Return the Ok/Cancel setting for the dialog buttons
     * It removes the APPLY button, so the OK button
     * validates and saves the entire multi-page dialog
     */
    @Override
    public ButtonPanel createButtonPanel() {
        // get the panel and remove the Apply Button
        // makes sure OK and CANCEL are still in use
        ButtonPanel buttonPanel = super.createButtonPanel();
        // With APPLY gone, settings reach the config only through OK.
        buttonPanel.remove((JButton)buttonPanel.getButtonByName("APPLY"));
        
        // if the OK button is clicked, the validate
        // should be done across the pages
        JButton button = (JButton)buttonPanel.getButtonByName("OK");
        // Every listener already on OK is removed, so the base dialog's own OK handling no longer
        // runs. Only the handler below decides whether the dialog closes.
        while (button.getActionListeners().length > 0) 
        {
        	button.removeActionListener(button.getActionListeners()[0]);
        }
        
        // add an item to save the pages
        button.setText("OK");
        button.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
		       
        		// if the setup validation fails for any reason,
        		// just return from the method
		    	for (int i = 0; i < model.getPageCount(); i++) 
		        {
		        	// The cast requires every page in the list to be a HeaderPage.
		        	HeaderPage page = (HeaderPage) model.getPage(i);
		        	// Every page is validated before any page saves, so one failure leaves the
		        	// config untouched and the dialog open.
		        	if (!page.validateSettings()) {
		        		return;
		        	}
		        }
        		
		    	// save the settings from each of the pages
		    	for (int i = 0; i < model.getPageCount(); i++) 
		        {
		        	HeaderPage page = (HeaderPage) model.getPage(i);
		        	// Pages save in list order (General, Web-Update, Poll Display) into the
		        	// in-memory config.
		        	page.saveSettings();
		        }
            	
        		// save the config settings & Hide the setting dialog
		    	AppConfig.writeConfig();
            	setDialogResult(RESULT_AFFIRMED);
            	setVisible(false);
            }
        });
        
        // add an item to cancel the dialog
        button = (JButton)buttonPanel.getButtonByName("CANCEL");
        button.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
		       
           		// just hide the settings dialog
            	setDialogResult(RESULT_CANCELLED);
            	setVisible(false);
            }
        });
        
        return buttonPanel;
    }
    
    /**
     * The Main Dialog View Size
     * @return the preferred size for the dialog
     */  
    @Override
    public Dimension getPreferredSize() 
    {
        // The dialog is fixed at 620 by 520 because it is made non-resizable in createPages.
        return new Dimension(620, 520);
    }
}
