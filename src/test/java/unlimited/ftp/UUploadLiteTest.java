/*
 * End-to-end tests of the upload applet. An embedded FTP server is started once on a free local
 * port with one writable account. Each test opens the applet through AppletHost with parameters
 * aimed at that server, presses its send button on the AWT event thread, and polls its status
 * label or showing dialogs for the expected outcome. Windows are disposed after each test. Further
 * cases cover language files from the code base, image loading through a class loader with split
 * resource streams, munge round trips and SOCKS settings.
 */
package unlimited.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import host.AppletHost;

/**
 * The applet started through the applet host, sending to an FTP server run here on 127.0.0.1.
 */
public class UUploadLiteTest {

    static FtpServer server;
    static int port;
    static File root;
    static File upload;

    @BeforeClass
    public static void startServer() throws Exception {
        root = Files.createTempDirectory("ftproot").toFile();
        new File(root, "up").mkdir();
        upload = File.createTempFile("upload", ".bin");
        byte[] bytes = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run, and these non-text bytes let the
        // binary-mode upload be compared byte by byte.
        new Random(1).nextBytes(bytes);
        Files.write(upload.toPath(), bytes);

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 asks for any free port; the port actually bound is read back from the listener
        // after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("demo");
        user.setPassword("demo");
        user.setHomeDirectory(root.getPath());
        // The account's home is the temporary root, and REMOTEDIR=/up in open points into the up
        // folder made above; without write permission the server would refuse the STOR.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        Listener started = factory.getListener("default");
        port = started.getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeWindows() {
        // Disposing every window, error dialogs included, keeps dialogWith from finding a dialog
        // left showing by an earlier test.
        for (Window window : Window.getWindows())
            window.dispose();
    }

    static UUploadLite open(String... parameters) throws Exception {
        // The first four slots hold the settings every test needs, and the caller's parameters
        // follow them; the host keeps parameters in a table, so a later argument with the same
        // name replaces an earlier one.
        String[] args = new String[parameters.length + 4];
        args[0] = "SERVER=127.0.0.1";
        args[1] = "PORT=" + port;
        args[2] = "REMOTEDIR=/up";
        args[3] = "showdialogs=true";
        System.arraycopy(parameters, 0, args, 4, parameters.length);
        return (UUploadLite) AppletHost.open(args);
    }

    static void send(final UUploadLite applet, String path) throws Exception {
        applet.pathField.setText(path);
        // invokeAndWait runs the press on the event thread and returns only after the button's
        // listeners have run, so checks made right after see what the action handler did.
        EventQueue.invokeAndWait(press(applet.sendButton));
    }

    static Runnable press(final Button button) {
        return () -> button.dispatchEvent(
            new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms and fails the test if the condition is still false after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(50);
        }
    }

    static String text(UUploadLite applet, String key) {
        return applet.getProperties().getProperty(key);
    }

    /** The showing dialog with a label of this text, or null. */
    static Dialog dialogWith(String text) {
        for (Window window : Window.getWindows())
            if (window instanceof Dialog && window.isShowing() && holds(window, text))
                return (Dialog) window;
        return null;
    }

    /** The first component of this class inside the container, or null. */
    static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component))
                return type.cast(component);
            // A match found in a nested container is searched for a second time to return it; that
            // second call gives the same result as the first.
            if (component instanceof Container && find((Container) component, type) != null)
                return find((Container) component, type);
        }
        return null;
    }

    static boolean holds(Container container, String text) {
        for (Component component : container.getComponents())
            if (component instanceof Label && text.equals(((Label) component).getText())
                || component instanceof Container && holds((Container) component, text))
                return true;
        return false;
    }

    @Test
    public void sendUploadsTheFileInPassiveAndActiveMode() throws Exception {
        for (String passive : new String[] {"true", "false"}) {
            File landed = new File(root, "up/" + upload.getName());
            // The copy left by the previous mode is deleted first, so the byte comparison below
            // proves this mode's upload.
            landed.delete();
            final UUploadLite applet = open("USER=demo", "PASS=demo", "PASSIVE=" + passive);
            send(applet, upload.getPath());
            final String complete = text(applet, "MESSAGE.TRANSFERCOMPLETE");
            waitFor(() -> complete.equals(applet.statusLabel.getText()));
            assertArrayEquals(passive, Files.readAllBytes(upload.toPath()),
                Files.readAllBytes(landed.toPath()));
            assertFalse(applet.client.isLoggedIn());
            assertTrue(applet.pathField.isEditable());
            closeWindows();
        }
    }

    @Test
    public void missingFileShowsTheErrorAndConnectsToNothing() throws Exception {
        UUploadLite applet = open("USER=demo", "PASS=demo");
        send(applet, new File(root, "missing.bin").getPath());
        assertNotNull(dialogWith(text(applet, "DIALOG.ERROR.FILENOTEXIST")));
        // A null login attempt shows that no connection was started once the file was found
        // missing.
        assertNull(applet.login);
    }

    @Test
    public void refusedLoginEndsWithTheTransferError() throws Exception {
        final UUploadLite applet = open("USER=demo", "PASS=wrong");
        send(applet, upload.getPath());
        final String error = text(applet, "DIALOG.ERROR.TRANSFER");
        waitFor(() -> error.equals(applet.statusLabel.getText()));
        assertTrue(applet.login.hasFailed());
        assertFalse(applet.client.isLoggedIn());
    }

    @Test
    public void withNoValidKeyTheAppletRunsUnregistered() throws Exception {
        // The empty key and this 32-character key both leave the applet unregistered, so its title
        // and notice labels are both present.
        for (String key : new String[] {"", "0123456789abcdef0123456789abcdef"}) {
            UUploadLite applet = open("USER=demo", "PASS=demo", "KEY=" + key);
            assertFalse(key, applet.registered);
            assertTrue(holds(applet, applet.title));
            assertTrue(holds(applet, applet.notice));
            closeWindows();
        }
    }

    @Test
    public void userWithoutPasswordIsAskedForIt() throws Exception {
        new File(root, "up/" + upload.getName()).delete();
        final UUploadLite applet = open("USER=demo");
        // The first applet gets the right password and its upload completes; the second gets an
        // empty answer, which shows the enter-password error and starts no login attempt.
        answerPasswordPrompt(applet, "demo");
        final String complete = text(applet, "MESSAGE.TRANSFERCOMPLETE");
        waitFor(() -> complete.equals(applet.statusLabel.getText()));
        assertTrue(new File(root, "up/" + upload.getName()).exists());
        closeWindows();

        UUploadLite unanswered = open("USER=demo");
        answerPasswordPrompt(unanswered, "");
        waitFor(() -> dialogWith(text(unanswered, "DIALOG.ERROR.ENTERPASSWORD")) != null);
        assertNull(unanswered.login);
    }

    static void answerPasswordPrompt(UUploadLite applet, String password) throws Exception {
        applet.pathField.setText(upload.getPath());
        // Unlike send, invokeLater does not hold the test thread while the press is handled, so
        // the thread can go on to look for the password prompt.
        EventQueue.invokeLater(press(applet.sendButton));
        // The prompt's label is the message followed by two spaces, and dialogWith matches label
        // text exactly.
        final String message = text(applet, "DIALOG.PASSWORD.MESSAGE") + "  ";
        waitFor(() -> dialogWith(message) != null);
        Dialog prompt = dialogWith(message);
        TextField field = find(prompt, TextField.class);
        assertEquals('*', field.getEchoChar());
        field.setText(password);
        EventQueue.invokeAndWait(press(find(prompt, Button.class)));
    }

    @Test
    public void languageFileIsReadFromTheCodeBase() throws Exception {
        File codeBase = Files.createTempDirectory("codebase").toFile();
        Files.write(new File(codeBase, "lang_xx.txt").toPath(),
            "BUTTON.SEND=Envoyer\nBUTTON.BROWSE=Parcourir\n".getBytes("ISO-8859-1"));
        String workingDirectory = System.getProperty("user.dir");
        // AppletHost takes the code base from user.dir, so pointing it at the temporary folder
        // makes the applet read lang_xx.txt from there; the old value is restored in finally
        // because the property is shared by the whole JVM.
        System.setProperty("user.dir", codeBase.getPath());
        try {
            UUploadLite applet = open("language=xx");
            assertEquals("Envoyer", applet.sendButton.getLabel());
            assertEquals("Parcourir", applet.browseButton.getLabel());
        } finally {
            System.setProperty("user.dir", workingDirectory);
        }
    }

    /** Loaded through a class loader whose resource streams report only part of their bytes. */
    public static class SplitResourceApplet extends UUploadLite {
    }

    @Test
    public void loadImageReadsTheWholeResource() throws Exception {
        // This loader defines SplitResourceApplet itself from the parent's class file, so resource
        // lookups made through that class reach this loader's getResourceAsStream; every other
        // class is delegated as usual.
        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve)
                throws ClassNotFoundException {
                if (!name.equals(SplitResourceApplet.class.getName()))
                    return super.loadClass(name, resolve);
                byte[] code = read(name.replace('.', '/') + ".class");
                return defineClass(name, code, 0, code.length);
            }

            public InputStream getResourceAsStream(String name) {
                byte[] bytes = read(name);
                // A SequenceInputStream over the first 10 bytes and then the rest returns at most
                // 10 bytes from a first read and reports only the current part in available(), so
                // code that relies on either one gets a truncated image.
                return new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 10),
                    new ByteArrayInputStream(bytes, 10, bytes.length - 10));
            }

            byte[] read(String name) {
                try {
                    return Files.readAllBytes(Paths.get(getParent().getResource(name).toURI()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        UUploadLite applet = (UUploadLite) loader
            .loadClass(SplitResourceApplet.class.getName()).newInstance();
        Image image = applet.loadImage("/images/busy.gif");
        // A width of 16 shows the whole GIF was read across both parts of the stream.
        assertEquals(16, image.getWidth(null));
    }

    @Test
    public void mungeAndDemungeAreEachOthersInverse() {
        String munged = FtpApplet.munge("user@mail.example", "unlimitedftp");
        assertFalse(munged.equals("user@mail.example"));
        assertEquals("user@mail.example", FtpApplet.demunge(munged, "unlimitedftp"));
        // An empty key leaves the text unchanged.
        assertEquals("localhost", FtpApplet.munge("localhost", ""));
    }

    @Test
    public void socksProxyParametersBecomeSystemProperties() throws Exception {
        UUploadLite applet = open("socksproxy=true", "socksProxyHost=localhost",
            "socksProxyPort=1080");
        try {
            applet.configureProxy();
            assertEquals("localhost", System.getProperty("socksProxyHost"));
            assertEquals("1080", System.getProperty("socksProxyPort"));
        } finally {
            // SOCKS properties are JVM-wide and would send later sockets through the proxy, so
            // they are cleared, proxySet included.
            System.clearProperty("socksProxyHost");
            System.clearProperty("socksProxyPort");
            System.clearProperty("proxySet");
        }
    }
}
