/*
 * The base onPositionChanged does nothing, so any behavior comes from a subclass.
 */
package unnamed;

public class PositionListener {

    public void onPositionChanged(int positoin) {

    }
}
