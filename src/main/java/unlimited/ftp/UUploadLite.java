/*
 * An applet that uploads one local file over FTP. init picks a browser mode and licence state,
 * then initialize reads the applet parameters and builds the path field, Browse and Send buttons
 * and status line. Send checks the file and opens a login attempt. The login attempt and the
 * transfer are both observed through update: when login finishes, the file named in the path field
 * is uploaded, and when the transfer reports cancelled, the session is disconnected and the busy
 * state cleared. The path field stays locked from connect until the end of the transfer.
 */
package unlimited.ftp;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.File;
import java.net.URL;
import java.util.Observable;
import java.util.Vector;

import netscape.security.PrivilegeManager;

public class UUploadLite extends FtpApplet implements ActionListener, MouseListener {

    // Release info
    String title = "U-Upload Lite v1.1 11/13/01";
    /**
     * The title and this notice are shown above and below the controls only when checkLicense
     * reports the applet unregistered.
     */
    String notice = "Un-registered for non-commercial use only.";
    String copyright = "Copyright \u00a9 2001 Northwind Tools Ltd.";
    /**
     * Pushed to the browser status bar at startup and again whenever the mouse enters or leaves a
     * listened component.
     */
    String statusText = title + " powered by UnlimitedFTP.  " +
        "Visit www.vendor.example for details.  " + copyright;

    /**
     * Read from the showdialogs parameter; when false, the busy and progress dialogs are skipped
     * but the wait cursor still changes.
     */
    boolean showDialogs;
    unlimited.b.BusyDialog busyDialog = null;
    FtpSession client = new FtpSession();
    /**
     * The transfer last passed to setTransfer; update matches events against it by identity.
     */
    unlimited.a.Transfer transfer = null;
    /**
     * Set by connect(); update matches events against it by identity and starts the upload once
     * the attempt has finished.
     */
    FtpSession.LoginAttempt login = null;
    boolean registered = false;
    // UI
    Button sendButton;
    Button browseButton;
    TextField pathField = new TextField(15);
    Label statusLabel;

    public void init() {

        // The first matching test wins, so the order decides the mode when several checks hold; if
        // none match, the session keeps its own default mode.
        if (isApple()) {
            client.setMode(FtpCallback.APPLE);
        } else if (isSun()) {
            client.setMode(FtpCallback.SUN);
        } else if (isMicrosoft()) {
            client.setMode(FtpCallback.MICROSOFT);
        } else if (isNetscape()) {
            client.setMode(FtpCallback.NETSCAPE);
        }

        // This must run before initialize, which uses registered to decide whether the title and
        // notice labels are added.
        registered = checkLicense("UUPLOADLITE");
        if (client.getMode() == FtpCallback.MICROSOFT)
            showIeWarning();

        initialize();
    }

    public void initialize() {

        // Enable certain Netscape Navigator security features
        if (client.getMode() != FtpCallback.APPLE &&
            client.getMode() != FtpCallback.SUN) {
            // Each grant is requested again in actionPerformed, because a Netscape privilege
            // applies only to the method that enabled it.
            PrivilegeManager.enablePrivilege("UniversalPropertyRead");
            PrivilegeManager.enablePrivilege("UniversalFileAccess");
            PrivilegeManager.enablePrivilege("UniversalConnect");
            PrivilegeManager.enablePrivilege("UniversalAccept");
            PrivilegeManager.enablePrivilege("UniversalExecAccess");
        }

        client.setHomeDirectory(System.getProperty("user.home"));
        client.setSeparator(System.getProperty("file.separator"));
        client.setSystem(System.getProperty("os.name") + " " +
                          System.getProperty("os.version") + " " +
                          System.getProperty("os.arch"));
        // This must run before LOCALDIR is read below, whose default comes from
        // client.getLocalDirectory().
        client.resetLocalDirectory();
        // With this callback set, the session can call showBusy, hideBusy, setTransfer and the
        // other FtpCallback methods here.
        client.setCallback(this);
        // User prefs
        user = getParam("USER", "");
        password = getParam("PASS", "");
        server = getParam("SERVER", "");
        remoteDir = getParam("REMOTEDIR", "");
        localDir = getParam("LOCALDIR", client.getLocalDirectory());
        // A non-numeric PORT falls back to 21. A value of "0" parses here and is rejected later in
        // connect().
        try {
            port = Integer.parseInt(getParam("PORT", "21"));
        } catch (Exception e) {
            port = 21;
        }
        // Only the exact string true enables passive mode, while showdialogs below is lower-cased
        // before its comparison.
        if (getParam("PASSIVE", "true").equals("true"))
            passive = true;
        else
            passive = false;

        // The sum of the channels picks the text colours: above 382 the background counts as
        // light, so status text is three steps darker and warnings black; with every channel under
        // 70 both are white; otherwise status is three steps brighter. For the default 255,255,255
        // the sum is 765 and darker() three times gives 178, 124, then 86 per channel.
        Color background = parseColor(getParam("BGCOLOR", "255,255,255"));
        Color status = null;
        Color warn = null;
        if (background.getGreen() + background.getBlue() +
         background.getRed() > 382) {
            status = background.darker().darker().darker();
            warn = Color.black;
        } else if (background.getGreen() < 70 &&
            background.getBlue() < 70 && background.getRed() < 70) {
            status = Color.white;
            warn = Color.white;
        } else {
            status = background.brighter().brighter().brighter();
            warn = Color.white;
        }

        // UI
        setBackground(background);
        try {
            // An unparsable TEXTWIDTH is ignored, and the field keeps its 15 columns.
            pathField.setColumns(Integer.parseInt(getParam("TEXTWIDTH", "15")));
        } catch (Exception e) {   }
        if (getParam("showdialogs", "true").toLowerCase().equals("true"))
            showDialogs = true;
        else
            showDialogs = false;

        // Try to load a localized language file
        String language = getParam("language", "en");
        // For language fr this is /lang_fr.txt. The jar resource is tried first; a missing
        // resource yields a null stream, which fails inside load and falls through to the same
        // name under the code base. If that also fails, the stack trace is printed and setup
        // continues.
        String resourcePath = "/lang_" + language + ".txt";
        try {
            DataInputStream in = new DataInputStream(this.getClass().
                getResourceAsStream(resourcePath));
            properties.load(in);
        } catch (Exception e) {
            try {
                URL url = new URL(this.getCodeBase().toString() +
                 resourcePath);
                properties.load(url.openConnection().getInputStream());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        sendButton = new Button(getProperties().getProperty("BUTTON.SEND"));
        browseButton = new Button(getProperties().getProperty("BUTTON.BROWSE"));
        // The trailing spaces widen the label's preferred size so that longer status messages set
        // later still fit.
        statusLabel = new Label(getProperties().getProperty("MESSAGE.IDLE") +
            "                                         ");   // size
        // Every visible component gets this mouse listener so the status bar text is restored
        // wherever the pointer moves.
        browseButton.addActionListener(this);
        browseButton.addMouseListener(this);
        sendButton.addActionListener(this);
        sendButton.addMouseListener(this);
        pathField.addMouseListener(this);
        pathField.setBackground(Color.white);
        Panel p1 = new Panel (new FlowLayout(FlowLayout.LEFT));
        p1.add(pathField);
        p1.add(browseButton);
        p1.add(sendButton);
        Panel p2 = new Panel (new FlowLayout(FlowLayout.LEFT));
        Label flabel = new Label(getProperties().getProperty("LABEL.STATUS"));
        flabel.setForeground(warn);
        flabel.addMouseListener(this);
        p2.add(flabel);
        p2.add(statusLabel);
        statusLabel.addMouseListener(this);
        statusLabel.setForeground(status);
        // Stacks the input row above the status row.
        Panel p3 = new Panel (new BorderLayout());
        p3.add(BorderLayout.NORTH, p1);
        p3.add(BorderLayout.CENTER, p2);

        Label title = new Label(this.title);
        title.addMouseListener(this);
        title.setFont(new Font("Times New Roman", Font.BOLD, 14));
        title.setForeground(status);
        Label notice = new Label(this.notice);
        notice.addMouseListener(this);
        notice.setFont(new Font("Times New Roman", Font.ITALIC, 10));
        notice.setForeground(warn);

        setLayout(new BorderLayout());
        if (!registered)
            add(title, BorderLayout.NORTH);
        add(p3, BorderLayout.CENTER);
        if (!registered)
            add(notice, BorderLayout.SOUTH);

        getAppletContext().showStatus(statusText);
        addMouseListener(this);
    }

    /**
     * The two checks are independent, so a single call acts on whichever observable sent it.
     */
    public void update(Observable observed, Object obj) {
        // Finished transfer: disconnect, report, unlock the path field and clear the busy state.
        if (observed == transfer && transfer.isCancelled()) {
            // Upload done, disconnect
            statusLabel.setText(getProperties().getProperty("MESSAGE.DISCONNECTING"));
            disconnect();
            statusLabel.setText(
                getProperties().getProperty("MESSAGE.TRANSFERCOMPLETE"));
            System.out.println(getProperties().getProperty("MESSAGE.TRANSFERCOMPLETE") +
                ", " + getProperties().getProperty("MESSAGE.DISCONNECTING"));
            // Un-grey the pathfield
            pathField.setEditable(true);
            hideBusy();
        }
        if (observed == login && login.isFinished()) {
            // Connection attempt finished, send the file
            System.out.println(getProperties().getProperty("MESSAGE.TRANSFERRING"));
            // For C:\dir\f.txt with separator \, lastIndexOf gives 6 and dir becomes C:\dir; for a
            // bare name it gives -1, which Math.max turns into 0 and an empty dir.
            String path = pathField.getText();
            // The directory is everything before the last separator, none for a bare name.
            String dir = path.substring(0, Math.max(0, path.lastIndexOf(client.getSeparator())));
            // Don't forget the root directory on win drives
            if (client.getSeparator().compareTo("/") != 0 &&
                dir.length() == 2)
                dir = dir + "\\";
            // For C:\f.txt the dir is C:, which has length 2, so a backslash is appended to make
            // C:\; with a / separator nothing changes.
            client.setLocalDirectory(dir);
            Vector filev = new Vector();
            filev.addElement(path);
            // The local directory must be set before the upload, which receives the single full
            // path in a vector.
            client.upload(filev);
            // The status reports either a login failure or an upload in progress; completion is
            // reported later through the transfer branch above.
            if (login.hasFailed())
                statusLabel.setText(getProperties().getProperty("DIALOG.ERROR.TRANSFER"));
            else {
                statusLabel.setText(
                    getProperties().getProperty("MESSAGE.TRANSFERRING"));
            }
        }
    }

    public void start() {

        System.out.println("Starting " + this.title + " on " + client.getSystem());
        System.out.println("Executing with " +
            System.getProperty("java.vendor") + " -- Java(tm) " +
            System.getProperty("java.version"));

        // The REMOTEDIR parameter is applied to the session on every start.
        client.setRemoteDirectory(remoteDir);
    }

    /* Connect and log in, launched from actionPerformed().
    */
    public void connect() {

        // The prompt runs before the checks, so an empty answer leads to the ENTERPASSWORD error
        // and no connection.
        if (user.compareTo("") != 0 && password.compareTo("") == 0)
            password = unlimited.b.Dialogs.showInputDialog(this,
                this.getProperties().getProperty("DIALOG.PASSWORD.TITLE"),
                this.getProperties().getProperty("DIALOG.PASSWORD.MESSAGE") +
                "  ", true);
        // Check the configuration and that a password was entered
        if (user.compareTo("") == 0) {
            unlimited.b.Dialogs.showMessage(this,
                getProperties().getProperty("DIALOG.ERROR.TITLE"),
                getProperties().getProperty("DIALOG.ERROR.CONFIG"));
        } else if (password.compareTo("") == 0) {
            unlimited.b.Dialogs.showMessage(this,
                getProperties().getProperty("DIALOG.ERROR.TITLE"),
                getProperties().getProperty("DIALOG.ERROR.ENTERPASSWORD"));
        } else if (server.compareTo("") == 0) {
            unlimited.b.Dialogs.showMessage(this,
                getProperties().getProperty("DIALOG.ERROR.TITLE"),
                getProperties().getProperty("DIALOG.ERROR.CONFIG"));
        } else if (port == 0) {
            // A PORT of 0 gets through the parse in initialize and is rejected here with the
            // configuration error.
            unlimited.b.Dialogs.showMessage(this,
                getProperties().getProperty("DIALOG.ERROR.TITLE"),
                getProperties().getProperty("DIALOG.ERROR.CONFIG"));
        } else {
            // Grey the pathfield
            pathField.setEditable(false);
            // Resetting before configuration means host, port and passive mode come only from the
            // current settings.
            client.reset();
            client.setHost(server);
            client.setPort(port);
            client.setPassive(passive);
            statusLabel.setText(getProperties().getProperty("MESSAGE.CONNECTING"));
            // The session returns an observable attempt; update handles it once it reports
            // finished.
            login = client.connect(user, password);
            login.addObserver(this);
        }
    }

    public void disconnect() {

        // Also called from update when the transfer ends, after which the next Send connects
        // again.
        client.disconnect();
    }

    public void actionPerformed(ActionEvent e) {
        if (client.getMode() != FtpCallback.APPLE &&
            client.getMode() != FtpCallback.SUN) {
            PrivilegeManager.enablePrivilege("UniversalPropertyRead");
            PrivilegeManager.enablePrivilege("UniversalFileAccess");
            PrivilegeManager.enablePrivilege("UniversalConnect");
            PrivilegeManager.enablePrivilege("UniversalAccept");
            PrivilegeManager.enablePrivilege("UniversalExecAccess");
        }

        if (e.getSource() == browseButton) {
            // A throwaway frame owns the file dialog and is disposed of afterwards. The modal
            // dialog blocks until closed, and a cancel leaves getFile null, so the path is
            // unchanged.
            Frame owner = new Frame();
            FileDialog fd = new FileDialog(owner,
                getProperties().getProperty("FILEDIALOG.TITLE"), FileDialog.LOAD);
            fd.setDirectory(localDir);
            fd.setVisible(true);
            if (fd.getFile() != null) {
                pathField.setText(fd.getDirectory() + fd.getFile());
            }
            owner.dispose();
        }
        if (e.getSource() == sendButton) {
            // Check our file exists
            File file = new File(pathField.getText());
            if (!file.exists() || !file.isFile()) {
                showMessage(
                    getProperties().getProperty("DIALOG.ERROR.TITLE"),
                    getProperties().getProperty("DIALOG.ERROR.FILENOTEXIST"));
            } else {
                // Check our current connection
                if (!client.isLoggedIn()) {
                    // launch our socket connection
                    connect();
                }
            }
        }
    }

    /**
     * Always reports the Microsoft mode.
     */
    public int getMode() {
        return MICROSOFT;
    }

    /**
     * This and the other stub callbacks below take no action, returning false, 0 or an empty
     * string where a value is needed.
     */
    public void do__2(String str) {
    }

    public boolean do__3(String str, String name) {
        return false;
    }

    public int a(String str, String str2) {
        return 0;
    }

    public void showMessage(String title,
     String message) {
        unlimited.b.Dialogs.showMessage(this, title, message);
    }

    /**
     * The wait cursor is always set, but the dialog is shown only with showdialogs; hideBusy
     * undoes both.
     */
    public void showBusy(String message) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        if (showDialogs) {
            // The busy image is loaded again each time a dialog is shown.
            Image img = loadImage("/images/busy.gif");
            busyDialog = new unlimited.b.BusyDialog(this, img, message);
        }
    }

    /**
     * Clearing the reference lets the next showBusy create a fresh dialog. Calling this with no
     * dialog open only resets the cursor.
     */
    public void hideBusy() {
        // Reset the busy cursor back to Normal AFTER waiting for a response
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if (busyDialog != null) {
            busyDialog.dispose();
            busyDialog = null;
        }
    }

    /**
     * The newest transfer replaces the stored one, and update compares observables against it.
     */
    public void setTransfer(unlimited.a.Transfer transfer) {
        if (showDialogs) {
            (new unlimited.b.TransferProgressDialog(transfer, this, getFrame())).
                setVisible(true);
        }
        this.transfer = transfer;
        // Each new transfer gets this applet as an observer, but update acts only on the one
        // stored in this.transfer.
        transfer.addObserver(this);
    }

    /**
     * Entering or leaving a component restores the release text over whatever the browser status
     * bar showed.
     */
    public void mouseEntered(MouseEvent e) {
        getAppletContext().showStatus(statusText);
    }

    public void mouseExited(MouseEvent e) {
        getAppletContext().showStatus(statusText);
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public String j() {
        return "";
    }

    public void setAppTitle(String title) {
    }

    public void int_() {
    }

    public void byte_() {
    }


    public boolean if_() {
        return false;
    }

    public boolean case_() {
        return false;
    }

    public boolean char_() {
        return false;
    }


}
