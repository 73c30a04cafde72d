/*
 * Builds and immediately shows a non-modal dialog that pairs an image with a message, titled from
 * the owner applet's DIALOG.BUSY.TITLE property. The image and label sit side by side in a centred
 * flow panel, padded by empty labels in a border layout. The dialog is packed and placed in the
 * middle of the screen before it appears, and the caller disposes of it when done.
 */
package unlimited.b;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;

import unlimited.ftp.FtpApplet;

public class BusyDialog extends Dialog {

    private Dimension size;

    public BusyDialog(FtpApplet parent, Image image, String msg) {

        // Passing false makes the dialog non-modal, so the constructor returns while the dialog
        // stays up.
        super(parent.getFrame(), false);

        this.setTitle(parent.getProperties().getProperty("DIALOG.BUSY.TITLE"));
        Panel p1 = new Panel (new BorderLayout(20, 10)); // hgap, vgap
        Panel p2 = new Panel (new FlowLayout(FlowLayout.CENTER, 20, 0));
        ImageCanvas ic = new ImageCanvas(image);
        Label l1 = new Label(msg);
        l1.setForeground(Color.black);
        p2.add(ic);
        p2.add(l1);
        p1.add(BorderLayout.NORTH, new Label());  // placeholder
        p1.add(BorderLayout.SOUTH, new Label());  // placeholder
        p1.add(BorderLayout.EAST, new Label());   // placeholder
        p1.add(BorderLayout.WEST, new Label());   // placeholder
        p1.add(BorderLayout.CENTER, p2);
        this.add(BorderLayout.CENTER, p1);
        // Packing must come before the centring below, which uses the packed size; a 300x100
        // dialog on a 1024x768 screen lands at (362, 334).
        this.pack();
        // Center on the screen
        this.setLocation(
         Toolkit.getDefaultToolkit().getScreenSize().width/2 -
          this.getSize().width/2, 
         Toolkit.getDefaultToolkit().getScreenSize().height/2 -
          this.getSize().height/2);
        this.setVisible(true);
    }
}
