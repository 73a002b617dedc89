package unnamed;

/**
 * The common base of the account stores that keep only a part of AccountStore; each overrides what
 * it keeps.
 */
public abstract class BaseProvider implements AccountStore {
}
