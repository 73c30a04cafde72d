package unlimited.b;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Observable;
import java.util.Observer;

import unlimited.ftp.FtpApplet;
import unlimited.a.Transfer;

/**
 * Links a Transfer to the progress dialog. Cancel and window close both call cancelTransfer,
 * which passes true to transfer.setCancelled.
 */
public class TransferProgressDialog extends ProgressDialog implements Observer, ActionListener,WindowListener {

    private Transfer transfer = null;

    public TransferProgressDialog(Transfer transfer,FtpApplet parent,Frame main) {

        super(parent,main);

        this.transfer = transfer;
        transfer.addObserver(this);
        
        this.addCancelListener(this);
        this.addWindowListener(this);
    }

    public void cancelTransfer() {
        transfer.setCancelled(true);
    }

    public void update(Observable observable, Object obj) {


        if (observable == transfer) {

            // the speed is only taken over during the first half second
            if (transfer.getElapsedSeconds() < .5) {

                this.setSpeed(transfer.getSpeed());
            }

            // The total is set before setProgress because setProgress uses it for the remaining
            // time.
            setTotalBytes(transfer.getSize());
            this.setProgress(transfer.getPercent(), transfer.getTransferred(), transfer.getSpeed());

            // When isCancelled() returns true, the dialog hides itself.
            if (transfer.isCancelled())
                this.setVisible(false);

        }
    }

    public void actionPerformed(ActionEvent l) {
        // == on strings works only while this is the same literal instance set by setActionCommand
        // in ProgressDialog.
        if (l.getActionCommand() == "CANCEL") this.cancelTransfer();
    }

  public void windowActivated(WindowEvent w) {}
  public void windowClosed(WindowEvent w) {}
  public void windowClosing(WindowEvent w) {
    this.cancelTransfer();}
  public void windowDeactivated(WindowEvent w) {}
  public void windowDeiconified(WindowEvent w) {}
  public void windowIconified(WindowEvent w) {}
  public void windowOpened(WindowEvent w) {}

}
