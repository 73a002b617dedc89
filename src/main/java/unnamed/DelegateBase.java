package unnamed;

/**
 * Base of the cache strategies a NewsConfig can carry (EmptyDelegate).
 */
public class DelegateBase {
}
