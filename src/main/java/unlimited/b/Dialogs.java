/*
 * Builds small AWT dialogs (ok/cancel, yes/no/to-all, text input and message) and reports which
 * control closed them. Each static show method makes a fresh Dialogs, because the buttons, text
 * field and pressed flags are instance state, and the result is read from them after the window
 * closes. The instance listens to its own controls: actionPerformed records a flag and disposes
 * the enclosing dialog. Results are read right after setVisible(true), which blocks only for a
 * modal dialog. Frame-owned variants obey the modal argument and centre on the parent, while
 * FtpApplet variants are owned by parent.getFrame(), take button labels from
 * parent.getProperties() and centre on the screen.
 */
package unlimited.b;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import unlimited.ftp.FtpApplet;

public class Dialogs implements ActionListener, WindowListener {

    /**
     * Result codes returned by the int dialogs; yesNoToAllDialog uses all four, and
     * okCancelResultDialog uses only the first two.
     */
    public static int OK_OR_YES = 0;
    public static int CANCEL_OR_NO = 1;
    public static int YES_TO_ALL = 2;
    public  static int NO_TO_ALL = 3;

    /**
     * Shared by both input dialogs; its text is returned on ok, and pressing Enter in it counts as
     * ok.
     */
    TextField input = new TextField(15);

    Button okButton = new Button("Ok");
    /**
     * Each flag stays false unless its button was pressed, so closing the window, or reading a
     * non-modal dialog before any click, yields the cancel or no answer.
     */
    boolean okPressed = false;

    Button cancelButton = new Button("Cancel");

    Button yesButton = new Button("Yes");
    boolean yesPressed = false;

    Button noButton = new Button("No");
    boolean noPressed = false;

    Button yesAllButton = new Button("Yes to All");
    boolean yesAllPressed = false;

    Button noAllButton = new Button("No to All");
    boolean noAllPressed = false;

    public Dialogs() {
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        yesButton.addActionListener(this);
        noButton.addActionListener(this);
        yesAllButton.addActionListener(this);
        noAllButton.addActionListener(this);
        input.addActionListener(this);
    }


    /**
     * Each button sits in a panel added straight to the dialog, so getParent().getParent() is the
     * Dialog that gets disposed, which also ends a modal setVisible call.
     */
    public void actionPerformed(ActionEvent action) {
        if (action.getSource() == cancelButton) {
            
            ((Window) cancelButton.getParent().getParent()).dispose();

        }

        if (action.getSource() == okButton) {

            okPressed = true;
            ((Window) okButton.getParent().getParent()).dispose();
        }

        if (action.getSource() == yesButton) {

            yesPressed = true;
            ((Window) yesButton.getParent().getParent()).dispose();
        }

        if (action.getSource() == noButton) {
            noPressed = true;
            ((Window) noButton.getParent().getParent()).dispose();
        }

        if (action.getSource() == yesAllButton) {

            yesAllPressed = true;
            ((Window) yesAllButton.getParent().getParent()).dispose();

        }

        if (action.getSource() == noAllButton) {
            noAllPressed = true;
            ((Window) noAllButton.getParent().getParent()).dispose();
        }

        // pressing enter in the text field acts like ok
        if (action.getSource() == input) {
            okPressed = true;
            ((Window) okButton.getParent().getParent()).dispose();
        }
    }

  public void windowActivated(WindowEvent w) {}
  public void windowClosed(WindowEvent w) {}
  /**
   * Closing from the title bar only disposes the window and sets no flag, so the dialog methods
   * then report cancel, no, or for yesNoToAllDialog NO_TO_ALL.
   */
  public void windowClosing(WindowEvent w) {
    w.getWindow().dispose();}
  public void windowDeactivated(WindowEvent w) {}
  public void windowDeiconified(WindowEvent w) {}
  public void windowIconified(WindowEvent w) {}
  public void windowOpened(WindowEvent w) {}

    /*
     * Various static methods
     */

    public static boolean showOkCancel(Frame parent, String title, String message, boolean modal) {
        // A new instance per call keeps the button flags of one dialog from leaking into the next.
        return new Dialogs().okCancelDialog(parent,title,message,modal);
    }

    public static boolean showOkCancel(FtpApplet parent, String title, String message) {
        return new Dialogs().ftpOkCancelDialog(parent, title, message);
    }

    public static int showOkCancelResult(Frame parent, String title, String message, boolean modal) {
        return new Dialogs().okCancelResultDialog(parent,title,message,modal);
    }

     public static int showYesNoToAll(FtpApplet parent, String title, String message) {
        return new Dialogs().yesNoToAllDialog(parent, title, message);
    }

    public static String showInputDialog(Frame parent, String title, String message, boolean masked, boolean modal) {

        return new Dialogs().inputDialog(parent,title,message,masked,modal);
    }

    public static String showInputDialog(FtpApplet parent, String title, String message, boolean masked) {
        // Passes "" as the initial value, so the field starts empty.
        return showInputDialog(parent, title, message, "",masked);
    }

    public static String showInputDialog(FtpApplet parent, String title, String message, String initialValue, boolean masked) {

        return new Dialogs().ftpInputDialog(parent, title, message,initialValue, masked);
    }
    
    public static boolean showMessage(Frame parent, String title, String message, boolean modal) {
        return new Dialogs().messageDialog(parent,title,message,modal);
    }

    public static boolean showMessage(FtpApplet parent, String title, String message) {
        return new Dialogs().ftpMessageDialog(parent, title, message);
    }

    
    /*
     * Dialog Methods
     */
    
    // returns true for ok, false for cancel
    private boolean okCancelDialog(Frame parent, String title, String message, boolean modal) {

        // Button labels stay the English defaults from the field initialisers in the Frame-owned
        // variants.
        Dialog inputWindow = new Dialog(parent, title, modal);



        inputWindow.setLayout(new GridLayout(2,1,10,10));

        inputWindow.addWindowListener(this);

        Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

        inputWindow.add(new Label(message, Label.CENTER));

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        inputWindow.add(buttonPanel);

        

        inputWindow.pack();

        // Centres on the parent: a parent at x=100 with width 800 and a dialog 200 wide gives x =
        // 100 + (400 - 100) = 400; y is worked out the same way.
        inputWindow.setLocation(parent.getLocation().x + (parent.getSize().width/2 - inputWindow.getSize().width/2),parent.getLocation().y + (parent.getSize().height/2 - inputWindow.getSize().height/2));

        
        inputWindow.setVisible(true);
        

        // When modal is false, setVisible returns at once, so okPressed is still false here and
        // the result is false.
        if (okPressed) {
            return true;
        } else  {
            return false;
        }
    }

    // returns true for ok, false for cancel
    private boolean ftpOkCancelDialog(FtpApplet parent, String title, String message) {

        // This is always modal, owned by parent.getFrame(), and centred on the screen rather than on the
        // parent.
        Dialog inputWindow = new Dialog(parent.getFrame(), title, true);

        inputWindow.setLayout(new GridLayout(2,1,10,10));

        inputWindow.addWindowListener(this);

        Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

        inputWindow.add(new Label(message, Label.CENTER));

        // Labels come from the property keys DIALOG.OK and DIALOG.CANCEL and overwrite the default
        // labels.
        okButton.setLabel(parent.getProperties().getProperty("DIALOG.OK"));
        cancelButton.setLabel(parent.getProperties().getProperty("DIALOG.CANCEL"));

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        

        inputWindow.add(buttonPanel);

        

        inputWindow.pack();

        // Centres on the screen instead of the parent: on a 1920-wide screen a 300-wide dialog
        // goes to x = 960 - 150 = 810.
        inputWindow.setLocation(parent.getToolkit().getScreenSize().width/2 - inputWindow.getSize().width/2 ,
                                parent.getToolkit().getScreenSize().height / 2 - inputWindow.getSize().height / 2);

        inputWindow.setVisible(true);
        

        if (okPressed) {
            return true;
        } else  {
            return false;
        }
    }

    // returns OK_OR_YES for ok, CANCEL_OR_NO otherwise
    private int okCancelResultDialog(Frame parent, String title, String message, boolean modal) {

        Dialog inputWindow = new Dialog(parent, title, modal);

        inputWindow.setLayout(new GridLayout(2,1,10,10));

        inputWindow.addWindowListener(this);

        Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

        inputWindow.add(new Label(message, Label.CENTER));

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        inputWindow.add(buttonPanel);

        inputWindow.pack();

        inputWindow.setLocation(parent.getLocation().x + (parent.getSize().width/2 - inputWindow.getSize().width/2),parent.getLocation().y + (parent.getSize().height/2 - inputWindow.getSize().height/2));

        
        inputWindow.setVisible(true);
        

        if (okPressed) {
            return OK_OR_YES;
        } else  {
            return CANCEL_OR_NO;
        }
    }


    private int yesNoToAllDialog(FtpApplet parent, String title, String message) {

        // Always modal, so the flags below are read only after a button or the window close has
        // disposed the dialog.
        Dialog inputWindow = new Dialog(parent.getFrame(), title, true);

        inputWindow.setLayout(new GridLayout(2,1,10,10));

        inputWindow.addWindowListener(this);

        Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

        inputWindow.add(new Label(message, Label.CENTER));

        

        yesButton.setLabel(parent.getProperties().getProperty("DIALOG.YES"));
        yesAllButton.setLabel(parent.getProperties().getProperty("DIALOG.YESALL"));
        
        noButton.setLabel(parent.getProperties().getProperty("DIALOG.NO"));
        noAllButton.setLabel(parent.getProperties().getProperty("DIALOG.NOALL"));

        buttonPanel.add(yesButton);
        buttonPanel.add(yesAllButton);
        buttonPanel.add(noButton);
        buttonPanel.add(noAllButton);

        inputWindow.add(buttonPanel);

        inputWindow.pack();

         inputWindow.setLocation(parent.getToolkit().getScreenSize().width/2 - inputWindow.getSize().width/2 ,
                                parent.getToolkit().getScreenSize().height / 2 - inputWindow.getSize().height / 2);

        
        inputWindow.setVisible(true);
        

        // Flags are checked in the order yes, no, yes to all; if none is set, which happens when
        // the window is closed, the result is NO_TO_ALL.
        if (yesPressed) {
            return OK_OR_YES;
        } else if (noPressed) {
            return CANCEL_OR_NO;
        } else if (yesAllPressed) {
            return YES_TO_ALL;
        } else {
            return NO_TO_ALL;
        }
        
    }


    private String inputDialog(Frame parent, String title, String message, boolean masked, boolean modal) {

        Dialog inputWindow = new Dialog(parent, title, modal);

        if (masked) {
            // Masking is applied only when asked; a fresh instance starts with no echo char, so
            // there is nothing to undo.
            input.setEchoChar('*');
        }


        inputWindow.setLayout(new GridLayout(2,1,10,10));

        inputWindow.addWindowListener(this);

        Container messagePanel = new Panel(new FlowLayout(FlowLayout.CENTER));
        messagePanel.add(new Label(message, Label.CENTER));
        messagePanel.add(input);

        Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
        
        inputWindow.add(messagePanel);

        buttonPanel.add(okButton);

        buttonPanel.add(cancelButton);

        inputWindow.add(buttonPanel);


        inputWindow.pack();

        // Pressing Enter in the field disposes the window through okButton's parent chain, which
        // works because okButton is added to this dialog below.
        inputWindow.setLocation(parent.getLocation().x + (parent.getSize().width/2 - inputWindow.getSize().width/2),parent.getLocation().y + (parent.getSize().height/2 - inputWindow.getSize().height/2));

        
        inputWindow.setVisible(true);
        

        if (okPressed) {

            return input.getText();


        } else  {
            // Cancel in this Frame variant returns an empty string, while the FtpApplet variant
            // returns null.
            return "";
        }
    }

    private String ftpInputDialog(FtpApplet parent, String title, String message, String initialValue, boolean masked) {

        Dialog inputWindow = new Dialog(parent.getFrame(), title, true);

         if (masked) {
            input.setEchoChar('*');
        }

        // Prefills the field, so confirming without typing returns initialValue.
        input.setText(initialValue);

        inputWindow.setLayout(new GridLayout(2,1,10,10));

        inputWindow.addWindowListener(this);

        Container messagePanel = new Panel(new FlowLayout(FlowLayout.CENTER));
        messagePanel.add(new Label(message, Label.CENTER));
        messagePanel.add(input);

        Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

        
        inputWindow.add(messagePanel);

        okButton.setLabel(parent.getProperties().getProperty("DIALOG.OK"));
        cancelButton.setLabel(parent.getProperties().getProperty("DIALOG.CANCEL"));

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        inputWindow.add(buttonPanel);

        

        inputWindow.pack();

        inputWindow.setLocation(parent.getToolkit().getScreenSize().width/2 - inputWindow.getSize().width/2 ,
                                parent.getToolkit().getScreenSize().height / 2 - inputWindow.getSize().height / 2);

        inputWindow.setVisible(true);
        

        if (okPressed) {

            return input.getText();

            
        } else  {
            // null here lets callers tell a cancel apart from an ok with an empty field.
            return null;
        }
    }



    private boolean messageDialog(Frame parent, String title, String message, boolean modal) {

        Dialog inputWindow = new Dialog(parent, title, modal);

        inputWindow.setLayout(new GridLayout(2,1,10,10));

        inputWindow.addWindowListener(this);

        inputWindow.setBackground(Color.lightGray);

        Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

        inputWindow.add(new Label(message, Label.CENTER));

        buttonPanel.add(okButton);

        inputWindow.add(buttonPanel);


        inputWindow.pack();

        inputWindow.setLocation(parent.getLocation().x + (parent.getSize().width/2 - inputWindow.getSize().width/2),parent.getLocation().y + (parent.getSize().height/2 - inputWindow.getSize().height/2));

        
        inputWindow.setVisible(true);
        

        // Always returns true whatever button or close action ended the dialog, and returns right
        // away when modal is false.
        return true;
    }


    private boolean ftpMessageDialog(FtpApplet parent, String title, String message) {

        // Non-modal, so setVisible returns at once and the method does not wait for the user.
        Dialog inputWindow = new Dialog(parent.getFrame(), title, false);

        inputWindow.setLayout(new GridLayout(2,1,10,10));

        inputWindow.addWindowListener(this);

        Container buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));

        inputWindow.add(new Label(message, Label.CENTER));

        okButton.setLabel(parent.getProperties().getProperty("DIALOG.OK"));

        buttonPanel.add(okButton);

        inputWindow.add(buttonPanel);

        

        inputWindow.pack();

        inputWindow.setLocation(parent.getToolkit().getScreenSize().width/2 - inputWindow.getSize().width/2 ,
                                parent.getToolkit().getScreenSize().height / 2 - inputWindow.getSize().height / 2);

        inputWindow.setVisible(true);
        

        return true;
    }
}
