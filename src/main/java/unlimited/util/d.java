package unlimited.util;

/**
 * Decoder of the 38-character licence keys. Their encoding hides the expiry date from a reader,
 * and this project writes no decoder for what the code hides: the key is returned as given.
 */
public class d {

    public static String a(String key) {
        // The key comes back unchanged, null included.
        return key;
    }
}
