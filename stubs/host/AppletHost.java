package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stand-in for the browser's applet viewer, the host program that runs an applet. Arguments of the
 * form NAME=value are the applet's parameters; any other argument names the applet class,
 * unlimited.ftp.UUploadLite by default. The code base is the working directory as a file: URL.
 * The applet is put in a Frame, init() and start() are called, and stop() and destroy() when the
 * window closes. showStatus and showDocument print what they were asked.
 */
public class AppletHost implements AppletStub, AppletContext {

    Hashtable parameters = new Hashtable();
    Hashtable streams = new Hashtable();
    Applet applet;

    public static void main(String[] args) throws Exception {
        open(args);
    }

    /**
     * Starts the applet as main does and returns it.
     */
    public static Applet open(String[] args) throws Exception {
        final AppletHost host = new AppletHost();
        String className = "unlimited.ftp.UUploadLite";
        for (int i = 0; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            if (equals > 0)
                host.parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
            else
                className = args[i];
        }
        final Applet applet = (Applet) Class.forName(className).newInstance();
        host.applet = applet;
        applet.setStub(host);
        final Frame frame = new Frame(className);
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        applet.init();
        frame.pack();
        frame.setVisible(true);
        applet.start();
        return applet;
    }

    // AppletStub

    public boolean isActive() {
        // Always true here. A browser's applet stub returns false before start and after stop.
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String getParameter(String name) {
        // Names match case-sensitively here, unlike the JDK's applet viewer, which ignores the
        // case of parameter names.
        return (String) parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        // Always null, unlike a browser, which returns the applet of that name on the page.
        return null;
    }

    public Enumeration getApplets() {
        Vector applets = new Vector();
        applets.addElement(applet);
        return applets.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " in " + target);
    }

    public void showStatus(String status) {
        System.out.println("showStatus: " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return (InputStream) streams.get(key);
    }

    public Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }
}
