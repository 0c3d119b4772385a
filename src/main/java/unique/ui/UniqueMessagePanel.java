package unique.ui;

import com.jidesoft.swing.MultilineLabel;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;

import unique.controls.IUniqueContainer;
import unique.utils.Utilities;

/**
 * Generic class for displaying a panel.
 *
*/
public class UniqueMessagePanel extends JPanel {

        private Component parent = null ;
        private IUniqueContainer container = null ;
        //** User answer.
        public String ans = "";

	/**
	 * Constructor of the class.
         * @param comp The container on which will be reflected the Message Panel .
         * @param dataString The data string array to display.
	 */
        public UniqueMessagePanel( IUniqueContainer comp , String[] dataString ) {
                super() ;
                // Set a box layour
                setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) ) ;
                // Builds the message itself
                MultilineLabel label = new MultilineLabel( dataString[2].replace('\u00FC', '\n'));
                try {
                        // Width is set to the first line's length; if the offsets fail the label
                        // keeps its default width.
                        label.setColumns( label.getLineEndOffset(0) - label.getLineStartOffset(0) );
                } catch( Exception e) { }
                add(  label);
                container = comp ;
        }

        /**
         * Sets the dialog component to add OK to the default
         * close method (clicking upper right X).
         * @param dialog The dialog to send OK message.
         */
        public void setDialog( JDialog dialog ) {
                parent = dialog ;
                // Closing with the window X is handled exactly like pressing OK.
                dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing( WindowEvent e) {
                        sendOK() ;
                }
                });
        }

        public void sendOK() {
                 try {
                        closeParent() ;
                 } catch( Exception exc) {
                        // unable to send OK message
                        Utilities.showErrorDialog( container , "Unable to send OK Answer - " + exc.getMessage( )  ) ;
                 }
        }

        /**
         * Hides the parent dialog.
         *
         */
        private void closeParent( ) throws Exception {
                // The dialog is only hidden, not disposed; with no dialog set this does nothing.
                if( parent != null ) {
                        parent.setVisible(false) ;
                }
        }
}
