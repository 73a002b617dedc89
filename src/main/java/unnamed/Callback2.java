/*
 * Single-method generic callback; the network code here passes it a String or null.
 */
package unnamed;

public interface Callback2<E> {

    void onResult(E data);
}
