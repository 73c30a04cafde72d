package unlimited.ftp;

import java.applet.AppletContext;
import java.util.Properties;

/**
Constants and callbacks for UnlimitedFTP
*/

public interface c {

    // constants
    public static final int a = 0;
    /**
     * Mode values must stay distinct, because the client mode is compared against them with == and
     * !=.
     */
    public static final int do_ = 1;
    public static final int if_ = 2;
    public static final int for_ = 3;

    // callbacks
    public void do__2(String fullPath);

    public void if__2(String title, String message);

    public void a(String title);

    public void a(unlimited.a.Transfer connection);

    public boolean do__3(String serverFileName, String serverMD5);

    public int a(String localFileName, String serverMD5);

    public void do_();

    public void int_();

    public void byte_();

    // application toolbox
    /*
     Return the mode
    */
    public int a();

    /*
     This is called when someone requests a close or exit from GUI.
    */
    public void for_();

    public void try_();

    /*
     This is called to get our appletContext for external calls
    */
    public AppletContext new_();

    /*
     Sets our app title
    */
    public void if__3(String title);

    /**
     * Source of all localized text. getProperty returns null for a key the loaded file lacks.
     */
    public Properties else_();

    // boolean toolbox

    public boolean if_();

    public boolean case_();

    public boolean char_();

}
