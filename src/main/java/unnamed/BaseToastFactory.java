package unnamed;

/**
 * Base of the toast factories a NewsConfig can carry (ToastFactory2).
 */
public abstract class BaseToastFactory {
}
