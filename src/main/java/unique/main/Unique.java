package unique.main;

import UNIBASE_UPDATER.Forms.UniSplash;

import com.jidesoft.utils.Lm;

import java.awt.Toolkit;
import java.io.File;

import javax.swing.SwingUtilities;

import unique.ui.UniqueEventQueue;
import unique.ui.UniqueWorkspace;
import unique.utils.Utilities;

/**
 * Main Class launched by command line execution of app - producer of splash page and pointer to settings file.  Once SplashScreen complete, it will
 * launch the UniqueWorkspace class.
 */
public class Unique { 

	//version of the application.
    public static String version = "04.00.155";

    public static String productName = "Unique"; //default name to start with, for main launch into page - individual docking management for other "products", apps.
	public static String webPath  = "http://updates.example/ubterm/Software/Unique/update/"; //default update path - can be overridden by the WebPath entry in the settings.xml file.
		
	public static void main(String[] args)  {
		try {
		        AppConfig.readConfig();  //read in the configuration file
		        Lm.verifyLicense("Example Company", "UV", "YOUR_JIDE_LICENSE_KEY");   //Licensing code
		        Utilities.setJIDELAF();  //set look n feel and layout defaults for JIDE

			        boolean exists = new File(AppConfig.filePath + "settings.xml").exists();    //confirms existence of a configuration (settings.xml) file
			
			        if (exists) {  //configuration file exists, create SplashScreen
			        	Utilities.editColor = AppConfig.getColor("editColor", Utilities.editColor); 
				
					    if (Boolean.parseBoolean(AppConfig.getProperty("autoUpdate", "true"))) {  //check for updates if value indicates automatic updating to be performed on startup
			
						      UniSplash splash = new UniSplash(null,//create instance of UniSplash
							                                   productName + "~" +           //product = Unique~Version X.xxx.xxx~Settings.xml
					 										   "Version " + version + "~" +
															   "settings.xml",
		              										   AppConfig.getProperty("WebPath",webPath), //website/update marker path (or alternative one specified in configuration file
		              										   System.getProperty("user.dir") + System.getProperty("file.separator"), //application running path
		              										   AppConfig.getProxyParms(), //array relating to various details of an updating proxy (if any)
		              										   version);      //current application version
		
						      splash.setVisible(true);   //the rest of the app is "on hold" while the splash screen exists
					          	while (splash.isVisible()) {    //wait until the splash screen has closed
					    		       try{ Thread.sleep(100); }catch(Exception exc){}
					             }
						        splash = null;	
						}				        
				}
			        
			// install the application's custom event queue
	        Toolkit.getDefaultToolkit().getSystemEventQueue().push(new UniqueEventQueue());

	        // create and show the main workspace
	        SwingUtilities.invokeLater(new Runnable() {
		          public void run() {
		        	UniqueWorkspace workspace = new UniqueWorkspace();//Open Main Page
		            workspace.setVisible(true);
		          }
		    });
			}catch(Exception exc){
			  System.out.println("Unable to start" +  exc.getMessage()); 
		}
	}
}
