package netscape.security;

/**
 * Stand-in for the Netscape browser's security manager. This host runs the applet with no sandbox,
 * so there is no privilege to lift and enablePrivilege does nothing.
 */
public class PrivilegeManager {

    /**
     * Returns at once, where Netscape's asks the user and throws if refused.
     */
    public static void enablePrivilege(String privilege) {
    }
}
