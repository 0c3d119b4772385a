/*
 * Holds focus names and flags as volatile public fields, so a value written by one thread is seen
 * by reads in another, and renders some of them as one line of text.
 */
package unique.utils;

public class LockObject {

    

    public volatile String reqFocus = null;
    public volatile String currentFocus = null;
    public volatile String defaultRecFocus = null;
    public volatile String defaultSendFocus = null;
    public volatile int awaitingServer = 0;
    public volatile boolean openServer = true;
    public volatile boolean sendDefault = false;
    public volatile boolean outsideFocus = false;
    public volatile boolean logging = false;
    public volatile boolean validateFocus = false;


    public String toString()
    {
        // Null focus fields are left out, while the other three always appear, each followed by a
        // space, e.g. "LevClosed = 0 DefValid = false OpenServer = true ".
        String returnString = "";
        
        if (reqFocus!=null)
            returnString+="ValFocus = "+reqFocus+" ";

                        
        returnString+="LevClosed = "+String.valueOf(awaitingServer)+" ";
        returnString+="DefValid = "+Boolean.toString(sendDefault)+" ";
        returnString+="OpenServer = "+Boolean.toString(openServer)+" ";
        
        if (currentFocus!=null)
            returnString+="CurrFocus = "+currentFocus+" ";
        
        return returnString;

    }
}
