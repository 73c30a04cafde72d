package unlimited.ftp;

import java.applet.AppletContext;
import java.util.Properties;

/**
Constants and callbacks for UnlimitedFTP
*/

public interface FtpCallback {

    // constants
    public static final int NETSCAPE = 0;
    /**
     * Mode values must stay distinct, because the client mode is compared against them with == and
     * !=.
     */
    public static final int MICROSOFT = 1;
    /**
     * Each mode is a distinct int, 0 to 3; FtpSession defaults to NETSCAPE.
     */
    public static final int APPLE = 2;
    public static final int SUN = 3;

    // callbacks
    public void do__2(String fullPath);

    /**
     * FtpSession passes the error text trimmed, with a title from getProperties that is null if
     * the language file lacks it.
     */
    public void showMessage(String title, String message);

    /**
     * FtpSession.login calls this and hideBusy from its own thread, not the event queue, and calls
     * hideBusy on failure too.
     */
    public void showBusy(String message);

    /**
     * Called before the transfer runs, so observers can be added before any byte is copied.
     */
    public void setTransfer(unlimited.a.Transfer transfer);

    public boolean do__3(String serverFileName, String serverMD5);

    public int a(String localFileName, String serverMD5);

    public void hideBusy();

    public void int_();

    public void byte_();

    // application toolbox
    /*
     Return the mode
    */
    public int getMode();

    /*
     This is called when someone requests a close or exit from GUI.
    */
    public void disconnect();

    public void connect();

    /*
     This is called to get our appletContext for external calls
    */
    public AppletContext getContext();

    /*
     Sets our app title
    */
    public void setAppTitle(String title);

    /**
     * Source of all localized text. getProperty returns null for a key the loaded file lacks.
     */
    public Properties getProperties();

    // boolean toolbox

    public boolean if_();

    public boolean case_();

    public boolean char_();

}
