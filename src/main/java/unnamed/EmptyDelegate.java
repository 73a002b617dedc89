/*
 * Subclass of DelegateBase that adds no members of its own.
 */
package unnamed;

public class EmptyDelegate extends DelegateBase {
}
