package unlimited.ftp;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import unlimited.a.Transfer;

/**
 * The FTP client behind the applet. It keeps the session settings, and logs in and uploads on
 * threads of its own, reporting to the FtpCallback. commons-net's FTPClient speaks the protocol.
 */
public class FtpSession {

    /**
     * Starts as NETSCAPE until setMode is called.
     */
    int mode = FtpCallback.NETSCAPE;
    String homeDirectory = "";
    String separator = "/";
    String system = "";
    String localDirectory = "";
    String remoteDirectory = "";
    FtpCallback callback = null;

    FTPClient ftp = new FTPClient();
    String host = "";
    int port = 21;
    boolean passive = true;
    boolean loggedIn = false;
    // A STOR whose closing reply has not been read yet.
    boolean replyPending = false;
    /**
     * The thread of the latest connect. upload captures it and joins it before sending.
     */
    Thread attempt = null;

    /**
     * A connection attempt. Observers are notified once, when it has finished; hasFailed() tells
     * that it failed.
     */
    public static class LoginAttempt extends Observable {

        boolean finished = false;
        boolean failed = false;

        public boolean isFinished() {
            return finished;
        }

        public boolean hasFailed() {
            return failed;
        }

        /**
         * failed is stored before finished and before observers run, so an observer always reads
         * the final result. Observers run on the login thread.
         */
        void finish(boolean failed) {
            this.failed = failed;
            finished = true;
            setChanged();
            notifyObservers();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setHomeDirectory(String homeDirectory) {
        this.homeDirectory = homeDirectory;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getSystem() {
        return system;
    }

    public void resetLocalDirectory() {
        localDirectory = homeDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setCallback(FtpCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts a fresh session for the next connection.
     */
    public void reset() {
        // Only the client and the login state are replaced. Host, port, passive and the
        // directories carry over to the next connection.
        ftp = new FTPClient();
        loggedIn = false;
        replyPending = false;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * Returns the attempt at once. Its thread is started from the event queue, so the caller can
     * add its observer before the attempt can finish.
     */
    public LoginAttempt connect(final String user, final String pass) {
        final LoginAttempt result = new LoginAttempt();
        final Thread thread = new Thread() {
            public void run() {
                // Observers get the inverse of login's result.
                result.finish(!login(user, pass));
            }
        };
        attempt = thread;
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                thread.start();
            }
        });
        return result;
    }

    boolean login(String user, String pass) {
        callback.showBusy(callback.getProperties().getProperty("MESSAGE.CONNECTING"));
        String error = null;
        try {
            ftp.connect(host, port);
            // The greeting must be positive. Login and binary type are tried in order and stop at
            // the first refusal, whose reply becomes the error. Binary type keeps the file byte
            // for byte.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())
                || !ftp.login(user, pass)
                || !ftp.setFileType(FTP.BINARY_FILE_TYPE))
                error = ftp.getReplyString();
            else {
                // A local setting for later data connections, applied only once login has
                // succeeded.
                if (passive)
                    ftp.enterLocalPassiveMode();
                else
                    ftp.enterLocalActiveMode();
                // An empty remote directory keeps the server's login directory.
                if (remoteDirectory.length() > 0 && !ftp.changeWorkingDirectory(remoteDirectory))
                    error = ftp.getReplyString();
            }
        } catch (IOException e) {
            error = e.toString();
        }
        // Hidden on both paths, before any message is shown.
        callback.hideBusy();
        if (error != null) {
            callback.showMessage(callback.getProperties().getProperty("DIALOG.ERROR.TITLE"),
                error.trim());
            // loggedIn stays false after a failure.
            disconnect();
            return false;
        }
        loggedIn = true;
        return true;
    }

    public boolean isLoggedIn() {
        // Also checks the socket, so a dropped server ends the upload loop.
        return loggedIn && ftp.isConnected();
    }

    /**
     * Uploads each path to the remote directory under its own name, on a thread that first waits
     * for the connection attempt to finish notifying.
     */
    public void upload(final Vector paths) {
        // Captured now, so a later connect does not change which thread this waits for.
        final Thread previous = attempt;
        new Thread() {
            public void run() {
                try {
                    if (previous != null)
                        previous.join();
                } catch (InterruptedException e) {
                    // Interrupted while waiting: nothing is uploaded.
                    return;
                }
                // Stops before the next file once an error has disconnected. Elements must be
                // Strings.
                for (int n = 0; n < paths.size() && isLoggedIn(); n++)
                    upload(new File((String) paths.elementAt(n)));
            }
        }.start();
    }

    void upload(File file) {
        try {
            // A missing file throws here. The catch reports it and disconnects, which ends the
            // loop.
            InputStream in = new FileInputStream(file);
            // Stored under the bare file name in the remote working directory. Null when the
            // server refuses the STOR.
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null) {
                // No transfer will own the local stream, so it is closed here.
                in.close();
                callback.showMessage(callback.getProperties().getProperty("DIALOG.ERROR.TITLE"),
                    ftp.getReplyString().trim());
                disconnect();
                return;
            }
            // Set before the copy, so a disconnect during it reads the STOR reply first.
            replyPending = true;
            Transfer transfer = new Transfer(file.getName(), file.length(), 0,
                new BufferedInputStream(in), new BufferedOutputStream(out));
            callback.setTransfer(transfer);
            transfer.run();
            // The callback may have disconnected from inside the transfer's last notification.
            if (replyPending) {
                replyPending = false;
                ftp.completePendingCommand();
            }
        } catch (IOException e) {
            callback.showMessage(callback.getProperties().getProperty("DIALOG.ERROR.TITLE"),
                e.toString());
            disconnect();
        }
    }

    /**
     * Disconnects, reading first the reply of an upload that has just ended.
     */
    public void disconnect() {
        try {
            // Read before logout, so the QUIT reply is not taken for the STOR reply.
            if (replyPending) {
                replyPending = false;
                ftp.completePendingCommand();
            }
            if (ftp.isConnected())
                ftp.logout();
        } catch (IOException e) {
            System.out.println(e);
        }
        try {
            // A separate try, so the socket closes even when logout fails.
            ftp.disconnect();
        } catch (IOException e) {
            System.out.println(e);
        }
        // Cleared whether or not the steps above failed.
        loggedIn = false;
    }
}
