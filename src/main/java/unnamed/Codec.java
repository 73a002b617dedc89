package unnamed;

/**
 * The update protocol's text encoding: query values, request bodies and replies pass through it
 * (then gzip), and the library keeps its server addresses and one property name in its form. The
 * product's cipher is not in the tree and is not rebuilt: this build sends the text as it is, the
 * stand-in update server reads and answers it so, and decode gives back its input unchanged, so it
 * decodes nothing that the code keeps hidden. The server addresses come from settings (UpdateHelper).
 */
public final class Codec {

    public static String encode(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
