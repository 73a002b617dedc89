package unnamed;

/**
 * What a card binds its data into: a card's frame, its item container or its title.
 */
public abstract class BaseHolder {
}
