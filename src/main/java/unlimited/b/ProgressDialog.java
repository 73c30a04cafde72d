/*
 * An AWT dialog that shows transfer progress: byte count, speed in KB/s, estimated time left, a
 * drawn percentage bar, a message line and a cancel button. Callers push values through
 * setProgress, setPercent, setBytes, setSpeed, setTotalBytes and setMessage, and each progress
 * update relabels the stats and title and redraws the bar by calling paint directly with the
 * canvas's Graphics. setTotalBytes should be called before the three-argument setProgress, since
 * the time left is computed from totalBytes.
 */
package unlimited.b;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;

import unlimited.ftp.FtpApplet;

public class ProgressDialog extends Dialog {

    Canvas progressBar = new Canvas();

    int percent = 0;
    String message = "";
    
    FtpApplet parent = null;
    Button cancelButton = null;
    
   /**
    * Needs the constructor to have run, since cancelButton is created there; a listener can match
    * the action command "CANCEL".
    */
   public void addCancelListener(ActionListener l) {
      
      cancelButton.addActionListener(l);
   } 

    Label timeLabel;
    long bytes = 0;
    Label bytesLabel;
    String speedText = "0";
    Label speedLabel;
    String note = "";
    Label messageLabel;
    long totalBytes=0;

    public ProgressDialog(FtpApplet parent, Frame main) {

        super(main);

        this.parent = parent;
        
        this.setLayout(new GridLayout(4,1));
       this.setBackground(Color.lightGray);

       this.setResizable(false);

       // The title holds the percentage, for example "0%", and each update rewrites it.
       this.setTitle(0+"%");

        // The label comes from parent.getProperties() under the key "DIALOG.CANCEL".
        cancelButton = new Button(parent.getProperties().getProperty("DIALOG.CANCEL"));

         cancelButton.setActionCommand("CANCEL");

        bytesLabel = new Label(""+bytes, Label.CENTER);

       speedLabel = new Label(speedText+".0 KB/s", Label.CENTER);

       messageLabel = new Label("", Label.CENTER);

       timeLabel = new Label("", Label.CENTER);

       Panel messagePanel = new Panel(new GridLayout(2,1));
       messagePanel.add(messageLabel);

       Panel buttonPanel = new Panel( new FlowLayout(FlowLayout.CENTER) );
       buttonPanel.add(cancelButton);
       messagePanel.add(buttonPanel);

       Panel statsPanel = new Panel(new GridLayout(1,3));
       statsPanel.add(bytesLabel);
       statsPanel.add(speedLabel);
       statsPanel.add(timeLabel);

       progressBar.setSize(215,25);

       Panel progressPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
       progressPanel.add(progressBar);

       this.add(statsPanel);
       this.add(progressPanel);
       // Four rows in the 4x1 grid, top to bottom: stats, bar, message, cancel button.
       this.add(messageLabel);
       this.add(buttonPanel);
       

       this.pack();

       // Width is fixed at 300 after pack so the stats row has room; only the packed height is
       // kept.
       this.setSize(300, this.getSize().height);

        this.setLocation(main.getToolkit().getScreenSize().width/2 - this.getSize().width/2,main.getToolkit().getScreenSize().height/2 - this.getSize().height/2);

        
    }

    public void setProgress(int percent, long  transferred, double speed) {

        this.percent = percent;

        // Only this overload clamps to 100; setPercent and the two-argument setProgress store the
        // value as given.
        if (this.percent > 100) this.percent=100;

        Graphics barGraphics = progressBar.getGraphics();
        this.paint(barGraphics);
        barGraphics.dispose();

        messageLabel.setText(message);

        this.setTitle(this.percent+"%");

        bytesLabel.setText(""+transferred);

        this.speedText = ""+speed;

        if (this.speedText.indexOf(".") > -1) {

            // Keeps one digit after the point: "12.3456" becomes "12.3 KB/s".
            speedLabel.setText(speedText.substring(0,speedText.indexOf(".")+2)+" KB/s");
        } else {

            speedLabel.setText(speedText+" KB/s");
        }


        // Speed is in KB/s, so for example 5242880 bytes left at 512 KB/s gives 5120/512 = 10
        // seconds, shown as "0 min 10 sec".
        int secondsRemaining = (int)((totalBytes - transferred)/ 1024.0 / speed);
        int minutesRemaining = secondsRemaining / 60;

        secondsRemaining = secondsRemaining % 60;

        // Seconds roll into minutes and minutes into hours: 3700 seconds gives 61 min 40 sec, then
        // 1 hour 1 min.
        int hoursRemaining = minutesRemaining / 60;

        minutesRemaining = minutesRemaining % 60;

        

        // Infinity and 0.0 are checked before the time branches, because both make the computed
        // time meaningless.
        if (speedText.equals("Infinity") || speedText.equals("0.0")) {

            timeLabel.setText("unknown");
        } else if (hoursRemaining > 0) {

                timeLabel.setText(hoursRemaining+" hour "+minutesRemaining+" min");

            }
            else if (hoursRemaining == 0 && minutesRemaining == 0 && secondsRemaining < 1) {
            timeLabel.setText(" < 1 sec");

            } else timeLabel.setText(minutesRemaining+" min "+secondsRemaining+" sec");



    }

    public void setProgress(int percent, double speed) {

        this.percent = percent;

        messageLabel.setText(message);

        this.setTitle(this.percent+"%");

        // Shows the bytes field set through setBytes, not a transferred argument.
        bytesLabel.setText(""+bytes);

        this.speedText = ""+speed;

        if (this.speedText.indexOf(".") > -1) {

            speedLabel.setText(speedText.substring(0,speedText.indexOf(".")+2)+" KB/s");
        } else {

            speedLabel.setText(speedText+" KB/s");
        }

        Graphics barGraphics = progressBar.getGraphics();
        this.paint(barGraphics);
        barGraphics.dispose();
    }

    public void setPercent(int percent) {

        this.percent = percent;

        messageLabel.setText(message);

        this.setTitle(this.percent+"%");

        bytesLabel.setText(""+bytes);

        // Uses the speedText left by the last setSpeed or setProgress call.
        if (this.speedText.indexOf(".") > -1) {

            speedLabel.setText(speedText.substring(0,speedText.indexOf(".")+2)+" KB/s");
        } else {

            speedLabel.setText(speedText+" KB/s");
        }

        Graphics barGraphics = progressBar.getGraphics();
        this.paint(barGraphics);
        barGraphics.dispose();
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setSpeed(double speed) {

        this.speedText = ""+speed;
    }

    public void setTotalBytes(long bytes) {
        this.totalBytes = bytes;
    }

    public boolean isComplete() {
        // True only at exactly 100, so a percent above 100 passed to setPercent does not count as
        // complete.
        if (percent==100) {
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        this.percent=0;
        this.setTitle(percent+"%");

        this.setBytes(0);

        // speedText becomes "0.0"; the byte and speed labels keep their old text until the next
        // update.
        this.setSpeed(0);

        messageLabel.setText("");

        Graphics barGraphics = progressBar.getGraphics();
        this.paint(barGraphics);
        barGraphics.dispose();
    }

    public void setMessage(String message) {

        // Stored as well as shown, because every progress update rewrites messageLabel from this
        // field.
        this.message = message;

        messageLabel.setText(message);
    }


    // draws the bar into an off-screen image, then onto the given graphics
    public void paint(Graphics g) {

      // The bar is drawn off-screen and then copied to g at (5,5), so the canvas only receives a
      // finished image.
      Image image = this.createImage(203, 16);
     Graphics bufferGraphics = image.getGraphics();

     bufferGraphics.setColor(Color.white);
     bufferGraphics.fill3DRect(0, 0, 204, 16, false);

         

     bufferGraphics.setColor(Color.black);
     bufferGraphics.setFont(new Font(bufferGraphics.getFont().getName(), 0,14));
     int xoffset = 96;
     bufferGraphics.drawString(this.percent+"%", xoffset,12);
     // In XOR mode the blue fill inverts the already drawn percentage text where they overlap, so
     // the text stays readable.
     bufferGraphics.setXORMode(Color.white);
     bufferGraphics.setColor(Color.blue);
     // Width is percent*2 from x=2, so 50% fills 100 pixels and 100% fills 200 inside the
     // 203-pixel image.
     bufferGraphics.fillRect(
          2,
          1,
          this.percent*2,
          14
     );
     g.drawImage(image,5,5,this);
     bufferGraphics.dispose();

    }

}
