package glguerin.util;

/**
 * Stand-in for the Mac OS platform probe. There is no JDirect outside classic Mac OS, so the
 * version is 0, the JDIRECT_ERROR slot of FtpApplet.jdirectForkers.
 */
public class MacPlatform {

    /**
     * Always 0, whatever the platform, where the real probe reports the JDirect version it finds.
     */
    public static int getJDirectVersion() {
        return 0;
    }
}
