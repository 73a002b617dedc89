package unnamed;

/**
 * Supplies a string, either with no argument or looked up by a key.
 */
public interface StringProvider2 {

    String getValue();

    String getValue(String key);
}
